/*
 * Shows one conversation between the signed-in user and another user, backed by the Firebase
 * Realtime Database. onCreate binds the views and calls init, which caches the current uid, reads
 * the user's own profile, builds the list adapter and only then reads the launching Intent. An
 * Intent with a "chat" extra opens an existing chat: the other party's profile goes in the header,
 * the activity itself listens on that chat's "messages" node, and the send button writes through
 * adapter.addMessageDB. Otherwise a "userdata" extra starts a new chat, and the first message goes
 * to adapter.startNewChat. Incoming snapshots are copied into Message objects and handed to the
 * adapter.
 */
package syrador.own.my.tjtfap.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import syrador.own.my.tjtfap.Adapter.MessagesAdapter;
import syrador.own.my.tjtfap.Objects.Chat;
import syrador.own.my.tjtfap.Objects.Message;
import syrador.own.my.tjtfap.Objects.UserData;
import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Service.NotificationService;
import syrador.own.my.tjtfap.Utils.ConnectionUtils;
import syrador.own.my.tjtfap.Utils.DateUtils;
import syrador.own.my.tjtfap.Utils.PreferencesUtil;

/**
 * Implements AuthStateListener to send a signed-out user to LoginActivity, and ChildEventListener
 * so the activity itself receives the message nodes of the open chat.
 */
public class MessageActivity extends AppCompatActivity implements FirebaseAuth.AuthStateListener, ChildEventListener {
    /**
     * Same object as this, kept so anonymous listeners can pass the activity as a Context.
     */
    private Context context = MessageActivity.this;
    @BindView(R.id.edittext_chatbox)
    AppCompatEditText chatbox;
    @BindView(R.id.messages_send)
    ImageView send_button;
    @BindView(R.id.messages_recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.message_back)
    ImageView back;
    @BindView(R.id.Messages_Image)
    CircleImageView profile_image;
    @BindView(R.id.Messages_username)
    TextView username;
    @BindView(R.id.edit_lay)
    RelativeLayout relativeLayout;
    @BindView(R.id.Message_toolbar)
    Toolbar toolbar;
    private MessagesAdapter adapter;
    /**
     * Uid of the signed-in user, set in init and stamped as sender_id on every outgoing message.
     */
    private String user_id;

