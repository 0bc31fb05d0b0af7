/*
 * Connects the HobbyActivity view fields to the views in its layout and disconnects them again.
 * The constructor finds each id in the source view and assigns it to the matching field on the
 * target. unbind nulls every field and clears the stored target, so the binding can be released
 * only once.
 */
package syrador.own.my.tjtfap.Activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syrador.own.my.tjtfap.R;

public class HobbyActivity_ViewBinding implements Unbinder {
  private HobbyActivity target;

  @UiThread
  public HobbyActivity_ViewBinding(HobbyActivity target) {
    // Uses the activity's window decor view as the search root, so the views are found anywhere in
    // the activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HobbyActivity_ViewBinding(HobbyActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or has another view type, so every one of these six
    // ids must exist in the inflated layout.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.hobby_toolbar, "field 'toolbar'", Toolbar.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.hobby_inputlay1, "field 'layout'", TextInputLayout.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.hobby_edittext, "field 'editText'", TextInputEditText.class);
    target.editText2 = Utils.findRequiredViewAsType(source, R.id.hobby_editttext2, "field 'editText2'", AppCompatEditText.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.hobby_back, "field 'back'", ImageView.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.hobby_done, "field 'done'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HobbyActivity target = this.target;
    // Repeating unbind throws here, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting each field to null drops the activity's references to its views.
    target.toolbar = null;
    target.layout = null;
    target.editText = null;
    target.editText2 = null;
    target.back = null;
    target.done = null;
  }
}
