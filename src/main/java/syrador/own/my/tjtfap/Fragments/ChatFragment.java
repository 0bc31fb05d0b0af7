/*
 * Shows the signed-in user's chats in a list fed from the chat node of Firebase Realtime Database.
 * onCreateView binds the views and runs init, which sets the database and auth handles, builds the
 * ChatAdapter, reads once the chats where the user is sender and those where the user is receiver,
 * then attaches live child listeners for both roles and wires the search button. All results go
 * into the adapter: one-shot reads through addChat, live additions and changes through
 * updateChatItem, deletions through removeChat. The live listeners last as long as the view and
 * are detached in onDestroyView, while the auth listener is held only between onStart and onStop.
 * The search button passes the adapter's chats and ids to ChatSearchActivity with a shared-element
 * transition.
 */
package syrador.own.my.tjtfap.Fragments;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import syrador.own.my.tjtfap.Activities.ChatSearchActivity;
import syrador.own.my.tjtfap.Adapter.ChatAdapter;
import syrador.own.my.tjtfap.Notifications.NewMessageNotification;
import syrador.own.my.tjtfap.Objects.Chat;
import syrador.own.my.tjtfap.Objects.Match;
import syrador.own.my.tjtfap.Objects.Message;
import syrador.own.my.tjtfap.Objects.UserData;
import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Utils.Constants;
import syrador.own.my.tjtfap.Utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import static android.content.ContentValues.TAG;

public class ChatFragment extends Fragment implements FirebaseAuth.AuthStateListener
{
    public static final int CHAT_FRAGMENT = 2;
    public static final String CHAT_STRING = "CHAT";
    OnActionBarItemClickedListener actionBarItemClickedListener;
    private ArrayList<Match> matches;
    private RecyclerView.LayoutManager matchesManager;
    private FirebaseDatabase mDatabase;
    private DatabaseReference mRef;
    private FirebaseAuth mAuth;
    private RecyclerView.LayoutManager manager;
    private ChatAdapter adapter;
    // The live chat listeners of the view, removed with it in onDestroyView.
    private ChildEventListener sentChatsListener, receivedChatsListener;
    /**
     * Uid of the signed-in user, fixed when init runs; both live filters compare against it.
     */
    private String user_id;
    private GoogleMap map;
    private FirebaseStorage storage;
    private StorageReference storageReference;
    @BindView(R.id.chat_toolbar)
    Toolbar toolbar;
    @BindView(R.id.Chat_RecyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.fragment_chat_appbarlayout)
    AppBarLayout barLayout ;
    @BindView(R.id.search)
    ImageView imageView;
    View bar;
    View recycler;
    /**
     * The framework rebuilds fragments through the public no-argument constructor, so this factory
     * passes no arguments either.
     */
    public static ChatFragment newInstance(){
        return new ChatFragment();
    }

