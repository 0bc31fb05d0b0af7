/*
 * Exercises NotificationService against chat records written under chat/<key>, each holding a
 * first message m1. The test flips the notification switch through PreferencesUtil, creates the
 * service, then adds chats and messages and counts what is posted to the shadow
 * NotificationManager. It checks that a message is notified only while the switch is on and only
 * when the other person sent it, that the notification opens MessageActivity with the chat key,
 * and that a further start command or a fresh service posts nothing for read or own messages.
 */
package syrador.own.my.tjtfap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import syrador.own.my.tjtfap.Activities.MessageActivity;
import syrador.own.my.tjtfap.Service.NotificationService;
import syrador.own.my.tjtfap.Utils.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void aNewMessageFromTheOtherPersonIsNotifiedOnlyWhileTheSwitchIsOn() {
        String uid = TestSupport.signIn();
        TestSupport.profile("uid-bob", "Bob Stone");
        TestSupport.profile("uid-eva", "Eva Moss");
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The switch is off when the service starts, so the next chat must not be notified.
        PreferencesUtil.switchBoolean(context, false);
        // The other person of this chat deleted the account, so no userdata is left for it.
        writeChat("chat-gone", "uid-gone", "Gone", uid, "Deleted my account");
        // The service is created while the chat whose other person has no userdata already exists.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        TestSupport.idle();

        writeChat("chat-bob", "uid-bob", "Bob Stone", uid, "Hello from Bob");
        TestSupport.idle();
        // Switch off: the new chat posts nothing.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        PreferencesUtil.switchBoolean(context, true);
        // A chat started by the user: its only message is the user's own, so nothing is posted
        // even with the switch on.
        writeChat("chat-eva", uid, "Ana Lima", "uid-eva", "See you at gate 12");
        TestSupport.idle();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // A reply from the other person in that chat is notified; its title is the sender's
        // profile name, not the chat's receiver_name "other".
        TestSupport.root().child("chat/chat-eva/messages/m2").setValue(message("uid-eva", "On my way"));
        TestSupport.idle();
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Eva Moss", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("On my way", notification.extras.getString(Notification.EXTRA_TEXT));
        // The tap intent carries the chat key in the extra "key".
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("chat-eva", tap.getStringExtra("key"));

        // Clears what was posted so the following counts start from zero.
        manager.cancelAll();
        // A further start command attaches no second set of listeners, so nothing is notified again.
        service.startCommand(0, 2);
        TestSupport.idle();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // With the earlier unread message marked read and the user's own m3 added, a second
        // service instance is expected to post nothing either.
        TestSupport.root().child("chat/chat-bob/messages/m1/read").setValue(true);
        TestSupport.root().child("chat/chat-eva/messages/m3").setValue(message(uid, "Great"));
        Robolectric.buildService(NotificationService.class).create();
        TestSupport.idle();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    /**
     * One message map, unread and with send false.
     */
    private static Map<String, Object> message(String senderId, String text) {
        Map<String, Object> message = new HashMap<>();
        message.put("sender_id", senderId);
        message.put("text", text);
        message.put("time", "2026-12-18T10:00:00");
        message.put("read", false);
        message.put("send", false);
        return message;
    }

    /**
     * Writes a whole chat with one message m1 from the sender, replacing any chat at that key;
     * receiver_name is a fixed value, so a notified title cannot be taken from it.
     */
    private static void writeChat(String key, String senderId, String senderName, String receiverId, String text) {
        Map<String, Object> messages = new HashMap<>();
        messages.put("m1", message(senderId, text));
        Map<String, Object> chat = new HashMap<>();
        chat.put("sender_id", senderId);
        chat.put("sender_name", senderName);
        chat.put("receiver_id", receiverId);
        chat.put("receiver_name", "other");
        chat.put("texting", false);
        chat.put("messages", messages);
        TestSupport.root().child("chat").child(key).setValue(chat);
    }
}
