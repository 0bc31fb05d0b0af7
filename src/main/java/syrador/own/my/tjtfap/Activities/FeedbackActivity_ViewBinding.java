/*
 * Connects the FeedbackActivity view fields to the views in its layout and disconnects them again.
 * The constructor looks up each id in the given source view and assigns the result to the matching
 * field on the target. unbind nulls those fields and clears the target, so it can be called only
 * once.
 */
package syrador.own.my.tjtfap.Activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syrador.own.my.tjtfap.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    // Uses the activity's window decor view as the search root, so the ids are searched for across
    // the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type, so
    // layout and field types must stay in step.
    target.back = Utils.findRequiredViewAsType(source, R.id.Feed_ImageBack, "field 'back'", ImageView.class);
    target._emailText = Utils.findRequiredViewAsType(source, R.id.input_email, "field '_emailText'", EditText.class);
    target._subectText = Utils.findRequiredViewAsType(source, R.id.input_subject, "field '_subectText'", EditText.class);
    target._messageText = Utils.findRequiredViewAsType(source, R.id.input_message, "field '_messageText'", EditText.class);
    target._send = Utils.findRequiredViewAsType(source, R.id.btn_send, "field '_send'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackActivity target = this.target;
    // A second call to unbind fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target._emailText = null;
    target._subectText = null;
    target._messageText = null;
    target._send = null;
  }
}
