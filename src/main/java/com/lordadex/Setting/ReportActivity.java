/*
 * Lets a signed-in client type a problem report and posts it with Volley, together with the client
 * id and type read from the app's shared preferences. The send button's listener checks the text,
 * shows a progress dialog that cannot be cancelled, and queues a POST on the shared request queue.
 * The screen closes only when the server answers with Config.SUCCESS; any other answer or a
 * network error leaves it open for another try.
 */
package com.lordadex.Setting;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.lordadex.Classes.Config;
import com.lordadex.R;
import com.lordadex.Service.SingletonRequestQueue;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the client's report of a problem to insertReport, with the client's id and type.
 */
public class ReportActivity extends AppCompatActivity {

    /**
     * Opened in onCreate before the button listener exists, so getParams can read the saved client
     * id and type when Volley builds the request body.
     */
    SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;
    EditText editReport;
    Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, MODE_PRIVATE);

        editReport = findViewById(R.id.editReport);
        btnSend = findViewById(R.id.btnSend);

        progressDialog = new ProgressDialog(ReportActivity.this);
        progressDialog.setTitle(getString(R.string.response));
        progressDialog.setMessage(getString(R.string.in_progress));
        // Not cancellable, so the dialog stays up until the response or error callback dismisses
        // it, and both of those paths call dismiss.
        progressDialog.setCancelable(false);

        btnSend.setOnClickListener(v -> {
            // Trimmed first, so a report of only spaces counts as empty and nothing is sent.
            final String report = editReport.getText().toString().trim();
            if (report.isEmpty()) {
                Toast.makeText(getApplicationContext(), getString(R.string.report_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            progressDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.insertReport, response -> {
                progressDialog.dismiss();
                // The body is trimmed and compared without regard to case, so surrounding
                // whitespace or letter case in the reply does not matter; any other body keeps the
                // screen open.
                if (response.trim().equalsIgnoreCase(Config.SUCCESS)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.sent_successfully), Toast.LENGTH_LONG).show();
                    // Finishing only on success leaves the typed text in place after a refused
                    // send.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }, error -> {
                // Any Volley error, including a timeout, ends here and is reported as a connection
                // problem.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The stored ints are sent as decimal text; with no saved value, the default 0
                    // is sent as "0".
                    params.put(Config.KEY_CLIENT_ID, "" + sharedPreferences.getInt("CLIENT_ID", 0));
                    params.put(Config.KEY_TYPE, "" + sharedPreferences.getInt("TYPE", 0));
                    // report is the local value captured when Send was pressed, so later edits to
                    // the field do not change what this request carries.
                    params.put(Config.KEY_REPORT, report);
                    return params;
                }
            };
            // no retries, so a report is never stored twice
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued through the application context, so the queue does not hold a reference to
            // this activity.
            SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
        });
    }

    /**
     * Called with the tapped view from the layout, and behaves like the system back key.
     */
    public void layBack(View view) {
        onBackPressed();
    }
}
