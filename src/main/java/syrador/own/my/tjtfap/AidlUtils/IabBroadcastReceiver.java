/*
 * Broadcast receiver that holds one listener and calls its receivedBroadcast for every intent it
 * receives, whatever the intent contains.
 */
package syrador.own.my.tjtfap.AidlUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Forwards the store's "purchases updated" broadcast to a listener. */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, receiving a broadcast does nothing.
        if (mListener != null) mListener.receivedBroadcast();
    }
}
