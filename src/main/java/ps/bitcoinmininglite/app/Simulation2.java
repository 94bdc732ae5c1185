/*
 * Runs two background loops that each step a counter from 1 to 99 and wrap around, sleeping
 * between steps. One loop adds a random reward to the static total `inc` each time its counter
 * reaches 98 and saves the total to preferences. The other loop posts its counter and the
 * formatted total to views through `handler`. The two loops share only `inc`: the work loop writes
 * it and the UI loop reads it. Since the counters wrap before reaching 100, each loop ends only
 * when `stopWork` or `stopWorkUI` clears its flag, which is checked once per step.
 */
package ps.bitcoinmininglite.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Random;

public class Simulation2 {

    private Thread thread ;
    int uiProgressStatus=0;
    int uiProgress = 0;
    private int progressStatus = 0;
    /**
     * `new Handler()` binds to the Looper of the thread that builds this object, so the view
     * updates posted by `postUITV` run there; the object must be built on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Static, so every instance's work loop advances the same counter.
     */
    private static int progress = 0;
    private boolean isWorking = true;
    /**
     * Running total that each 98 step adds to; it is not read back from preferences here, so it
     * starts at 0 in each process unless set elsewhere.
     */
    public static long inc = 0;
    public boolean isShowing;

    public void doWork(Context context) {
        isWorking = true;

            thread = new Thread(new Runnable() {
                public void run() {


                    while (progressStatus < 100 && isWorking ) {
                        progressStatus = doSomeWork();
                        // once per progress cycle, add a random amount and persist the total
                        if (progressStatus == 98) {
                            Random rand = new Random();
                            // `nextInt(70)` gives 0..69, so each reward is 80..149.
                            int reward = rand.nextInt(70) + 80;
                            inc = inc + reward;
                            User.setCurrentNumber(inc);
                            SharedPreferences sp = context.getSharedPreferences("count", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putLong("count",User.getCurrentNumber());
                            editor.commit();
                        }
                    }
                }

                private int doSomeWork() {
                    try {
                        // An interrupt is only logged, and the step still advances the counter.
                        Thread.sleep(Config.getInstance(context).getBaseDellayMillis());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Trace: 98 returns 99; on the next call 99 resets to 0 and returns 1, so 100
                    // is never returned.
                    if(progress==99)
                        progress = 0;
                    return ++progress;
                }
            });
            thread.start();

    }

    public void stopWork() {
        isWorking = false;
    }

    public void postUITV(TextView textView, TextView progressTV, ProgressBar progressBar, Context context) {
        isShowing = true;
        thread = new Thread(new Runnable() {
            public void run() {


                while (uiProgressStatus < 100 && isShowing) {
                    uiProgressStatus = doSomeWork();

                    handler.post(new Runnable() {
                        public void run() {
                            progressTV.setText(uiProgressStatus + "%");
                            progressBar.setProgress(uiProgressStatus);
                        }
                    });
                    // This matches once every 99 steps, the same rate as the work loop's reward
                    // step; e.g. with `inc` 230 the text becomes "0,00000000230".
                    if (uiProgressStatus == 98) {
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
                    // One millisecond longer than the work loop's sleep, so the two counters drift
                    // apart over time.
                    Thread.sleep(Config.getInstance(context).getBaseDellayMillis() + 1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (uiProgress == 99)
                    uiProgress = 0;

                return ++uiProgress;


            }
        });

        thread.start();

    }
    public void stopWorkUI() {
        isShowing = false;
    }


}
