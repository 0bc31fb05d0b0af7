/*
 * Wraps the system vibrator service and, when the device reports a vibrator, runs one 200
 * millisecond vibration on each shake call.
 */
package syrador.own.my.tjtfap.Utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * Short vibration when a message arrives.
 */
public class Vibrate {

    private Vibrator vibrator;

    public Vibrate(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void shake() {
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(200);
        }
    }
}
