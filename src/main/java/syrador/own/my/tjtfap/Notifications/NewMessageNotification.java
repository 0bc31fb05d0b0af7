/*
 * Decides from the chat's last message whether to notify, then builds a tap intent carrying the
 * chat and posts one notification per chat. The chat key's hash serves as both the pending-intent
 * request code and the notification id, so a newer message replaces the chat's earlier
 * notification.
 */
package syrador.own.my.tjtfap.Notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import syrador.own.my.tjtfap.Activities.MessageActivity;
import syrador.own.my.tjtfap.Objects.Chat;
import syrador.own.my.tjtfap.Objects.Message;
import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Utils.Constants;

import java.util.ArrayList;

/**
 * Posts a notification for a chat whose last message is unread and from the other person, titled
 * with that person's name and showing the message; a tap opens that chat.
 */
public class NewMessageNotification {

    private static final String CHANNEL_ID = "messages";

    public static void notifySmallMessage(Context context, String name, String photo, Chat chat) {
        ArrayList<Message> messages = chat.getMessages();
        if (messages == null || messages.isEmpty()) {
            return;
        }
        Message last = messages.get(messages.size() - 1);
        // Nothing is posted when the last message is already read or came from the signed-in user,
        // whose id Constants.user_id must hold.
        if (last.getRead() || Constants.user_id.equals(last.getSender_id())) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O on; creating a channel whose id already exists
            // adds no second one, so running this on every call is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("chat", chat);
        intent.putExtra("key", chat.getKey());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT swaps in the newest chat extras when a pending intent for this chat
        // already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, chat.getKey().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_new_message)
                .setContentTitle(name)
                .setContentText(last.getText())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(chat.getKey().hashCode(), builder.build());
    }
}
