/*
 * Connects SettingsFragment's view fields to an inflated layout and disconnects them again. The
 * constructor looks up ten ids under the given source view: one circular image, two text views and
 * seven RelativeLayouts. Each is assigned to the fragment field of the expected type. unbind sets
 * all ten fields to null, and calling it a second time throws.
 */
package syrador.own.my.tjtfap.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import syrador.own.my.tjtfap.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment, or null once unbind has run. The null check in unbind depends on
   * this.
   */
  private SettingsFragment target;

  @UiThread
  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    // Each lookup throws when its id is absent from source or the view has another type. The whole
    // constructor then fails, with no fields partly left assigned past that point.
    target.circularImageView = Utils.findRequiredViewAsType(source, R.id.Settings_ProfileImage, "field 'circularImageView'", CircleImageView.class);
    target.editprofile = Utils.findRequiredViewAsType(source, R.id.Settings_EditProfile, "field 'editprofile'", TextView.class);
    target.profileUsername = Utils.findRequiredViewAsType(source, R.id.Settings_Profile_UserName, "field 'profileUsername'", TextView.class);
    // The seven RelativeLayout fields take the ids Settings_Rel_Layout3 to Settings_Rel_Layout9 in
    // order. For example, Notiflayout is Rel_Layout3 and FeedBacklayout is Rel_Layout9.
    target.Notiflayout = Utils.findRequiredViewAsType(source, R.id.Settings_Rel_Layout3, "field 'Notiflayout'", RelativeLayout.class);
    target.Paymentlayout = Utils.findRequiredViewAsType(source, R.id.Settings_Rel_Layout4, "field 'Paymentlayout'", RelativeLayout.class);
    target.Sharelayout = Utils.findRequiredViewAsType(source, R.id.Settings_Rel_Layout5, "field 'Sharelayout'", RelativeLayout.class);
    target.Privacylayout = Utils.findRequiredViewAsType(source, R.id.Settings_Rel_Layout6, "field 'Privacylayout'", RelativeLayout.class);
    target.TMlayout = Utils.findRequiredViewAsType(source, R.id.Settings_Rel_Layout7, "field 'TMlayout'", RelativeLayout.class);
    target.OpenSourcelayout = Utils.findRequiredViewAsType(source, R.id.Settings_Rel_Layout8, "field 'OpenSourcelayout'", RelativeLayout.class);
    target.FeedBacklayout = Utils.findRequiredViewAsType(source, R.id.Settings_Rel_Layout9, "field 'FeedBacklayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // Guards against clearing twice. The first call sets target to null, so a repeat call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field the constructor set, so the fragment holds no views from the old layout.
    target.circularImageView = null;
    target.editprofile = null;
    target.profileUsername = null;
    target.Notiflayout = null;
    target.Paymentlayout = null;
    target.Sharelayout = null;
    target.Privacylayout = null;
    target.TMlayout = null;
    target.OpenSourcelayout = null;
    target.FeedBacklayout = null;
  }
}
