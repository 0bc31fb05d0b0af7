/*
 * Declares only view fields, left package-private so that a binding class in this same package can
 * assign them; the class inflates no layout of its own.
 */
package syrador.own.my.tjtfap.Fragments;

import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds the fields that SettingsFragment_ViewBinding sets; the settings screen itself is
 * SettingsActivity.
 */
public class SettingsFragment extends Fragment {
    CircleImageView circularImageView;
    TextView editprofile;
    TextView profileUsername;
    RelativeLayout Notiflayout;
    RelativeLayout Paymentlayout;
    RelativeLayout Sharelayout;
    RelativeLayout Privacylayout;
    RelativeLayout TMlayout;
    RelativeLayout OpenSourcelayout;
    RelativeLayout FeedBacklayout;
}
