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

import java.util.ArrayList;

/**
 * Posts one notification per chat, titled with the other person's name and showing the chat's
 * last message; a tap opens that chat.
 */
public class NewMessageNotification {

    private static final String CHANNEL_ID = "messages";

    public static void notifySmallMessage(Context context, String name, String photo, Chat chat) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        ArrayList<Message> messages = chat.getMessages();
        String text = messages == null || messages.isEmpty() ? "" : messages.get(messages.size() - 1).getText();

        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("chat", chat);
        intent.putExtra("key", chat.getKey());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, chat.getKey().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_new_message)
                .setContentTitle(name)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(chat.getKey().hashCode(), builder.build());
    }
}
