/*
 * Connects OccupationActivity's back, done and editText fields to their views by id and clears
 * them again on unbind. The one-argument constructor searches the whole window, so the layout must
 * already be set.
 */
package syrador.own.my.tjtfap.Activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syrador.own.my.tjtfap.R;

public class OccupationActivity_ViewBinding implements Unbinder {
  private OccupationActivity target;

  @UiThread
  public OccupationActivity_ViewBinding(OccupationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OccupationActivity_ViewBinding(OccupationActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not the given class, naming the field in the
    // error.
    target.back = Utils.findRequiredViewAsType(source, R.id.occupation_back, "field 'back'", ImageView.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.occupation_done, "field 'done'", ImageView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.occupation_edittext, "field 'editText'", AppCompatEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OccupationActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.done = null;
    target.editText = null;
  }
}
