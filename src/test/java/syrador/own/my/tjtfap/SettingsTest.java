/*
 * Robolectric tests that drive the settings screen and its neighbouring screens against the
 * in-memory auth and database used in tests. setUp signs in the fixed traveller, wipes the whole
 * database and writes a profile named "Ana Lima" with 5 scoins, so each test starts from the same
 * record. Screens are started through start(), which sets the activity up and then idles the main
 * looper so posted database callbacks and auth listeners run before any assertion. Started intents
 * are popped from Robolectric's shadow queue, dialogs are taken from ShadowDialog, and feedback
 * form errors come from each field's getError.
 */
package syrador.own.my.tjtfap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import syrador.own.my.tjtfap.Activities.FeedbackActivity;
import syrador.own.my.tjtfap.Activities.HobbyActivity;
import syrador.own.my.tjtfap.Activities.LoginActivity;
import syrador.own.my.tjtfap.Activities.MainActivity;
import syrador.own.my.tjtfap.Activities.MessageActivity;
import syrador.own.my.tjtfap.Activities.OccupationActivity;
import syrador.own.my.tjtfap.Activities.PrivacyTermsActivity;
import syrador.own.my.tjtfap.Activities.SettingsActivity;
import syrador.own.my.tjtfap.Objects.UserData;
import syrador.own.my.tjtfap.Utils.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Uid of the signed-in traveller; setUp sets it again before every test.
     */
    private String uid;

    @Before
    public void setUp() {
        // Signing in comes first: TestSupport notes that the app reads the signed-in user once per
        // JVM, so the same traveller must be signed in before any app class runs.
        uid = TestSupport.signIn();
        // Clearing the root drops anything an earlier test left behind, such as a photo_url,
        // before the profile is written again.
        TestSupport.root().removeValue();
        TestSupport.profile(uid, "Ana Lima");
    }

    @Test
    public void headerShowsPhotoAndNameAndTheCoinsDialogTheBalance() throws Exception {
        // A real 8x8 PNG filled with red is written to a temp file, so a loaded image's pixel
        // (0,0) reads exactly Color.RED.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // photo_url holds a local file path here, not a web address.
        TestSupport.root().child("userdata/" + uid + "/photo_url").setValue(photo.getPath());
        SettingsActivity activity = start();
        ImageView image = activity.findViewById(R.id.Settings_ProfileImage);
        // Polls up to 1000 times, 10 ms apart (about 10 seconds in all), idling the looper on each
        // pass so a load that finishes later can reach the view; the assertion below fails if it
        // never does.
        for (int i = 0; i < 1000 && !shows(image, Color.RED); i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        assertTrue(shows(image, Color.RED));
        assertEquals("Ana Lima", ((TextView) activity.findViewById(R.id.Settings_Profile_UserName)).getText().toString());

        // Rel_Layout3 opens the coins dialog; its SkyCoins text is "5", the scoins value that
        // TestSupport.profile writes.
        activity.findViewById(R.id.Settings_Rel_Layout3).performClick();
        AlertDialog coins = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("5", ((TextView) coins.findViewById(R.id.SkyCoins)).getText().toString());
    }

    @Test
    public void aUserWithoutAProfileRecordGetsAnEmptyHeader() {
        // Removes only this user's record, so the header has no name to show and the name view
        // must stay empty.
        TestSupport.root().child("userdata/" + uid).removeValue();
        SettingsActivity activity = start();
        assertEquals("", ((TextView) activity.findViewById(R.id.Settings_Profile_UserName)).getText().toString());
    }

    /** A screen left and reopened twice opens no more login screens on sign-out than before. */
    @Test
    public void reopenedScreensOpenLoginNoMoreOftenOnSignOut() {
        // Only MessageActivity gets an extra, a UserData under "userdata" with a user id; the
        // other four screens get an empty intent.
        UserData bob = new UserData();
        bob.setUser_id("uid-bob");
        Intent[] intents = {new Intent(), new Intent(), new Intent(), new Intent(), new Intent().putExtra("userdata", bob)};
        Class<?>[] screens = {SettingsActivity.class, FeedbackActivity.class, HobbyActivity.class,
                OccupationActivity.class, MessageActivity.class};
        for (int i = 0; i < screens.length; i++) {
            ActivityController<? extends Activity> screen =
                    Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intents[i]).setup();
            // Baseline count taken before any reopening, because a screen may open zero or one
            // login screen on sign-out.
            int once = loginsOnSignOut(screen.get());
            for (int reopen = 0; reopen < 2; reopen++) {
                // Each pause, stop, restart and resume pass runs onStart and onResume again; a
                // screen that adds an auth listener there without removing it would open login
                // more than once on the next sign-out.
                screen.pause().stop().restart().resume();
            }
            // The simple class name is the assertion message, so a failure names the screen.
            assertEquals(screens[i].getSimpleName(), once, loginsOnSignOut(screen.get()));
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void switchStoresTheNotificationSetting() {
        SettingsActivity activity = start();
        Switch notifications = activity.findViewById(R.id.SwitchNoti);
        // The switch starts checked; one click turns it off and stores false, which
        // getSwitchBoolean reads back.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertFalse(PreferencesUtil.getSwitchBoolean(activity));
        // Even after flightSwitch(activity, true), a newly started screen shows the switch
        // unchecked, so it reads the false stored by the click.
        PreferencesUtil.flightSwitch(activity, true);
        assertFalse(((Switch) start().findViewById(R.id.SwitchNoti)).isChecked());
    }

    @Test
    public void signOutConfirmLeadsToLogin() {
        SettingsActivity activity = start();
        activity.findViewById(R.id.Sign_out).performClick();
        confirm();
        assertEquals(LoginActivity.class.getName(), nextClass(activity));
    }

    @Test
    public void deleteAccountConfirmRemovesProfileAndAccount() {
        // A MainActivity is set up and left stopped, so the deletion happens while another screen
        // is alive in the background; it is destroyed only after the checks.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        main.pause().stop();
        SettingsActivity activity = start();
        activity.findViewById(R.id.Delete_Account).performClick();
        confirm();
        assertEquals(LoginActivity.class.getName(), nextClass(activity));
        assertNull(value("userdata/" + uid));
        // The task is read at once, which works because the auth in use returns tasks already
        // finished; a failed sign-in shows the account is gone.
        assertFalse(FirebaseAuth.getInstance()
                .signInWithEmailAndPassword(TestSupport.EMAIL, TestSupport.PASSWORD).isSuccessful());
        main.destroy();
        // Writes the profile back and idles so the callbacks of that write run within this test.
        TestSupport.profile(uid, "Ana Lima");
        TestSupport.idle();
    }

    @Test
    public void linksOpenShareChooserPrivacyFeedbackAndNotices() {
        SettingsActivity activity = start();
        // Rel_Layout6 shares: it starts a chooser that wraps an ACTION_SEND intent of type
        // text/plain.
        activity.findViewById(R.id.Settings_Rel_Layout6).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());

        activity.findViewById(R.id.Privacy).performClick();
        assertEquals(PrivacyTermsActivity.class.getName(), nextClass(activity));
        activity.findViewById(R.id.Settings_Rel_Layout8).performClick();
        assertEquals(FeedbackActivity.class.getName(), nextClass(activity));

        activity.findViewById(R.id.Open_Source).performClick();
        // The latest AlertDialog is the notices dialog; its view is a WebView filled through
        // loadDataWithBaseURL, and that HTML must name each library below.
        ShadowAlertDialog notices = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Open source", notices.getTitle().toString());
        String html = shadowOf((WebView) notices.getView()).getLastLoadDataWithBaseURL().data;
        for (String library : new String[]{"CircleImageView", "Butter Knife", "Glide", "PageIndicatorView", "BottomNavigationViewEx"}) {
            assertTrue(library, html.contains(library));
        }
    }

    @Test
    public void feedbackChecksEachFieldAndSendsOnlyValidInput() {
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Each value sits just past a limit: "ana@" has no domain, "Hell" has 4 of the 5
        // characters needed and "012345678" 9 of the 10; errors come joined in the order email,
        // subject, message.
        assertEquals("enter a valid email address; subject should be at least 5 characters; "
                + "message has to be between 10 and 400 characters", errors(form, "ana@", "Hell", "012345678"));
        assertEquals("subject should be at least 5 characters", errors(form, "ana@example.com", "Hell", "0123456789"));
        // 401 characters are one over the upper bound of 400.
        assertEquals("message has to be between 10 and 400 characters",
                errors(form, "ana@example.com", "Hello", repeat(401)));
        // None of the invalid submissions above queued a started activity.
        assertNull(shadowOf(form).getNextStartedActivity());
        // The bounds 10 and 400 are inclusive: both messages pass with no errors.
        assertEquals("", errors(form, "ana@example.com", "Hello", "0123456789"));
        assertEquals("", errors(form, "ana@example.com", "Hello", repeat(400)));
    }

    @Test
    public void validFeedbackOpensAMailChooser() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The returned errors are not needed: these inputs are valid, so the send goes through.
        errors(feedback, "ana@example.com", "Lost luggage", "My bag never arrived.");
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send Email", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Lost luggage", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My bag never arrived.", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Idling after setup delivers the reads and listener callbacks posted while the screen
     * started.
     */
    private static SettingsActivity start() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static boolean shows(ImageView image, int color) {
        Drawable drawable = image.getDrawable();
        // Only pixel (0,0) is checked; a missing drawable or one that is not a BitmapDrawable
        // counts as not shown.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) == color;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** Reads a value from the database as the app's listeners see it (null when absent). */
    private static Object value(String path) {
        // TestSupport.read idles until the single read is delivered; getValue gives null when
        // nothing is stored at the path.
        return TestSupport.read(path).getValue();
    }

    /** Signs out and in again; returns how many login screens were opened meanwhile. */
    private static int loginsOnSignOut(Activity activity) {
        // Idling first delivers callbacks already queued, such as the one addAuthStateListener
        // posts, while the user is still signed in.
        TestSupport.idle();
        FirebaseAuth.getInstance().signOut();
        TestSupport.idle();
        int logins = 0;
        // Drains the whole started-activity queue, so a login intent queued earlier is counted
        // too, and the next count starts from an empty queue.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            logins += LoginActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        // Signs back in and idles so the screen is signed in again before it is reopened or
        // counted again.
        TestSupport.signIn();
        TestSupport.idle();
        return logins;
    }

    private static String nextClass(Activity activity) {
        // Pops the oldest started intent; the test ends with an exception if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Fills the form, presses send and returns the errors the fields show. */
    private static String errors(FeedbackActivity form, String email, String subject, String message) {
        int[] fields = {R.id.input_email, R.id.input_subject, R.id.input_message};
        String[] values = {email, subject, message};
        // Fills the email, subject and message fields in that order.
        for (int i = 0; i < 3; i++) ((TextView) form.findViewById(fields[i])).setText(values[i]);
        form.findViewById(R.id.btn_send).performClick();
        StringBuilder errors = new StringBuilder();
        for (int field : fields) {
            CharSequence error = ((TextView) form.findViewById(field)).getError();
            // Non-null errors are joined with "; " in field order; all valid fields give "".
            if (error != null) errors.append(errors.length() > 0 ? "; " : "").append(error);
        }
        return errors.toString();
    }

    private static String repeat(int n) {
        // n NUL characters each turned into 'x': repeat(3) gives "xxx".
        return new String(new char[n]).replace('\0', 'x');
    }
}
