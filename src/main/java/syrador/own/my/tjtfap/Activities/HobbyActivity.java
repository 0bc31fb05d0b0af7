/*
 * Lets the signed-in user view and edit two short hobby strings stored under the userdata node of
 * Firebase Realtime Database. After the views are bound, init reads the user's record once to fill
 * both fields and wires the done and back buttons. Done writes both trimmed values only when each
 * input is at most 15 characters; otherwise it shows a toast and writes nothing. An auth-state
 * listener, active from onStart until onStop, opens LoginActivity when no user is signed in.
 */
package syrador.own.my.tjtfap.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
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
import syrador.own.my.tjtfap.Utils.FirebaseUtils;
import syrador.own.my.tjtfap.Utils.PreferencesUtil;

public class HobbyActivity extends AppCompatActivity implements FirebaseAuth.AuthStateListener{
    @BindView(R.id.hobby_toolbar)
    Toolbar toolbar;
    @BindView(R.id.hobby_inputlay1)
    TextInputLayout layout;
    @BindView(R.id.hobby_edittext)
    TextInputEditText editText;
    @BindView(R.id.hobby_editttext2)
    AppCompatEditText editText2;
    @BindView(R.id.hobby_back)
    ImageView back;
    @BindView(R.id.hobby_done)
    ImageView done;

    private FirebaseAuth auth;
    private DatabaseReference reference;
    private Context context=this;
    /**
     * oldVal and oldVal2 hold the hobbies last loaded by getData.
     */
    private String oldVal,oldVal2,newVal,newVal2;
    private FirebaseUtils utils;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hobby);
        // Binding must come before init, since getData, setDone and setBack all use the bound
        // views.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        auth=FirebaseAuth.getInstance();
        reference= FirebaseDatabase.getInstance().getReference();
        utils=new FirebaseUtils(context);
        getData();
        setDone();
        setBack();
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
                // Lengths are measured before trimming, so "  chess  " counts as 9 even though
                // "chess" is stored. The limit is inclusive: 15 passes and 16 is rejected. Both
                // writes run, or neither does.
                if(editText.getText().length()<=15 && editText2.getText().length()<=15){
                    setDatabase();
                    setDatabase2();
                }else{
                    Toast.makeText(HobbyActivity.this,"You exeeded the word limit",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setDatabase() {
        // Writes only the hobby child of userdata/<Constants.user_id>, so the record's other
        // children are left as they are; Constants.user_id must already be set.
        FirebaseDatabase.getInstance().getReference().child("userdata").child(Constants.user_id).child("hobby").setValue(editText.getText().toString().trim());
    }

    private void setDatabase2() {
        // Keyed by the uid of the current FirebaseAuth user, so a signed-in user is required when
        // this runs.
        FirebaseDatabase.getInstance().getReference().child("userdata").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("hobby2").setValue(editText2.getText().toString().trim());
    }

    private void getData() {
        // Single-value read: it fetches the record once and does not follow later changes, so the
        // fields are not refreshed after this activity saves.
        FirebaseDatabase.getInstance().getReference().child("userdata").child(Constants.user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When there is no record the fields keep the layout's initial text.
                if(dataSnapshot.exists()){
                    UserData userData=dataSnapshot.getValue(UserData.class);
                    oldVal=userData.getHobby();
                    oldVal2=userData.getHobby2();
                    // This runs asynchronously, so anything typed before the read returns is
                    // replaced by the stored values.
                    editText.setText(oldVal);
                    editText2.setText(oldVal2);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        // Starts LoginActivity but does not finish this activity, so it stays on the back stack
        // underneath.
        if (firebaseAuth.getCurrentUser() == null) {
            startActivity(new Intent(context, LoginActivity.class));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so each start holds one registration.
        auth.addAuthStateListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        auth.removeAuthStateListener(this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        auth.removeAuthStateListener(this);
    }

    private void notifyMessage() {
        //gets the boolean
        boolean Switch= PreferencesUtil.getSwitchBoolean(context);
        if(Switch ) {
            Intent myIntent=new Intent(context,NotificationService.class);
            HobbyActivity.this.startService(myIntent);
        }
    }
}
