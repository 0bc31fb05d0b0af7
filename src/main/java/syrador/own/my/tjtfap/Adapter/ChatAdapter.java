/*
 * Lists the user's chat conversations in a RecyclerView, each row showing the other party's photo
 * and name, a preview of the latest message, its age and a read-state icon. Chats arrive as a set
 * through addChat and can be moved to the top or removed by key, and each bind looks up profile
 * data in the Firebase userdata node. Tapping a row opens MessageActivity with the chat; a long
 * press offers to delete the chat node from the database and then from the list. Every chat must
 * hold at least one message, since binding reads the last one.
 */
package syrador.own.my.tjtfap.Adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import syrador.own.my.tjtfap.Activities.MessageActivity;
import syrador.own.my.tjtfap.Notifications.NewMessageNotification;
import syrador.own.my.tjtfap.Objects.Chat;
import syrador.own.my.tjtfap.Objects.Message;
import syrador.own.my.tjtfap.Objects.UserData;
import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Utils.Constants;
import syrador.own.my.tjtfap.Utils.DateUtils;
import syrador.own.my.tjtfap.Utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class ChatAdapter extends RecyclerView.Adapter {
    /**
     * Root reference shared by the profile lookups and the chat deletion.
     */
    private DatabaseReference mref = FirebaseDatabase.getInstance().getReference();
    private Context context;
    private ArrayList<Chat> chats;
    private ArrayList<Chat> searchList;
    private NewMessageNotification messageNotification;
    private String url, name;

    private DialogUtils dialogUtils;

    public ChatAdapter(Context context) {
        this.context = context;
        chats = new ArrayList<>();
        dialogUtils = new DialogUtils(context);

    }

    /**
     * Appends without checking for chats already in the list, and a HashSet has no defined order,
     * so the new rows arrive in arbitrary order.
     */
    public void addChat(HashSet<Chat> chat) {
        chats.addAll(chat);
        notifyDataSetChanged();
    }

    /**
     * Matching is by key: a match is taken out and reinserted at index 0, so the chat with the
     * latest activity shows first. A chat with no match is not added.
     */
    public void updateChatItem(Chat chat) {
        for (int i = 0; i < chats.size(); i++) {
            if (chats.get(i).getKey().equals(chat.getKey())) {
                chats.remove(i);
                chats.add(0, chat);
                notifyDataSetChanged();
            }
        }

    }


    /**
     * Removes by key rather than by object identity, then refreshes every row.
     */
    public void removeChat(Chat chat) {
        for (int i = 0; i < chats.size(); i++) {
            if (chats.get(i).getKey().equals(chat.getKey())) {
                chats.remove(i);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    @Override
    public int getItemCount() {
        return chats.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams") View view = View.inflate(context, R.layout.item_chat_view, null);
        return new ChatHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        ChatHolder chatHolder = (ChatHolder) holder;
        // Binding works on a copy of the stored chat, and the listeners set below capture this
        // copy.
        final Chat chat = new Chat();
        chat.setKey(chats.get(position).getKey());
        chat.setMessages(chats.get(position).getMessages());
        chat.setReceiver_id(chats.get(position).getReceiver_id());
        chat.setSender_name(chats.get(position).getSender_name());
        chat.setTexting(chats.get(position).getTexting());
        chat.setReceiver_name(chats.get(position).getReceiver_name());
        chat.setSender_id(chats.get(position).getSender_id());
        // The last entry is taken as the newest message, so an empty message list fails here.
        Message message = chat.getMessages().get(chat.getMessages().size()-1);
        String text = chat.getMessages().get(chat.getMessages().size() - 1).getText();
        String time = chat.getMessages().get(chat.getMessages().size()-1).getTime();

        // Looks up whichever id is not the current user: if this user is the receiver the sender's
        // profile is shown, otherwise the receiver's.
        if (!chat.getReceiver_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            getData(chat.getReceiver_id(), chatHolder);
        } else {
            getData(chat.getSender_id(), chatHolder);
        }

            // Texts longer than 35 characters are cut to their first 25 plus four dots, so a
            // 40-character text shows 29 characters; texts of 35 or fewer show whole.
            if (text.length() > 35){
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(text.substring(0,25));
                stringBuffer.append("....");
                chatHolder.messageTextview.setText(stringBuffer);
            }else {
                chatHolder.messageTextview.setText(text);
            }
            chatHolder.setTimeview(time);

            // Icon rules: an unread message from someone else gets the new-message icon, an unread
            // message sent by this user gets the red done-all icon, and a read message sent by
            // this user gets the seen icon. Any other row shows none, so a recycled row drops the
            // icon it had.
            chatHolder.signImage.setImageDrawable(null);
            if (!message.getRead() && !message.getSender_id().equals(Constants.user_id) && !chat.getMessages().get(chat.getMessages().size()-1).getRead()){
                chatHolder.signImage.setImageResource(R.mipmap.ic_launcher_new_message);
            }

            if (!message.getRead() && message.getSender_id().equals(Constants.user_id)){
                chatHolder.signImage.setImageResource(R.mipmap.ic_launcher_doneall_red);
            }

            if (message.getRead() && message.getSender_id().equals(Constants.user_id)){
                chatHolder.signImage.setImageResource(R.mipmap.ic_launcher_seen);
            }

            // Hooks up the click and long-click handlers with this chat and the position it was
            // bound at.
            chatHolder.setRelativeLayout(chat, position);


    }

    private void getData(String userId, final ChatHolder holder) {
        // The listener stays registered and fires again on every later change to the profile. A
        // row holds one: the listener of the chat it showed before is removed first.
        if (holder.userListener != null) {
            holder.userRef.removeEventListener(holder.userListener);
        }
        holder.userRef = mref.child("userdata").child(userId);
        holder.userListener = holder.userRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The snapshot is mapped onto UserData; its photo URL is loaded through Glide into
                // the round image, and its name fills the username view. A deleted account has
                // no profile left, and the row then keeps what it shows.
                UserData data = dataSnapshot.getValue(UserData.class);
                if (data == null) {
                    return;
                }
                Glide.with(context).load(data.getPhoto_url()).into(holder.circleImageView);
                holder.username.setText(data.getName());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    public class ChatHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.Item_chat_imageview)
        CircleImageView circleImageView;
        @BindView(R.id.Item_chat_messageview)
        TextView messageTextview;
        @BindView(R.id.Item_chat_username)
        TextView username;
        @BindView(R.id.Item_chat_Rel)
        RelativeLayout relativeLayout;
        @BindView(R.id.Item_chat_timeview)
        TextView timeview;
        @BindView(R.id.Item_chat_updateImage)
        ImageView signImage;
        // The profile this row listens to, set by getData.
        DatabaseReference userRef;
        ValueEventListener userListener;

        public ChatHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void setRelativeLayout(final Chat chat, final int position) {
            relativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    deleteChat(chat, position);
                    return true;
                }
            });
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, MessageActivity.class);
                    // The whole chat travels as an extra, so Chat must be Serializable or
                    // Parcelable; the key is also sent on its own.
                    intent.putExtra("chat", chat);
                    intent.putExtra("key", chat.getKey());
                    context.startActivity(intent);

                }
            });
        }

        void setTimeview(String time) {
            timeview.setText(DateUtils.getTimestampDifference(time));
        }

    }

    private void deleteChat(final Chat chat, final int position) {
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        // Nothing is removed until Delete is pressed; Cancel only dismisses the dialog.
        dialogbuilder.setTitle("Delete chat")
                .setMessage("This chat will be removed from all parties")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                }).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
               // Deletes the whole chat/<key> node, which the dialog describes as removal for all
               // parties; the local list changes only after the database reports success.
               mref.child("chat").child(chat.getKey())
                       .removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                   @Override
                   public void onSuccess(Void aVoid) {
                       // Removes the row by key, as the chat listener may have done already,
                       // then refreshes the list.
                       removeChat(chat);
                       notifyDataSetChanged();
                       notifyItemRemoved(position);
                   }
               });

            }
        }).create().show();
    }



    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller change the rows.
     */
    public ArrayList<Chat> getChats() {
        return chats;
    }


    /**
     * Collects the chat keys through a set so each key appears once; the order of the returned
     * list is not defined.
     */
    public ArrayList<String> getIds() {
        HashSet<String> set = new HashSet<>();
        for (Chat chat : chats) {
            set.add(chat.getKey());
        }
        return new ArrayList<>(set);
    }
}
