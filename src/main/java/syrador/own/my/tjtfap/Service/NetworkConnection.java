/*
 * Declares a broadcast receiver that does nothing with what it receives, two integer status codes,
 * and a listener interface whose single method reports a status as an int.
 */
package syrador.own.my.tjtfap.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class NetworkConnection extends BroadcastReceiver {

    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 2;

    @Override
    public IBinder peekService(Context myContext, Intent service) {
        return super.peekService(myContext, service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    public interface NetWorkConnectionListener {
        int Networkstatus();
    }
}
