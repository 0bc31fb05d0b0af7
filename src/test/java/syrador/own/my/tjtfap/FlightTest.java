/*
 * Drives the flight tab end to end under Robolectric against the record tree reached through
 * TestSupport.root. Each test seeds userdata, airport and chat records, builds the real activities
 * and flushes pending work with TestSupport.idle before asserting on views, toasts and started
 * intents. setUp gives the signed-in user a two-photo profile and clears the airport and chat
 * nodes, so every test starts with no travellers and no chats. Airport parsing and image loading
 * finish off the main thread, so the polling helpers sleep 10 ms and idle up to 1000 times, about
 * ten seconds. The last helpers write airport and chat records and read rows back after forcing a
 * RecyclerView layout.
 */
package syrador.own.my.tjtfap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import syrador.own.my.tjtfap.Activities.AirportSearchActivity;
import syrador.own.my.tjtfap.Activities.MainActivity;
import syrador.own.my.tjtfap.Activities.MessageActivity;
import syrador.own.my.tjtfap.Activities.ProfileActivity;
import syrador.own.my.tjtfap.Utils.JsonParser;

/** The flight tab: picking an airport, meeting the travellers there, their profile, a new chat. */
@RunWith(RobolectricTestRunner.class)
public class FlightTest {

    /**
     * Uid returned by TestSupport.signIn, set anew before each test; it keys the user's own
     * airport and chat records.
     */
    private String me;

    @Before
    public void setUp() {
        me = TestSupport.signIn();
        // Two photo urls, which the first test shows is the minimum for the add button, so later
        // tests that open the flight tab get past the photo check.
        TestSupport.profile(me, "Ana Lima", "photo_url", "file:///a.png", "img_url2", "file:///b.png");
        // Clearing both nodes keeps records written by earlier tests from appearing as travellers
        // or chat partners here.
        TestSupport.root().child("airport").removeValue();
        TestSupport.root().child("chat").removeValue();
        // Idle so the writes are applied before any activity is built.
        TestSupport.idle();
    }

