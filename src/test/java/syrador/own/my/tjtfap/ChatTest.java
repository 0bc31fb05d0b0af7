/*
 * Exercises the chat features end to end under Robolectric: starting a chat from a profile, the
 * conversation screen, the chat list on the main screen, chat search, blocking a match and the
 * timestamp helpers. Fixture data is pushed straight into the database in the shape the screens
 * read, and the tests then inspect both the database and the bound RecyclerView rows. Lists are
 * measured and laid out by hand at 1080 by 1920 so rows are bound before they are looked up by
 * position. Most steps call TestSupport.idle after each write or click before checking the result.
 */
package syrador.own.my.tjtfap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import syrador.own.my.tjtfap.Activities.ChatSearchActivity;
import syrador.own.my.tjtfap.Activities.MainActivity;
import syrador.own.my.tjtfap.Activities.MessageActivity;
import syrador.own.my.tjtfap.Activities.ProfileActivity;
import syrador.own.my.tjtfap.Adapter.MatchAdapter;
import syrador.own.my.tjtfap.Objects.Chat;
import syrador.own.my.tjtfap.Objects.Match;
import syrador.own.my.tjtfap.Objects.UserData;
import syrador.own.my.tjtfap.Utils.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Uid of the signed-in user, the side each chat is viewed from.
     */
    private String me;

    @Before
    public void setUp() {
        me = TestSupport.signIn();
        TestSupport.profile(me, "Ana Lima");
        // Only the chat subtree is cleared here; the profiles written in the tests overwrite
        // entries by uid.
        TestSupport.root().child("chat").removeValue();
        TestSupport.idle();
    }

    @Test
    public void startingAChatWritesTheChatAndItsFirstMessageThenCloses() {
        TestSupport.profile("uid-bob", "Bob Stone");
        UserData bob = new UserData();
        bob.setUser_id("uid-bob");
        bob.setName("Bob Stone");
        // Passing only a userdata extra, with no chat key, makes the screen start a new chat with
        // that user.
        Activity activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("userdata", bob)).setup().get();
        TestSupport.idle();
        assertEquals("Bob Stone", text(activity, R.id.Messages_username));

        // A message of spaces counts as empty: a toast appears and nothing at all is written under
        // chat.
        send(activity, "   ");
        assertEquals("Type a message", ShadowToast.getTextOfLatestToast());
        assertNull(value("chat"));

        send(activity, "Hi Bob");
        Map<?, ?> chats = (Map<?, ?>) value("chat");
        assertEquals(1, chats.size());
        Map<?, ?> chat = (Map<?, ?>) chats.values().iterator().next();
        assertEquals(me, chat.get("sender_id"));
        assertEquals("Ana Lima", chat.get("sender_name"));
        assertEquals("uid-bob", chat.get("receiver_id"));
        assertEquals("Bob Stone", chat.get("receiver_name"));
        Map<?, ?> first = (Map<?, ?>) ((Map<?, ?>) chat.get("messages")).values().iterator().next();
        assertEquals("Hi Bob", first.get("text"));
        assertEquals(me, first.get("sender_id"));
        assertEquals(false, first.get("read"));
        // Sending the first message closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void conversationShowsBothSidesMarksReadAndAppends() {
        TestSupport.profile("uid-cara", "Cara Diaz");
        // One read message from the user and one unread reply from the other side, both timed now.
        String key = chat(me, "Ana Lima", "uid-cara", "Cara Diaz");
        message(key, me, "Hi Cara", true, 0);
        String hello = message(key, "uid-cara", "Hello", false, 0);
        Chat chat = new Chat();
        chat.setSender_id(me);
        chat.setReceiver_id("uid-cara");
        // The chat and key extras open an existing conversation instead of starting one.
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("chat", chat).putExtra("key", key)).setup();
        Activity activity = screen.get();
        RecyclerView list = layout(activity.findViewById(R.id.messages_recyclerview));
        assertEquals("Cara Diaz", text(activity, R.id.Messages_username));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Hi Cara", text(row(list, 0), R.id.text_message_body));
        // The seen mark shows only on the newest message when it is the user's own and read; row 0
        // is read but not newest, so it stays hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.seen_imageview).getVisibility());
        assertEquals("Hello", text(row(list, 1), R.id.text_message_body));
        TestSupport.idle();
        // Opening the conversation marks the other side's unread message as read.
        assertEquals(true, value("chat/" + key + "/messages/" + hello + "/read"));

        send(activity, "");
        assertEquals("Type a message", ShadowToast.getTextOfLatestToast());
        // The empty send leaves the count at two.
        assertEquals(2, layout(list).getAdapter().getItemCount());

        send(activity, "Boarding soon?");
        layout(list);
        assertEquals(3, list.getAdapter().getItemCount());
        View sent = row(list, 2);
        assertEquals("Boarding soon?", text(sent, R.id.text_message_body));
        assertEquals(View.GONE, sent.findViewById(R.id.seen_imageview).getVisibility());
        // Push keys sort by creation time, so the last key in a TreeMap is the message just sent.
        String sentKey = new TreeMap<>((Map<?, ?>) value("chat/" + key + "/messages")).lastKey().toString();
        // Marks the sent message read, as the other side's app would when it opened the chat.
        TestSupport.root().child("chat/" + key + "/messages/" + sentKey + "/read").setValue(true);
        TestSupport.idle();
        layout(list);
        // The newest message is now the user's own and read, so its seen mark shows.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.seen_imageview).getVisibility());

        String reply = message(key, "uid-cara", "Yes, gate 4", false, 0);
        layout(list);
        assertEquals(4, list.getAdapter().getItemCount());
        View received = row(list, 3);
        assertEquals("Yes, gate 4", text(received, R.id.text_message_body));
        // Received rows use a layout with no seen view at all.
        assertTrue(received.findViewById(R.id.seen_imageview) == null);
        // Once a newer message arrives the user's last message is no longer the newest, so its
        // mark hides again.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.seen_imageview).getVisibility());
        TestSupport.idle();
        // A message arriving while the screen is open is marked read too.
        assertEquals(true, value("chat/" + key + "/messages/" + reply + "/read"));

        received.findViewById(R.id.image_message_profile).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The tapped avatar opens the other user's profile with the name taken from their stored
        // profile.
        assertEquals("Cara Diaz", profile.<UserData>getParcelableExtra("userdata").getName());

        screen.pause().stop().destroy();
        message(key, "uid-cara", "Still there?", false, 0);
        // After the screen is destroyed a new message no longer reaches the adapter, so the count
        // stays at four.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void chatListShowsSentAndReceivedChatsAndDeletesAfterConfirm() {
        TestSupport.profile("uid-dan", "Dan Reed");
        TestSupport.profile("uid-eve", "Eve Park");
        String toDan = chat(me, "Ana Lima", "uid-dan", "Dan Reed");
        // Read and two hours old, so the row shows a relative time and the seen icon.
        message(toDan, me, "Are you also flying to Lisbon tomorrow?", true, 2);
        String fromEve = chat("uid-eve", "Eve Park", me, "Ana Lima");
        message(fromEve, "uid-eve", "See you at the gate", false, 0);
        // A chat between two other users, and then one from a uid that has no profile written.
        message(chat("uid-x", "X", "uid-y", "Y"), "uid-x", "not mine", false, 0);
        String gone = chat("uid-gone", "Deleted", me, "Ana Lima");
        message(gone, "uid-gone", "Bye", false, 0);

        RecyclerView list = chatList();
        // Four chats are pushed but three rows are expected, and the rows for both profiled
        // partners must be among them.
        assertEquals(3, list.getAdapter().getItemCount());
        View dan = rowNamed(list, "Dan Reed");
        // The preview keeps the first 25 characters of the 39-character message and appends four
        // dots; the shorter message below is shown whole.
        assertEquals("Are you also flying to Li....", text(dan, R.id.Item_chat_messageview));
        // Two hours plus the five extra minutes that message adds reads as 2hr ago.
        assertEquals("2hr ago", text(dan, R.id.Item_chat_timeview));
        // The user's own read message gets the seen icon; the received unread one gets the
        // new-message icon.
        assertEquals(R.mipmap.ic_launcher_seen, icon(dan));
        View eve = rowNamed(list, "Eve Park");
        assertEquals("See you at the gate", text(eve, R.id.Item_chat_messageview));
        assertEquals(R.mipmap.ic_launcher_new_message, icon(eve));

        eve.findViewById(R.id.Item_chat_Rel).performClick();
        Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(fromEve, open.getStringExtra("key"));
        // The chat is handed over as a parcel, keeping the other user as sender.
        assertEquals("uid-eve", open.<Chat>getParcelableExtra("chat").getSender_id());

        longPress(dan.findViewById(R.id.Item_chat_Rel));
        // A long press opens nothing and asks for confirmation instead.
        assertNull(shadowOf((Activity) list.getContext()).getNextStartedActivity());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Confirming removes the whole chat node, and the list drops to two rows.
        assertNull(value("chat/" + toDan));
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        rowNamed(list, "Eve Park");
    }

    @Test
    public void openChatListMovesAChatWithANewMessageToTheTop() {
        TestSupport.profile("uid-hal", "Hal Cole");
        TestSupport.profile("uid-ivy", "Ivy Roth");
        Map<String, String> keys = new HashMap<>();
        keys.put("Hal Cole", chat(me, "Ana Lima", "uid-hal", "Hal Cole"));
        message(keys.get("Hal Cole"), me, "Hi Hal", true, 1);
        keys.put("Ivy Roth", chat("uid-ivy", "Ivy Roth", me, "Ana Lima"));
        message(keys.get("Ivy Roth"), "uid-ivy", "Hi Ana", true, 1);
        RecyclerView list = chatList();
        // Two passes: the first moves whichever chat is at the bottom, the second moves the other,
        // so a chat the user started and one the user received are both brought up by a new
        // message.
        for (int sentAndReceived = 0; sentAndReceived < 2; sentAndReceived++) {
            String bottom = text(row(list, 1), R.id.Item_chat_username);
            // The sender uid does not decide the order; only the new message in the chat at the
            // bottom does.
            message(keys.get(bottom), "uid-ivy", "Gate for " + bottom, false, 0);
            layout(list);
            assertEquals(bottom, text(row(list, 0), R.id.Item_chat_username));
            assertEquals("Gate for " + bottom, text(row(list, 0), R.id.Item_chat_messageview));
        }
        // The rename is applied to the profile only, not to the stored chat, yet the row must show
        // the new name.
        TestSupport.profile("uid-hal", "Hal Cole-Ray");
        layout(list);
        rowNamed(list, "Ivy Roth");
        rowNamed(list, "Hal Cole-Ray");
    }

    @Test
    public void searchFindsAChatByNameAndClearingRestoresAll() {
        TestSupport.profile("uid-finn", "Finn Hale");
        TestSupport.profile("uid-gil", "Gil Moss");
        String finn = chat(me, "Ana Lima", "uid-finn", "Finn Hale");
        message(finn, me, "Hi Finn", false, 0);
        String gil = chat("uid-gil", "Gil Moss", me, "Ana Lima");
        message(gil, "uid-gil", "Hi Ana", false, 0);
        RecyclerView chats = chatList();
        ((View) chats.getParent()).findViewById(R.id.search).performClick();
        Intent intent = shadowOf((Activity) chats.getContext()).getNextStartedActivity();

        // The intent from the chat list starts the search screen with whatever extras it carried.
        Activity search = Robolectric.buildActivity(ChatSearchActivity.class, intent).setup().get();
        RecyclerView list = layout(search.findViewById(R.id.chat_search_recyclerview));
        EditText field = search.findViewById(R.id.chat_search_edittext);
        assertEquals(2, list.getAdapter().getItemCount());
        // Lower-case queries must match mixed-case names; after the second query only one chat
        // remains.
        field.setText("finn");
        layout(list);
        field.setText("gil");
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Gil Moss", text(row(list, 0), R.id.Item_chat_username));
        assertEquals("Hi Ana", text(row(list, 0), R.id.Item_chat_messageview));
        // A profile change while filtered must not bring the non-matching chat back into the list.
        TestSupport.profile("uid-finn", "Finn Ward");
        layout(list);
        assertEquals("Gil Moss", text(row(list, 0), R.id.Item_chat_username));
        row(list, 0).findViewById(R.id.Item_chat_Rel).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        // Opening from search passes the same key as opening from the chat list.
        assertEquals(gil, open.getStringExtra("key"));

        field.setText("");
        layout(list);
        // An empty query restores both chats, with the renamed name now shown.
        assertEquals(2, list.getAdapter().getItemCount());

        // Finn's chat is deleted after the search narrowed the list to Gil's.
        longPress(rowNamed(list, "Finn Ward").findViewById(R.id.Item_chat_Rel));
        field.setText("gil");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNull(value("chat/" + finn));
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Gil Moss", text(row(list, 0), R.id.Item_chat_username));
    }

    @Test
    public void blockingAMatchRemovesThatMatchAloneAndOpensNoChat() {
        // Three accepted matches, of which only the first involves the signed-in user.
        String mine = push("match", "matcher_id", "uid-kim", "matchee_id", me, "accepted", true);
        push("match", "matcher_id", "uid-kim", "matchee_id", "uid-lou", "accepted", true);
        push("match", "matcher_id", "uid-lou", "matchee_id", "uid-max", "accepted", true);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the intents queued while the main screen started, so the check after the long
        // press sees only what the long press started.
        shadowOf(main).clearNextStartedActivities();
        // The adapter is given just the user's match, in a standalone list attached to the main
        // screen's content view.
        ArrayList<Match> matches = new ArrayList<>(Collections.singletonList(new Match("uid-kim", me, true)));
        RecyclerView list = new RecyclerView(main);
        main.<ViewGroup>findViewById(android.R.id.content).addView(list);
        list.setLayoutManager(new LinearLayoutManager(main));
        list.setAdapter(new MatchAdapter(main, matches));
        final int[] changes = {0};
        // Counts full data-set change notifications from the adapter.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        longPress(layout(list).getChildAt(0).findViewById(R.id.item_match_imageview));
        assertNull(shadowOf(main).getNextStartedActivity());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        TestSupport.idle();
        assertNull(value("match/" + mine));
        // Only the user's match node is gone; the two matches not involving the user remain.
        assertEquals(2, ((Map<?, ?>) value("match")).size());
        assertEquals(0, list.getAdapter().getItemCount());
        // The match leaves the adapter with exactly one change notification.
        assertEquals(1, changes[0]);
    }

    @Test
    public void theHourOfAStoredTimestampIsTheTimeItsDateShows() {
        String stored = DateUtils.getTimestamp();
        // The date text for a stored timestamp ends with a space and the hour text for the same
        // stamp.
        assertTrue(DateUtils.getTimeStampDate(stored).endsWith(" " + DateUtils.getTimeStampHour(stored)));
    }

    private RecyclerView chatList() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        // Selecting the chat tab in the bottom navigation is what puts the chat list on screen.
        main.<android.support.design.widget.BottomNavigationView>findViewById(R.id.BottomNaviationView)
                .setSelectedItemId(R.id.nav_chat);
        TestSupport.idle();
        return layout(main.findViewById(R.id.Chat_RecyclerView));
    }

    /** Holds a finger on the view past the long-press timeout, then lifts it. */
    private static void longPress(View view) {
        // The down event goes to the view's own coordinates (1, 1), inside its bounds.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advances the main looper 100 ms past the system long-press timeout so the pending
        // long-press callback fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        TestSupport.idle();
    }

    private static String chat(String sender, String senderName, String receiver, String receiverName) {
        // The chat's push key is returned so messages can be added under it.
        return push("chat", "sender_id", sender, "sender_name", senderName, "receiver_id", receiver,
                "receiver_name", receiverName, "texting", false);
    }

    /** A message written as the other user's app would, sent hoursAgo (plus five minutes) ago. */
    private static String message(String chat, String sender, String text, boolean read, int hoursAgo) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // A fixed zone keeps the stored time string independent of the machine's default zone.
        format.setTimeZone(TimeZone.getTimeZone("US/Pacific"));
        // Zero means now; otherwise for example 2 hours gives 2 * 3,600,000 + 300,000 = 7,500,000
        // ms, that is 2 hours 5 minutes back.
        long ago = hoursAgo == 0 ? 0 : hoursAgo * 3600_000L + 300_000L;
        return push("chat/" + chat + "/messages", "sender_id", sender, "text", text, "read", read,
                "send", true, "time", format.format(new Date(System.currentTimeMillis() - ago)));
    }

    /**
     * Arguments alternate key and value; an odd count makes the last pairs[i + 1] read throw, and
     * every key must be a String.
     */
    private static String push(String path, Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        // push generates a new child key, which is returned so callers can find the node again.
        DatabaseReference ref = TestSupport.root().child(path).push();
        ref.setValue(map);
        TestSupport.idle();
        return ref.getKey();
    }

    private static void send(Activity activity, String text) {
        activity.<EditText>findViewById(R.id.edittext_chatbox).setText(text);
        activity.findViewById(R.id.messages_send).performClick();
        TestSupport.idle();
    }

    private static Object value(String path) {
        return TestSupport.read(path).getValue();
    }

    /**
     * Rows are bound only after measure and layout, so lookups by position work only after this;
     * the idles before and after let posted adapter updates land.
     */
    private static RecyclerView layout(View view) {
        TestSupport.idle();
        RecyclerView list = (RecyclerView) view;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TestSupport.idle();
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // A position with no bound holder yields null here and the itemView read throws, failing
        // the test.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Scans the bound rows in order and returns the first whose username text matches exactly; no
     * match fails the test.
     */
    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (name.equals(text(row(list, i), R.id.Item_chat_username))) {
                return row(list, i);
            }
        }
        throw new AssertionError("no row for " + name);
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window so views outside the content layout are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Returns the resource id the drawable was created from, so the icon can be compared with
        // an R.mipmap id.
        return shadowOf(((ImageView) row.findViewById(R.id.Item_chat_updateImage)).getDrawable()).getCreatedFromResId();
    }
}
