/*
 * Wraps Firebase Auth, Realtime Database and Storage for the signed-in user: sign-up, sign-in,
 * profile fields, matches, blocks, flights and coin spending. The constructor caches the current
 * user's uid in userid when someone is already signed in, and both registration flows set it again
 * once sign-up succeeds. addNewUser, changeUserData, updateUserData and setFlight build their
 * database paths from that cached userid, so they need a signed-in user at construction or a
 * finished registration first. AddMatch, BlockeUser, updatePhotoUrl and removeScoin read the uid
 * from FirebaseAuth at call time instead. Failures reach the user as toasts on the stored context.
 */
package syrador.own.my.tjtfap.Utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import syrador.own.my.tjtfap.Objects.Block;
import syrador.own.my.tjtfap.Objects.Flight;
import syrador.own.my.tjtfap.Objects.Match;
import syrador.own.my.tjtfap.Objects.UserData;

public class FirebaseUtils {
    private static final String TAG = "FirebaseUtils";
    private FirebaseAuth mAuth;
    private FirebaseDatabase mFirebaseDatabase;
    private Context context;
    private boolean aBoolean;
    private  DatabaseReference myRef;
    private StorageReference storageReference;
    private FirebaseStorage mStorage;
    /**
     * Uid of the signed-in user; stays null when nobody was signed in at construction and no
     * registration has completed since.
     */
    private String userid;

    public FirebaseUtils(Context context) {

        this.context = context;

        mAuth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        myRef = FirebaseDatabase.getInstance().getReference();
        mStorage = FirebaseStorage.getInstance();
        storageReference = mStorage.getReference();
        if (mAuth.getCurrentUser() != null) {
       userid = mAuth.getCurrentUser().getUid();
        }
    }
    /**
     * Creates the account, and on success writes the starter profile and welcomes the user; any
     * failure message from Firebase is shown as a long toast.
     */
    public void RegisterNewUser(String email, String password, final String username, final String url) {

        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {

                    // The uid must be cached before addNewUser runs, because addNewUser writes
                    // under userdata/<userid>.
                    userid = mAuth.getCurrentUser().getUid();
                    addNewUser(username);
                    Toast.makeText(context, "Registered successfully; Welcome :)", Toast.LENGTH_LONG).show();

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /***************** Sign in **********************************/
    public void signIn(String email, String password) {

        // On success nothing is done here; callers rely on FirebaseAuth's own signed-in state.
        mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {

                if (task.isSuccessful()) {


                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Writes a starter UserData with fixed defaults, putting the given string in its second field,
     * at userdata/<userid>; setValue replaces any record already there.
     */
    public void addNewUser(String email){
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();

        UserData user = new UserData( 18, email, 5, "", "",false, "Hello, Im new here on SkyFu", "","","","","","");


        myRef.child("userdata").child(userid).setValue(user);


    }
    /**
     * push() creates a fresh unique key for each call, so calling twice for the same pair stores
     * two match records; each record holds the current uid, the other id and false.
     */
    public void AddMatch(String otherUserId){

        Match matches = new Match(FirebaseAuth.getInstance().getCurrentUser().getUid(), otherUserId,false);
        myRef.child("match").push().setValue(matches);


    }
    /**
     * Stores a block record of the current uid and the blocked id under a new push() key, so
     * repeats add duplicate records.
     */
    public void BlockeUser(String id) {
        Block user = new Block(FirebaseAuth.getInstance().getCurrentUser().getUid(),id);
        myRef.child("block").push().setValue(user);


    }
    /**
     * Sets one string field under userdata/<userid>; success is only logged, and a failure shows a
     * generic toast.
     */
    private void changeUserData(String targetId, String dataChange) {

            myRef.child("userdata").child(userid).child(targetId).setValue(dataChange)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "onComplete: TaskSuccessful ");
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context, "Oops something went wrong", Toast.LENGTH_SHORT).show();
                }
            });
        }
    /**
     * Same write as changeUserData but with no listeners, so a failed write passes silently.
     */
    public void updateUserData(String targetId, String dataChange) {

      myRef.child("userdata").child(userid).child(targetId).setValue(dataChange);


    }

    public void setmAuth() {
    }

    /**
     * Unlike RegisterNewUser, success only sends the verification email and caches the uid; no
     * profile record is written.
     */
    public void registerNewEmail(String email, String password, final String url) {


        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {


                        Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());

                        if (!task.isSuccessful()) {
                            Toast.makeText(context, "failed to register user", Toast.LENGTH_SHORT).show();
                        } else if (task.isSuccessful()) {

                            // Runs after a successful create, when FirebaseAuth already reports
                            // the new user, which sendVerificationEmail reads.
                            sendVerificationEmail();
                            userid = mAuth.getCurrentUser().getUid();
                            Log.d(TAG, "onComplete: Authstate changed: " + userid);
                        }


                    }
                });

    }

    /**
     * Does nothing if no user is signed in; a send failure shows a toast and success shows
     * nothing.
     */
    public void sendVerificationEmail() {


        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {

            user.sendEmailVerification()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            if (task.isSuccessful()) {

                            } else {

                                Toast.makeText(context, "couldn't send verification email.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Writes the URL as a string at userdata/<current uid>/<key>, so the key picks which profile
     * field is replaced.
     */
    public void updatePhotoUrl(String key, String photoUrl) {

        myRef
                .child("userdata")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child(key)
                .setValue(photoUrl);

    }
    public void setFlight(String airport, String date) {
        DatabaseReference dbhandler = FirebaseDatabase.getInstance().getReference();
        //store the flight of the current user in the database
        Flight flight = new Flight(airport, date);
        // Keyed only by user id, so each user has at most one stored flight and a new call
        // overwrites the old one.
        dbhandler.child("flight").child(userid).setValue(flight);


    }
    /**
     * Reads the profile once, then writes back the coin count less one. For example, 3 stored
     * coins are written back as 2; at 0 nothing is written and a toast reports too few coins.
     */
    public void removeScoin() {
        final DatabaseReference dbhandler = FirebaseDatabase.getInstance().getReference();
        //Scoins and usage
        //fetch the current scoins and take one off
        dbhandler.child("userdata").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                UserData user = dataSnapshot.getValue(UserData.class);

                // The stored count is cast to int before it is compared and decremented.
                int scoins= (int) user.getScoins();
                if (scoins!=0) {
                     scoins--;
                    dbhandler.child("userdata").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("scoins").setValue(scoins);
                        }
                 else{
                      Toast.makeText(context, "Not enough Scoins to complete process", Toast.LENGTH_SHORT).show();
                       }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }
}
