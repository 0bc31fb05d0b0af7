/*
 * Looks up each view the settings screen needs, by resource id from a root view, and stores it in
 * the activity's fields, then clears those fields again on unbind. The one-argument constructor
 * uses the window's decor view as the root, so it must run after the activity's layout has been
 * set. Every lookup is required and type-checked, so a missing id or a view of the wrong class
 * makes construction fail rather than leave a field null. unbind may be called once; a second call
 * throws.
 */
package syrador.own.my.tjtfap.Activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import syrador.own.my.tjtfap.R;

public class SettingsActivity_ViewBinding implements Unbinder {
    private SettingsActivity target;

    @UiThread
    public SettingsActivity_ViewBinding(SettingsActivity target) {
        // The decor view is the window's top view, so every id in the content layout can be found
        // from it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
        this.target = target;

        // The quoted field name is only used in the error raised when the id is absent or the view
        // cannot be cast; for example, a missing Settings_EditProfile reports 'editprofile'.
        target.editprofile = Utils.findRequiredViewAsType(source, R.id.Settings_EditProfile, "field 'editprofile'", TextView.class);
        target.username = Utils.findRequiredViewAsType(source, R.id.Settings_Profile_UserName, "field 'username'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.Settings_ProfileImage, "field 'imageView'", CircleImageView.class);
        target.CoinsView = Utils.findRequiredViewAsType(source, R.id.Settings_Rel_Layout3, "field 'CoinsView'", CardView.class);
        target.aSwitch = Utils.findRequiredViewAsType(source, R.id.SwitchNoti, "field 'aSwitch'", Switch.class);
        target.back = Utils.findRequiredViewAsType(source, R.id.settings_back, "field 'back'", ImageView.class);
        target.ShareCardView = Utils.findRequiredViewAsType(source, R.id.Settings_Rel_Layout6, "field 'ShareCardView'", CardView.class);
        target.Privacy = Utils.findRequiredViewAsType(source, R.id.Privacy, "field 'Privacy'", TextView.class);
        target.OpenSource = Utils.findRequiredViewAsType(source, R.id.Open_Source, "field 'OpenSource'", TextView.class);
        target.FeedbackCardview = Utils.findRequiredViewAsType(source, R.id.Settings_Rel_Layout8, "field 'FeedbackCardview'", CardView.class);
        target.Appname = Utils.findRequiredViewAsType(source, R.id.AppName, "field 'Appname'", TextView.class);
        target.version = Utils.findRequiredViewAsType(source, R.id.Version, "field 'version'", TextView.class);
        target.sign_out = Utils.findRequiredViewAsType(source, R.id.Sign_out, "field 'sign_out'", TextView.class);
        target.deleteAcc = Utils.findRequiredViewAsType(source, R.id.Delete_Account, "field 'deleteAcc'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingsActivity target = this.target;
        // A null target means the bindings were already cleared, so a repeated unbind fails loudly
        // instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, and the fields are cleared
        // through the local copy, so the binding no longer holds the activity.
        this.target = null;

        // After this, every bound view field on the activity reads null, so code that touches them
        // after unbind sees null.
        target.editprofile = null;
        target.username = null;
        target.imageView = null;
        target.CoinsView = null;
        target.aSwitch = null;
        target.back = null;
        target.ShareCardView = null;
        target.Privacy = null;
        target.OpenSource = null;
        target.FeedbackCardview = null;
        target.Appname = null;
        target.version = null;
        target.sign_out = null;
        target.deleteAcc = null;
    }
}
