/*
 * Connects PasswordRecoveryActivity's editText and reset fields to their views by id, and nulls
 * them on unbind. The one-argument constructor searches the window's decor view, so setContentView
 * must run first.
 */
package syrador.own.my.tjtfap.Activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syrador.own.my.tjtfap.R;

public class PasswordRecoveryActivity_ViewBinding implements Unbinder {
  private PasswordRecoveryActivity target;

  @UiThread
  public PasswordRecoveryActivity_ViewBinding(PasswordRecoveryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PasswordRecoveryActivity_ViewBinding(PasswordRecoveryActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or the view has the wrong class, naming the field in the message.
    target.editText = Utils.findRequiredViewAsType(source, R.id.input_email_recovery, "field 'editText'", EditText.class);
    target.reset = Utils.findRequiredViewAsType(source, R.id.reset, "field 'reset'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PasswordRecoveryActivity target = this.target;
    // A second unbind throws IllegalStateException, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.reset = null;
  }
}
