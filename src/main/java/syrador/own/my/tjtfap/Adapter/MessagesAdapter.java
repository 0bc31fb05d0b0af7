/*
 * Lists the messages of one chat, splitting them into sent and received rows by comparing each
 * sender id with the signed-in user's uid. Callers fill the list through addMessage,
 * addReceiverMessage, addAll and updateViewItem, and must call setChatKey before rows bind,
 * because binding a last row that was received writes its read flag under that chat key. The last
 * sent row shows a seen mark once its message is read. startNewChat writes a new Chat under a
 * generated key, then its first message, then finishes the host, so on that path the context must
 * be a MessageActivity.
 */
package syrador.own.my.tjtfap.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import syrador.own.my.tjtfap.Activities.ProfileActivity;
import syrador.own.my.tjtfap.Objects.Chat;
import syrador.own.my.tjtfap.Objects.Message;
import syrador.own.my.tjtfap.Objects.UserData;
import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Utils.DateUtils;
import syrador.own.my.tjtfap.Utils.Vibrate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MessagesAdapter extends RecyclerView.Adapter{

    private ArrayList<Message> messages;
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    private String user_id;
    private Vibrate vibrate;
    private Context context;
    /**
     * chat_key is set only through setChatKey and is the node that seeLastItem writes read flags
     * under.
     */
    private String chat_key, friend_user_id;
    /**
     * Root database reference, which startNewChat uses to generate new chat keys.
     */
    private DatabaseReference pushRef;
    private OnNewChat onNewChat;

    /**
     * Makes two writes in order, the Chat record first and, only once it succeeds, the first
     * message, so on this path no message is written under a chat that failed to save.
     */
    public void startNewChat(UserData userData, String current_message_sender, final Message message_to_be_sent){
        Chat myChat = new Chat();
        myChat.setTexting(false);
        myChat.setSender_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
        myChat.setSender_name(current_message_sender);
        myChat.setReceiver_id(userData.getUser_id());
        myChat.setReceiver_name(userData.getName());

        DatabaseReference databaseReference = pushRef.getRef();
        // push() only generates a unique key here, and nothing is written until the setValue
        // below.
        final String messageKey = pushRef.push().getKey();
        databaseReference.child("chat").child(messageKey).setValue(myChat).addOnSuccessListener(new OnSuccessListener<Void>(){
            @Override
            public void onSuccess(Void aVoid){
                addNewMessage(messageKey, message_to_be_sent);
            }
        });
    }

    public interface OnNewChat{

        boolean onNewChatAdded(boolean state);

        void newChatReference(String message_key);
    }

    /**
     * Starts with an empty list, and needs a signed-in user because getCurrentUser() is null
     * otherwise.
     */
    public MessagesAdapter(Context context){
        this.context = context;
        messages = new ArrayList<>();
        user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        pushRef = FirebaseDatabase.getInstance().getReference();
        vibrate = new Vibrate(context);
    }

    /**
     * i is the value from getItemViewType, which only returns the two constants, so the null
     * branch is not reached.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
        if(i == VIEW_TYPE_MESSAGE_SENT){
            View view = LayoutInflater.from(context).inflate(R.layout.item_message_sent, viewGroup, false);
            return new MessageSentHolder(view);
        }else if(i == VIEW_TYPE_MESSAGE_RECEIVED){
            View view = LayoutInflater.from(context).inflate(R.layout.item_message_receive, viewGroup, false);
            return new MessageReceivedHolder(view);
        }else{
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i){
        Message message = messages.get(i);
        switch(viewHolder.getItemViewType()){
            case VIEW_TYPE_MESSAGE_SENT:
                ((MessageSentHolder) viewHolder).bind(message);
                ((MessageSentHolder) viewHolder).revealTime();
                LastItemSeen(i, ((MessageSentHolder) viewHolder));
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((MessageReceivedHolder) viewHolder).bind(message);
                ((MessageReceivedHolder) viewHolder).revealTime();
                break;
        }
        seeLastItem(i, chat_key);
    }

    @Override
    public int getItemViewType(int position){
        // For example, a sender_id equal to the current uid gives VIEW_TYPE_MESSAGE_SENT (1), and
        // any other gives VIEW_TYPE_MESSAGE_RECEIVED (2).
        Message message = messages.get(position);
        if(message.getSender_id().equals(user_id)){
            return VIEW_TYPE_MESSAGE_SENT;
        }else{
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }
    }

    /**
     * The set holds just this one message, so it is appended once, without a check against
     * messages already in the list. After the full refresh, the insert notice uses set.size(),
     * which is 1.
     */
    public void addMessage(Message message){
        Set<Message> set = new HashSet<>();
        set.add(message);
        this.messages.addAll(set);
        notifyDataSetChanged();
        notifyItemInserted(set.size());
    }

    /**
     * Appends with no duplicate check, refreshes, then calls shake on the Vibrate helper for the
     * incoming message.
     */
    public void addReceiverMessage(Message message){
        this.messages.add(message);
        notifyDataSetChanged();
        notifyItemInserted(messages.size());
        vibrate.shake();
    }

    /**
     * Finds rows by message key and copies only the read flag. Each matching row triggers a full
     * refresh, which lets LastItemSeen show the seen mark.
     */
    public void updateViewItem(Message message){
        for (int i = 0; i < messages.size(); i++){
            Message m = messages.get(i);
            if(m.getKey().equals(message.getKey())){
                m.setRead(message.getRead());
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends the batch after the current messages, keeping the order it was given in.
     */
    public void addAll(ArrayList<Message> messages){
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * Writes read=true only when the row being bound is the last one and was received. With 5
     * messages, binding position 4 from the other user writes chat/<chat_key>/messages/<key>/read,
     * while binding position 3 writes nothing.
     */
    public void seeLastItem(int i, String chat_key){
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        int lastItem = getItemCount() - 1;
        if(i == lastItem && getItemViewType(lastItem) == VIEW_TYPE_MESSAGE_RECEIVED){
            Message message = messages.get(i);
            reference.child("chat").child(chat_key).child("messages").child(message.getKey()).child("read").setValue(true);
        }
    }

    /**
     * With 3 messages, a sent row at position 2 whose message is read gets the seen mark, while
     * the same row at position 1, or unread, has the mark cleared.
     */
    private void LastItemSeen(int i, MessageSentHolder holder){
        int item = getItemCount() - 1;
        Message message = messages.get(i);
        // A sent row that is not last, or not read yet, loses its seen mark, so a recycled holder
        // does not keep an old tick.
        if(i != item || !message.getRead()){
            holder.removeSeen();
        }
        if(i == item && getItemViewType(item) == VIEW_TYPE_MESSAGE_SENT && message.getRead()){
            holder.setSeen(true);
        }
    }

    /**
     * Each call pushes a new unique child under the chat's messages, but the local list is not
     * changed, so the row appears only when a caller adds it.
     */
    public void addMessageDB(String chat_key, Message message){
        FirebaseDatabase.getInstance().getReference()
                .child("chat")
                .child(chat_key)
                .child("messages")
                .push()
                .setValue(message);
    }

    /**
     * Writes the first message of a newly created chat, and on success casts the host to
     * MessageActivity and finishes it.
     */
    private void addNewMessage(String msgKey, Message message){
        FirebaseDatabase.getInstance()
                .getReference()
                .child("chat")
                .child(msgKey)
                .child("messages")
                .push()
                .setValue(message)
                .addOnSuccessListener(new OnSuccessListener<Void>(){
                    @Override
                    public void onSuccess(Void aVoid){
                        ((MessageActivity) context).finish();
                    }
                });

    }

    /**
     * Must be called before rows bind, since seeLastItem builds its database path from this key.
     */
    public void setChatKey(String key){
        this.chat_key = key;
    }


    @Override
    public int getItemCount(){
        return messages.size();
    }

    /**
     * Sent row holding text, time and a seen mark that appears only on the last read sent message.
     */
    class MessageSentHolder extends RecyclerView.ViewHolder{
        TextView body, time;
        ImageView seen;

        public MessageSentHolder(View view){
            super(view);
            body = view.findViewById(R.id.text_message_body);
            time = view.findViewById(R.id.text_message_time);
            seen = view.findViewById(R.id.seen_imageview);
        }

        void bind(Message message){
            body.setText(message.getText());
            time.setText(DateUtils.getTimeStampDate(message.getTime()));
        }

        /**
         * Replaces the body's click listener on every bind: a tap shows the time if it is hidden,
         * and sets it to GONE if it is shown.
         */
        private void revealTime(){
            body.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    if(time.getVisibility() != View.VISIBLE){
                        time.setVisibility(View.VISIBLE);
                    }else if(time.getVisibility() != View.GONE){
                        time.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * Only true has an effect, and false leaves the mark as it is.
         */
        private void setSeen(boolean b){
            if(b){
                if(seen.getVisibility() == View.GONE){
                    seen.setVisibility(View.VISIBLE);
                }
                seen.setImageResource(R.mipmap.ic_launcher_seen);
            }
        }

        /**
         * True only when the mark is both visible and holds an image.
         */
        private boolean isSeen(){
            return seen.getVisibility() == View.VISIBLE && seen.getDrawable() != null;

        }

        /**
         * Hides the mark and drops its image, undoing both steps of setSeen.
         */
        private void removeSeen(){
            if(seen.getVisibility() == View.VISIBLE){
                seen.setVisibility(View.GONE);
            }
            seen.setImageDrawable(null);
        }
    }

    /**
     * Received row holding the sender's avatar, text and time, where the avatar and its click come
     * from a one-shot read of userdata.
     */
    class MessageReceivedHolder extends RecyclerView.ViewHolder{
        TextView body, time;
        CircleImageView imageView;

        public MessageReceivedHolder(View view){
            super(view);
            imageView = view.findViewById(R.id.image_message_profile);
            body = view.findViewById(R.id.text_message_body);
            time = view.findViewById(R.id.text_message_time);
        }

        void bind(Message message){
            body.setText(message.getText());
            time.setText(DateUtils.getTimeStampDate(message.getTime()));
            bindUser(message.getSender_id());
        }

        /**
         * The avatar image and its profile click are set only once the read returns, and neither
         * is set if the sender has no userdata node.
         */
        void bindUser(String user_id){
            FirebaseDatabase.getInstance().getReference().child("userdata").child(user_id).addListenerForSingleValueEvent(new ValueEventListener(){
                @Override
                public void onDataChange(DataSnapshot dataSnapshot){
                    if(dataSnapshot.exists()){
                        UserData userData;
                        userData = dataSnapshot.getValue(UserData.class);
                        // Glide loads the sender's photo URL into the circle view asynchronously.
                        Glide.with(context).load(userData.getPhoto_url()).into(imageView);
                        bindImageView(userData);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError){

                }
            });
        }

        /**
         * The whole UserData record goes into the intent as an extra, so ProfileActivity receives
         * the sender's full data.
         */
        private void bindImageView(final UserData userData){
            imageView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    final Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("userdata", userData);
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Same show-or-hide toggle of the time as on the sent row.
         */
        private void revealTime(){
            body.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    if(time.getVisibility() != View.VISIBLE){
                        time.setVisibility(View.VISIBLE);
                    }else if(time.getVisibility() != View.GONE){
                        time.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
