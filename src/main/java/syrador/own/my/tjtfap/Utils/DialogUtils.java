/*
 * Each public method builds an AlertDialog on the stored context and shows it at once; the methods
 * return nothing, and every effect happens in a button listener. Sign-out and account deletion
 * share one private helper that adds the title, an optional message and a negative button that
 * only closes the dialog. The chat dialogs open MessageActivity with either a UserData under
 * userdata for a new chat or a Chat plus its key for an existing one.
 */
package syrador.own.my.tjtfap.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import syrador.own.my.tjtfap.Activities.MessageActivity;
import syrador.own.my.tjtfap.Objects.Chat;
import syrador.own.my.tjtfap.Objects.UserData;

/**
 * Confirmation dialogs shown over the given context, which must be an activity with an AppCompat
 * theme. Signing out and deleting the account only change the Auth state; each screen's auth
 * listener then opens the login screen.
 */
public class DialogUtils {

    /**
     * Used both to build the dialogs and to start activities from button clicks.
     */
    private Context context;

    public DialogUtils(Context context) {
        this.context = context;
    }

    /**
     * Tells the user there is no connection; Retry checks again and shows this dialog anew while
     * still offline.
     */
    public void setRetryDialog() {
        new AlertDialog.Builder(context)
                .setTitle("No internet connection")
                .setMessage("Check your connection and try again")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry only runs a fresh check; the dialog itself closes on the tap,
                        // since AlertDialog buttons dismiss it.
                        new ConnectionUtils(context).isConnected();
                    }
                })
                .show();
    }

    public void setAlertDialogSignOut(String title, String positive, String negative, boolean hasMessage, String message) {
        confirm(title, positive, negative, hasMessage, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FirebaseAuth.getInstance().signOut();
            }
        });
    }

    /**
     * Removes the user's profile, then the account itself.
     */
    public void setAlertDialogDeletAcc(String title, String positive, String negative, boolean hasMessage, String message) {
        confirm(title, positive, negative, hasMessage, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The uid is read before delete() so the profile node userdata/<uid> can still be
                // addressed; both calls return tasks that are not awaited, so neither waits for
                // the other.
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                FirebaseDatabase.getInstance().getReference().child("userdata").child(user.getUid()).removeValue();
                user.delete();
            }
        });
    }

    /**
     * hasMessage decides whether a message is set at all; when it is false, the message argument
     * is ignored and may be null.
     */
    private void confirm(String title, String positive, String negative, boolean hasMessage, String message,
                         DialogInterface.OnClickListener onConfirm) {
        // A null negative listener still closes the dialog, because AlertDialog buttons dismiss on
        // click.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(positive, onConfirm)
                .setNegativeButton(negative, null);
        if (hasMessage) {
            builder.setMessage(message);
        }
        builder.show();
    }

    /**
     * Both choices block; the listener gets the index of the chosen item.
     */
    public void blockuser(DialogInterface.OnClickListener listener) {
        // Items appear as a list with no buttons; the listener gets 0 for Block and 1 for Block
        // and report.
        new AlertDialog.Builder(context)
                .setTitle("Block user")
                .setItems(new String[]{"Block", "Block and report"}, listener)
                .show();
    }

    /**
     * Confirming opens a new conversation with the user.
     */
    public void startChatDialog(final UserData userData) {
        new AlertDialog.Builder(context)
                .setTitle("Start a chat with " + userData.getName() + "?")
                .setPositiveButton("Chat", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No chat key is passed here; a MessageActivity started this way receives
                        // only the profile under userdata.
                        Intent intent = new Intent(context, MessageActivity.class);
                        intent.putExtra("userdata", userData);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Confirming opens the existing conversation with the user.
     */
    public void continueChatDialog(UserData userData, final Chat chat) {
        new AlertDialog.Builder(context)
                .setTitle("Continue your chat with " + userData.getName() + "?")
                .setPositiveButton("Chat", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, MessageActivity.class);
                        // The key goes in under key beside the whole parcelled chat, the same two
                        // extras that NewMessageNotification sets.
                        intent.putExtra("chat", chat);
                        intent.putExtra("key", chat.getKey());
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
