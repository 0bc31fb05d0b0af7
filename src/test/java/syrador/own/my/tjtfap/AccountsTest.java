/*
 * Drives the account screens under Robolectric and checks what each screen shows, what it writes
 * to the database and which screen it opens next. Each test builds a fresh activity, fills fields,
 * clicks and calls TestSupport.idle before asserting. Started screens are read from the activity's
 * shadow one intent at a time, so assertStarted calls must follow the order of the clicks. A
 * refused action must leave no signed-in user, no userdata node, no started screen and an
 * unfinished activity.
 */
package syrador.own.my.tjtfap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import syrador.own.my.tjtfap.Activities.LoginActivity;
import syrador.own.my.tjtfap.Activities.MainActivity;
import syrador.own.my.tjtfap.Activities.PasswordRecoveryActivity;
import syrador.own.my.tjtfap.Activities.PrivacyTermsActivity;
import syrador.own.my.tjtfap.Activities.RegisterActivity;
import syrador.own.my.tjtfap.Objects.UserData;

/** Register, sign in, password recovery, privacy and terms; all start signed out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Shared auth instance, used to read or clear the current user the screens act on.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();

    @Before
    public void signedOut() {
        // The database root is cleared while a user is signed in, and the sign-out comes only
        // afterwards, so every test starts with empty data and no current user.
        TestSupport.signIn();
        TestSupport.root().removeValue();
        auth.signOut();
        TestSupport.idle();
        // Reset so getTextOfLatestToast only sees toasts raised by the test that follows.
        ShadowToast.reset();
    }

    @Test
    public void registerWritesTheNewProfileAndOpensMain() {
        RegisterActivity activity = register("Mara", "Soto", "mara@example.com", "secret9", true);
        String uid = auth.getCurrentUser().getUid();
        DataSnapshot profile = TestSupport.read("userdata/" + uid);
        UserData user = profile.getValue(UserData.class);
        // The stored name is the first and second name joined by one space; age, coin balance and
        // description are values the registration writes on its own, not inputs.
        assertEquals("Mara Soto", user.getName());
        assertEquals(18, user.getAge());
        assertEquals(5, user.getScoins());
        assertEquals("Hello, Im new here on SkyFu", user.getDescription());
        assertFalse(profile.child("photo_url").exists());
        assertFalse(profile.child("img_url2").exists());
        assertStarted(activity, MainActivity.class);
        // After opening the main screen the register screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registerChecksEachFieldTheTermsAndAnAddressInUse() {
        // Each row breaks exactly one field, at the same index as its expected error: a blank
        // first name, a whitespace-only second name, an address with nothing after the domain, and
        // a five-character password.
        String[][] bad = {{"", "Soto", "ana@example.com", "secret9"},
                {"Ana", " ", "ana@example.com", "secret9"},
                {"Ana", "Soto", "ana@example", "secret9"},
                {"Ana", "Soto", "ana@example.com", "12345"}};
        String[] errors = {"enter your first name", "enter your second name",
                "enter a valid email address", "password needs at least 6 characters"};
        for (int i = 0; i < bad.length; i++) {
            RegisterActivity activity = register(bad[i][0], bad[i][1], bad[i][2], bad[i][3], true);
            // Field ids in the same order as the columns of bad, so only the field at j == i may
            // carry an error and every other field must have none.
            int[] ids = {R.id.input_Firstname, R.id.input_Secname, R.id.input_email, R.id.input_password};
            for (int j = 0; j < ids.length; j++) {
                CharSequence error = ((EditText) activity.findViewById(ids[j])).getError();
                assertEquals(i == j ? errors[i] : null, error == null ? null : error.toString());
            }
            assertRefused(activity);
        }
        // Valid fields with the terms box unchecked must be stopped by a toast alone.
        RegisterActivity activity = register("Ana", "Soto", "ana@example.com", "secret9", false);
        assertEquals("Accept the privacy policy and terms", ShadowToast.getTextOfLatestToast());
        assertRefused(activity);

        // TestSupport.EMAIL already belongs to an account that clearing the database does not
        // remove, so auth rejects the registration and its message is shown as a toast.
        activity = register("Ana", "Soto", TestSupport.EMAIL, "secret9", true);
        assertEquals("The email address is already in use by another account.",
                ShadowToast.getTextOfLatestToast());
        assertRefused(activity);
    }

    @Test
    public void signInShowsItsFailureThenOpensMainAndLinksOn() {
        // The email is set but the password is left empty, so the first click must stop at a field
        // error without signing in.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.idle();
        EditText email = activity.findViewById(R.id.input_email);
        EditText password = activity.findViewById(R.id.input_password);
        email.setText(TestSupport.EMAIL);
        activity.findViewById(R.id.btn_login).performClick();
        TestSupport.idle();
        assertEquals("enter your password", password.getError().toString());
        assertNull(auth.getCurrentUser());

        password.setText("wrong-one");
        activity.findViewById(R.id.btn_login).performClick();
        TestSupport.idle();
        // The auth failure text is passed through to a toast unchanged, and the screen neither
        // finishes nor starts another.
        assertEquals("The password is invalid or the user does not have a password.",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Each link click queues one intent, and each assertStarted consumes it, so the next check
        // sees only the following click.
        activity.findViewById(R.id.link_signup).performClick();
        assertStarted(activity, RegisterActivity.class);
        activity.findViewById(R.id.link_forgot).performClick();
        assertStarted(activity, PasswordRecoveryActivity.class);

        // The same activity is reused; only the password changes before the successful sign-in.
        password.setText(TestSupport.PASSWORD);
        activity.findViewById(R.id.btn_login).performClick();
        TestSupport.idle();
        assertEquals(TestSupport.EMAIL, auth.getCurrentUser().getEmail());
        assertStarted(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passwordResetForKnownAddressOnly() {
        PasswordRecoveryActivity activity =
                Robolectric.buildActivity(PasswordRecoveryActivity.class).setup().get();
        EditText field = activity.findViewById(R.id.input_email_recovery);
        // Each case pairs an input with the toast it must produce; the unknown address expects no
        // toast at all, which works because the toasts are reset on every pass.
        String[][] cases = {{"", "Email address is needed"},
                {"traveller@", "Email format is not identified"},
                {"nobody@example.com", null},
                {TestSupport.EMAIL, "Password reset link sent"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            field.setText(c[0]);
            activity.findViewById(R.id.reset).performClick();
            TestSupport.idle();
            // The input is passed as the assertion message so a failure names the case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            // Only the known address may finish the screen; it comes last, so the earlier cases
            // all run on an unfinished activity.
            assertEquals(c[0], c[0].equals(TestSupport.EMAIL), activity.isFinishing());
        }
    }

    @Test
    public void termsTextOpensThePrivacyScreen() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.text_terms).performClick();
        // The intent the register screen started is reused to build the privacy screen, so any
        // extras it carries reach that screen too.
        Intent next = assertStarted(register, PrivacyTermsActivity.class);
        PrivacyTermsActivity privacy =
                Robolectric.buildActivity(PrivacyTermsActivity.class, next).setup().get();
        TextView text = privacy.findViewById(R.id.privacy_text);
        // The text view must show the full string resource.
        assertEquals(privacy.getString(R.string.privacy_terms_text), text.getText().toString());
        assertTrue(text.getText().toString().contains("We store your name"));
    }

    /**
     * Builds a fresh register screen per call so field errors and started intents from an earlier
     * attempt cannot leak into the next.
     */
    private RegisterActivity register(String first, String second, String email, String password,
                                      boolean terms) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Idled after setup so callbacks started during creation finish before the fields are
        // filled.
        TestSupport.idle();
        ((EditText) activity.findViewById(R.id.input_Firstname)).setText(first);
        ((EditText) activity.findViewById(R.id.input_Secname)).setText(second);
        ((EditText) activity.findViewById(R.id.input_email)).setText(email);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.check_terms)).setChecked(terms);
        activity.findViewById(R.id.btn_signup).performClick();
        TestSupport.idle();
        return activity;
    }

    private void assertRefused(Activity activity) {
        assertNull(auth.getCurrentUser());
        // Checks the whole userdata node, not one uid, so no profile may have been written by any
        // attempt.
        assertFalse(TestSupport.read("userdata").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    private static Intent assertStarted(Activity from, Class<?> screen) {
        // Returns the earliest started intent not yet consumed; if nothing was started it is null
        // and reading its component throws, failing the test.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
