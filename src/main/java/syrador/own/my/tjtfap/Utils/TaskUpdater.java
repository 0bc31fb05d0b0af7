package syrador.own.my.tjtfap.Utils;

import android.os.Handler;
import android.view.View;

/**
 * Runs a Runnable once, 18,000,000 ms (5 hours) after update, on the Handler of the creating
 * thread's Looper; detachUpdate cancels any pending run.
 */
public class TaskUpdater {
    private Handler handler;
    private Runnable updater;
    private View updateble;

    public TaskUpdater(View view){
        // The no-argument Handler binds to the current thread's Looper, so the constructor must
        // run on a thread that has one, such as the main thread.
        this.handler = new Handler();
        this.updateble = view;
        createUpdater();

    }
    private  void createUpdater() {
        updater = new Runnable() {
            @Override
            public void run() {

            }
        };
    }
    public void update(){
        // Each call queues another run, so calling twice without detachUpdate leaves two pending.
        handler.postDelayed(updater,18000000);
    }

    public void detachUpdate(){
        // Removes every pending post of this Runnable.
        handler.removeCallbacks(updater);
    }
}
