/*
 * Sends a password-reset email for an address the user types. The reset button's handler checks
 * that the field is non-empty, then matches it against Android's email pattern, and only then asks
 * FirebaseAuth to send the link. On success it shows a toast and closes the screen; a failed send
 * shows nothing and leaves the screen open.
 */
package syrador.own.my.tjtfap.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Utils.FirebaseUtils;

public class PasswordRecoveryActivity extends AppCompatActivity {

    @BindView(R.id.input_email_recovery)
    EditText editText;
    @BindView(R.id.reset)
    Button reset;

    private FirebaseUtils utils;
    FirebaseAuth firebaseAuth;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        ButterKnife.bind(this);
        utils = new FirebaseUtils(this);
        firebaseAuth = FirebaseAuth.getInstance();
        // Installs the click handler; nothing is sent until the button is pressed.
        reset();
    }

    /**
     * method for resetting password
     */
    private void reset() {
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input goes to the else branch and its "Email address is needed" toast
                // rather than to the format check.
                if (editText.getText() != null && !editText.getText().toString().isEmpty()) {
                    // The pattern check runs on the untrimmed text, so an address with a leading
                    // or trailing space is rejected as badly formatted.
                    if (!Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches()) {
                        Toast.makeText(PasswordRecoveryActivity.this, "Email format is not identified", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The request is asynchronous; the listener runs later on completion, and the
                    // screen stays usable meanwhile.
                    firebaseAuth.sendPasswordResetEmail(editText.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Only success is handled: on failure there is no toast and the screen
                            // stays open.
                            if (task.isSuccessful()) {
                                Toast.makeText(PasswordRecoveryActivity.this, "Password reset link sent", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });

                } else {
                    Toast.makeText(PasswordRecoveryActivity.this, "Email address is needed", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