    public ChatFragment(){

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_chat,container,false);
        // Binding fills the @BindView fields from v; it must come before init, which touches
        // recyclerView and imageView.
        ButterKnife.bind(this, v);
        // The toolbar and list are kept as plain Views for the shared-element pairs built in
        // setSearch.
        bar = toolbar;
        recycler = recyclerView;
        init();
        return v;
    }
    public interface OnActionBarItemClickedListener{
        public void ItemClicked(MenuItem item);
    }

    /**
     * Order matters: the adapter has to exist before retrieveChat and listenForChats, whose
     * callbacks write into it, and user_id has to be set before listenForChats filters on it.
     */
    private void init(){
        mRef = FirebaseDatabase.getInstance().getReference();
        // Requires a signed-in user: getCurrentUser() returns null when nobody is signed in, and
        // getUid() would then throw.
        user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        SettupfirebaseAuth();
        setRecyclerView();
        retrieveChat();
        listenForChats();
        setSearch();
    }

    private void SettupfirebaseAuth(){
        Log.d(TAG, "SettupfirebaseAuth:setting firebase Auth ");

        // mAuth is read in onStart, which runs after onCreateView, so it is set by then.
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance();
        mRef = mDatabase.getReference();

    }
    private void setSearch(){
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),ChatSearchActivity.class);
                // The adapter's chats and their ids go along as extras for the search screen to
                // work on.
                intent.putParcelableArrayListExtra("chats",adapter.getChats());
                intent.putStringArrayListExtra("ids",adapter.getIds());
                // The toolbar and the list are paired with the transition names appbarlayout and
                // recyclerview, so they animate into the views of the search screen that carry the
                // same names.
                ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(),new Pair<View, String>(bar,"appbarlayout"),new Pair<View, String>(recycler,"recyclerview"));
                startActivity(intent,activityOptions.toBundle());
            }
        });
    }
    private void setRecyclerView(){
        // The adapter is built with the fragment's context and becomes the one store that every
        // read and listener below updates.
        adapter=new ChatAdapter(getContext());
        manager= new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Installs live listeners on chats where the user is the sender and, separately, where the
     * user is the receiver, so the open list follows new messages and deleted chats.
     */
    private void listenForChats(){
        // Both live listeners hang off this one reference to the chat node, each through its own
        // filtered query.
        final Query query = mRef.child("chat");
        // Both branches react to add, change and remove events.
        sentChatsListener = query.orderByChild("sender_id").equalTo(user_id).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                //if a new chatt item is added; the snapshot is one chat node.
                if(dataSnapshot.exists()){

                        Chat chat = new Chat();
                        HashMap<Object, Object> objectString;
                        // getValue returns the node's children as a map; each get below needs its
                        // key present, since toString on a missing field throws a
                        // NullPointerException.
                        objectString = (HashMap<Object, Object>) dataSnapshot.getValue();

                        chat.setKey(dataSnapshot.getKey());

                        // The chat node is expected to hold sender_name, sender_id, receiver_name,
                        // receiver_id and texting alongside its messages child.
                        chat.setSender_name(objectString.get("sender_name").toString());
                        chat.setSender_id(objectString.get("sender_id").toString());
                        chat.setReceiver_name(objectString.get("receiver_name").toString());
                        chat.setReceiver_id(objectString.get("receiver_id").toString());
                        // texting may be stored as a boolean or a string; either way toString then
                        // parseBoolean yields true only for a value reading true in any letter
                        // case, so a stored "yes" gives false.
                        chat.setTexting(Boolean.parseBoolean(objectString.get("texting").toString()));

                        ArrayList<Message> messages = new ArrayList<Message>();

                        for(DataSnapshot ds1: dataSnapshot.child("messages").getChildren()){
                            Message message = new Message();

                            message.setKey(ds1.getKey());
                            // Each setter re-reads the message through getValue(Message.class),
                            // which maps the message node's children onto Message by property
                            // name.
                            message.setSend(ds1.getValue(Message.class).getSend());
                            message.setSender_id(ds1.getValue(Message.class).getSender_id());
                            message.setText(ds1.getValue(Message.class).getText());
                            message.setTime(ds1.getValue(Message.class).getTime());
                            message.setRead(ds1.getValue(Message.class).getRead());

                            messages.add(message);
                        }
                        // The chat carries its messages in the order getChildren returns them,
                        // which is key order for these children.
                        chat.setMessages(messages);
                        //update the information in the RecyclerView
                        adapter.updateChatItem(chat);
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                //if a chat is updated
                // The snapshot is one chat node.
                if(dataSnapshot.exists()){
                        // Same rebuild as onChildAdded: the full chat with all its messages
                        // replaces the adapter's copy through updateChatItem.
                        Chat chat = new Chat();
                        HashMap<Object, Object> objectString;
                        objectString = (HashMap<Object, Object>) dataSnapshot.getValue();
                        chat.setKey(dataSnapshot.getKey());

                        chat.setSender_name(objectString.get("sender_name").toString());
                        chat.setSender_id(objectString.get("sender_id").toString());
                        chat.setReceiver_name(objectString.get("receiver_name").toString());
                        chat.setReceiver_id(objectString.get("receiver_id").toString());
                        chat.setTexting(Boolean.parseBoolean(objectString.get("texting").toString()));

                        ArrayList<Message> messages = new ArrayList<Message>();

                        for(DataSnapshot ds1: dataSnapshot.child("messages").getChildren()){
                            Message message = new Message();
                            message.setKey(ds1.getKey());
                            message.setSend(ds1.getValue(Message.class).getSend());
                            message.setSender_id(ds1.getValue(Message.class).getSender_id());
                            message.setText(ds1.getValue(Message.class).getText());
                            message.setTime(ds1.getValue(Message.class).getTime());
                            message.setRead(ds1.getValue(Message.class).getRead());
                            messages.add(message);
                        }
                        chat.setMessages(messages);
                        adapter.updateChatItem(chat);
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // The snapshot is one chat node.
                if(dataSnapshot.exists()){
                        // The snapshot of a removed child still carries its last data, so exists()
                        // holds and the whole chat is rebuilt before being passed to removeChat.
                        Chat chat = new Chat();
                        HashMap<Object, Object> objectString;
                        objectString = (HashMap<Object, Object>) dataSnapshot.getValue();
                        chat.setKey(dataSnapshot.getKey());

                        chat.setSender_name(objectString.get("sender_name").toString());
                        chat.setSender_id(objectString.get("sender_id").toString());
                        chat.setReceiver_name(objectString.get("receiver_name").toString());
                        chat.setReceiver_id(objectString.get("receiver_id").toString());
                        chat.setTexting(Boolean.parseBoolean(objectString.get("texting").toString()));

                        ArrayList<Message> messages = new ArrayList<Message>();

                        for(DataSnapshot ds1: dataSnapshot.child("messages").getChildren()){
                            Message message = new Message();

                            message.setKey(ds1.getKey());
                            message.setSend(ds1.getValue(Message.class).getSend());
                            message.setSender_id(ds1.getValue(Message.class).getSender_id());
                            message.setText(ds1.getValue(Message.class).getText());
                            message.setTime(ds1.getValue(Message.class).getTime());
                            message.setRead(ds1.getValue(Message.class).getRead());

                            messages.add(message);
                        }
                        chat.setMessages(messages);
                        adapter.removeChat(chat);
                }
            }

            // Child moves leave the list as it is.
            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            // When Firebase cancels this listener, for example on a permission error, it stops
            // delivering events and the list keeps what it last showed.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // The receiver-side mirror of the listener above: only chats whose receiver_id equals
        // user_id, with existing ones also delivered once on attach.
        receivedChatsListener = query.orderByChild("receiver_id").equalTo(user_id).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                // The snapshot is one chat node.
                if(dataSnapshot.exists()){
                        Chat chat = new Chat();
                        HashMap<Object, Object> objectString;
                        objectString = (HashMap<Object, Object>) dataSnapshot.getValue();
                        chat.setKey(dataSnapshot.getKey());

                        chat.setSender_name(objectString.get("sender_name").toString());
                        chat.setSender_id(objectString.get("sender_id").toString());
                        chat.setReceiver_name(objectString.get("receiver_name").toString());
                        chat.setReceiver_id(objectString.get("receiver_id").toString());
                        chat.setTexting(Boolean.parseBoolean(objectString.get("texting").toString()));

                        ArrayList<Message> messages = new ArrayList<Message>();

                        for(DataSnapshot ds1: dataSnapshot.child("messages").getChildren()){
                            Message message = new Message();
                            // Here messages are read from the raw map rather than through
                            // Message.class; send and read go through the same
                            // toString-then-parseBoolean step as texting, and all five keys must
                            // be present.
                            HashMap<Object, Object> objectStringHashMap = (HashMap<Object, Object>) ds1.getValue();
                            message.setKey(ds1.getKey());
                            message.setSend(Boolean.parseBoolean(objectStringHashMap.get("send").toString()));
                            message.setSender_id(objectStringHashMap.get("sender_id").toString());
                            message.setText(objectStringHashMap.get("text").toString());
                            message.setTime(objectStringHashMap.get("time").toString());
                            message.setRead(Boolean.parseBoolean(objectStringHashMap.get("read").toString()));
                            messages.add(message);

                        }
                        chat.setMessages(messages);
                        adapter.updateChatItem(chat);
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // A changed chat is rebuilt exactly like an added one and handed to
                // updateChatItem.
                onChildAdded(dataSnapshot, s);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // removeChat matches by key alone.
                Chat chat = new Chat();
                chat.setKey(dataSnapshot.getKey());
                adapter.removeChat(chat);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads the current user's userdata node once and forwards its name and photo URL with the
     * chat to notifyMessage; which branch runs depends on comparing the chat's sender and receiver
     * ids with Constants.user_id, and when neither comparison holds nothing is read.
     */
    private void retrieveNotificationData(final Chat chat){
        if(chat.getSender_id() != Constants.user_id){
            mRef.child("userdata").child(user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // getValue returns null when the userdata node is absent, so the node must
                    // exist for the name and photo lookup to succeed.
                    UserData userData = dataSnapshot.getValue(UserData.class);
                    notifyMessage(userData.getName(),userData.getPhoto_url(),chat);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }else if(chat.getReceiver_id()!= Constants.user_id){
            mRef.child("userdata").child(user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    UserData userData = dataSnapshot.getValue(UserData.class);
                    notifyMessage(userData.getName(),userData.getPhoto_url(),chat);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }
    /**
     * A notification is posted only while the switch stored by PreferencesUtil is on.
     */
    private void notifyMessage(String name , String photo, Chat chat){
        if(PreferencesUtil.getSwitchBoolean(getContext()))
            NewMessageNotification.notifySmallMessage(getContext(),name,photo, chat);
    }
    /**
     * One-shot load of the existing chats, split into two single-value reads by role; each read
     * gathers its chats into a set and hands them to addChat in one batch, and the two batches
     * arrive in whatever order the reads complete.
     */
    private void retrieveChat(){
        // This local mRef shadows the field but points at the same database root.
        DatabaseReference mRef = FirebaseDatabase.getInstance().getReference();
        // The query repeats the sender_id filter of the live listener, but with
        // addListenerForSingleValueEvent it fires once and then detaches itself.
        mRef.child("chat").orderByChild("sender_id").equalTo(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                HashSet<Chat> chats = new HashSet<Chat>();
                for(DataSnapshot ds: dataSnapshot.getChildren()){
                    Chat chat = new Chat();
                    chat.setKey(ds.getKey());
                    HashMap<Object, Object> objectString;
                    objectString = (HashMap<Object, Object>) ds.getValue();
                    chat.setTexting(Boolean.parseBoolean(objectString.get("texting").toString()));
                    chat.setSender_id(objectString.get("sender_id").toString());
                    chat.setSender_name(objectString.get("sender_name").toString());
                    chat.setReceiver_name(objectString.get("receiver_name").toString());
                    chat.setReceiver_id(objectString.get("receiver_id").toString());
                    ArrayList<Message> messages = new ArrayList<Message>();
                    // Messages use Message.class field by field, the same mapping the sender live
                    // listener uses.
                    for(DataSnapshot ds1: ds.child("messages").getChildren()){
                        Message message = new Message();
                        message.setRead(ds1.getValue(Message.class).getRead());
                        message.setSender_id(ds1.getValue(Message.class).getSender_id());
                        message.setSend(ds1.getValue(Message.class).getSend());
                        message.setText(ds1.getValue(Message.class).getText());
                        message.setTime(ds1.getValue(Message.class).getTime());
                        message.setKey(ds1.getKey());
                        messages.add(message);
                    }
                    chat.setMessages(messages);
                    chats.add(chat);
                }
                // addChat takes the whole set at once rather than one chat at a time.
                adapter.addChat(chats);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        mRef.child("chat").orderByChild("receiver_id").equalTo(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Same batching for chats where the user is the receiver.
                HashSet<Chat> chats = new HashSet<Chat>();
                for(DataSnapshot ds: dataSnapshot.getChildren()){
                    Chat chat = new Chat();
                    chat.setKey(ds.getKey());
                    // This read maps the whole chat node onto Chat for each field, instead of
                    // reading the raw map as the sender read does.
                    chat.setTexting(ds.getValue(Chat.class).getTexting());
                    chat.setSender_id(ds.getValue(Chat.class).getSender_id());
                    chat.setSender_name(ds.getValue(Chat.class).getSender_name());
                    chat.setReceiver_name(ds.getValue(Chat.class).getReceiver_name());
                    chat.setReceiver_id(ds.getValue(Chat.class).getReceiver_id());
                    ArrayList<Message> messages = new ArrayList<Message>();
                    for(DataSnapshot ds1: ds.child("messages").getChildren()){
                        Message message = new Message();
                        message.setRead(ds1.getValue(Message.class).getRead());
                        message.setSender_id(ds1.getValue(Message.class).getSender_id());
                        message.setSend(ds1.getValue(Message.class).getSend());
                        message.setText(ds1.getValue(Message.class).getText());
                        message.setTime(ds1.getValue(Message.class).getTime());
                        message.setKey(ds1.getKey());
                        messages.add(message);
                    }
                    chat.setMessages(messages);
                    chats.add(chat);
                }
                adapter.addChat(chats);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

    }



    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mAuth.removeAuthStateListener(this);
    }

    @Override
    public void onDestroyView() {
        // Removal runs before super.onDestroyView, while mRef and both listener fields are still
        // set.
        mRef.child("chat").removeEventListener(sentChatsListener);
        mRef.child("chat").removeEventListener(receivedChatsListener);
        super.onDestroyView();
    }
}
