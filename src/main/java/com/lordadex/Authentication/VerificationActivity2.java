/*
 * Verifies the user with the server as soon as the screen opens and routes them by the reply.
 * onCreate posts the email from the launching intent, the stored push token and a readable device
 * name to the second phone-verification endpoint. The server's "message" field picks the next
 * screen: SUCCESS_VALID saves a session flag and client id and opens the dashboard,
 * SUCCESS_NO_VALID opens the account screen with the client id, and any other reply, an unparsable
 * body or a network error returns to phone authentication with a toast. getDeviceName and
 * capitalize build the device string.
 */
package com.lordadex.Authentication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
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

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationActivity2 extends AppCompatActivity {

    /**
     * PrefManager and the editor below both write to the same preferences file,
     * Config.SHARED_PREF_DATA_SAVE, through separate editors.
     */
    PrefManager prefManager;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        prefManager = new PrefManager(getApplicationContext());
        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // The launching intent must carry extras holding Config.KEY_EMAIL; the value is read once
        // here and later sent by getParams.
        email = getIntent().getExtras().getString(Config.KEY_EMAIL);


        // The request is queued right away with no user input; Volley delivers both listeners on
        // the main thread, so they can start activities and show toasts directly.
        StringRequest request = new StringRequest(Request.Method.POST, Config.verificationPhone2, response -> {

            try {
                JSONObject jsonObject = new JSONObject(response);
                String message = jsonObject.getString(Config._MESSAGE);
                // The match ignores case, so "success_valid" from the server takes this branch
                // too.
                if (message.equalsIgnoreCase(Config.SUCCESS_VALID)) {
                    // finish() only marks this screen to close, so the writes and startActivity
                    // below still run; closing it keeps Back from returning to a finished
                    // verification.
                    finish();
                    editor.putBoolean(Config.SESSION, true);
                    // The client id arrives as JSON text and goes through Integer.parseInt, so it
                    // must hold a decimal integer, for example "42" is stored as the int 42.
                    editor.putInt(Config.KEY_CLIENT_ID, Integer.parseInt(jsonObject.getString(Config.KEY_CLIENT_ID)));
                    editor.apply();
                    prefManager.setFirstTimeLaunch(false);

                    Intent intent = new Intent(VerificationActivity2.this, DashboardActivity.class);
                    intent.putExtra(Config.KEY_CONFIGURATION, true);
                    startActivity(intent);
                } else if (message.equalsIgnoreCase(Config.SUCCESS_NO_VALID)) {
                    finish();
                    prefManager.setFirstTimeLaunch(false);
                    Intent intent = new Intent(VerificationActivity2.this, AccountActivity.class);
                    // JSONObject.getInt accepts either a JSON number or numeric text, so this
                    // branch tolerates both shapes of the id.
                    intent.putExtra(Config.KEY_CLIENT_ID, jsonObject.getInt(Config.KEY_CLIENT_ID));
                    startActivity(intent);
                } else {
                    finish();
                    startActivity(new Intent(VerificationActivity2.this, AuthenticationPhoneActivity.class));
                    Toast.makeText(VerificationActivity2.this, "لا وجود لرقمك على قاعدة بياناتنا، يجب أن يكون حسابك مصرح من إدارة التطبيق", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                finish();
                startActivity(new Intent(VerificationActivity2.this, AuthenticationPhoneActivity.class));
                Toast.makeText(VerificationActivity2.this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        }, error -> {
            finish();
            startActivity(new Intent(VerificationActivity2.this, AuthenticationPhoneActivity.class));
            Toast.makeText(VerificationActivity2.this, getString(R.string.try_again), Toast.LENGTH_LONG).show();

        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();
                map.put(Config.KEY_EMAIL, email);
                map.put(Config.KEY_TOKEN, sharedPreferences.getString(Config.KEY_TOKEN, ""));
                map.put(Config.KEY_PHONE_MODEL, getDeviceName() + "");

                return map;
            }
        };
        SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }


    /**
     * Avoids repeating the brand when the model already starts with it; the check is
     * case-sensitive. For example, manufacturer "samsung" with model "SM-G960F" gives "Samsung
     * SM-G960F", while model "samsung Galaxy" gives "Samsung Galaxy".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Uppercases the first letter of each whitespace-separated word and leaves all other
     * characters as they are. A null or empty input comes back unchanged. Leading non-letters keep
     * the flag set, so "1abc de" becomes "1Abc De".
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }
}
