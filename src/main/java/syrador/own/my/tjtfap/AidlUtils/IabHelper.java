/*
 * Wraps the store's in-app billing AIDL service. startSetup binds to the service and checks v3
 * support; only after that succeeds do queryInventoryAsync, launchPurchaseFlow and consumeAsync do
 * real work, and before it they report billing unavailable at once. One flag allows a single
 * asynchronous operation at a time. Query and consume run on their own threads and clear the flag
 * on the main thread before reporting, while a purchase clears it when the host activity forwards
 * its result to handleActivityResult. Each purchase must verify against the constructor's public
 * key before it is accepted.
 */
package syrador.own.my.tjtfap.AidlUtils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (API version 3): binds to it, queries owned
 * purchases, launches purchases and consumes them. Every purchase must carry a valid signature
 * made with the key whose public half (base64 X.509) is given to the constructor.
 */
public class IabHelper {
    static final String TAG = "IabHelper";
    /**
     * Billing API version passed with every service call.
     */
    static final int API_VERSION = 3;
    /**
     * The only item type this helper queries, buys and records.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Negative codes the helper produces itself for local failures, so they stay apart from the
     * service's own replies.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Keys of the bundles and intent extras that the billing service replies with.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * Thrown by flagStartAsync when another asynchronous operation still holds the flag; nothing
     * new is started.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) { super(message); }
    }

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }

    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }

    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }

    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    private final Context mContext;
    private final String mPublicKey;
    /**
     * Handler on the main looper; background results are posted through it so listeners run on the
     * UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * Set only after the service connects and reports v3 support; cleared on disconnect and on
     * dispose.
     */
    private boolean mSetupDone;
    /**
     * Once set it is never cleared; connection callbacks and posted results check it before
     * reaching a listener.
     */
    private boolean mDisposed;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    /**
     * Changed only inside the synchronized flagStartAsync and flagEndAsync; mAsyncOperation names
     * the current holder for the error message.
     */
    private boolean mAsyncInProgress;
    private String mAsyncOperation = "";

