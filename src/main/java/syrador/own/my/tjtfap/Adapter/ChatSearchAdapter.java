/*
 * Lists chats in a RecyclerView, each row showing the last message text and the name and photo of
 * whichever participant is not Constants.user_id, read live from userdata. reset, restore and
 * addSearchedItems replace the list, addAll extends it, and each of them redraws every row.
 * Binding a row registers one profile listener per holder and drops that holder's previous one. A
 * tap opens MessageActivity for the chat. A long press asks to delete the chat node and, once the
 * server confirms, drops the chat from the list.
 */
package syrador.own.my.tjtfap.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import syrador.own.my.tjtfap.Activities.MessageActivity;
import syrador.own.my.tjtfap.Objects.Chat;
import syrador.own.my.tjtfap.Objects.UserData;
import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Utils.Constants;
import syrador.own.my.tjtfap.Utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class ChatSearchAdapter extends RecyclerView.Adapter{
    private Context context;
    private DatabaseReference mref;
    private DialogUtils dialogUtils;
    private ArrayList<Chat> chats;
    private Handler handler;

    public ChatSearchAdapter(Context context) {
        this.context = context;
        chats= new ArrayList<>();
        dialogUtils = new DialogUtils(context);
        mref = FirebaseDatabase.getInstance().getReference();

    }
    /**
     * Clears the backing list and the rows shown.
     */
    public void reset(){
        chats.clear();
        notifyDataSetChanged();
    }
    /**
     * Copies the given chats into the adapter's own list, so later additions to or removals from
     * the caller's list do not change the rows.
     */
    public void restore(ArrayList<Chat>list){
        chats.clear();
        chats.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Replaces the whole list with the one chat given, leaving exactly one row.
     */
    public void addSearchedItems(Chat chated){
        chats.clear();
        chats.add(chated);
        notifyDataSetChanged();
    }
    /**
     * Appends without clearing and without checking for chats already present. The new rows follow
     * the set's iteration order, which is not the order of insertion.
     */
    public void addAll(HashSet<Chat> hashSet){
        chats.addAll(hashSet);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegating to the base class gives every row the same default type, so
        // onCreateViewHolder can ignore viewType.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root of item_chat_view has no container to take layout
        // parameters from.
        View view=View.inflate(context, R.layout.item_chat_view,null);
        return new ChatHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatHolder chatHolder=(ChatHolder)holder;
        final Chat chat=chats.get(position);
        // The row shows the chat's last message, so every chat must have at least one message; an
        // empty list gives index -1 and get throws.
        String message = chat.getMessages().get(chat.getMessages().size() - 1).getText();
        // show the other participant of the chat
        if (!chat.getReceiver_id().equals(Constants.user_id)){
            getData(chat.getReceiver_id(),chatHolder);
        }
        else getData(chat.getSender_id(), chatHolder);
        chatHolder.messageTextview.setText(message);
        // Listeners are set again on each bind, so a recycled row acts on the chat and position it
        // shows now.
        chatHolder.setRelativeLayout(chat, position);

    }
    /**
     * Shows the name and photo of the user with this id in the holder, and keeps them current for
     * as long as the listener stays registered.
     */
    private void getData(String id, final ChatHolder holder){
        // addValueEventListener stays registered after this call; a holder keeps one, so the
        // listener of the chat it showed before is removed first.
        if (holder.userListener != null) {
            holder.userRef.removeEventListener(holder.userListener);
        }
        // The profile lives at userdata/<id>. The reference is kept so the listener can later be
        // removed from the same node.
        holder.userRef = FirebaseDatabase.getInstance().getReference().child("userdata").child(id);
        holder.userListener = holder.userRef.
                addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        final UserData userData = dataSnapshot.getValue(UserData.class);
                        // A deleted account has no profile left.
                        if (userData == null) {
                            return;
                        }
                        Glide.with(context).load(userData.getPhoto_url()).into(holder.circleImageView);
                        holder.username.setText(userData.getName());
                    }

                    // A failed or denied read changes nothing, so the row keeps the name and photo
                    // it showed before.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }
    @Override
    public int getItemCount() {
        return chats.size();
    }

    /**
     * Its view fields are package-private because the generated ChatHolder_ViewBinding assigns
     * them directly.
     */
    class ChatHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.Item_chat_Rel)
        RelativeLayout relativeLayout;
        @BindView(R.id.Item_chat_imageview)
        CircleImageView circleImageView;
        @BindView(R.id.Item_chat_messageview)
        TextView messageTextview;
        @BindView(R.id.Item_chat_username)
        TextView username;
        @BindView(R.id.Item_chat_timeview)
        TextView timeview;
        @BindView(R.id.Item_chat_updateImage)
        ImageView signImage;
        // The profile this row listens to, set by getData.
        DatabaseReference userRef;
        /**
         * Null until the first getData call on this holder, which is why getData checks it before
         * removing.
         */
        ValueEventListener userListener;

        public ChatHolder(View view){
            super(view);
            // Binding in the constructor fills the view fields before onBindViewHolder first uses
            // them.
            ButterKnife.bind(this, view);


        }
        void setRelativeLayout(final Chat chat, final int position){
            relativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so no click follows it.
                    deleteChat(chat,position);
                    return true;
                }
            });
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MessageActivity receives the whole chat and, as a separate extra, its key.
                    Intent intent = new Intent(context,MessageActivity.class);
                    intent.putExtra("chat", chat);
                    intent.putExtra("key",chat.getKey());
                    context.startActivity(intent);

                }
            });
        }


    }
    /**
     * Asks for confirmation first, and Cancel only closes the dialog. Delete removes the single
     * node chat/<key>, and the local list changes only after the server confirms.
     */
    private  void deleteChat(final Chat chat, final int position){
           new AlertDialog.Builder(context,R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle("Delete chat")
                    .setMessage("This chat will be removed from all parties")
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                           // Only a success listener is attached, so if the removal fails the row
                           // stays and nothing is shown.
                           mref.child("chat").child(chat.getKey()).removeValue()
                                   .addOnSuccessListener(new OnSuccessListener<Void>() {
                                       @Override
                                       public void onSuccess(Void aVoid) {
                                           // Removes the chat itself, as the list may have changed
                                           // since the row was bound.
                                           chats.remove(chat);
                                           notifyDataSetChanged();
                                           notifyItemRemoved(position);
                                       }
                                   });
                        }
                    }).create().show();
    }
}
