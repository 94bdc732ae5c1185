package ps.bitcoinmininglite.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Random;

public class Simulation2 {

    private Thread thread ;
    int pr=0;
    int prr = 0;
    private int progressStatus = 0;
    private Handler handler = new Handler();
    private static int progress = 0;
    private boolean isW = true;
    public static long inc = 0;
    public boolean isWake;

    public void doWork(Context context) {
        isW = true;

            thread = new Thread(new Runnable() {
                public void run() {


                    while (progressStatus < 100 && isW ) {
                        progressStatus = doSomeWork();
                        // once per progress cycle, add a random amount and persist the total
                        if (progressStatus == 98) {
                            Random rand = new Random();
                            int n = rand.nextInt(70) + 80;
                            inc = inc + n;
                            User.setCurrentNumber(inc);
                            SharedPreferences sp = context.getSharedPreferences("count", 0);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putLong("count",User.getCurrentNumber());
                            editor.commit();
                        }
                    }
                }

                private int doSomeWork() {
                    try {
                        Thread.sleep(Config.getInstance(context).getBaseDellayMillis());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(progress==99)
                        progress = 0;
                    return ++progress;
                }
            });
            thread.start();

    }

    public void stopWork() {
        isW = false;
    }

    public void postUITV(TextView textView, TextView prohressTV, ProgressBar progressBar, Context context) {
        isWake = true;
        thread = new Thread(new Runnable() {
            public void run() {


                while (pr < 100 && isWake) {
                    pr = doSomeWork();

                    handler.post(new Runnable() {
                        public void run() {
                            prohressTV.setText(pr + "%");
                            progressBar.setProgress(pr);
                        }
                    });
                    if (pr == 98) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String number = String.format("%011d", inc);
                                textView.setText("0," + number);
                            }
                        });

                    }
                }
            }

            private int doSomeWork() {
                try {
                    Thread.sleep(Config.getInstance(context).getBaseDellayMillis() + 1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (prr == 99)
                    prr = 0;

                return ++prr;


            }
        });

        thread.start();

    }
    public void stopWorkUI() {
        isWake = false;
    }


}