    /**
     * Request code, item type and listener of the purchase in flight, read back by
     * handleActivityResult.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept when there is one, so the helper does not hold on to an
        // activity.
        mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

    /** Binds to the store's billing service; the listener hears whether in-app billing v3 is usable. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // An explicit intent aimed at the store package; the query below checks that such a
        // service exists before binding.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
        // With no matching service the listener hears billing unavailable, and no bind is tried.
        if (services == null || services.isEmpty()) {
            listener.onIabSetupFinished(unavailable());
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and no listener hears of it.
                if (mDisposed) return;
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(binder);
                if (mService == null) {
                    listener.onIabSetupFinished(unavailable());
                    return;
                }
                try {
                    // Asks whether in-app items are supported at API 3 for this package; any
                    // non-zero reply reaches the listener unchanged.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "In-app billing v3 is not supported."));
                        return;
                    }
                    // Set before the listener runs, so the listener may start a query straight
                    // away.
                    mSetupDone = true;
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Billing service connected."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service call failed during setup."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Until onServiceConnected runs again, every call reports billing unavailable.
                mService = null;
                mSetupDone = false;
            }
        };
        // When bindService returns false no connection will follow, so the listener is told now.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(unavailable());
        }
    }

    /** Unbinds from the service; no listener is called afterwards. */
    public void dispose() {
        // Set first, so the connection callback and posted results see it and drop their output.
        mDisposed = true;
        mSetupDone = false;
        // A second call finds no connection and skips unbinding.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** Fetches the owned in-app purchases on a background thread; the listener runs on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Without setup the listener is told at once, on the caller's thread, with a null
        // inventory.
        if (!mSetupDone) {
            listener.onQueryInventoryFinished(unavailable(), null);
            return;
        }
        // Throws if another operation holds the flag; in that case no thread is started.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Passed to the listener together with the result, even when the query stops
                // partway through.
                final Inventory inv = new Inventory();
                final IabResult result = queryPurchases(inv);
                postResult(new Runnable() {
                    @Override
                    public void run() { listener.onQueryInventoryFinished(result, inv); }
                });
            }
        }).start();
    }

    private IabResult queryPurchases(Inventory inv) {
        // The service is read once, so a disconnect that nulls mService does not change it partway
        // through the loop.
        IInAppBillingService service = mService;
        String token = null;
        boolean verificationFailed = false;
        try {
            // Results come in pages; each reply may carry a continuation token, and the loop
            // repeats with it until the token is null or empty.
            do {
                Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, token);
                int response = getResponseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Could not list owned purchases.");
                ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> sigs = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                // Both lists must exist and pair up one to one; for example, three purchases with
                // two signatures is rejected as a bad response.
                if (data == null || sigs == null || data.size() != sigs.size())
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Owned purchases reply lacks purchase data or signatures.");
                for (int i = 0; i < data.size(); i++) {
                    // A purchase that fails verification is left out of the inventory without
                    // stopping the loop, and the failure is reported after all pages.
                    if (verifyPurchase(mPublicKey, data.get(i), sigs.get(i))) {
                        inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), sigs.get(i)));
                    } else {
                        logDebug("Dropping purchase with a bad signature: " + data.get(i));
                        verificationFailed = true;
                    }
                }
                // A null token ends the loop after this page.
                token = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(token));
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service call failed while listing purchases.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Owned purchase data is not valid JSON.");
        }
        // One dropped purchase turns the whole result into VERIFICATION_FAILED, even though the
        // valid ones remain in the inventory.
        if (verificationFailed) return new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
        logDebug("Inventory refreshed: " + inv.getAllPurchases().size() + " purchase(s).");
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Owned purchases listed.");
    }

    /** Starts the store's buy screen for an in-app item; the result arrives through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // As with the other calls, a helper that is not set up answers at once with billing
        // unavailable.
        if (!mSetupDone) {
            listener.onIabPurchaseFinished(unavailable(), null);
            return;
        }
        flagStartAsync("launchPurchaseFlow");
        try {
            logDebug("Requesting buy intent for " + sku);
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buy);
            // A refusal releases the flag before the listener runs, so the listener can start
            // another operation.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Store refused the buy request for " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable(RESPONSE_BUY_INTENT);
            // Stored so handleActivityResult can recognise the returning result and know whom to
            // tell.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = ITEM_TYPE_INAPP;
            // The flag stays set until the activity's result is passed to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // The buy screen never opened, so the flag and the stored listener are released here.
            flagEndAsync();
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Could not start the buy screen."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service call failed while starting the purchase."), null);
        }
    }

    /** Pass on onActivityResult here; returns true if it was the result of our purchase flow. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request code, or one that arrives with no purchase pending, is left
        // to the caller; for example, requestCode 7 during a purchase started with 10001 returns
        // false.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        flagEndAsync();
        // The listener is taken and cleared before delivery, so a repeated result for the same
        // code is not delivered twice.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase result carried no data.");
        } else {
            // The code is read from the result's extras; a missing code counts as OK, as
            // getResponseCode defines.
            int response = getResponseCode(data.getExtras());
            String json = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String sig = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            logDebug("Purchase result: resultCode " + resultCode + ", response " + getResponseDesc(response));
            // Success needs both RESULT_OK and response 0; after that the data and signature must
            // be present and verify.
            if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                if (json == null || sig == null) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase result lacks purchase data or signature.");
                } else if (!verifyPurchase(mPublicKey, json, sig)) {
                    logDebug("Rejecting purchase with a bad signature: " + json);
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
                } else {
                    try {
                        // The purchase is built with the item type stored when the flow started.
                        purchase = new Purchase(mPurchasingItemType, json, sig);
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
                    } catch (JSONException e) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase data is not valid JSON.");
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled activity is reported as user cancelled, whatever response code came
                // with it.
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled");
            } else {
                // Keeps the store's error code when there is one; for example, RESULT_OK with
                // response 7 reports 7, and an unexpected resultCode with response 0 reports
                // -1006.
                result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                        "Purchase failed.");
            }
        }
        // Runs on whichever thread called handleActivityResult, before this method returns true.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Consumes a purchase on a background thread; the listener runs on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        if (!mSetupDone) {
            listener.onConsumeFinished(purchase, unavailable());
            return;
        }
        flagStartAsync("consume");
        // Read once before the thread starts, as in queryPurchases.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult r;
                try {
                    int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    // Any response other than 0 is passed on as the result code.
                    r = response == BILLING_RESPONSE_RESULT_OK
                            ? new IabResult(response, "Successful consume of sku " + purchase.getSku())
                            : new IabResult(response, "Could not consume sku " + purchase.getSku());
                } catch (RemoteException e) {
                    r = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service call failed while consuming sku " + purchase.getSku());
                }
                final IabResult result = r;
                postResult(new Runnable() {
                    @Override
                    public void run() { listener.onConsumeFinished(purchase, result); }
                });
            }
        }).start();
    }

    /** Ends the running async operation on the main thread, then delivers its result unless disposed. */
    private void postResult(final Runnable deliver) {
        // Both the flag reset and the delivery run on the main thread, so the flag is free before
        // the listener could start the next operation.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                // After dispose the flag is still cleared, but the listener is not called.
                if (!mDisposed) deliver.run();
            }
        });
    }

    /**
     * The check and the set happen under the object's lock, so two callers cannot both pass the
     * check.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress)
            throw new IabAsyncInProgressException("Cannot start " + operation + " while " + mAsyncOperation + " is running.");
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Also called on failure paths, so an operation that never reached the service still frees the
     * flag.
     */
    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    /**
     * The result used whenever setup is missing or has failed.
     */
    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    /** Reads RESPONSE_CODE (Integer or Long); a missing code means OK. */
    static int getResponseCode(Bundle b) {
        // For example, no bundle gives -1002, a bundle without the key gives 0, a Long 7 gives 7
        // and a String value gives -1002.
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) return b == null ? IABHELPER_BAD_RESPONSE : BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Number) return ((Number) o).intValue();
        return IABHELPER_BAD_RESPONSE;
    }

    /** True if signature is a valid SHA1withRSA signature of signedData under the base64 X.509 public key. */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // An empty key, data or signature fails verification before any parsing is tried.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) return false;
        try {
            // The key and the signature are decoded from base64 with default flags, and the data
            // is checked as its UTF-8 bytes.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) { // bad key, bad base64 or bad signature bytes
            return false;
        }
    }

    /** Describes a response code: the store's own codes (0 and up) or this helper's (-1001 and down). */
    static String getResponseDesc(int code) {
        // Codes with no case of their own fall to the default; for example, 7 gives "store
        // response code 7".
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "ok (0)";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "billing unavailable (3)";
            case IABHELPER_REMOTE_EXCEPTION: return "call to the billing service failed (-1001)";
            case IABHELPER_BAD_RESPONSE: return "malformed reply from the billing service (-1002)";
            case IABHELPER_VERIFICATION_FAILED: return "purchase signature not valid (-1003)";
            case IABHELPER_SEND_INTENT_FAILED: return "could not start the buy screen (-1004)";
            case IABHELPER_USER_CANCELLED: return "user canceled (-1005)";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "unexpected purchase result (-1006)";
            default: return "store response code " + code;
        }
    }

    private void logDebug(String msg) {
        // Messages are dropped unless enableDebugLogging(true) has been called.
        if (mDebugLog) Log.d(TAG, msg);
    }
}
