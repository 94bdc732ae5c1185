/*
 * RecyclerView adapter that shows a list of `Win` rows. `onCreateViewHolder` inflates
 * `R.layout.wins`, and the holder finds its four views once. `onBindViewHolder` then only copies
 * the number, name, picture and date of the `Win` at that position into them. The list is kept by
 * reference, so the item count always follows its current size.
 */
package ps.bitcoinmininglite.app;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class WinnerAdapter extends RecyclerView.Adapter<WinnerAdapter.WinnerAdapterHolder> {
    public List<Win> wins;
    /**
     * Static, so each new adapter replaces this value for every instance.
     */
    static Context context;
    private Activity activity;

    public WinnerAdapter(List<Win> wins, Context context, Activity activity) {
        this.activity = activity;
        this.wins = wins;
        this.context = context;
    }

    @NonNull
    @Override
    public WinnerAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // `attachToRoot` is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wins, parent, false);
        return new WinnerAdapterHolder(view);
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull WinnerAdapterHolder holder, int position) {
        holder.num.setText(wins.get(position).getNumber());
        holder.FIO.setText(wins.get(position).getFIO());
        holder.pic.setImageResource(wins.get(position).getPicture());
        holder.winDate.setText(wins.get(position).getWinDate());
    }

    @Override
    public int getItemCount() {
        // Changes to `wins` made after the adapter is set are not shown unless a notify method is
        // called.
        return wins.size();
    }

    public class WinnerAdapterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView winDate;
        TextView num;
        TextView FIO;
        ImageView pic;

        public WinnerAdapterHolder(@NonNull View itemView) {
            super(itemView);
            winDate = itemView.findViewById(R.id.winDate);
            num = itemView.findViewById(R.id.winNum);
            FIO = itemView.findViewById(R.id.winFIO);
            pic = itemView.findViewById(R.id.winPic);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

        }
    }
}
