/*
 * Static screen for the privacy policy and terms. Its back control finishes it, returning to the
 * screen that opened it, such as registration.
 */
package syrador.own.my.tjtfap.Activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import syrador.own.my.tjtfap.R;

/**
 * Shows the privacy policy and terms.
 */
public class PrivacyTermsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_terms);
        findViewById(R.id.privacy_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
