/*
 * Finds the six views of a chat row by resource id and stores them in the ChatHolder's fields,
 * then nulls them again on unbind. Every lookup is required and type-checked, so a layout that
 * lacks one of these ids, or has a view of another class under it, fails when the holder is
 * created. unbind can run once: it clears the target reference first, and a second call throws.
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

public class ChatAdapter$ChatHolder_ViewBinding implements Unbinder {
    private ChatAdapter.ChatHolder target;

    @UiThread
    public ChatAdapter$ChatHolder_ViewBinding(ChatAdapter.ChatHolder target, View source) {
        this.target = target;

        // The row container bound here is the view that later carries the click and long-click
        // handlers.
        target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.Item_chat_Rel, "field 'relativeLayout'", RelativeLayout.class);
        // The view under Item_chat_imageview must be a CircleImageView, or the cast check fails.
        target.circleImageView = Utils.findRequiredViewAsType(source, R.id.Item_chat_imageview, "field 'circleImageView'", CircleImageView.class);
        target.messageTextview = Utils.findRequiredViewAsType(source, R.id.Item_chat_messageview, "field 'messageTextview'", TextView.class);
        target.username = Utils.findRequiredViewAsType(source, R.id.Item_chat_username, "field 'username'", TextView.class);
        target.timeview = Utils.findRequiredViewAsType(source, R.id.Item_chat_timeview, "field 'timeview'", TextView.class);
        target.signImage = Utils.findRequiredViewAsType(source, R.id.Item_chat_updateImage, "field 'signImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChatAdapter.ChatHolder target = this.target;
        // Guards against a repeated unbind, which finds the target already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field leaves the holder with no references to the row's views.
        target.relativeLayout = null;
        target.circleImageView = null;
        target.messageTextview = null;
        target.username = null;
        target.timeview = null;
        target.signImage = null;
    }
}
