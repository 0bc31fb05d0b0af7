/*
 * Signs a user in with email and password. The login button checks both fields and, if they pass,
 * asks FirebaseUtils to sign in, but this screen does not move on by itself after that call. It
 * listens to FirebaseAuth between onStart and onStop, and as soon as a current user exists it
 * opens MainActivity and finishes. Two links open registration and password recovery.
 */
package syrador.own.my.tjtfap.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Utils.FirebaseUtils;

/**
 * Sign-in screen; once a user is signed in, the auth listener opens the main screen.
 */
public class LoginActivity extends AppCompatActivity implements FirebaseAuth.AuthStateListener {

    private EditText _emailText;
    private EditText _passwordText;
    private FirebaseAuth auth;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        auth = FirebaseAuth.getInstance();
        _emailText = findViewById(R.id.input_email);
        _passwordText = findViewById(R.id.input_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    // The email is trimmed; the password is sent exactly as typed, spaces
                    // included.
                    new FirebaseUtils(LoginActivity.this).signIn(_emailText.getText().toString().trim(), _passwordText.getText().toString());
                }
            }
        });
        findViewById(R.id.link_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        findViewById(R.id.link_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, PasswordRecoveryActivity.class));
            }
        });
    }

    /**
     * Checks both fields before returning, so every bad field shows its error at once; an empty
     * form marks both.
     */
    private boolean validate() {
        boolean valid = true;
        if (!Patterns.EMAIL_ADDRESS.matcher(_emailText.getText().toString().trim()).matches()) {
            _emailText.setError("enter a valid email address");
            valid = false;
        }
        if (_passwordText.getText().toString().isEmpty()) {
            _passwordText.setError("enter your password");
            valid = false;
        }
        return valid;
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        // FirebaseAuth also calls the listener when it is first added, so a user who is already
        // signed in is sent on straight away.
        if (firebaseAuth.getCurrentUser() != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is added in onStart and removed in onStop, so a screen that is no longer
        // visible does not open MainActivity.
        auth.addAuthStateListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        auth.removeAuthStateListener(this);
    }
}
