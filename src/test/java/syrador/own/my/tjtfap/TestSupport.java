package syrador.own.my.tjtfap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared steps of the tests. Constants reads the signed-in user once per JVM, so every test signs
 * in the same traveller (signIn) before the app's classes run.
 */
public final class TestSupport {

    public static final String EMAIL = "traveller@example.com";
    public static final String PASSWORD = "secret1";

    private TestSupport() {
    }

    /** Creates the fixed traveller on first use, signs it in and returns its uid. */
    public static String signIn() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(EMAIL, PASSWORD);
        auth.signInWithEmailAndPassword(EMAIL, PASSWORD);
        return auth.getCurrentUser().getUid();
    }

    /** Runs what is posted to the main looper: database callbacks and Task listeners. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** Reads a location once, as the app's listeners see it. */
    public static DataSnapshot read(String path) {
        final DataSnapshot[] seen = new DataSnapshot[1];
        root().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                seen[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return seen[0];
    }

    /** Writes a profile under userdata/<uid>; pairs of further values are extra properties. */
    public static void profile(String uid, String name, Object... more) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("age", 30);
        map.put("scoins", 5);
        for (int i = 0; i < more.length; i += 2) {
            map.put((String) more[i], more[i + 1]);
        }
        root().child("userdata").child(uid).setValue(map);
    }
}
