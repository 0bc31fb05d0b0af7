/*
 * Checks whether the device has a usable network through ConnectivityManager. When it has none, it
 * tells the user with a retry dialog plus a toast, or with a snackbar. isOnline counts a network
 * that is still connecting as online, while checkConnection counts only a fully connected one.
 */
package syrador.own.my.tjtfap.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

public class ConnectionUtils {

    private Context context;
    private DialogUtils dialogUtils;

    public ConnectionUtils(Context context) {
        this.context = context;
        this.dialogUtils = new DialogUtils(context);
    }

    protected boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, and that case counts as
        // offline here.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public void isConnected() {
        if (!isOnline()) {
            dialogUtils.setRetryDialog();
            Toast.makeText(context, "You are not connected to Internet", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean checkConnection() {
        boolean connected = false;
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network, networkInfo is null and getState() throws; the catch turns that
        // into false. Only the CONNECTED state yields true.
        try {
            NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
            switch (networkInfo.getState()) {
                case CONNECTED:
                    connected = true;
                    break;
                case DISCONNECTED:
                    connected = false;
                    break;
                case CONNECTING:
                case DISCONNECTING:
                case SUSPENDED:
                case UNKNOWN:
                    connected = false;
                    break;
            }
        } catch (NullPointerException e) {
            connected = false;
        }
        return connected;
    }


    public void CheckIsConnected(View v) {
        if (!isOnline()) {
            Snackbar snackbar = Snackbar
                    .make(v, "Not internet connection", Snackbar.LENGTH_INDEFINITE);
            // LENGTH_INDEFINITE keeps the snackbar on screen until it is dismissed or replaced by
            // another snackbar.
            snackbar.show();
        }
    }
}
