/*
 * Shows the signed-in client's balance and the history of their withdrawal requests, and lets them
 * submit a new withdrawal request by bank account or by delivery address. Loading runs through
 * getTransaction, which calls getInfo to post the client id for the balance and then posts it
 * again for the request list, switching between a loading layout, a content layout and an offline
 * retry layout. The balance that getInfo computes into cl_balance_new is shared state: it decides
 * whether the request sheet opens and is sent with the request. Inside that sheet, valid gates the
 * confirm button, and a location pick returned through onActivityResult fills the address and
 * coordinates.
 */
package com.lordadex.Setting;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lordadex.Classes.CheckInternetConnection;
import com.lordadex.Classes.Config;
import com.lordadex.Listitem.ListItemTransaction;
import com.lordadex.R;
import com.lordadex.Service.SingletonRequestQueue;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network call here goes through the shared Volley queue, and Volley posts its callbacks on
 * the main thread, so these fields are only read and written from UI code.
 */
public class BalanceActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    CheckInternetConnection checkInternetConnection;
    /**
     * Refreshed before each load or retry, so it reflects connectivity at the latest check rather
     * than only at creation.
     */
    Boolean connecting;

    /**
     * layPro is visible while a request is pending, layProfile holds the loaded content, and
     * layCheck is the offline panel whose txtCheck button retries.
     */
    RelativeLayout layPro, layStatistic, layRequest;
    RecyclerView recyclerViewTransaction;
    RecyclerViewAdapterTransaction recyclerViewAdapterTransaction;
    GridLayoutManager gridLayoutManagerTransaction;
    ProgressDialog progressDialog;
    LinearLayout layCheck, layProfile, layNoDataTransaction, layCommissionPaid;
    TextView txtCheck, txtBalance, txtLastWeek, txtLastMonth, txtCommissionPaid, txtHistorical;
    EditText editClientCCP, editClientNameCCP, editAddress;

    /**
     * Starts at 0.0, so until getInfo succeeds a tap on layRequest takes the low-balance branch.
     */
    Double cl_balance_new = 0.0;
    /**
     * Seeded from preferences when the payment sheet opens, then replaced by the coordinates
     * returned from the location screen; both are sent with the request.
     */
    String latitude, longitude;
    /**
     * The same list instance is handed to each adapter, so clearing and refilling it in
     * getTransaction changes what the adapter shows once it is notified.
     */
    List<ListItemTransaction> listItemTransaction = new ArrayList<>();

    Button btnConfirm;
     /**
      * Groups thousands with commas and keeps at most two decimals, for example 2150.5 becomes
      * "2,150.5" and 12000 becomes "12,000".
      */
     final DecimalFormat decim = new DecimalFormat("#,###.##");

    int mode_payment = 1; // 1 = CCP account, 2 = address


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces left-to-right layout even when the device locale is right-to-left.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_balance);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Holds the client session values read here: CLIENT_ID, CLIENT_NAME, CCP, ADDRESS,
        // MODE_PAYMENT and the stored address coordinates.
        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, Activity.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        connecting = checkInternetConnection.isConnectingToInternet();

        layPro = findViewById(R.id.layPro);
        layStatistic = findViewById(R.id.layStatistic);
        layRequest = findViewById(R.id.layRequest);
        layCheck = findViewById(R.id.layCheck);
        layProfile = findViewById(R.id.layProfile);
        layNoDataTransaction = findViewById(R.id.layNoData);
        layCommissionPaid = findViewById(R.id.layCommissionPaid);

        txtCheck = findViewById(R.id.txtCheck);
        txtBalance = findViewById(R.id.txtBalance);
        txtLastWeek = findViewById(R.id.txtLastWeek);
        txtLastMonth = findViewById(R.id.txtLastMonth);
        txtCommissionPaid = findViewById(R.id.txtCommissionPaid);
        txtHistorical = findViewById(R.id.txtHistorical);

        // One column in a GridLayoutManager gives a plain vertical list.
        recyclerViewTransaction = findViewById(R.id.recyclerView);
        recyclerViewTransaction.setHasFixedSize(true);
        gridLayoutManagerTransaction = new GridLayoutManager(getApplicationContext(), 1);
        recyclerViewTransaction.setLayoutManager(gridLayoutManagerTransaction);


        // Non-cancelable, so the user cannot dismiss it while a request is in flight; only the
        // request callbacks dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.response));
        progressDialog.setTitle(getString(R.string.in_progress));
        progressDialog.setCancelable(false);

        // When offline at start, nothing is fetched; the retry button checks connectivity again
        // and starts loading only once it is back.
        if (!connecting) {
            layProfile.setVisibility(View.GONE);
            layPro.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);

            txtCheck.setOnClickListener(v -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layProfile.setVisibility(View.GONE);
                    layCheck.setVisibility(View.GONE);
                    layPro.setVisibility(View.VISIBLE);
                    getTransaction();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Online at start, so balance and history load straight away.
            getTransaction();
        }


    }

    /**
     * Posts CLIENT_ID to fetch the account record and render the balance, then attaches the
     * layRequest click handler that opens either the low-balance dialog or the payment sheet.
     * Because getTransaction calls this on every refresh, the handler is set again each time, and
     * setOnClickListener replaces the previous one.
     */
    private void getInfo() {

        // Volley sends the map from getParams as the form body of this POST.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectInfoAccount2, response -> {

                    try {
                        // Expects an array whose first element holds an "all_data" array of
                        // account rows.
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        JSONArray itemsArray = jsonObject.getJSONArray("all_data");

                        // Each row overwrites the same text views, so with several rows the last
                        // one decides what is shown.
                        for (int h = 0; h < itemsArray.length(); h++) {
                            JSONObject object = itemsArray.getJSONObject(h);
                            String cl_logo = object.getString("cl_logo");
                            String cl_name = object.getString("cl_name");
                            String cl_email = object.getString("cl_email");
                            String cl_address = object.getString("cl_address");
                            String cl_job = object.getString("cl_job");
                            String cl_ccp = object.getString("cl_ccp");
                            String cl_latitude = object.getString("cl_latitude");
                            String cl_longitude = object.getString("cl_longitude");
                            // The server sends the text "NULL" when there is no commission, and
                            // getDouble would throw on it, so that case is mapped to 0.0 first.
                            Double commission = 0.0;
                            if (object.getString("commission").equalsIgnoreCase("NULL")) {
                                commission = 0.0;
                            } else {
                                commission = object.getDouble("commission");
                            }


                            // The shown balance is the sum of three fields, for example
                            // cl_balance_new 1500 + cl_balance 400 + commission 250 = 2150, which
                            // the layRequest handler later compares against 2000.
                            cl_balance_new = object.getDouble("cl_balance_new") + object.getDouble("cl_balance") + commission;

                            Double cl_payed = object.getDouble("cl_payed");

                            Double cl_credit = object.getDouble("cl_credit");

                            // With the example sum, this renders "2,150" followed by the currency
                            // string.
                            txtBalance.setText(decim.format(cl_balance_new) + " " + getString(R.string.da));
                            // The commission-paid line shows cl_credit, not the commission added
                            // into the balance.
                            txtCommissionPaid.setText("" + decim.format(cl_credit));
                        }


                    } catch (JSONException e) {
                        // On a malformed reply the balance views keep their previous text and
                        // cl_balance_new keeps its previous value.
                        e.printStackTrace();
                    }

                }, error ->

                Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // A missing stored id is sent as "0".
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                return params;
            }
        };
        // The request is queued even without a connection; then the error callback only shows a
        // low-connection toast.
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);

        layStatistic.setOnClickListener(v -> {


        });


        // The catch at the end of this handler swallows a NullPointerException from any view
        // lookup that fails in either dialog.
        layRequest.setOnClickListener(v -> {

            try {
                // Strictly below 2000 blocks the request, so 1999.99 shows the dialog while
                // exactly 2000 opens the sheet.
                if (cl_balance_new < 2000) {
                    Dialog lowBalanceDialog = new Dialog(BalanceActivity.this, R.style.dailog);
                    lowBalanceDialog.setContentView(R.layout.dialog_send_commend);

                    // The transparent background lets the layout's own rounded shape show, and the
                    // hidden soft-input state keeps the keyboard closed when the dialog opens.
                    lowBalanceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    lowBalanceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    lowBalanceDialog.setCancelable(true);

                    lowBalanceDialog.setCanceledOnTouchOutside(true);


                    TextView txtContant = lowBalanceDialog.findViewById(R.id.txtContant);
                    TextView txt = lowBalanceDialog.findViewById(R.id.txt);
                    ImageView img = lowBalanceDialog.findViewById(R.id.img);

                    // The title and message are fixed Arabic text saying the balance is not enough
                    // to request a withdrawal; the dialog_send_commend layout is reused here and
                    // for the success message.
                    txt.setText("رصيدك غير كافي");
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_purse));

                    txtContant.setText("رصيدك غير كافي لطلب سحب الأموال، تصفح الأسئلة المتكررة لمزيد من المعلومات.");

                    Button btnSend = lowBalanceDialog.findViewById(R.id.btnSend);
                    btnSend.setOnClickListener(view2 -> {
                        lowBalanceDialog.cancel();
                    });

                    lowBalanceDialog.show();
                } else {
                    // The edit fields and the confirm button are stored in activity fields so that
                    // valid and onActivityResult can reach them after this handler returns.
                    BottomSheetDialog dialog = new BottomSheetDialog(BalanceActivity.this);
                    dialog.setContentView(R.layout.dialog_request_payment);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);

                    // design_bottom_sheet is the Material container of the sheet, and expanding it
                    // shows the whole form at once.
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);


                    // Each opening inflates new views and overwrites these fields, so valid always
                    // works on the sheet opened last.
                    editClientCCP = bottomSheet.findViewById(R.id.editClientCCP);
                    editClientNameCCP = bottomSheet.findViewById(R.id.editClientNameCCP);
                    editAddress = bottomSheet.findViewById(R.id.editAddress);
                    LinearLayout layModePayment = bottomSheet.findViewById(R.id.layModePayment);

                    // A stored value equal to "NULL" is left out, and a missing key returns "", so
                    // either way the field starts empty.
                    if (!sharedPreferences.getString("CLIENT_NAME", "").equalsIgnoreCase("NULL")) {
                        editClientNameCCP.setText(sharedPreferences.getString("CLIENT_NAME", ""));
                    }
                    if (!sharedPreferences.getString("CCP", "").equalsIgnoreCase("NULL")) {
                        editClientCCP.setText(sharedPreferences.getString("CCP", ""));
                    }

                    // The panel for choosing between the two payment modes is shown only when
                    // MODE_PAYMENT is stored as 1. The mode_payment field is not reset here, so it
                    // keeps the value chosen earlier in this activity instance.
                    if (sharedPreferences.getInt("MODE_PAYMENT", 0) == 1) {
                        layModePayment.setVisibility(View.VISIBLE);
                    }
                    // Coordinates come from the same stored address so that an unchanged address
                    // is sent with its matching location.
                    editAddress.setText(sharedPreferences.getString("ADDRESS", ""));
                    latitude = sharedPreferences.getString("LATITUDE_ADDRESS", "");
                    longitude = sharedPreferences.getString("LONGITUDE_ADDRESS", "");

                    btnConfirm = bottomSheet.findViewById(R.id.btnConfirm);
                    // Run once with the prefilled values, so the button starts enabled if the
                    // stored CCP and name already satisfy mode 1.
                    valid();
                    TextView txtTitle = bottomSheet.findViewById(R.id.txtTitle);
                    TextView txtEdit = bottomSheet.findViewById(R.id.txtEdit);
                    RadioButton radio1 = bottomSheet.findViewById(R.id.radio1);
                    RadioButton radio2 = bottomSheet.findViewById(R.id.radio2);

                    // Opens the location picker with request code 1; onActivityResult reads its
                    // reply.
                    txtEdit.setOnClickListener(v1 -> {
                        // Runtime permission requests only exist from API 23 on; older versions
                        // grant location at install, so the picker starts directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            setPermission(1);
                        } else {
                            startActivityForResult(new Intent(getApplicationContext(), LocationActivity.class), 1);
                        }
                    });

                    // Each radio unchecks the other and swaps which field is editable, so only one
                    // mode is active, and valid is run again because its rule depends on
                    // mode_payment.
                    radio1.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            editClientCCP.setEnabled(true);
                            editAddress.setEnabled(false);
                            radio2.setChecked(false);
                            mode_payment = 1;
                            valid();
                        }

                    });
                    // Mode 2 sends the delivery address; the CCP fields stay filled but valid no
                    // longer requires them.
                    radio2.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            editAddress.setEnabled(true);
                            editClientCCP.setEnabled(false);
                            radio1.setChecked(false);
                            mode_payment = 2;
                            valid();

                        }
                    });

                    // The amount is the Double's own text plus an appended "0", for example 2150.0
                    // becomes "2150.0" and then "2150.00" before the currency.
                    txtTitle.setText(Html.fromHtml(" أنت بصدد سحب: " + "<b><font color=\"#f7313b\">" + "  " + cl_balance_new + "0 دج" + " </font></font></b>"));

                    // The three watchers rerun valid on every keystroke, so the button state
                    // follows whichever field the current mode requires.
                    editClientCCP.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            valid();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    editClientNameCCP.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            valid();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    editAddress.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            valid();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // Values are read when the button is tapped, so edits made after the sheet
                    // opened are what is sent.
                    btnConfirm.setOnClickListener(view2 -> {
                        // A new dialog replaces the field, so the callbacks below dismiss this one
                        // and not the one made in onCreate.
                        progressDialog = new ProgressDialog(BalanceActivity.this);
                        progressDialog.setTitle(getString(R.string.response));
                        progressDialog.setMessage(getString(R.string.in_progress));
                        progressDialog.setCancelable(false);
                        progressDialog.show();


                        // Trimming means an input of spaces only is sent as empty; valid already
                        // rejects such input for the active mode.
                        final String ClientAddress = editAddress.getText().toString().trim();
                        final String ClientCCP = editClientCCP.getText().toString().trim();
                        final String ClientNameCCP = editClientNameCCP.getText().toString().trim();

                        StringRequest paymentRequest = new StringRequest(Request.Method.POST, Config.insertRequestPayment,
                                response -> {
                                    // Only the exact text "SUCCESS", ignoring case and surrounding
                                    // whitespace, counts as accepted; any other body is handled as
                                    // a failure.
                                    if (response.trim().equalsIgnoreCase("SUCCESS")) {
                                        progressDialog.dismiss();
                                        // Reloads balance and history so the new request appears
                                        // in the list.
                                        getTransaction();
                                        Dialog sentDialog = new Dialog(BalanceActivity.this, R.style.dailog);
                                        sentDialog.setContentView(R.layout.dialog_send_commend);

                                        sentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        sentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                                        sentDialog.setCancelable(true);

                                        sentDialog.setCanceledOnTouchOutside(true);


                                        TextView txtContant = sentDialog.findViewById(R.id.txtContant);

                                        txtContant.setText("شكرا لك، لقد تم إرسال طلبك لسحب الرصيد بنجاح وسيتم مراجعته وتأكيده في غضون 24 ساعة.");

                                        // Closes the payment sheet before the confirmation dialog
                                        // is shown.
                                        dialog.dismiss();

                                        Button btnSend = sentDialog.findViewById(R.id.btnSend);
                                        btnSend.setOnClickListener(view -> {
                                            sentDialog.cancel();
                                        });

                                        sentDialog.show();

                                    } else {
                                        // The sheet stays open with its input, and the confirm
                                        // button is left enabled for another attempt.
                                        progressDialog.dismiss();
                                        btnConfirm.setEnabled(true);
                                        Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                                    }

                                }, error -> {
                            // Network errors and timeouts land here as well; with retries turned
                            // off below, one timeout ends the attempt.
                            progressDialog.dismiss();
                            btnConfirm.setEnabled(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();

                        }) {

                            // All three account fields are sent whatever the mode; the server
                            // receives MODE_PAYMENT to tell which of them applies.
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();

                                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                                params.put("CLIENT_ADDRESS", "" + ClientAddress);
                                params.put("CCP", "" + ClientCCP);
                                params.put("NAME_CCP", "" + ClientNameCCP);
                                // Sends the balance computed by the last getInfo reply, not a
                                // value typed by the user.
                                params.put("CLIENT_BALANCE", "" + cl_balance_new);
                                params.put("LATITUDE_ADDRESS", "" + latitude);
                                params.put("LONGITUDE_ADDRESS", "" + longitude);
                                params.put("MODE_PAYMENT", "" + mode_payment);

                                return params;
                            }
                        };
                        RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                        // no retries, so a payment request is never sent twice
                        paymentRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        queue.add(paymentRequest);

                    });

                    dialog.show();

                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }

        });

    }

    /**
     * Shared loading and retry path: refreshes the balance through getInfo, attaches a fresh
     * adapter over the shared list, then either shows the offline panel or posts CLIENT_ID for the
     * request history.
     */
    private void getTransaction() {
        // Runs before the connectivity check, so the balance request is queued even when the
        // history request is not.
        getInfo();

        // A new adapter on each call over the same list; the list is filled later by the response
        // callback.
        recyclerViewAdapterTransaction = new RecyclerViewAdapterTransaction(listItemTransaction, this);
        recyclerViewTransaction.setAdapter(recyclerViewAdapterTransaction);


        // Rechecked here because this is also called after a successful payment and from retry
        // taps, long after onCreate.
        connecting = checkInternetConnection.isConnectingToInternet();
        if (!connecting) {
            layPro.setVisibility(View.GONE);
            layProfile.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);

            txtCheck.setOnClickListener(v -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layPro.setVisibility(View.VISIBLE);
                    layProfile.setVisibility(View.GONE);
                    layCheck.setVisibility(View.GONE);
                    getTransaction();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // The response decides one of three screen states: the empty panel for "no_data", the
            // list for parsed rows, or content with a try-again toast for malformed JSON.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectTransaction,
                    response -> {

                        // The literal "no_data" is checked before parsing because it is not JSON.
                        if (response.trim().equalsIgnoreCase("no_data")) {
                            layPro.setVisibility(View.GONE);
                            layProfile.setVisibility(View.VISIBLE);
                            layNoDataTransaction.setVisibility(View.VISIBLE);
                            recyclerViewTransaction.setVisibility(View.GONE);
                            layCheck.setVisibility(View.GONE);
                        } else {
                            // Cleared only in the data branch, so on "no_data" or an error the
                            // list keeps its earlier rows, now hidden.
                            listItemTransaction.clear();
                            try {
                                // Same envelope as the account reply: first array element, then
                                // its "all_data" array.
                                JSONArray jsonArray = new JSONArray(response);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                JSONArray itemsArray = jsonObject.getJSONArray("all_data");
                                for (int i = 0; i < itemsArray.length(); i++) {
                                    JSONObject object = itemsArray.getJSONObject(i);

                                    // A row missing any of these keys throws, and the catch below
                                    // abandons the rest of the parse.
                                    int request_id = object.getInt("request_id");
                                    int client_id = object.getInt("client_id");
                                    double value = object.getDouble("value");
                                    // These locals shadow the activity fields of the same names,
                                    // so parsing leaves the selected mode and coordinates
                                    // untouched.
                                    int mode_payment = object.getInt("mode_payment");
                                    String ccp_account = object.getString("ccp_account");
                                    String address = object.getString("address");
                                    String latitude = object.getString("latitude");
                                    String longitude = object.getString("longitude");
                                    int payed = object.getInt("payed");
                                    String note = object.getString("note");
                                    String updated_at = object.getString("updated_at");
                                    String created_at = object.getString("cr");


                                    // Rows keep server order; created_at comes from the "cr" key.
                                    listItemTransaction.add(new ListItemTransaction(request_id, client_id, value, mode_payment, ccp_account, address, latitude,
                                            longitude, payed, note, updated_at, created_at));

                                }
                                // Set after the loop so the list and the commission panel appear
                                // only once every row has parsed.
                                layPro.setVisibility(View.GONE);
                                layProfile.setVisibility(View.VISIBLE);
                                layCommissionPaid.setVisibility(View.VISIBLE);
                                txtHistorical.setVisibility(View.VISIBLE);
                                recyclerViewTransaction.setVisibility(View.VISIBLE);
                                layNoDataTransaction.setVisibility(View.GONE);
                                layCheck.setVisibility(View.GONE);
                                // Needed because rows were added straight into the shared list,
                                // which the adapter does not observe.
                                recyclerViewAdapterTransaction.notifyDataSetChanged();


                            } catch (JSONException e) {
                                // Rows added before the failing one stay in the list, but the
                                // adapter is not notified.
                                e.printStackTrace();
                                layPro.setVisibility(View.GONE);
                                layProfile.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }, error -> {
                // Any Volley error shows the offline panel, hiding the list and commission panel,
                // and rebinds its retry button.
                layPro.setVisibility(View.GONE);
                layProfile.setVisibility(View.VISIBLE);
                layCommissionPaid.setVisibility(View.GONE);
                txtHistorical.setVisibility(View.GONE);
                recyclerViewTransaction.setVisibility(View.GONE);
                layNoDataTransaction.setVisibility(View.GONE);
                layCheck.setVisibility(View.VISIBLE);

                // The retry reloads through getTransaction only when connectivity is back;
                // otherwise it just toasts.
                txtCheck.setOnClickListener(v -> {
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting) {
                        layPro.setVisibility(View.VISIBLE);
                        layProfile.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);
                        getTransaction();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                    return params;
                }
            };
            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Only index 1 acts: it requests location permission when either permission is missing, or
     * opens the picker when both are already granted. Other indexes do nothing.
     */
    public void setPermission(int index) {
        // Both fine and coarse location must be granted; either one missing sends the request for
        // both.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (index == 1) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        } else {
            if (index == 1) {
                startActivityForResult(new Intent(getApplicationContext(), LocationActivity.class), 1);
            }
        }
    }

    /**
     * Opens the picker only when exactly two results come back and both are granted; a denial
     * leaves the sheet as it is, with no message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(getApplicationContext(), LocationActivity.class), 1);
            }
        }
    }

    /**
     * Receives the location picker's reply, updates the coordinates and the address field, and
     * requires the payment sheet to have been opened so editAddress and btnConfirm exist.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns a non-OK result, which leaves the previous address and
        // coordinates unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The picker sends back an Address in extra "result" and a readable text in extra
                // "fullAddress".
                Address address = (Address) data.getExtras().get("result");
                String fullAddress = data.getExtras().getString("fullAddress");
                latitude = String.valueOf(address.getLatitude());
                longitude = String.valueOf(address.getLongitude());

                // setText below fires the address watcher, which runs valid again with the new
                // text, so the result matches the filled field.
                valid();

                editAddress.setText(fullAddress);

            }
        }

    }

    /**
     * Enables the confirm button and gives it the enabled look only when the active mode has its
     * required input; otherwise it disables it and greys it out.
     */
    private void valid() {

        // && binds tighter than ||, so this reads as (mode 1 with CCP and name both non-blank) or
        // (mode 2 with a non-blank address). For example, mode 1 with only the CCP filled is
        // disabled, and mode 2 with only an address is enabled.
        if ((mode_payment == 1) && !editClientCCP.getText().toString().trim().isEmpty() && !editClientNameCCP.getText().toString().trim().isEmpty() || (mode_payment == 2) && !editAddress.getText().toString().trim().isEmpty()) {
            btnConfirm.setEnabled(true);
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.round_button_enabled));
            btnConfirm.setTextColor(Color.WHITE);
        } else {
            btnConfirm.setEnabled(false);
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.round_button_disenabed));
            btnConfirm.setTextColor(Color.GRAY);

        }
    }

    public void layBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Starts another activity from the application context; public with a View parameter so a
     * layout can bind it as a click handler.
     */
    public void AboutUs(View view){
        startActivity(new Intent(getApplicationContext(), ValleycomActivity.class));
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Posts the client id with a session value and a state string; both success and error replies
     * are ignored, so nothing on screen changes.
     */
    private void setSession(final long currentSession, String state) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.sessionClient,
                response -> {

                }, error -> {

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                params.put("VALUE", "" + currentSession);
                params.put("STATE", "" + state);


                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Inner class so it can use the activity's decim formatter, resources and application context.
     * Each row shows a request number, its date, the amount, a status image, and an optional note.
     */
    class RecyclerViewAdapterTransaction extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int previousPosition = 0;
        Context context;

        private List<ListItemTransaction> listItemTransaction;

        /**
         * Stores the caller's list reference without copying, so changes to it show after a notify
         * call.
         */
        public RecyclerViewAdapterTransaction(List<ListItemTransaction> listItemTransaction, Context context) {
            this.listItemTransaction = listItemTransaction;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transaction, parent, false);

            return new MenuItemViewHolder(view);

        }


        /**
         * Picks the row look from getPayed: 0 and 1 show the amount plainly in different colours,
         * and -1 shows it struck through. Values other than these three leave the recycled row as
         * it was last bound.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

            MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) holder;

            // the displayed request number is the request id multiplied by 2513
            menuItemViewHolder.txtTransactionId.setText("الطلب رقم " + (listItemTransaction.get(position).getRequest_id() * 2513));
            menuItemViewHolder.txtDate.setText(listItemTransaction.get(position).getCreated_at());

              // Glide caches the status image data on disk and keeps the memory cache on, so
              // repeated rows reuse it.
              if (listItemTransaction.get(position).getPayed()==0) {

                  Glide.with(getApplicationContext()).load("https://shop.example/Images/payed_0.png").diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(menuItemViewHolder.circleImageView);
                menuItemViewHolder.txtNote.setVisibility(View.GONE);
                // Rows are recycled, so the strike-through flag has to be cleared explicitly, or a
                // row last bound as -1 would keep it.
                menuItemViewHolder.txtBalance.setPaintFlags(menuItemViewHolder.txtBalance.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                menuItemViewHolder.txtBalance.setText("+" + decim.format(listItemTransaction.get(position).getValue()));
                menuItemViewHolder.txtBalance.setTextColor(getResources().getColor(R.color.colorHintEditText));

            } else if (listItemTransaction.get(position).getPayed()==1) {
                  Glide.with(getApplicationContext()).load("https://shop.example/Images/payed_1.png").diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(menuItemViewHolder.circleImageView);
                // The note is hidden when the server stored the text "NULL"; otherwise it is
                // shown.
                if (listItemTransaction.get(position).getNote().equalsIgnoreCase("NULL")) {
                    menuItemViewHolder.txtNote.setVisibility(View.GONE);
                } else {
                    menuItemViewHolder.txtNote.setVisibility(View.VISIBLE);
                    menuItemViewHolder.txtNote.setText(listItemTransaction.get(position).getNote());
                }
                menuItemViewHolder.txtBalance.setPaintFlags(menuItemViewHolder.txtBalance.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                menuItemViewHolder.txtBalance.setText("+" + decim.format(listItemTransaction.get(position).getValue()));
                menuItemViewHolder.txtBalance.setTextColor(getResources().getColor(R.color.color_13));

            } else if (listItemTransaction.get(position).getPayed()==-1) {
                  Glide.with(getApplicationContext()).load("https://shop.example/Images/payed_-1.png").diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(menuItemViewHolder.circleImageView);
                if (listItemTransaction.get(position).getNote().equalsIgnoreCase("NULL")) {
                    menuItemViewHolder.txtNote.setVisibility(View.GONE);
                } else {
                    menuItemViewHolder.txtNote.setVisibility(View.VISIBLE);
                    menuItemViewHolder.txtNote.setText(listItemTransaction.get(position).getNote());
                }
                // Bitwise OR adds the strike-through flag while keeping the other paint flags.
                menuItemViewHolder.txtBalance.setPaintFlags(menuItemViewHolder.txtBalance.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                menuItemViewHolder.txtBalance.setText("+" + decim.format(listItemTransaction.get(position).getValue()));
                menuItemViewHolder.txtBalance.setTextColor(getResources().getColor(R.color.color_9));
            }


            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, so an adapter with no list simply shows no rows.
            return listItemTransaction != null ? listItemTransaction.size() : 0;
        }


        /**
         * Looks up the row views once when the holder is created, so binding does not search the
         * view tree again.
         */
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

            CircleImageView circleImageView;
            TextView txtTransactionId, txtNote, txtBalance, txtDate;


            public MenuItemViewHolder(View view) {
                super(view);

                circleImageView = view.findViewById(R.id.circleImageView);
               txtTransactionId = view.findViewById(R.id.txtTransactionId);
                 txtNote = view.findViewById(R.id.txtNote);
                 txtBalance = view.findViewById(R.id.txtBalance);
                txtDate = view.findViewById(R.id.txtDate);
            }
        }

    }

    public void layValleyCom(View view) {
    }


}
