/*
 * Fills the six view fields of a ChatSearchAdapter.ChatHolder from a chat row when constructed,
 * and sets them all back to null on unbind. Each view is looked up by id with its expected type.
 * ButterKnife's required lookup throws when a view is absent rather than leaving the field null,
 * so the layout must contain all six ids.
 */
package syrador.own.my.tjtfap.Adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import syrador.own.my.tjtfap.R;

public class ChatSearchAdapter$ChatHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. The first unbind sets this to null, which is how a second call is
   * detected.
   */
  private ChatSearchAdapter.ChatHolder target;

  @UiThread
  public ChatSearchAdapter$ChatHolder_ViewBinding(ChatSearchAdapter.ChatHolder target, View source) {
    this.target = target;

    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.Item_chat_Rel, "field 'relativeLayout'", RelativeLayout.class);
    target.circleImageView = Utils.findRequiredViewAsType(source, R.id.Item_chat_imageview, "field 'circleImageView'", CircleImageView.class);
    target.messageTextview = Utils.findRequiredViewAsType(source, R.id.Item_chat_messageview, "field 'messageTextview'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.Item_chat_username, "field 'username'", TextView.class);
    target.timeview = Utils.findRequiredViewAsType(source, R.id.Item_chat_timeview, "field 'timeview'", TextView.class);
    target.signImage = Utils.findRequiredViewAsType(source, R.id.Item_chat_updateImage, "field 'signImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatSearchAdapter.ChatHolder target = this.target;
    // A second unbind finds target already null and throws here instead of touching the holder
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeLayout = null;
    target.circleImageView = null;
    target.messageTextview = null;
    target.username = null;
    target.timeview = null;
    target.signImage = null;
  }
}
