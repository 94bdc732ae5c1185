/*
 * Shows a dialog with no title and a single message; the back key cannot close it, but tapping its
 * layout does.
 */
package ps.bitcoinmininglite.app;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomDialog {
    /**
     * Static, so it refers to the last dialog shown by any instance, and the static dismiss closes
     * only that one.
     */
    private static Dialog dialog;
    public void showDialog(Activity activity, String msg) {
        dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);

        TextView text = dialog.findViewById(R.id.twDialog);
        text.setText(msg);
        LinearLayout dialogLayout = dialog.findViewById(R.id.dialog);
        dialogLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    public static void dismiss(){
        if (dialog != null)
            dialog.dismiss();
    }
}
