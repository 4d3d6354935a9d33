/*
 * Shows the shop's about text and contact email, which are read from the app's shared preferences
 * without any network call.
 */
package com.lordadex.Setting;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordadex.Classes.Config;
import com.lordadex.R;

/**
 * About us: the shop's about text and email, as the dashboard's setAdminInfo saved them.
 */
public class ValleycomActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    TextView txtAbout, txtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valleycom);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, MODE_PRIVATE);

        txtAbout = findViewById(R.id.txtAbout);
        txtEmail = findViewById(R.id.txtEmail);

        // Both values fall back to empty text when nothing has been saved yet, so the screen opens
        // blank rather than failing.
        txtAbout.setText(sharedPreferences.getString(Config.ADMIN_ABOUT, ""));
        txtEmail.setText(sharedPreferences.getString(Config.ADMIN_EMAIL, ""));
    }

    public void layBack(View view) {
        onBackPressed();
    }
}
