/*
 * Collects an email address, subject and message from a form, checks each field against format and
 * length rules, and on success passes them to an email app through a chooser. onCreate binds the
 * views with ButterKnife before init runs, because init attaches click listeners to those bound
 * views. validate stores the trimmed text in the email, subject and message fields, and the send
 * handler reads them straight afterwards. While the activity is alive, it also listens for
 * sign-out and then switches to LoginActivity.
 */
package syrador.own.my.tjtfap.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;

import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Service.NotificationService;
import syrador.own.my.tjtfap.Utils.PreferencesUtil;

public class FeedbackActivity extends AppCompatActivity implements FirebaseAuth.AuthStateListener {

    @BindView(R.id.Feed_ImageBack)
    ImageView back;
    @BindView(R.id.input_email)
    EditText _emailText;
    @BindView(R.id.input_subject)
    EditText _subectText;
    @BindView(R.id.input_message)
    EditText _messageText;
    @BindView(R.id.btn_send)
    AppCompatButton _send;
    private FirebaseAuth auth;
    /**
     * Written by validate on every send click and read right after by the click handler, so they
     * only hold current input once validate has run.
     */
    private String email,subject,message;
    private Context context=this;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Must come before init; without it the view fields are still null when init sets their
        // listeners.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        setBack();
        auth=FirebaseAuth.getInstance();
        set_send();

    }

    private void set_send() {
        _send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validate has to run first: it both decides whether to send and refreshes the
                // three fields that are passed on.
                if(validate()){
                EmailIntent(email,subject,message);
            }}
        });
    }

    /**
     * Checks all three inputs rather than stopping at the first failure, so every bad field shows
     * its error at the same time, and returns true only when all pass.
     */
    public boolean validate() {
        email = _emailText.getText().toString().trim();
        subject=_subectText.getText().toString().trim();
        message=_messageText.getText().toString().trim();

        boolean valid;
        // The email check must come first because it is the only step that can set valid to true;
        // the later checks can only turn it false. For example, a valid address with subject "Hi"
        // (2 chars) still returns false.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError("enter a valid email address");
            valid=false;
        } else {
            valid=true;
            _emailText.setError(null);
        }
        // The limit is inclusive: a 5-character subject passes and a 4-character one fails.
        if(subject.isEmpty() || subject.length() < 5){
            _subectText.setError("subject should be at least 5 characters");
            valid=false;
        }else{
            _subectText.setError(null);
        }

        // Both bounds are inclusive: 10 or 400 characters pass, while 9 or 401 fail.
        if (message.isEmpty() || message.length() < 10 || message.length() > 400) {
            _messageText.setError("message has to be between 10 and 400 characters");
            valid = false;
        } else {
            _messageText.setError(null);
        }
        return valid;
    }


    private void setBack() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Opens a chooser titled "Send Email" over a mailto SENDTO intent. The address the user typed
     * goes into EXTRA_EMAIL, and the subject and message go into the standard subject and text
     * extras.
     */
    private void EmailIntent(String to, String subject, String message) {
        //not going to be used
        Intent intent_full = new Intent(Intent.ACTION_SEND);
        intent_full.setDataAndType(Uri.parse("feedback@mail.example"), "text/plain");
        intent_full.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent_full.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent_full.putExtra(Intent.EXTRA_TEXT, message);
        //end of not going to be used

        Intent Intent_sendTo = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("mailto","feedback@mail.example",null));
        Intent_sendTo.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        Intent_sendTo.putExtra(Intent.EXTRA_SUBJECT, subject);
        Intent_sendTo.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(Intent_sendTo, "Send Email"));
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        // Reacts only when no user is signed in; finish removes this form so Back does not return
        // to it.
        if (firebaseAuth.getCurrentUser() == null) {
            startActivity(new Intent(context,LoginActivity.class));
            FeedbackActivity.this.finish();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop; registering calls back at once, so a sign-out
        // while the activity was stopped is noticed when it starts again.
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
            FeedbackActivity.this.startService(myIntent);
        }
    }


}
