/*
 * Creates an account from first name, second name, email and password. The sign-up button runs
 * validate, joins the two names with a space and passes everything to
 * FirebaseUtils.RegisterNewUser. Moving on is left to the FirebaseAuth listener, which is
 * registered between onStart and onStop and opens MainActivity and finishes once a current user
 * exists. The terms text opens PrivacyTermsActivity, and the login link finishes this screen,
 * returning to the one beneath it.
 */
package syrador.own.my.tjtfap.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;

import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Utils.FirebaseUtils;

/**
 * Account creation; the new account gets its profile through FirebaseUtils and the auth listener
 * then opens the main screen.
 */
public class RegisterActivity extends AppCompatActivity implements FirebaseAuth.AuthStateListener {

    @BindView(R.id.input_Firstname)
    EditText _firstNameText;
    @BindView(R.id.input_Secname)
    EditText _secNameText;
    @BindView(R.id.input_email)
    EditText _emailText;
    @BindView(R.id.input_password)
    EditText _passwordText;
    @BindView(R.id.btn_signup)
    Button _signupButton;
    @BindView(R.id.check_terms)
    CheckBox _terms;
    @BindView(R.id.text_terms)
    TextView _text_terms;
    @BindView(R.id.link_login)
    TextView _loginLink;

    private FirebaseAuth auth;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must come after setContentView, because the annotated fields are looked up in that
        // layout.
        ButterKnife.bind(this);
        auth = FirebaseAuth.getInstance();
        _signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });
        _text_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, PrivacyTermsActivity.class));
            }
        });
        _loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void signup() {
        if (!validate()) {
            return;
        }
        // Each part is trimmed before the single space is added; for example, "Ana " and " Lee"
        // become "Ana Lee".
        String username = _firstNameText.getText().toString().trim() + " " + _secNameText.getText().toString().trim();
        // The email is trimmed, the password goes through untrimmed, and the last argument is
        // null.
        new FirebaseUtils(this).RegisterNewUser(_emailText.getText().toString().trim(), _passwordText.getText().toString(), username, null);
    }

    /**
     * Checks every field, so each bad one shows its error at the same time.
     */
    public boolean validate() {
        boolean valid = true;
        if (_firstNameText.getText().toString().trim().isEmpty()) {
            _firstNameText.setError("enter your first name");
            valid = false;
        }
        if (_secNameText.getText().toString().trim().isEmpty()) {
            _secNameText.setError("enter your second name");
            valid = false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(_emailText.getText().toString().trim()).matches()) {
            _emailText.setError("enter a valid email address");
            valid = false;
        }
        // Six characters is the minimum, counted on the untrimmed text; for example, "abc12" fails
        // and "abc123" passes.
        if (_passwordText.getText().toString().length() < 6) {
            _passwordText.setError("password needs at least 6 characters");
            valid = false;
        }
        // A checkbox has no error slot here, so a toast reports the unaccepted terms instead.
        if (!_terms.isChecked()) {
            Toast.makeText(this, "Accept the privacy policy and terms", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        // Fires once the new user is signed in, and also when the listener is added while a user
        // is already present.
        if (firebaseAuth.getCurrentUser() != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listening only while the screen is started keeps a stopped screen from opening
        // MainActivity.
        auth.addAuthStateListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        auth.removeAuthStateListener(this);
    }
}
