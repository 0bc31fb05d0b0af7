/*
 * Runs as a started service that watches the chat node for chats the signed-in user is part of,
 * and raises a notification for each one added or changed. onCreate attaches two child listeners,
 * one filtered on sender_id and one on receiver_id. Each listener turns a chat snapshot into a
 * Chat with its Message list and passes it to retrieveNotificationData. That method reads the
 * other participant's userdata once, and notifyMessage then shows the notification only if the
 * preference switch is on. The two listener fields both mark that listening has started and hold
 * the handles onDestroy removes.
 */
package syrador.own.my.tjtfap.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import syrador.own.my.tjtfap.Notifications.NewMessageNotification;
import syrador.own.my.tjtfap.Objects.Chat;
import syrador.own.my.tjtfap.Objects.Message;
import syrador.own.my.tjtfap.Objects.UserData;
import syrador.own.my.tjtfap.Utils.Constants;
import syrador.own.my.tjtfap.Utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Started service that listens for chats where the current user is sender or receiver, added or
 * changed, and hands each one to NewMessageNotification.
 */
public class NotificationService extends Service {

    /**
     * Set to the service itself in onCreate; notifyMessage uses it to read the preference and to
     * build the notification.
     */
    private Context context;

    /**
     * Root of the database; both chat queries and the userdata lookups are built from it.
     */
    private DatabaseReference reference;

    private NewMessageNotification newMessageNotification;

    /**
     * Non-null once listenForChats has run, which makes later calls return at once; onDestroy
     * passes it to removeEventListener.
     */
    private ChildEventListener senderListener;

    /**
     * Handle for the receiver_id query, removed in onDestroy alongside senderListener.
     */
    private ChildEventListener receiverListener;

    public NotificationService() {
    }

