/*
 * Connects ProfileFragment's annotated view fields to the views of an inflated layout and
 * disconnects them again. ButterKnife.bind(fragment, view) constructs this class. The constructor
 * looks up each id under source and assigns it, checked against the expected type, to the matching
 * field. unbind sets those same fields to null and can run only once.
 */
package syrador.own.my.tjtfap.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rd.PageIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import syrador.own.my.tjtfap.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment while bound. unbind sets it to null, which is how a second unbind is
   * detected.
   */
  private ProfileFragment target;

  @UiThread
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing under source or the view has another
    // type. The quoted field name is used only in that error message.
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.Profile_Image_Viewpager, "field 'viewpager'", ViewPager.class);
    target.indicatorView = Utils.findRequiredViewAsType(source, R.id.Profile_PageIndicator, "field 'indicatorView'", PageIndicatorView.class);
    target.profile_image = Utils.findRequiredViewAsType(source, R.id.Profile_Image, "field 'profile_image'", CircleImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.Profile_Username, "field 'username'", TextView.class);
    target.Occupation = Utils.findRequiredViewAsType(source, R.id.Profile_Occupation, "field 'Occupation'", TextView.class);
    target.Hobbie = Utils.findRequiredViewAsType(source, R.id.Profile_Hobbie, "field 'Hobbie'", TextView.class);
    target.Interest = Utils.findRequiredViewAsType(source, R.id.Profile_Interest, "field 'Interest'", TextView.class);
    target.AboutMe = Utils.findRequiredViewAsType(source, R.id.Profile_Description, "field 'AboutMe'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.edit_profile, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileFragment target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to views from the old layout.
    target.viewpager = null;
    target.indicatorView = null;
    target.profile_image = null;
    target.username = null;
    target.Occupation = null;
    target.Hobbie = null;
    target.Interest = null;
    target.AboutMe = null;
    target.imageView = null;
  }
}
