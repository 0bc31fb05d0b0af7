/*
 * Shows other users' entries as cards with name, photo and interests. The photo opens
 * ProfileActivity and the heart opens a start-chat dialog. Entries arrive through updateAiports,
 * addAiports or updateAiportsHashset, and the last of these filters them at once against chatList
 * through removeChats. retrieveChat, started in the constructor, fills chatList from two one-time
 * queries, and each time one of them returns, all rows shown are passed through removeChats again.
 * Each bound row reads its user's profile once and is tagged with the user id, so a late answer
 * for a recycled row is dropped.
 */
package syrador.own.my.tjtfap.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import syrador.own.my.tjtfap.Activities.ProfileActivity;
import syrador.own.my.tjtfap.Objects.Airport;
import syrador.own.my.tjtfap.Objects.Chat;
import syrador.own.my.tjtfap.Objects.Message;
import syrador.own.my.tjtfap.Objects.UserData;
import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Utils.Constants;
import syrador.own.my.tjtfap.Utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class FlightFragmentAdapter extends RecyclerView.Adapter{
    private Context context;
    /**
     * The rows on screen. Firebase delivers callbacks on the main thread, so the callbacks below
     * change this list in turn with binding rather than at the same time.
     */
    private ArrayList<Airport> airports;
    private Airport airport;
    private String my_id;
    /**
     * Chats in which the current user is sender or receiver, added to by both queries of
     * retrieveChat. It starts empty, so rows filtered before the queries return are checked again
     * when each result comes in. A chat where the user is both sender and receiver lands here
     * twice, and filtering works the same either way.
     */
    private ArrayList<Chat> chatList;
    private DialogUtils dialogUtils;
    private DatabaseReference mref;
    private static final String TAG = "FlightFragmentAdapter";

    public FlightFragmentAdapter(Context context) {
        this.context = context;
        airports  = new ArrayList<>();
        dialogUtils = new DialogUtils(context);
        mref = FirebaseDatabase.getInstance().getReference();
        // getCurrentUser returns null when nobody is signed in, so the adapter may only be built
        // after sign-in.
        my_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Starts two asynchronous queries; chatList is empty until they return, so each result
        // filters the rows shown by then again.
        retrieveChat();
    }

   /**
    * Appends the given entries minus the current user's own, without checking chats. The removal
    * is done on the caller's list itself, so the caller sees those entries gone too. Iterating
    * over a copy keeps the removal from disturbing the loop.
    */
   public void updateAiports(ArrayList<Airport> airports){
        ArrayList<Airport> copy = new ArrayList<>(airports);
        // drop the current user's own entries before showing the list
        for (Airport airport: copy){
            if (airport.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                airports.remove(airport);
            }
        }
        this.airports.addAll(airports);
        notifyDataSetChanged();
   }
   /**
    * Takes a set, so entries that are equal under Airport's equals arrive only once and in no
    * fixed order. Own entries are matched here against Constants.user_id rather than the
    * FirebaseAuth uid.
    */
   public void updateAiportsHashset(HashSet<Airport> airports){
        ArrayList<Airport> airportArrayList = new ArrayList<>(airports);
        // Removing at i shifts the next element into i, so i steps back to look at it too.
        for (int i = 0; i < airportArrayList.size(); i++){
            if (airportArrayList.get(i).getUser_id().equals(Constants.user_id)){
                // Example with [A(own), B(own), C]: at i=0 A is removed and i drops to -1, then
                // the loop raises it to 0. B now sits at 0 and is removed the same way, then C at
                // 0 is kept.
                airportArrayList.remove(i--);
            }
        }
       // The result reaches the adapter only through removeChats.
       removeChats(airportArrayList);
   }

    // removes users that already share a chat with the current user
    private void removeChats(ArrayList<Airport> airports) {
        // Both branches filter the same way, then the result is added and shown.
        if (airports.size() < chatList.size()){
            // Looping over a copy lets airports.remove run inside the loop without a
            // ConcurrentModificationException. A second chat with the same user calls remove on an
            // entry already gone, which just returns false. Example: rows [X, Y] and one chat
            // between the current user and Y leave [X].
            for (Airport  airport: new ArrayList<>(airports)){
                for (Chat chat: chatList){
                    if (chat.getSender_id().equals(airport.getUser_id())){
                        airports.remove(airport);
                    }
                    else if (chat.getReceiver_id().equals(airport.getUser_id())){
                        airports.remove(airport);
                    }
                }
            }
        }
        else {
            // With an empty chatList, as before the queries return, neither loop removes anything
            // and every entry passes.
            for (Chat chat: chatList){
                for (Airport  airport: new ArrayList<>(airports)){
                    if (airport.getUser_id().equals(chat.getSender_id()) ){
                        airports.remove(airport);
                    }
                    else if (airport.getUser_id().equals(chat.getReceiver_id())){
                        airports.remove(airport);
                    }
                }
            }
        }
        // The set drops duplicates among the survivors only, not against rows already in
        // this.airports. Their order is not kept, and they are appended at the end.
        HashSet<Airport> airportHashSet = new HashSet<>(airports);
        this.airports.addAll(airportHashSet);
        notifyDataSetChanged();
   }
    /**
     * Appends one entry with no own-entry check and no chat check.
     */
    public void addAiports(Airport airport){
        airports.add(airport);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the RecyclerView's layout
        // parameters; RecyclerView attaches the row itself.
        View view=LayoutInflater.from(context).inflate(R.layout.item_user_view, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        // Stored in a field, so later code that reads airport sees the row bound last, not
        // necessarily the row it is working on. The row is tagged with the user it shows.
        airport = airports.get(position);
        imageViewHolder.itemView.setTag(airport.getUser_id());
        getData(airport.getUser_id(),imageViewHolder);

    }

    private void getData(final String uid, final ImageViewHolder holder){
        // A one-time read, so later profile changes are not shown until the row is bound again.
        mref.child("userdata").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // getValue returns null when the node is missing (a deleted account), and a row
                // bound to another user since the read began is left to that user's read.
                final UserData userData  = dataSnapshot.getValue(UserData.class);
                if (userData == null || !uid.equals(holder.itemView.getTag())) {
                    return;
                }
                // The id is taken from the node's key, so the UserData handed to the dialog and to
                // ProfileActivity carries it.
                userData.setUser_id(uid);
                holder.textView.setText(userData.getName());
                // The same photo URL fills both image views.
                Glide.with(context).load(userData.getPhoto_url()).into(holder.ProfileImage);
                Glide.with(context).load(userData.getPhoto_url()).into(holder.First_Image);
                holder.interest.setText(userData.getInterest());
                // Both click handlers are set only once the profile has arrived, and each captures
                // that profile.
                holder.setProfileImage(userData);
                holder.setHearts(userData);
            }

            // A failed read is ignored, and the row keeps what it showed before.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


      /**
       * Removes the entry at position if the current user already has a chat with that entry's
       * user, checking both directions with two one-time queries. The entry is taken at call time
       * and removed by object, so rows shifting before the answers arrive do not change which
       * entry goes. Example: a chat whose sender is the current user and whose receiver is U
       * removes U's entry in the first callback, and if the second callback also matches, its
       * remove finds nothing.
       */
      public void matchChat(final int position){
          final Airport airport = airports.get(position);
          Query query = FirebaseDatabase.getInstance().getReference().child("chat");
        // orderByChild returns a new Query, so reusing query for the second filter does not affect
        // the first.
        query.orderByChild("sender_id").equalTo(Constants.user_id)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.d(TAG, "onDataChange: SENDER_ID.filtering matches");

                        if (dataSnapshot.exists()) {
                            // Each matched child is one Chat, compared with the airport at
                            // position when matchChat was called.
                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                Chat chat = child.getValue(Chat.class);
                                if (chat.getReceiver_id().equals(airport.getUser_id())) {
                                    airports.remove(airport);
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        // Both queries look under "chat"; their callbacks may finish in either order. Here the
        // user is the receiver, so the other party is the sender.
        query.orderByChild("receiver_id").equalTo(Constants.user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    Log.d(TAG, "onDataChange: RECEIVER_IDfiltering matches");

                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        Chat chat = child.getValue(Chat.class);
                        if (chat.getSender_id().equals(airport.getUser_id())){
                            airports.remove(airport);
                            notifyDataSetChanged();
                        }
                    }
                }



            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return airports.size();
    }
    /**
     * Looks up its views once in the constructor, and getData fills them later.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder{
        ImageView ProfileImage,hearts, First_Image;
        TextView textView,interest;


        ImageViewHolder(View v) {
            super(v);
            First_Image = v.findViewById(R.id.MainImage);
            textView = v.findViewById(R.id.Username_age_TextView);
            ProfileImage = v.findViewById(R.id.ImageView_Item);
            hearts = v.findViewById(R.id.heart);
            interest= v.findViewById(R.id.interests);
        }

        /**
         * The heart opens the start-chat dialog for this user, whatever chats already exist.
         */
        private void setHearts(final UserData userData){
            hearts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   dialogUtils.startChatDialog(userData);
                }
            });
        }


        private void setProfileImage(final UserData userData){
            ProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("userdata",userData);
                    context.startActivity(intent);
                }
            });
        }

    }

    /**
     * Only the rows are cleared. chatList is kept, so entries added afterwards are still filtered
     * against it.
     */
    public void clear(){
        airports.clear();
        notifyDataSetChanged();
    }
    /**
     * Starts both chat queries for the signed-in user and returns at once, leaving chatList a
     * fresh empty list until results arrive. Each result is merged into chatList, and then the
     * rows shown are filtered again.
     */
    private void retrieveChat(){
        chatList = new ArrayList<>();
        DatabaseReference reference=FirebaseDatabase.getInstance().getReference();
        Query q1= reference.child("chat").orderByChild("sender_id").equalTo(FirebaseAuth.getInstance().getCurrentUser().getUid());
        Query q2= reference.child("chat").orderByChild("receiver_id").equalTo(FirebaseAuth.getInstance().getCurrentUser().getUid());
        q1.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                HashSet<Chat> hashSet = new HashSet<>();

                for (DataSnapshot snapshot:dataSnapshot.getChildren()){
                    Chat chat= new Chat();
                    chat.setKey(snapshot.getKey());
                    // The chat is read as a raw map, so a missing texting, sender_id, sender_name,
                    // receiver_name or receiver_id key makes toString throw. Boolean.parseBoolean
                    // gives true only for the text true, in any letter case.
                    HashMap hashMap= (HashMap) snapshot.getValue();
                    chat.setTexting(Boolean.parseBoolean(hashMap.get("texting").toString()));
                    chat.setSender_id(hashMap.get("sender_id").toString());
                    chat.setSender_name(hashMap.get("sender_name").toString());
                    chat.setReceiver_name(hashMap.get("receiver_name").toString());
                    chat.setReceiver_id(hashMap.get("receiver_id").toString());
                    ArrayList<Message> messageArrayList= new ArrayList<>();
                    for (DataSnapshot messageSnapshot: snapshot.child("messages").getChildren()){
                        Message message = new Message();
                        // Each getter call deserializes the message snapshot again, and all five
                        // calls read the same values.
                        message.setRead(messageSnapshot.getValue(Message.class).getRead());
                        message.setSender_id(messageSnapshot.getValue(Message.class).getSender_id());
                        message.setSend(messageSnapshot.getValue(Message.class).getSend());
                        message.setText(messageSnapshot.getValue(Message.class).getText());
                        message.setTime(messageSnapshot.getValue(Message.class).getTime());
                        message.setKey(messageSnapshot.getKey());
                        messageArrayList.add(message);
                    }
                    chat.setMessages(messageArrayList);
                    hashSet.add(chat);

                }
                // The rows shown so far are taken out and passed back through removeChats, which
                // adds the survivors again. Example: rows [A, B] and a new chat with B's user
                // leave [A].
                chatList.addAll(hashSet);
                ArrayList<Airport> shown = new ArrayList<>(airports);
                airports.clear();
                removeChats(shown);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        q2.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                HashSet<Chat> hashSet = new HashSet<>();

                for (DataSnapshot snapshot:dataSnapshot.getChildren()){
                    Chat chat= new Chat();
                    chat.setKey(snapshot.getKey());
                    // This query deserializes the chat with getValue(Chat.class) for each field
                    // instead of reading a map, and it sets the same fields.
                    chat.setTexting(snapshot.getValue(Chat.class).getTexting());
                    chat.setSender_id(snapshot.getValue(Chat.class).getSender_id());
                    chat.setSender_name(snapshot.getValue(Chat.class).getSender_name());
                    chat.setReceiver_name(snapshot.getValue(Chat.class).getReceiver_name());
                    chat.setReceiver_id(snapshot.getValue(Chat.class).getReceiver_id());
                    ArrayList<Message> messageArrayList= new ArrayList<>();
                    for (DataSnapshot messageSnapshot: snapshot.child("messages").getChildren()){
                        Message message = new Message();
                        message.setRead(messageSnapshot.getValue(Message.class).getRead());
                        message.setSender_id(messageSnapshot.getValue(Message.class).getSender_id());
                        message.setSend(messageSnapshot.getValue(Message.class).getSend());
                        message.setText(messageSnapshot.getValue(Message.class).getText());
                        message.setTime(messageSnapshot.getValue(Message.class).getTime());
                        message.setKey(messageSnapshot.getKey());
                        messageArrayList.add(message);
                    }
                    chat.setMessages(messageArrayList);
                    hashSet.add(chat);

                }
                // Handled as in the first query. The two results can arrive in either order, and
                // each one refilters the rows on its own.
                chatList.addAll(hashSet);
                ArrayList<Airport> shown = new ArrayList<>(airports);
                airports.clear();
                removeChats(shown);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    private void removeMatches(final Airport airport, final int position){
        for ( Chat chat: chatList){
            if (chat.getReceiver_id().equals(airport.getUser_id())){
                this.airports.remove(position);
            }
            else if (chat.getSender_id().equals(airport.getUser_id())){
                this.airports.remove(position);
            }
        }
    }
  private void matchChats(UserData userData, ArrayList<Chat> chatList){
        Iterator<Chat> iterator = chatList.iterator();
        HashSet<Chat> hashSet = new HashSet<>();
      while(iterator.hasNext()){
          Chat chat = iterator.next();
          if (chat.getReceiver_id().equals(userData.getUser_id())
                  && !chat.getSender_id().equals(userData.getUser_id())){
              dialogUtils.continueChatDialog(userData,chat);
          }
          else if (chat.getSender_id().equals(userData.getUser_id()) &&
                  !chat.getReceiver_id().equals(userData.getUser_id())){
              dialogUtils.continueChatDialog(userData,chat);
          }
          else if (!chat.getSender_id().equals(userData.getUser_id()) &&
                  !chat.getReceiver_id().equals(userData.getUser_id())){
              dialogUtils.startChatDialog(userData);
          }
      }
  }
}