    private FirebaseAuth mAuth;
    private FirebaseDatabase mDatabase;
    private DatabaseReference mRef;
    private String key_chat = "";
    /**
     * Filled asynchronously by getMyData, so it is null until that read returns.
     */
    private UserData myData;
    private ConnectionUtils connectionUtils;
    private DatabaseReference childEvent;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        // Binding must come before init, because init sets click listeners on the bound views;
        // without it back and send_button would be null.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        childEvent = FirebaseDatabase.getInstance().getReference();
        if (!key_chat.isEmpty()) {
            childEvent.child("chat").child(key_chat);
        }
        // Requires a signed-in user: getCurrentUser() returning null would throw a
        // NullPointerException here.
        user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        settupfirebaseAuth();
        setBack();
        getMyData();
        setRecyclerView();
        // processIntent runs last because it uses adapter, which setRecyclerView creates just
        // above; swapping them would hand a null adapter to setChatKey.
        processIntent();
    }

    private void setBack() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Reads the user's own userdata node once; a single-value listener fires one time only, so
     * later profile edits do not refresh myData.
     */
    private void getMyData() {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child("userdata").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                myData = dataSnapshot.getValue(UserData.class);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    private void setRecyclerView() {
        adapter = new MessagesAdapter(context);
        // A LinearLayoutManager lists messages top to bottom in adapter order, so the newest
        // appended message sits at the last position.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerViewAnimation();
    }

    private void recyclerViewAnimation() {
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // Newly added items animate in over one second.
        animator.setAddDuration(1000);
        recyclerView.setItemAnimator(animator);
    }

    private void processIntent() {
        Intent intent = getIntent();
        // A "chat" extra wins over "userdata"; the chat key travels separately under "key" and is
        // copied onto the Chat before use.
        if (intent.hasExtra("chat")) {
            Chat chat = intent.getParcelableExtra("chat");
            chat.setKey(intent.getStringExtra("key"));
            handleChatIntent(chat);
        } else {
            // Without a "chat" extra the caller must supply "userdata"; if it is missing, data is
            // null and handleIntent throws on getPhoto_url.
            UserData data = intent.getParcelableExtra("userdata");
            handleIntent(data);
        }
    }

    /**
     * method for handling intents that carry the other user's data
     */
    private void handleIntent(final UserData data) {
        // The header is filled from the passed UserData at once, but the sender's own name needs a
        // database read, so the send handler is installed only when that read returns; a tap
        // before then does nothing.
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference();

        Glide.with(context).load(data.getPhoto_url()).into(profile_image);
        username.setText(data.getName());

        reference.child("userdata").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Uses a local myData rather than the field, so this does not depend on
                        // getMyData having finished first.
                        UserData myData = dataSnapshot.getValue(UserData.class);
                        setStartNewChat(data, myData.getName());
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

    }

    private void setStartNewChat(final UserData receiver, final String myName) {
        send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is trimmed, so whitespace-only text such as three spaces counts as empty
                // and shows the toast instead of sending.
                String text = chatbox.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(context, "Type a message", Toast.LENGTH_SHORT).show();
                } else {
                    Message message = new Message();
                    message.setText(text);
                    message.setSender_id(user_id);
                    // Every new message starts unread, with sender and time set here.
                    message.setRead(false);
                    message.setTime(DateUtils.getTimestamp());

                    // The adapter does the work of creating the chat; this handler only builds the
                    // message and clears the box once it is handed over.
                    adapter.startNewChat(receiver, myName, message);
                    chatbox.getText().clear();
                }
            }
        });
    }

    /**
     * method for handling chat intents
     */
    private void handleChatIntent(Chat chat) {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference();

        if (chat != null) {
            // The chat holds both sender_id and receiver_id; whichever one is not the current user
            // is the other party whose name and photo fill the header.
            if (chat.getReceiver_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                // current user is the receiver: show the sender's profile
                reference.child("userdata").child(chat.getSender_id())
                        .addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                UserData data = dataSnapshot.getValue(UserData.class);
                                username.setText(data.getName());
                                Glide.with(context).load(data.getPhoto_url()).into(profile_image);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
            } else {
                // show the receiver's profile
                reference.child("userdata").child(chat.getReceiver_id())
                        .addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                UserData data = dataSnapshot.getValue(UserData.class);
                                username.setText(data.getName());
                                Glide.with(context).load(data.getPhoto_url()).into(profile_image);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
            }
            // Adding the activity as a child listener makes Firebase call onChildAdded once for
            // every existing message, then again for each new one and onChildChanged for edits.
            reference.child("chat").child(chat.getKey()).child("messages")
                    .addChildEventListener(MessageActivity.this);

            // The same chat key goes to the adapter and to the send handler, so sent messages land
            // under this chat.
            adapter.setChatKey(chat.getKey());

            setSend_Message(chat.getKey());
        }
    }

    private void setSend_Message(final String key) {
        send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike setStartNewChat, the text is not trimmed, so a message made only of
                // spaces is sent as typed.
                String text = chatbox.getText().toString();
                if (text.isEmpty()) {
                    Toast.makeText(context, "Type a message", Toast.LENGTH_SHORT).show();
                } else {
                    if (adapter.getItemCount() == 1) {
                        mRef.child("chat").child(key_chat).removeEventListener(startChatChildEventListener);
                        mRef.child("chat").child(key_chat).child("messages")
                                .addChildEventListener(MessageActivity.this);
                    }
                    Message message = new Message();
                    message.setText(text);
                    message.setSender_id(user_id);
                    message.setRead(false);
                    message.setTime(DateUtils.getTimestamp());

                    adapter.addMessageDB(key, message);
                    chatbox.getText().clear();
                }
            }
        });
    }

    @Override
    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
        // The key comes from the snapshot's node name; the other fields are copied from the
        // deserialized Message.
        Message message = new Message();
        message.setKey(dataSnapshot.getKey());
        message.setTime(dataSnapshot.getValue(Message.class).getTime());
        message.setRead(dataSnapshot.getValue(Message.class).getRead());
        message.setSender_id(dataSnapshot.getValue(Message.class).getSender_id());
        message.setSend(dataSnapshot.getValue(Message.class).getSend());
        message.setText(dataSnapshot.getValue(Message.class).getText());

        adapter.addMessage(message);
        // Scrolls to the last index, e.g. position 4 when the adapter holds 5 items, bringing the
        // newest message into view.
        if (adapter.getItemCount() != 0) {
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
        // Called when an existing message node changes, for example its read flag; the rebuilt
        // Message, key included, is passed to updateViewItem.
        Message message = new Message();
        message.setText(dataSnapshot.getValue(Message.class).getText());
        message.setTime(dataSnapshot.getValue(Message.class).getTime());
        message.setRead(dataSnapshot.getValue(Message.class).getRead());
        message.setSender_id(dataSnapshot.getValue(Message.class).getSender_id());
        message.setKey(dataSnapshot.getKey());
        message.setSend(dataSnapshot.getValue(Message.class).getSend());

        adapter.updateViewItem(message);
    }

    /**
     * Removed and moved messages leave the shown list unchanged.
     */
    @Override
    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

    }

    @Override
    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

    }

    /**
     * Errors on the messages listener are ignored, so a denied read just leaves the list empty.
     */
    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {

    }

    /*
    ------------------------------------ Firebase -----------------------------------------
     */
    private void settupfirebaseAuth() {
        Log.d("ContentValues", "SettupfirebaseAuth:setting firebase Auth ");

        // mAuth must be set here, during onCreate, because onStart and onDestroy call methods on
        // it.
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance();
        mRef = mDatabase.getReference();
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        // Firebase calls this when the listener is registered and on every sign-in change; a null
        // user opens LoginActivity, and this activity is not finished.
        if (firebaseAuth.getCurrentUser() == null) {
            startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * Treats each added child as a node that holds messages, so one callback can add several
     * messages, each keyed by its own node name.
     */
    private ChildEventListener startChatChildEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            // every child of the added node is a message
            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                Message message = new Message();
                message.setKey(ds.getKey());
                message.setTime(ds.getValue(Message.class).getTime());
                message.setRead(ds.getValue(Message.class).getRead());
                message.setSender_id(ds.getValue(Message.class).getSender_id());
                message.setSend(ds.getValue(Message.class).getSend());
                message.setText(ds.getValue(Message.class).getText());

                adapter.addMessage(message);
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };

    @Override
    protected void onStart() {
        // Registering triggers an immediate callback, so a user who is already signed out is
        // redirected as soon as the screen starts.
        mAuth.addAuthStateListener(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAuth.removeAuthStateListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAuth.removeAuthStateListener(this);
        // handleChatIntent listens to the messages of the chat this activity was opened with.
        if (getIntent().hasExtra("chat")) {
            mRef.child("chat").child(getIntent().getStringExtra("key")).child("messages").removeEventListener(this);
        }
    }

    public interface OnTextingChangedListener {

    }

    /**
     * method to start message notification service
     */
    private void notifyMessage() {
        // The stored switch value decides whether NotificationService starts; when it is off,
        // nothing happens.
        Boolean val = PreferencesUtil.getSwitchBoolean(context);
        if (val) {
            startService(new Intent(context, NotificationService.class));
        }
    }
}
