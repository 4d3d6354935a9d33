/*
 * Loads the signed-in client's profile from the server into five text boxes and posts the edited
 * values back. onCreate wires the views, then calls getInfo at once when a connection is reported;
 * otherwise it shows the retry panel, and a tap on txtCheck calls getInfo again. Both requests
 * read CLIENT_ID from the shared preferences and go through the app-wide Volley queue, so their
 * callbacks arrive later on the main thread. The name and CCP are written back to preferences, and
 * the screen closes, only after the server confirms a save.
 */
package com.lordadex;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.lordadex.Classes.CheckInternetConnection;
import com.lordadex.Classes.Config;
import com.lordadex.Service.SingletonRequestQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client's name, email, address, job and CCP from selectInfoAccount2, saved with updateProfileAfter.
 */
public class EditProfileActivity extends AppCompatActivity {

    /**
     * Preferences shared with the rest of the app. Both requests read CLIENT_ID from them, and a
     * successful save writes CLIENT_NAME and CCP into them.
     */
    SharedPreferences sharedPreferences;
    /**
     * One editor is kept for the activity's whole life. Its changes reach the preferences only
     * when saveProfile calls apply.
     */
    SharedPreferences.Editor editor;
    CheckInternetConnection checkInternetConnection;
    /**
     * Covers the screen while the save request runs. It is dismissed in both the success callback
     * and the error callback.
     */
    ProgressDialog progressDialog;

    /**
     * These three panels are switched by visibility. layPro shows while loading, layCheck shows
     * the retry text after no connection or a failed load, and layProfile shows the form once data
     * has arrived.
     */
    RelativeLayout layPro;
    LinearLayout layCheck, layProfile;
    TextView txtCheck;
    EditText editName, editEmail, editAddress, editJob, editCCP;
    Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, MODE_PRIVATE);
        editor = sharedPreferences.edit();
        checkInternetConnection = new CheckInternetConnection(getApplicationContext());

        layPro = findViewById(R.id.layPro);
        layCheck = findViewById(R.id.layCheck);
        layProfile = findViewById(R.id.layProfile);
        txtCheck = findViewById(R.id.txtCheck);
        editName = findViewById(R.id.editName);
        editEmail = findViewById(R.id.editEmail);
        editAddress = findViewById(R.id.editAddress);
        editJob = findViewById(R.id.editJob);
        editCCP = findViewById(R.id.editCCP);
        btnSave = findViewById(R.id.btnSave);

        progressDialog = new ProgressDialog(EditProfileActivity.this);
        progressDialog.setTitle(getString(R.string.response));
        progressDialog.setMessage(getString(R.string.in_progress));
        progressDialog.setCancelable(false);

        // Retry path. It hides the retry panel and shows the loader before asking again. If there
        // is still no connection, only a toast appears and the retry panel stays.
        txtCheck.setOnClickListener(v -> {
            if (checkInternetConnection.isConnectingToInternet()) {
                layCheck.setVisibility(View.GONE);
                layPro.setVisibility(View.VISIBLE);
                getInfo();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        });

        // Saving does not check the connection first. A network failure comes back through the
        // request's error callback instead.
        btnSave.setOnClickListener(v -> saveProfile());

        // layProfile is not made visible here, so the form appears only after getInfo's response
        // has been handled.
        if (checkInternetConnection.isConnectingToInternet()) {
            getInfo();
        } else {
            layPro.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
        }
    }

    private void getInfo() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectInfoAccount2, response -> {
            try {
                // The expected shape is an array whose first object holds an all_data array, e.g.
                // [{"all_data":[{"cl_name":...}]}]. Each row overwrites all five boxes, so when
                // there are several rows the last one is what shows.
                JSONArray itemsArray = new JSONArray(response).getJSONObject(0).getJSONArray("all_data");
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject object = itemsArray.getJSONObject(i);
                    editName.setText(value(object.getString("cl_name")));
                    editEmail.setText(value(object.getString("cl_email")));
                    editAddress.setText(value(object.getString("cl_address")));
                    editJob.setText(value(object.getString("cl_job")));
                    editCCP.setText(value(object.getString("cl_ccp")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The form is revealed even when parsing failed, so the user may see empty or partly
            // filled boxes.
            layPro.setVisibility(View.GONE);
            layProfile.setVisibility(View.VISIBLE);
        }, error -> {
            layPro.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sends the stored id as text. When no CLIENT_ID is saved, "0" is sent.
                params.put(Config.KEY_CLIENT_ID, "" + sharedPreferences.getInt("CLIENT_ID", 0));
                return params;
            }
        };
        SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
    }

    private void saveProfile() {
        // Values are trimmed before both the check and the request, so a name made only of spaces
        // counts as empty.
        final String name = editName.getText().toString().trim();
        final String email = editEmail.getText().toString().trim();
        final String address = editAddress.getText().toString().trim();
        final String job = editJob.getText().toString().trim();
        final String ccp = editCCP.getText().toString().trim();
        // Only the name is required. Email, address, job and CCP may be sent as empty strings.
        if (name.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.profile_enter_name), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        // The answer is trimmed and compared with Config.SUCCESS, ignoring case. Any other text
        // counts as a failure and keeps the screen open for another try.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.updateProfileAfter, response -> {
            progressDialog.dismiss();
            if (response.trim().equalsIgnoreCase(Config.SUCCESS)) {
                // Only the name and CCP are cached locally. Email, address and job are kept only
                // on the server and reloaded by getInfo.
                editor.putString("CLIENT_NAME", name);
                editor.putString("CCP", ccp);
                editor.apply();
                Toast.makeText(getApplicationContext(), getString(R.string.sent_successfully), Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        }, error -> {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, after saveProfile has
                // returned. It uses the final copies captured above, not the boxes' current text.
                Map<String, String> params = new HashMap<>();
                params.put(Config.KEY_CLIENT_ID, "" + sharedPreferences.getInt("CLIENT_ID", 0));
                params.put(Config.KEY_CLIENT_NAME, name);
                params.put(Config.KEY_EMAIL, email);
                params.put(Config.KEY_ADDRESS, address);
                params.put(Config.KEY_JOP, job);
                params.put(Config.KEY_CCP, ccp);
                return params;
            }
        };
        SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
    }

    /** The server answers "null" for a field never filled: the field then stays empty. */
    private String value(String s) {
        // Applied to every field on load. Because the comparison ignores case, a value equal to
        // Config.NULL in any letter case also shows as empty.
        return s.equalsIgnoreCase(Config.NULL) ? "" : s;
    }

    /**
     * Public and taking a View, which is the shape an android:onClick handler needs. It behaves
     * like the back key.
     */
    public void layBack(View view) {
        onBackPressed();
    }
}
