/*
 * Exercises coin purchases on the settings screen against a fake in-app billing service that only
 * the test registers, through Robolectric's package manager and application shadows. Purchases are
 * signed with an RSA key pair generated per test, so verification passes only for a helper built
 * with that pair's public half. Coins are read back from the signed-in user's scoins value, which
 * starts at 5 after setUp. Query and consume results arrive on the main looper, so the tests poll
 * the latest alert dialog until its message has the expected prefix.
 */
package syrador.own.my.tjtfap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import syrador.own.my.tjtfap.Activities.SettingsActivity;
import syrador.own.my.tjtfap.AidlUtils.IabHelper;
import syrador.own.my.tjtfap.Utils.FirebaseUtils;

/** Coins from the store: a paid billing service handed in by the test alone. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Id of the signed-in user; used as the developer payload of that user's own purchases and as
     * the profile whose coins are read.
     */
    private String uid;
    /**
     * New per test; the private half signs purchase JSON and the public half is handed to the
     * helper whose checks should pass.
     */
    private KeyPair keys;
    /**
     * Tokens passed to the fake store's consumePurchase; synchronized because the fake service is
     * called off the test thread.
     */
    private final List<String> consumed = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        uid = TestSupport.signIn();
        TestSupport.root().removeValue();
        // The profile written here is the one whose balance is later read as 5.
        TestSupport.profile(uid, "Ana Lima");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A fresh 1024-bit key pair, so no other key can verify the test's purchases.
        keys = generator.generateKeyPair();
    }

    @Test
    public void withoutAStoreSetupFailsAndAPurchaseGivesNoCoins() {
        SettingsActivity activity = start();
        // No billing service resolves at this point, so setup fails when the activity starts.
        assertTrue(alertMessage().startsWith("Error: We are having issues connecting"));
        activity.findViewById(R.id.Settings_Rel_Layout3).performClick();
        // Starting a purchase from the dialog fails as well, and the balance stays at its starting
        // 5.
        ShadowDialog.getLatestDialog().findViewById(R.id.Cardview2).performClick();
        TestSupport.idle();
        assertTrue(alertMessage().startsWith("Error: Error purchasing:"));
        assertEquals(5L, coins(uid));
    }

    @Test
    public void aConsumedSilverAddsTenCoinsButAnotherUsersPurchaseIsNotConsumed() throws Exception {
        // The activity starts before the store is registered, so its own helper has already failed
        // setup; the store only serves the helper built below.
        SettingsActivity activity = start();
        // One silver purchase whose payload is the current uid and one bronze purchase whose
        // payload is another user's id.
        registerPaidStore(purchase("silver", "tok-1", uid), purchase("bronze", "tok-2", "uid-bob"));
        // The public key goes in as Base64 of its encoded bytes, which is the form IabHelper is
        // given.
        IabHelper helper = new IabHelper(activity, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        helper.startSetup(result -> { });
        TestSupport.idle();
        Field field = SettingsActivity.class.getDeclaredField("mHelper");
        field.setAccessible(true);
        // Replaces the activity's private mHelper so receivedBroadcast runs its query through the
        // helper bound to the fake store.
        field.set(activity, helper);

        activity.receivedBroadcast();
        waitForAlert("Coins purchased");
        // 5 starting coins plus 10 for the silver purchase gives 15; the other user's bronze
        // purchase adds nothing.
        assertEquals(15L, coins(uid));
        // Only the current user's token reaches consumePurchase.
        assertEquals(Collections.singletonList("tok-1"), consumed);
    }

    @Test
    public void purchasesNotSignedWithTheAppsKeyAreRejected() throws Exception {
        // Registered before the activity starts, so the activity's own helper binds to this store
        // but checks signatures with a key that is not the test key.
        registerPaidStore(purchase("silver", "tok-1", uid));
        start();
        waitForAlert("Error: Failed to query");
        assertEquals(5L, coins(uid));
        assertTrue(consumed.isEmpty());
    }

    @Test
    public void spendingACoinTakesItFromTheCoinBalance() {
        // Removing a coin takes the starting balance of 5 down to 4.
        new FirebaseUtils(RuntimeEnvironment.getApplication()).removeScoin();
        TestSupport.idle();
        assertEquals(4L, coins(uid));
    }

    private static SettingsActivity start() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    /** A purchase JSON and its SHA1withRSA signature made with the test key. */
    private String[] purchase(String sku, String token, String payload) throws Exception {
        // Field order has no effect; the exact string produced is both signed and served, so the
        // signature matches these bytes.
        String json = new JSONObject().put("productId", sku).put("purchaseToken", token)
                .put("developerPayload", payload).toString();
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(json.getBytes(StandardCharsets.UTF_8));
        // Returns {json, signature}, the pair registerPaidStore splits into its two lists.
        return new String[]{json, Base64.getEncoder().encodeToString(signature.sign())};
    }

    /** Registers a store whose getPurchases lists the given signed purchases and records consumed tokens. */
    private void registerPaidStore(String[]... purchases) {
        // Parallel lists: entry i of data and entry i of signatures describe the same purchase.
        final ArrayList<String> data = new ArrayList<>();
        final ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : purchases) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        IInAppBillingService.Stub store = new IInAppBillingService.Stub() {
            // A return of 0 reports success to the helper.
            public int isBillingSupported(int api, String pkg, String type) { return 0; }

            public Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) { return null; }

            public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) { return null; }

            // Ignores the continuation token and returns every purchase in one response, so the
            // helper never asks for a second page.
            public Bundle getPurchases(int api, String pkg, String type, String token) {
                Bundle owned = new Bundle();
                owned.putInt(IabHelper.RESPONSE_CODE, 0);
                owned.putStringArrayList(IabHelper.RESPONSE_INAPP_PURCHASE_DATA_LIST, data);
                owned.putStringArrayList(IabHelper.RESPONSE_INAPP_SIGNATURE_LIST, signatures);
                return owned;
            }

            public int consumePurchase(int api, String pkg, String token) {
                consumed.add(token);
                return 0;
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        // The bind intent is made explicit with a package so the shadow package manager can
        // resolve it to the fake service.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = new ServiceInfo();
        ri.serviceInfo.packageName = "com.android.vending";
        ri.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        // Without this resolve entry the service lookup finds nothing and setup fails, as in the
        // first test.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, ri);
        // Any bindService call with this intent is connected to the stub, which then answers every
        // billing call.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
    }

    /** Query and consume run on background threads and post their results to the main looper. */
    private static void waitForAlert(String prefix) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each time so
        // posted results can raise their alert.
        for (int i = 0; i < 1000 && !alertMessage().startsWith(prefix); i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        // The actual alert text is the failure message.
        assertTrue(alertMessage(), alertMessage().startsWith(prefix));
    }

    private static String alertMessage() {
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // An absent dialog yields empty text, so a nonempty prefix check fails and polling goes
        // on.
        return alert == null ? "" : shadowOf(alert).getMessage().toString();
    }

    private static Object coins(String uid) {
        // Raw database value; integers come back as Long, hence the 5L-style expectations.
        return TestSupport.read("userdata/" + uid + "/scoins").getValue();
    }
}
