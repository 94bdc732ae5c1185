/*
 * A RecyclerView adapter that shows bonus entries as cards, each with its title, text and amount,
 * and runs a timed reward when a card is tapped. A tap opens the entry's URL and starts a thread
 * that counts seconds while the static isOkay flag stays true. At second getBaseUnnactivity()+1,
 * the thread adds the entry's number to the balance and records its title in the "set" string set,
 * which ArrayA reads on its next load. It then removes the card from the shared list on the UI
 * thread. Bonus.onResume calls stopWork, so coming back before that second cancels the reward.
 */
package ps.bitcoinmininglite.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;

public class BonusAdaptor extends RecyclerView.Adapter<BonusAdaptor.BonusAdaptorHolder> {

    /**
     * Static, so the last constructed adapter's context is the one every timer uses for Config and
     * toasts.
     */
    static Context context;
    Activity activity;

    /**
     * Shared by all adapters and timers. A tap sets it true, and one stopWork call ends every
     * running timer at its next check.
     */
    public static boolean isOkay = true;

    /**
     * The list passed by Bonus, which is ArrayA's shared list. Removals here change it for the
     * whole process.
     */
    public List<BonusElement> bonusElements;

    public BonusAdaptor(List<BonusElement> bonusElements,Context context, Activity activity) {
        this.activity = activity;
        this.bonusElements = bonusElements;
        this.context = context;
    }


    @NonNull
    @Override
    public BonusAdaptorHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card2, viewGroup, false);
        return new BonusAdaptorHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public void onBindViewHolder(@NonNull BonusAdaptorHolder bonusAdaptorHolder, int i) {
        bonusAdaptorHolder.title.setText(bonusElements.get(i).title);
        bonusAdaptorHolder.text.setText(bonusElements.get(i).text);
        // For example, a number of 1500 becomes "00000001500" and the card shows
        // "+0,00000001500BTC".
        String currentValue = String.format("%011d", bonusElements.get(i).number);
        bonusAdaptorHolder.number.setText("+0," + currentValue + "BTC");
    }

    @Override
    public int getItemCount() {
        return bonusElements.size();
    }

    public class BonusAdaptorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cv;
        TextView title;
        TextView text;
        TextView number;

        public BonusAdaptorHolder(@NonNull View itemView) {
            super(itemView);
            this.cv = itemView.findViewById(R.id.cv);
            this.title = itemView.findViewById(R.id.card_title);
            this.text = itemView.findViewById(R.id.card_text);
            this.number = itemView.findViewById(R.id.card_number);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            // no position while the card is being removed
            if (position == RecyclerView.NO_POSITION)
                return;

            String url = bonusElements.get(position).getUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Sets the flag back to true so a new timer runs even after an earlier stopWork call.
            isOkay = true;
            // Started before the browser is launched, so the counting covers the time spent on the
            // linked page.
            startTimer(position);
            activity.startActivity(intent);
        }
    }

    /**
     * The position is captured at tap time, and the same index is later used to read the entry and
     * to remove the card.
     */
    private void startTimer(final int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int seconds = 0;
                // At most 10 passes. The reward fires only if getBaseUnnactivity()+1 is 10 or
                // less; for example, with 5 it fires on the sixth second.
                while (seconds < 10 && isOkay) {
                    try {
                        Thread.sleep(1000);
                        seconds++;

                        // Matches exactly one second value, so each timer gives its reward at most
                        // once.
                        if (seconds == Config.getInstance(context).getBaseUnnactivity()+1) {
                            SharedPreferences sharedPreferencesValue = activity.getSharedPreferences("count", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editorNumber = sharedPreferencesValue.edit();

                            final String title = bonusElements.get(position).title;
                            final long currentAdd = bonusElements.get(position).number;
                            // The entry's number plus the current total. For example, 1500 added
                            // to 100000 gives 101500, which is then stored under "count".
                            long currentValue = bonusElements.get(position).number + User.getCurrentNumber();
                            Simulation2.inc += currentAdd;
                            User.setCurrentNumber(currentValue);
                            editorNumber.putLong("count", User.getCurrentNumber());
                            editorNumber.commit();


                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String value = String.format("%011d", currentAdd);
                                    Toast.makeText(context, "+0," + value + "BTC", Toast.LENGTH_SHORT).show();
                                }
                            });

                            SharedPreferences sharedPreferences = activity.getSharedPreferences(ArrayA.SET, activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Removing the key and committing before the put makes the following
                            // putStringSet a change from the stored value, so the edited set is
                            // written. The fixed test title is re-added along with the rewarded
                            // title.
                            HashSet<String> set = (HashSet<String>) sharedPreferences.getStringSet(ArrayA.SET, new HashSet<String>());
                            editor.remove(ArrayA.SET);
                            editor.commit();
                            set.add("Это тестовый квест");
                            set.add(title);
                            editor.putStringSet(ArrayA.SET, set);
                            editor.commit();

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // on the UI thread, which reads the list too
                                    bonusElements.remove(position);
                                    BonusAdaptor.this.notifyItemRemoved(position);
                                    // Rebinds the cards after the removed one, since their
                                    // positions have shifted down by one.
                                    BonusAdaptor.this.notifyItemRangeChanged(position, bonusElements.size());
                                    BonusAdaptor.this.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Clears the shared flag. Each running timer exits when it next checks, within about one
     * second.
     */
    public static void stopWork(){
        isOkay = false;
    }

    public class WinnerAdapterHolder{

    }
}
