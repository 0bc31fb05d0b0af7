/*
 * Checks how MainActivity starts: a signed-out user is sent to LoginActivity and the activity
 * finishes, while a signed-in user with a profile gets a three-page ViewPager kept in step with
 * the bottom navigation in both directions, and NotificationService is started.
 */
package syrador.own.my.tjtfap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syrador.own.my.tjtfap.Activities.LoginActivity;
import syrador.own.my.tjtfap.Activities.MainActivity;
import syrador.own.my.tjtfap.Fragments.ChatFragment;
import syrador.own.my.tjtfap.Fragments.FlightFragment;
import syrador.own.my.tjtfap.Service.NotificationService;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void signedOutUserIsSentToLogin() {
        // Signing out first makes the redirect independent of a sign-in left by an earlier test.
        FirebaseAuth.getInstance().signOut();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedInUserGetsThreeTabsJoinedToTheBottomNavigation() {
        String uid = TestSupport.signIn();
        // A profile record for the signed-in user before the activity is built.
        TestSupport.profile(uid, "Ana Lima");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        ViewPager pager = activity.findViewById(R.id.MainViewpager);
        BottomNavigationViewEx navigation = activity.findViewById(R.id.BottomNaviationView);
        assertEquals(3, pager.getAdapter().getCount());
        // The flight page is the one shown first.
        assertEquals(FlightFragment.FLIGHT_FRAGMENT, pager.getCurrentItem());

        // Selecting a navigation item moves the pager to the chat page, and after idling a
        // ChatFragment is among the attached fragments.
        navigation.setSelectedItemId(R.id.nav_chat);
        TestSupport.idle();
        assertEquals(ChatFragment.CHAT_FRAGMENT, pager.getCurrentItem());
        boolean chatShown = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            chatShown |= fragment instanceof ChatFragment;
        }
        assertTrue(chatShown);

        // The link works the other way too: moving the pager to page 1 selects the profile item.
        pager.setCurrentItem(1);
        assertEquals(R.id.nav_profile, navigation.getSelectedItemId());
        // Launching the signed-in screen also starts NotificationService.
        assertEquals(NotificationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
