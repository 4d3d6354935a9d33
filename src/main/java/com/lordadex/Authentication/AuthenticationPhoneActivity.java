/*
 * Reads an email from one field; when the trimmed text is blank it only shows a toast, otherwise
 * it closes itself and passes the trimmed text to VerificationActivity2 under KEY_EMAIL.
 */
package com.lordadex.Authentication;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lordadex.Classes.Config;
import com.lordadex.R;

/**
 * Takes the client's email and hands it to VerificationActivity2, which does the sign-in.
 */
public class AuthenticationPhoneActivity extends AppCompatActivity {

    EditText editEmail;
    Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_phone);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        editEmail = findViewById(R.id.editEmail);
        btnNext = findViewById(R.id.btnNext);

        btnNext.setOnClickListener(v -> {
            String email = editEmail.getText().toString().trim();
            // Only blankness is checked: any non-empty text, well formed as an email or not, goes
            // on to the next screen.
            if (email.isEmpty()) {
                Toast.makeText(getApplicationContext(), getString(R.string.account_enter_email), Toast.LENGTH_SHORT).show();
            } else {
                // VerificationActivity2 comes back here with a new screen when the email is refused.
                finish();
                Intent intent = new Intent(AuthenticationPhoneActivity.this, VerificationActivity2.class);
                intent.putExtra(Config.KEY_EMAIL, email);
                startActivity(intent);
            }
        });
    }
}
