/*
 * Lets the signed-in user type an occupation and saves it to their userdata node. onCreate binds
 * the views, and init fills the box with the stored occupation and wires the back and done
 * buttons. Done checks the length, then setDatabase writes the trimmed text under userdata, keyed
 * by Constants.user_id, in the occupation child.
 * While the screen lives, an auth listener sends a signed-out user to LoginActivity.
 */
package syrador.own.my.tjtfap.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import syrador.own.my.tjtfap.Objects.UserData;
import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Service.NotificationService;
import syrador.own.my.tjtfap.Utils.Constants;
import syrador.own.my.tjtfap.Utils.PreferencesUtil;

public class OccupationActivity extends AppCompatActivity implements FirebaseAuth.AuthStateListener {

    /**
     * Same object as this, kept so listeners can pass the activity as a Context.
     */
    private Context context = OccupationActivity.this;
    @BindView(R.id.occupation_back)
    ImageView back;
    @BindView(R.id.occupation_done)
    ImageView done;
    @BindView(R.id.occupation_edittext)
    AppCompatEditText editText;

    private FirebaseAuth auth;
    private DatabaseReference reference;
    private String oldVal;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_occupation);
        ButterKnife.bind(this);
        // init runs after binding because it sets click listeners on back and done.
        init();
    }

    private void init() {
        auth = FirebaseAuth.getInstance();
        reference = FirebaseDatabase.getInstance().getReference();
        getData();
        setBack();
        setDone();
    }

    private void setBack() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setDone() {
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Length counts characters, not words: 20 characters pass and 21 show the toast
                // without saving. The untrimmed text is measured, so trailing spaces count even
                // though they are trimmed before saving.
                if (editText.getText().length() > 20) {
                    Toast.makeText(OccupationActivity.this, "You exeeded the word limit", Toast.LENGTH_SHORT).show();
                } else {
                    setDatabase();
                }
            }
        });
    }

    /**
     * method for saving the new data to database
     */
    private void setDatabase() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference reference = database.getReference();
        // Keyed by Constants.user_id rather than the auth uid; setValue replaces only the
        // occupation child, and the write is not awaited, so the screen stays open.
        reference.child("userdata").child(Constants.user_id).child("occupation")
                .setValue(editText.getText().toString().trim());
    }

    private void getData() {
        // One-time read that puts the stored occupation into the edit box and keeps it in oldVal.
        FirebaseDatabase.getInstance().getReference()
                .child("userdata").child(Constants.user_id)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        UserData data = dataSnapshot.getValue(UserData.class);
                        oldVal = data.getOccupation();
                        editText.setText(oldVal);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /*----------------------------------------- Firebase ---------------------------------------------*/

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        // Firebase calls this on registration and on each sign-in change; a null user opens
        // LoginActivity without finishing this screen.
        if (firebaseAuth.getCurrentUser() == null) {
            startActivity(new Intent(context, LoginActivity.class));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration triggers an immediate callback, so a signed-out user is redirected as the
        // screen starts.
        auth.addAuthStateListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removed in onStop so each start holds one registration.
        auth.removeAuthStateListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A second removal after onStop does no harm.
        auth.removeAuthStateListener(this);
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
