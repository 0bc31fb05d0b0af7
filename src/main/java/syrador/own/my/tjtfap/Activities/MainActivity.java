/*
 * Entry screen that routes by sign-in state. Without a current Firebase user it opens
 * LoginActivity and finishes before any layout is set. Otherwise it binds views with ButterKnife,
 * fills a three-page ViewPager and links it to the bottom navigation bar through
 * BottomNavigationViewUtil. Last, it starts NotificationService if the stored preference switch is
 * on.
 */
package syrador.own.my.tjtfap.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import syrador.own.my.tjtfap.Fragments.ChatFragment;
import syrador.own.my.tjtfap.Fragments.FlightFragment;
import syrador.own.my.tjtfap.Fragments.ProfileFragment;
import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Service.NotificationService;
import syrador.own.my.tjtfap.Utils.BottomNavigationViewUtil;
import syrador.own.my.tjtfap.Utils.PreferencesUtil;

/**
 * Launcher: a signed-out user is sent to LoginActivity; a signed-in user gets the flight, profile
 * and chat tabs in a ViewPager joined to the bottom navigation.
 */
public class MainActivity extends AppCompatActivity {

    @BindView(R.id.MainViewpager)
    ViewPager mViewPager;
    @BindView(R.id.BottomNaviationView)
    BottomNavigationViewEx bottomNavigationView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constants reads the signed-in user's id when first loaded, so no tab may start without one.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            // Returning here keeps a signed-out user from reaching setContentView and the tab
            // setup.
            return;
        }
        setContentView(R.layout.activity_main);
        // Must come after setContentView, because binding looks up the annotated views in that
        // layout.
        ButterKnife.bind(this);
        setViewPager();
        notifyMessage();
    }

    private void setViewPager() {
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Pages are chosen by the fragments' position constants; any other position yields
                // ProfileFragment.
                switch (position) {
                    case FlightFragment.FLIGHT_FRAGMENT:
                        return FlightFragment.newInstance();
                    case ChatFragment.CHAT_FRAGMENT:
                        return ChatFragment.newInstance();
                    default:
                        return ProfileFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                // Three pages, so the pager only asks getItem for positions 0 to 2.
                return 3;
            }
        });
        BottomNavigationViewUtil navigationViewUtil = new BottomNavigationViewUtil(bottomNavigationView);
        navigationViewUtil.setViewPager(mViewPager);
        navigationViewUtil.setBottomNavigationView();
        navigationViewUtil.setTexTFalse();
    }

    /**
     * method to start message notification service
     */
    private void notifyMessage() {
        // The service is started only when the saved switch is true; otherwise nothing is started
        // here.
        if (PreferencesUtil.getSwitchBoolean(this)) {
            startService(new Intent(this, NotificationService.class));
        }
    }
}
