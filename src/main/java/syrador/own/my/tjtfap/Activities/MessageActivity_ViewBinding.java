/*
 * Connects MessageActivity's view fields to the views in its layout and can later clear them. The
 * one-argument constructor searches the window's decor view; the two-argument form searches any
 * given root and assigns each field by id. unbind nulls the same fields and refuses a second call.
 */
package syrador.own.my.tjtfap.Activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import syrador.own.my.tjtfap.R;

public class MessageActivity_ViewBinding implements Unbinder {
  private MessageActivity target;

  @UiThread
  public MessageActivity_ViewBinding(MessageActivity target) {
    // Uses the whole window as the root, so setContentView must already have run or no view will
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageActivity_ViewBinding(MessageActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted field name appears in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.Message_toolbar, "field 'toolbar'", Toolbar.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.message_back, "field 'back'", ImageView.class);
    target.profile_image = Utils.findRequiredViewAsType(source, R.id.Messages_Image, "field 'profile_image'", CircleImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.Messages_username, "field 'username'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.messages_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.chatbox = Utils.findRequiredViewAsType(source, R.id.edittext_chatbox, "field 'chatbox'", AppCompatEditText.class);
    target.send_button = Utils.findRequiredViewAsType(source, R.id.messages_send, "field 'send_button'", ImageView.class);
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.edit_lay, "field 'relativeLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageActivity target = this.target;
    // target is cleared before the fields, so a second unbind throws IllegalStateException instead
    // of repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so any listener that still touches them
    // would throw.
    target.toolbar = null;
    target.back = null;
    target.profile_image = null;
    target.username = null;
    target.recyclerView = null;
    target.chatbox = null;
    target.send_button = null;
    target.relativeLayout = null;
  }
}