    /**
     * The system creates the service through the empty constructor; onCreate then sets context
     * and reference.
     */
    public NotificationService(Context context) {
        this.context = context;
        reference = FirebaseDatabase.getInstance().getReference();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        reference = FirebaseDatabase.getInstance().getReference();
        // Listeners are attached here, once: later start commands add none, and onDestroy removes
        // them.
        listenForChats();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        listenForChats();
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then attaches the listeners again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing at "chat" takes each listener off whatever query it was added with there.
        reference.child("chat").removeEventListener(senderListener);
        reference.child("chat").removeEventListener(receiverListener);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    private void listenForChats() {
        // senderListener is assigned before receiverListener on the same thread, so a non-null
        // value means both queries are already live.
        if (senderListener != null) {
            return;
        }

        // A Realtime Database query filters on one child at a time, so being sender and being
        // receiver need two separate queries on this node. Chats already present when a listener
        // attaches also arrive through onChildAdded, so each existing chat is handed on once at
        // start.
        Query query = reference.child("chat");
        // Constants.user_id is fixed when Constants is first loaded, so this filter uses the user
        // who was signed in at that moment.
        senderListener = query.orderByChild("sender_id").equalTo(Constants.user_id).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                // The snapshot is one chat node.
                if (dataSnapshot.exists()) {
                        Chat chat = new Chat();

                        // Every chat must carry sender_name, sender_id, receiver_name, receiver_id
                        // and texting; a missing key gives null from map.get, and toString then
                        // throws out of this callback.
                        HashMap map = (HashMap) dataSnapshot.getValue();
                        chat.setKey(dataSnapshot.getKey());
                        chat.setSender_name(map.get("sender_name").toString());
                        chat.setSender_id(map.get("sender_id").toString());
                        chat.setReceiver_name(map.get("receiver_name").toString());
                        chat.setReceiver_id(map.get("receiver_id").toString());
                        // Boolean.parseBoolean gives true only for the text "true" in any letter
                        // case, so any other stored value reads as false.
                        chat.setTexting(Boolean.parseBoolean(map.get("texting").toString()));

                        ArrayList<Message> messages = new ArrayList<>();
                        for(DataSnapshot data1 : dataSnapshot.child("messages").getChildren()){

                            Message message = new Message();
                            message.setKey(data1.getKey());
                            // This listener maps each message child onto the Message class through
                            // getValue, whereas the receiver listener reads the raw map and parses
                            // send and read from their string forms.
                            message.setSend(data1.getValue(Message.class).getSend());
                            message.setSender_id(data1.getValue(Message.class).getSender_id());
                            message.setText(data1.getValue(Message.class).getText());
                            message.setTime(data1.getValue(Message.class).getTime());
                            message.setRead(data1.getValue(Message.class).getRead());
                            messages.add(message);
                        }
                        chat.setMessages(messages);

                        retrieveNotificationData(chat);
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
                // A change anywhere in the chat, such as an appended message or a flipped texting
                // flag, runs the full parse and notification path again for the whole chat.
                onChildAdded(dataSnapshot, s);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // A chat whose sender_id and receiver_id are both the current user matches both queries
        // and is delivered twice, but retrieveNotificationData then does nothing with it.
        receiverListener = query.orderByChild("receiver_id").equalTo(Constants.user_id).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot.exists()) {

                        Chat chat = new Chat();
                        HashMap map = (HashMap) dataSnapshot.getValue();
                        chat.setKey(dataSnapshot.getKey());
                        chat.setSender_name(map.get("sender_name").toString());
                        chat.setSender_id(map.get("sender_id").toString());
                        chat.setReceiver_name(map.get("receiver_name").toString());
                        chat.setReceiver_id(map.get("receiver_id").toString());
                        chat.setTexting(Boolean.parseBoolean(map.get("texting").toString()));

                        ArrayList<Message> messages = new ArrayList<>();
                        for(DataSnapshot data1 : dataSnapshot.child("messages").getChildren()){

                            Message message = new Message();
                            // Each message must be a map holding send, sender_id, text, time and
                            // read; a missing key makes toString throw, and send and read become
                            // true only for the text "true" in any case.
                            HashMap hashMap = (HashMap) data1.getValue();

                            message.setKey(data1.getKey());
                            message.setSend(Boolean.parseBoolean(hashMap.get("send").toString()));
                            message.setSender_id(hashMap.get("sender_id").toString());
                            message.setText(hashMap.get("text").toString());
                            message.setTime(hashMap.get("time").toString());
                            message.setRead(Boolean.parseBoolean(hashMap.get("read").toString()));
                            messages.add(message);
                        }
                        chat.setMessages(messages);

                        retrieveNotificationData(chat);
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
                onChildAdded(dataSnapshot, s);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Picks the participant who is not the current user: the sender if the sender id differs,
     * otherwise the receiver if that id differs. When both ids equal the current user, no lookup
     * runs and nothing is notified.
     */
    private void retrieveNotificationData(final Chat chat){

        // Look up the other participant of the chat
        if(!Constants.user_id.equals(chat.getSender_id())) {
            // addListenerForSingleValueEvent reads the node once and then detaches, so onDestroy
            // has nothing of this read to remove.
            reference.child("userdata").child(chat.getSender_id()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    UserData data = dataSnapshot.getValue(UserData.class);
                    // getValue returns null when the userdata node is absent (a deleted account);
                    // such a chat is not notified.
                    if (data != null) {
                        notifyMessage(data.getName(), data.getPhoto_url(), chat);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }else if(!Constants.user_id.equals(chat.getReceiver_id())){
            // Reached only when the current user is the sender; it does the same single read as
            // the branch above, keyed by the receiver id.
            reference.child("userdata").child(chat.getReceiver_id()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    UserData data = dataSnapshot.getValue(UserData.class);
                    if (data != null) {
                        notifyMessage(data.getName(), data.getPhoto_url(), chat);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    private void notifyMessage(String name, String image_url, Chat chat){
        // The preference switch gates every notification; when it is off, the parsed chat and the
        // userdata just read go unused.
        if(PreferencesUtil.getSwitchBoolean(context)){
            NewMessageNotification.notifySmallMessage(context,name,image_url,chat);
        }
    }
}
