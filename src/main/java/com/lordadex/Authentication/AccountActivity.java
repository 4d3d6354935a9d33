/*
 * Collects a name and mobile number for the client whose id arrives in the starting intent. It
 * posts them, with that id, to the profile-update endpoint through the shared Volley queue, and on
 * a success reply opens the dashboard. A non-cancelable progress dialog covers the round trip and
 * is dismissed in both the response and the error callback. The session flag, client id and
 * first-launch flag are written only after the server confirms, so a refused or failed update
 * leaves nothing stored.
 */
package com.lordadex.Authentication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.lordadex.Classes.Config;
import com.lordadex.Classes.PrefManager;
import com.lordadex.DashboardActivity;
import com.lordadex.R;
import com.lordadex.Service.SingletonRequestQueue;

import java.util.HashMap;
import java.util.Map;

/**
 * Completes the account of a client not yet validated (started with KEY_CLIENT_ID): posts the name and
 * mobile to updateProfile, then signs in as VerificationActivity2 does for SUCCESS_VALID.
 */
public class AccountActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    /**
     * The editor for the shared data file; it is written to only in the success branch, through
     * apply().
     */
    SharedPreferences.Editor editor;
    PrefManager prefManager;
    ProgressDialog progressDialog;

    EditText editName, editMob;
    Button btnConfirm;
    /**
     * Read once in onCreate. The activity must be started with extras, because getExtras() returns
     * null without them and the getInt call would then throw; with extras but no KEY_CLIENT_ID,
     * getInt gives 0.
     */
    int clientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, MODE_PRIVATE);
        editor = sharedPreferences.edit();
        prefManager = new PrefManager(getApplicationContext());

        clientId = getIntent().getExtras().getInt(Config.KEY_CLIENT_ID);

        editName = findViewById(R.id.editName);
        editMob = findViewById(R.id.editMob);
        btnConfirm = findViewById(R.id.btnConfirm);

        progressDialog = new ProgressDialog(AccountActivity.this);
        progressDialog.setTitle(getString(R.string.response));
        progressDialog.setMessage(getString(R.string.in_progress));
        // Not cancelable, so the user cannot close it and tap Confirm again while a request is
        // pending.
        progressDialog.setCancelable(false);

        btnConfirm.setOnClickListener(v -> {
            final String name = editName.getText().toString().trim();
            final String mob = editMob.getText().toString().trim();
            // Both values are trimmed first, so a field holding only spaces counts as empty and no
            // request is sent.
            if (name.isEmpty() || mob.isEmpty()) {
                Toast.makeText(getApplicationContext(), getString(R.string.account_fill_fields), Toast.LENGTH_SHORT).show();
                return;
            }
            progressDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.updateProfile, response -> {
                progressDialog.dismiss();
                // The reply is trimmed and compared ignoring case, so a trailing newline or
                // different casing from the server still counts as success.
                if (response.trim().equalsIgnoreCase(Config.SUCCESS)) {
                    // finish() only marks this screen to close; the rest of the lambda still runs,
                    // and the dashboard opened below replaces it rather than stacking on it.
                    finish();
                    editor.putBoolean(Config.SESSION, true);
                    editor.putInt(Config.KEY_CLIENT_ID, clientId);
                    editor.apply();
                    prefManager.setFirstTimeLaunch(false);

                    Intent intent = new Intent(AccountActivity.this, DashboardActivity.class);
                    intent.putExtra(Config.KEY_CONFIGURATION, true);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }, error -> {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // name and mob are the values captured at tap time, so edits made while the
                    // request is in flight are not sent.
                    params.put(Config.KEY_CLIENT_ID, "" + clientId);
                    params.put(Config.KEY_CLIENT_NAME, name);
                    params.put(Config.KEY_CLIENT_MOB, mob);
                    return params;
                }
            };
            // Volley delivers both callbacks on the main thread, so the dialog and toasts can be
            // touched directly there.
            SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
        });
    }
}
