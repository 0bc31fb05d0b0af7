/*
 * Drives the own-profile screens under Robolectric: each test signs in, writes the profile with
 * TestSupport.profile, builds MainActivity through main() and idles so the record reaches the
 * views. Editing screens are opened from the intents their buttons start, and their saves are
 * checked in the stored userdata fields and in the still-open profile tab. Image picking is
 * answered with a file uri for the started ACTION_GET_CONTENT request, while the offline and
 * permission tests change connectivity, granted permissions and the SDK level through Robolectric
 * shadows and reflection.
 */
package syrador.own.my.tjtfap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.rd.PageIndicatorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import syrador.own.my.tjtfap.Activities.AirportSearchActivity;
import syrador.own.my.tjtfap.Activities.EditProfileActivity;
import syrador.own.my.tjtfap.Activities.HobbyActivity;
import syrador.own.my.tjtfap.Activities.MainActivity;
import syrador.own.my.tjtfap.Activities.OccupationActivity;
import syrador.own.my.tjtfap.Utils.PermissionUtil;

/**
 * Own profile tab (tab 1 of MainActivity), profile editing, occupation and hobbies. All tests use
 * the signed-in traveller's own profile, which each test writes anew (never removes: the profile
 * tabs of earlier tests keep listening to it).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Toast shown when an input is over its length limit.
     */
    private static final String TOO_LONG = "You exeeded the word limit";
    /**
     * Uid of the signed-in user, set anew before each test.
     */
    private String uid;

    @Before
    public void setUp() {
        uid = TestSupport.signIn();
    }

    @Test
    public void profileTabShowsTheProfileAndItsEditButtonOpensEditing() {
        TestSupport.profile(uid, "Ana Lima", "occupation", "Pilot", "hobby", "Chess", "hobby2", "Golf",
                "interest", "Hiking", "description", "Hello there");
        MainActivity main = main();

        // The name line joins name and age with a comma.
        assertEquals("Ana Lima,30", text(main, R.id.Profile_Username));
        assertEquals("Pilot", text(main, R.id.Profile_Occupation));
        // hobby and hobby2 are shown joined with no separator.
        assertEquals("ChessGolf", text(main, R.id.Profile_Hobbie));
        assertEquals("Hiking", text(main, R.id.Profile_Interest));
        assertEquals("Hello there", text(main, R.id.Profile_Description));
        ViewPager slider = main.findViewById(R.id.Profile_Image_Viewpager);
        // The image slider and its page indicator agree on three pages.
        assertEquals(3, slider.getAdapter().getCount());
        assertEquals(3, ((PageIndicatorView) main.findViewById(R.id.Profile_PageIndicator)).getCount());

        // Each open checks the started intent and builds the next screen from it, walking from the
        // profile tab to editing and on to the occupation and hobby screens.
        EditProfileActivity edit = open(main, R.id.edit_profile, EditProfileActivity.class);
        open(edit, R.id.edit_occupation, OccupationActivity.class);
        open(edit, R.id.edit_hobby, HobbyActivity.class);
    }

    @Test
    public void occupationAndHobbiesChangeTheProfileTabAndTooLongInputIsRefused() {
        TestSupport.profile(uid, "Ana Lima", "occupation", "Pilot", "hobby", "Chess", "hobby2", "Golf");
        MainActivity main = main();

        OccupationActivity occupation = Robolectric.buildActivity(OccupationActivity.class).setup().get();
        TestSupport.idle();
        assertEquals("Pilot", text(occupation, R.id.occupation_edittext));
        // Twenty-one characters are refused with the toast, and the stored occupation stays
        // unchanged.
        type(occupation, R.id.occupation_edittext, "123456789012345678901");
        occupation.findViewById(R.id.occupation_done).performClick();
        TestSupport.idle();
        assertEquals(TOO_LONG, ShadowToast.getTextOfLatestToast());
        assertEquals("Pilot", read("userdata/" + uid + "/occupation"));
        // Leading and trailing spaces are trimmed before saving, and the still-open profile tab
        // shows the new value.
        type(occupation, R.id.occupation_edittext, " Flight attendant ");
        occupation.findViewById(R.id.occupation_done).performClick();
        TestSupport.idle();
        assertEquals("Flight attendant", text(main, R.id.Profile_Occupation));

        HobbyActivity hobby = Robolectric.buildActivity(HobbyActivity.class).setup().get();
        TestSupport.idle();
        assertEquals("Chess", text(hobby, R.id.hobby_edittext));
        assertEquals("Golf", text(hobby, R.id.hobby_editttext2));
        type(hobby, R.id.hobby_edittext, "Surfing");
        // Sixteen characters in the second hobby refuse the whole save: neither hobby field
        // changes, although the first one is valid.
        type(hobby, R.id.hobby_editttext2, "1234567890123456");
        hobby.findViewById(R.id.hobby_done).performClick();
        TestSupport.idle();
        assertEquals(TOO_LONG, ShadowToast.getTextOfLatestToast());
        assertEquals("Chess", read("userdata/" + uid + "/hobby"));
        assertEquals("Golf", read("userdata/" + uid + "/hobby2"));
        type(hobby, R.id.hobby_editttext2, "Diving");
        hobby.findViewById(R.id.hobby_done).performClick();
        TestSupport.idle();
        // Both hobbies are saved and shown joined in the profile tab.
        assertEquals("SurfingDiving", text(main, R.id.Profile_Hobbie));
    }

    @Test
    public void pickedPhotosBecomeTheProfilesUrlsAndUnlockTheFlightTabsAddButton() throws Exception {
        // With only a name and no photos, the add button shows the two-image toast.
        TestSupport.profile(uid, "Ana Lima");
        MainActivity before = main();
        before.findViewById(R.id.add_flight).performClick();
        assertEquals("Set atleats two images before meeting users", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(before).getNextStartedActivity());

        // A temp file with known bytes is picked twice, for the main photo and the second image,
        // with request codes 101 and 102.
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), "photo bytes".getBytes());
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        pick(edit, R.id.edit_photo, 101, Uri.fromFile(picked));
        pick(edit, R.id.edit_img2, 102, Uri.fromFile(picked));
        // The stored photo_url is a file uri to another file holding the same bytes, so picking
        // copies the image instead of storing the picked path.
        Uri photoUrl = Uri.parse((String) read("userdata/" + uid + "/photo_url"));
        assertEquals("file", photoUrl.getScheme());
        File stored = new File(photoUrl.getPath());
        assertNotEquals(picked, stored);
        assertArrayEquals("photo bytes".getBytes(), Files.readAllBytes(stored.toPath()));
        assertTrue(((String) read("userdata/" + uid + "/img_url2")).startsWith("file:"));

        // A file that cannot be read is reported and nothing is stored.
        pick(edit, R.id.edit_img3, 103, Uri.fromFile(new File(picked.getPath() + ".missing")));
        // The toast names the unreadable file's path, and img_url3 stays unset.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(".missing"));
        assertNull(read("userdata/" + uid + "/img_url3"));

        // A fresh MainActivity now passes the two-photo check and starts the airport search.
        MainActivity after = main();
        after.findViewById(R.id.add_flight).performClick();
        assertEquals(AirportSearchActivity.class.getName(),
                shadowOf(after).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheProfileTabShowsTheRetryDialog() {
        TestSupport.profile(uid, "Ana Lima");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the tab report being offline with a toast and a retry dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main();
        assertEquals("You are not connected to Internet", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Check your connection and try again",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Retry while still offline shows the dialog anew; once online it does not.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // Retrying while offline shows a new dialog instance.
        assertNotEquals(dialog, again);
        assertTrue(again.isShowing());
        // A connected Wi-Fi network for the second retry.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Online, retry creates no new dialog and dismisses the shown one.
        assertSame(again, ShadowDialog.getLatestDialog());
        assertFalse(again.isShowing());
    }

    @Test
    public void permissionsAreAskedInOneRequestAndFromApi23() {
        TestSupport.profile(uid, "Ana Lima");
        MainActivity main = main();
        // INTERNET is granted beforehand and the asserted single request leaves it out, listing
        // the other four in this order.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        new PermissionUtil(main).requestPermissions();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        final StringBuilder asked = new StringBuilder();
        // SDK_INT is set to 23 through reflection for checkPermission and restored in finally, so
        // later tests see the real level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            // The listener records which callback fires; only onNeedPermission is expected.
            PermissionUtil.checkPermission(main, Manifest.permission.ACCESS_FINE_LOCATION, new PermissionUtil.PermissionAskListener() {
                public void onNeedPermission() { asked.append("need"); }
                public void onPermissionPreviouslyDenied() { asked.append("denied"); }
                public void onPermissionDisabled() { asked.append("disabled"); }
                public void onPermissionGranted() { asked.append("granted"); }
            });
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("need", asked.toString());
    }

    /**
     * Builds the profile screens' host activity and idles so the profile record reaches its views.
     */
    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return main;
    }

    /** Clicks the view, checks it started the given screen and starts that screen with its intent. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.idle();
        return next;
    }

    /** Clicks the view and answers the image picker it starts with the given file. */
    private static void pick(EditProfileActivity edit, int viewId, int requestCode, Uri file) {
        edit.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        // Delivers RESULT_OK with the file uri as data for the request just started; idle lets the
        // save finish.
        shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(file));
        TestSupport.idle();
    }

    /**
     * Sets the field's text without submitting it.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the raw stored value, null where nothing is stored, as the img_url3 check relies on.
     */
    private static Object read(String path) {
        return TestSupport.read(path).getValue();
    }
}