    @Test
    public void addButtonNeedsTwoPhotosThenOpensAirportSearch() {
        // with no profile record yet, then with one photo
        TestSupport.root().child("userdata/" + me).removeValue();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        main.findViewById(R.id.add_flight).performClick();
        assertEquals("Set atleats two images before meeting users", ShadowToast.getTextOfLatestToast());
        // Nothing was started, so the toast is the click's only effect.
        assertNull(shadowOf(main).getNextStartedActivity());

        TestSupport.profile(me, "Ana Lima", "photo_url", "file:///a.png");
        TestSupport.idle();
        // Reset so the next assertion sees a toast shown by the second click, not the one left
        // over from the first.
        ShadowToast.reset();
        main.findViewById(R.id.add_flight).performClick();
        assertEquals("Set atleats two images before meeting users", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The same activity is reused: after idling, the click sees the updated two-photo profile
        // without a rebuild.
        TestSupport.profile(me, "Ana Lima", "photo_url", "file:///a.png", "img_url2", "file:///b.png");
        TestSupport.idle();
        main.findViewById(R.id.add_flight).performClick();
        assertEquals(AirportSearchActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchListsTheCitysAirportsWithoutHeliportAndStoresTheTappedOne() throws Exception {
        AirportSearchActivity search = Robolectric.buildActivity(AirportSearchActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.airport_recyclerview);
        View empty = search.findViewById(R.id.airport_empty_text);

        // A city with no airports: search waits for zero rows and a visible empty text, or gives
        // up after about ten seconds.
        search(search, "Atlantis", 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());

        // London must give exactly three rows and hide the empty text again.
        search(search, "London", 3);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows exist as child views only after a layout pass, which the helper forces at a fixed
        // size.
        layout(list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(text(list.getChildAt(i).findViewById(R.id.Airport_name))).append(';');
        }
        // Both order and count are pinned: three London rows in this order and nothing else.
        assertEquals("London Heathrow Airport;London Gatwick Airport;London City Airport;", names.toString());
        View heathrow = list.getChildAt(0).findViewById(R.id.Airport_name);
        heathrow.performClick();
        TestSupport.idle();

        // The tapped row is written under airport/<uid> with its id and the coordinates lan and
        // lon, compared to within 1e-9.
        Map<?, ?> stored = read("airport/" + me);
        assertEquals("2434", stored.get("id"));
        assertEquals(51.4706, (Double) stored.get("lan"), 1e-9);
        assertEquals(-0.461941, (Double) stored.get("lon"), 1e-9);
        // Storing the choice also finishes the search screen.
        assertTrue(search.isFinishing());
    }

    @Test
    public void listShowsOnlyOtherTravellersAtTheSameAirport() {
        // Two travellers with profiles, one at a different airport id, plus uid-gone, which has an
        // airport record but no profile.
        TestSupport.profile("uid-bob", "Bob");
        TestSupport.profile("uid-carl", "Carl");
        airport("uid-bob", "2434");
        airport("uid-carl", "4185");
        airport("uid-gone", "2434");
        // Built before the user has an airport record, so the empty state is shown even though
        // others are listed under airport.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_state_view).getVisibility());

        // Written after the activity exists: the tab reacts to a change of the user's own airport
        // record without a rebuild.
        airport(me, "2434");
        TestSupport.idle();
        assertEquals(View.GONE, main.findViewById(R.id.empty_state_view).getVisibility());
        // names joins rows without a separator, so "Bob" means a single row: the traveller at
        // another airport and uid-gone, which has no profile, are both left out.
        assertEquals("Bob", names(main));
    }

    @Test
    public void chatPartnersAreLeftOutEvenWithMoreChatsThanTravellers() {
        // Three travellers, four chats: Gus (as receiver) and Hal (as sender) are left out.
        for (String name : new String[]{"Dan", "Gus", "Hal"}) {
            // Every name gets a profile and a record at airport 2434, the same id the user gets
            // below.
            TestSupport.profile("uid-" + name, name);
            airport("uid-" + name, "2434");
        }
        // Gus and Hal are travellers already in a chat with the user, one as receiver and one as
        // sender; Eve and Fay chat but have no airport record, giving four chats against three
        // travellers.
        chat(me, "uid-Gus");
        chat("uid-Hal", me);
        chat(me, "uid-Eve");
        chat("uid-Fay", me);
        airport(me, "2434");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        // Only the traveller without a chat remains.
        assertEquals("Dan", names(main));
    }

    @Test
    public void heartConfirmOpensANewChatWithTheTraveller() throws Exception {
        MainActivity main = mainWithBob();
        // The heart asks for confirmation in a dialog; only its positive button starts the chat.
        firstRow(main).findViewById(R.id.heart).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The started intent is used to build the chat screen, whose header must show the other
        // traveller's name.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());

        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        TestSupport.idle();
        assertEquals("Bob", text(chat.findViewById(R.id.Messages_username)));
    }

    @Test
    public void profilePictureOpensTheTravellersProfile() throws Exception {
        MainActivity main = mainWithBob();
        // Tapping the row's picture opens that traveller's profile, built below from the same
        // intent.
        firstRow(main).findViewById(R.id.ImageView_Item).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // Name and age are joined by a comma; the two hobbies are concatenated with no separator.
        assertEquals("Bob,31", text(profile.findViewById(R.id.Profile_Username)));
        assertEquals("Pilot", text(profile.findViewById(R.id.Profile_Occupation)));
        assertEquals("ChessSki", text(profile.findViewById(R.id.Profile_Hobbie)));
        assertEquals("Jazz", text(profile.findViewById(R.id.Profile_Interest)));
        assertEquals("Hello", text(profile.findViewById(R.id.Profile_Description)));
        ImageView photo = profile.findViewById(R.id.Profile_Image);
        // The photo url is a file uri to a real png, loaded off the main thread; poll until the
        // placeholder is replaced, for at most about ten seconds.
        for (int i = 0; i < 1000 && loadedFromLayout(photo); i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        assertFalse("Bob's photo is shown", loadedFromLayout(photo));
    }

    @Test
    public void parserReportsAnUnreadableListAndSearchesTheParsedRows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Wrapping the application so getAssets returns the framework's assets instead of the
        // app's makes reading the airport list fail.
        JsonParser unreadable = parse(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        // The failure is reported with a toast and leaves airports() empty, while parse still saw
        // the callback report done.
        assertEquals("Failed to fetch aiports", ShadowToast.getTextOfLatestToast());
        assertTrue(unreadable.airports().isEmpty());

        // A query other than the first row's name reads every row without failing.
        parse(app).searchMap("Gatwick");
    }

    /**
     * Runs the parser for London as a background task and polls up to 1000 times for the callback
     * to report done; finished is a one-element array because the lambda can only write through an
     * effectively final reference.
     */
    private static JsonParser parse(Context context) throws InterruptedException {
        final boolean[] finished = new boolean[1];
        JsonParser parser = new JsonParser(context, done -> finished[0] = done);
        parser.setLocality("London");
        parser.execute();
        for (int i = 0; i < 1000 && !finished[0]; i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        // Fails the test if the callback never reported done within about ten seconds.
        assertTrue(finished[0]);
        return parser;
    }

    /**
     * Gives the traveller uid-bob a full profile whose photo url points to a readable png, puts
     * both users at airport 2434 and returns a flight tab whose first row is that traveller.
     */
    private MainActivity mainWithBob() throws IOException {
        // The launcher icon path is relative, so the tests must run with the module directory as
        // the working directory.
        File png = File.createTempFile("bob", ".png");
        Files.copy(new File("src/main/res/mipmap/ic_launcher.png").toPath(), png.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The copy is deleted when the JVM exits.
        png.deleteOnExit();
        TestSupport.profile("uid-bob", "Bob", "photo_url", Uri.fromFile(png).toString(), "age", 31,
                "occupation", "Pilot", "hobby", "Chess", "hobby2", "Ski", "interest", "Jazz", "description", "Hello");
        airport("uid-bob", "2434");
        airport(me, "2434");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return main;
    }

    /**
     * Lays out the list and returns its first row, or null if the list has no rows.
     */
    private static View firstRow(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.Flight_RecyclerView);
        layout(list);
        TestSupport.idle();
        return list.getChildAt(0);
    }

    /**
     * Types the city, clicks search and polls until both the row count equals rows and the empty
     * text is visible exactly when rows is 0: rows 0 waits for 0 items with the text visible, rows
     * 3 waits for 3 items with it hidden. It returns silently after 1000 polls, leaving a timeout
     * to the caller's assertions.
     */
    private static void search(AirportSearchActivity search, String city, int rows) throws InterruptedException {
        ((EditText) search.findViewById(R.id.airport_search_edittext)).setText(city);
        search.findViewById(R.id.airport_search_button).performClick();
        RecyclerView list = search.findViewById(R.id.airport_recyclerview);
        View empty = search.findViewById(R.id.airport_empty_text);
        for (int i = 0; i < 1000 && (list.getAdapter().getItemCount() != rows
                || (empty.getVisibility() == View.VISIBLE) != (rows == 0)); i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
    }

    /**
     * Writes a minimal airport record keyed by uid, with a name built from the id ("2434" gives
     * "Airport 2434") and the uid again as user_id; setValue replaces any earlier record of that
     * uid.
     */
    private static void airport(String uid, String id) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("name", "Airport " + id);
        map.put("user_id", uid);
        TestSupport.root().child("airport").child(uid).setValue(map);
    }

    /**
     * Adds a chat under a fresh push key, so repeated calls never overwrite each other; the uids
     * also serve as names.
     */
    private static void chat(String sender, String receiver) {
        Map<String, Object> map = new HashMap<>();
        map.put("sender_id", sender);
        map.put("receiver_id", receiver);
        map.put("sender_name", sender);
        map.put("receiver_name", receiver);
        map.put("texting", false);
        TestSupport.root().child("chat").push().setValue(map);
    }

    /**
     * Collects the name text of each laid-out row, then asserts every adapter item has a child
     * view, so a row that did not fit the 4000-pixel layout fails instead of being silently
     * missed.
     */
    private static String names(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.Flight_RecyclerView);
        layout(list);
        TestSupport.idle();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(text(list.getChildAt(i).findViewById(R.id.Username_age_TextView)));
        }
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
        return names.toString();
    }

    /**
     * Measures and lays out at exactly 480 by 4000 pixels so the RecyclerView binds its items as
     * child views.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /** True while the image view shows no picture or still the layout's placeholder. */
    private static boolean loadedFromLayout(ImageView view) {
        // The shadow records which resource a drawable was created from, which tells the layout's
        // placeholder apart from a loaded picture.
        return view.getDrawable() == null
                || shadowOf(view.getDrawable()).getCreatedFromResId() == R.mipmap.ic_launcher_image_round;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Casts the stored value to a map, so it is meant for nodes that hold child fields.
     */
    private static Map<?, ?> read(String path) {
        return (Map<?, ?>) TestSupport.read(path).getValue();
    }
}
