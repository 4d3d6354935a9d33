/*
 * Shows the signed-in client's invitation screen: the invitation code they applied, an animated
 * commission total, and a list of the clients they invited. It also lets them apply another
 * client's code. onCreate checks connectivity and either shows a retry panel or calls checkClient,
 * whose success handler first starts getClientInvitation and then fills in the code field and the
 * balance. Every request posts the CLIENT_ID stored in shared preferences through the shared
 * Volley queue. Several panels (loading, retry, no-data, list) are switched by visibility. The
 * retry text's click listener is replaced by whichever path last failed, so a tap reruns that
 * path.
 */
package com.lordadex;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordadex.Classes.CheckInternetConnection;
import com.lordadex.Classes.Config;
import com.lordadex.Listitem.ListItemClientInvitation;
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

public class InvitationActivity extends AppCompatActivity {

    /**
     * Holds CLIENT_ID, sent with every request, and CL_CODE, the client's own code, which the
     * apply check rejects.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    CheckInternetConnection checkInternetConnection;
    /**
     * Cached result of the last connectivity check; each action re-reads it before deciding, so it
     * is overwritten rather than reused.
     */
    Boolean connecting;

    /**
     * layProClientInvitation is made visible before a load starts and hidden when the response
     * arrives. layCheckClientInvitation is the retry panel. layNoDataClientInvitation is shown
     * when the server reports no invited clients.
     */
    LinearLayout layNoDataClientInvitation,layCheckClientInvitation;
    RelativeLayout layProClientInvitation,layAdd;
    TextView txtCheckClientInvitation,txtBalance;
    EditText editInvitationCode;

    /**
     * A single animator reused by every checkClient response, which resets its values and
     * listeners each time.
     */
    ValueAnimator balanceAnimator;

    RecyclerView recyclerViewClientInvitation;

    /**
     * Backing list shared with the inner adapter; getClientInvitation clears and refills this same
     * instance, then notifies the adapter.
     */
    List<ListItemClientInvitation> listItemClientInvitation;

    GridLayoutManager gridLayoutManagerClientInvitation;
    RecyclerViewAdapterClientInvitation recyclerViewAdapterClientInvitation;

    int cl_order_delivered;

    ProgressDialog progressDialog;

    /**
     * Combined with the settings in onCreate, this always shows two fraction digits, e.g. 1234.5
     * formats as 1,234.50, with separator symbols taken from the default locale.
     */
    final DecimalFormat decimalFormat = new DecimalFormat("#,###.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces left-to-right layout whatever the device language.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_invitation);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        listItemClientInvitation = new ArrayList<>();

        decimalFormat.setDecimalSeparatorAlwaysShown(true);
        decimalFormat.setMinimumFractionDigits(2);

        sharedPreferences=getSharedPreferences(Config.SHARED_PREF_DATA_SAVE,MODE_PRIVATE);
        editor=sharedPreferences.edit();

        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        // This first reading decides, further down, whether loading starts at once or waits behind
        // the retry panel.
        connecting = checkInternetConnection.isConnectingToInternet();

        layNoDataClientInvitation = findViewById(R.id.layNoDataClientInvitation);
        layCheckClientInvitation = findViewById(R.id.layCheckClientInvitation);
        layProClientInvitation = findViewById(R.id.layProClientInvitation);
        txtCheckClientInvitation = findViewById(R.id.txtCheckClientInvitation);
        txtBalance = findViewById(R.id.txtBalance);
        layAdd = findViewById(R.id.layAdd);
        editInvitationCode = findViewById(R.id.editInvitationCode);

        recyclerViewClientInvitation = findViewById(R.id.recyclerViewClientInvitation);
        recyclerViewClientInvitation.setHasFixedSize(true);
        // A span count of 1 lays the rows out as a single column.
        gridLayoutManagerClientInvitation = new GridLayoutManager(getApplicationContext() , 1);
        recyclerViewClientInvitation.setLayoutManager(gridLayoutManagerClientInvitation);

        progressDialog = new ProgressDialog(InvitationActivity.this);
        progressDialog.setTitle(getString(R.string.response));
        progressDialog.setMessage(getString(R.string.in_progress));
        // Not cancelable, so the user cannot close it while the apply request is pending; every
        // branch of the apply flow dismisses it.
        progressDialog.setCancelable(false);

        balanceAnimator = new ValueAnimator();

        layAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabling the button stops a second tap from queuing a duplicate request. Each
                // failure path re-enables it; success hides it instead.
                progressDialog.show();
                layAdd.setEnabled(false);

                // Connectivity is re-checked at tap time, not taken from the value read in
                // onCreate.
                connecting = checkInternetConnection.isConnectingToInternet();
                if (!connecting){

                    layAdd.setEnabled(true);
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),getString(R.string.no_internet_connection),Toast.LENGTH_LONG).show();

                }else {

                    final String InvitationCode = editInvitationCode.getText().toString().trim() ;

                    // the code must have 8 characters and must not be the client's own code
                    if (InvitationCode.trim().length() != 8 || InvitationCode.trim().isEmpty() || InvitationCode.equals(sharedPreferences.getString("CL_CODE", ""))) {

                        // Rejected locally with no request sent, e.g. a 6-character input such as
                        // ABC123, or input equal to the stored CL_CODE.
                        progressDialog.dismiss();
                        layAdd.setEnabled(true);
                        Toast.makeText(getApplicationContext(), getString(R.string.invalidAccreditation), Toast.LENGTH_LONG).show();

                    }else {

                        // A POST whose form body comes from getParams below.
                        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                "https://api.example/index.php/Valleycom/applyCodeInvitation",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                        // The server answers with a plain-text token, compared
                                        // after trimming and ignoring case, so a body of "success"
                                        // followed by a newline still counts.
                                        if (response.trim().equalsIgnoreCase("SUCCESS")) {

                                            Toast.makeText(getApplicationContext(), getString(R.string.sent_successfully), Toast.LENGTH_LONG).show();

                                            // On success the button is hidden and the field
                                            // locked, so the same screen cannot apply a second
                                            // code.
                                            layAdd.setVisibility(View.GONE);
                                            editInvitationCode.setEnabled(false);

                                            progressDialog.dismiss();
                                        } else if (response.trim().equalsIgnoreCase("FAILURE")) {

                                            // FAILURE means the server refused the code; the user
                                            // sees the same message as for a locally rejected
                                            // code.
                                            progressDialog.dismiss();
                                            layAdd.setEnabled(true);
                                            Toast.makeText(getApplicationContext(), getString(R.string.invalidAccreditation), Toast.LENGTH_LONG).show();
                                        } else {

                                            // Any other body is treated as an unknown result, and
                                            // the user may try again.
                                            progressDialog.dismiss();
                                            layAdd.setEnabled(true);
                                            Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                        // Reached on a network error or timeout, not on a FAILURE
                                        // body.
                                        progressDialog.dismiss();
                                        layAdd.setEnabled(true);

                                        Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                // The id is sent as a decimal string; if the preference is
                                // missing, this sends "0".
                                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                                params.put("INVITATION_CODE",InvitationCode);
                                return params;
                            }
                        };

                        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                        // With a negative retry count Volley makes no retry after the first
                        // timeout, so this state-changing POST is not resent automatically.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        requestQueue.add(stringRequest);

                    }

                }

            }
        });

        // With no connection at start, nothing is requested; the retry panel's tap re-checks
        // connectivity and then runs checkClient.
        if (!connecting){

            layProClientInvitation.setVisibility(View.GONE);
            layCheckClientInvitation.setVisibility(View.VISIBLE);

            txtCheckClientInvitation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting){

                        layCheckClientInvitation.setVisibility(View.GONE);
                        layProClientInvitation.setVisibility(View.VISIBLE);

                        checkClient();

                    }else {

                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }else {

            checkClient();

        }

    }

    /**
     * Loads the invited-client list. It attaches a fresh adapter over the shared list, then either
     * shows the retry panel when offline or posts the request and switches panels from the reply.
     * It is called from the checkClient success handler, from onRestart and from its own retry
     * taps.
     */
    private void getClientInvitation() {

        // The adapter is attached before any request, so the RecyclerView keeps an adapter even
        // when the fetch fails; the list keeps its old rows until a reply clears it.
        recyclerViewAdapterClientInvitation = new RecyclerViewAdapterClientInvitation(listItemClientInvitation,InvitationActivity.this);
        recyclerViewClientInvitation.setAdapter(recyclerViewAdapterClientInvitation);

        connecting = checkInternetConnection.isConnectingToInternet();
        if (!connecting){

            layProClientInvitation.setVisibility(View.GONE);
            layNoDataClientInvitation.setVisibility(View.GONE);

            layCheckClientInvitation.setVisibility(View.VISIBLE);
            recyclerViewClientInvitation.setVisibility(View.GONE);
            recyclerViewClientInvitation.setEnabled(false);

            // Replaces the retry listener so the next tap reloads this list rather than rerunning
            // checkClient.
            txtCheckClientInvitation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting){

                        layCheckClientInvitation.setVisibility(View.GONE);
                        layNoDataClientInvitation.setVisibility(View.GONE);

                        recyclerViewClientInvitation.setVisibility(View.GONE);

                        layProClientInvitation.setVisibility(View.VISIBLE);

                        getClientInvitation();
                    }else {

                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }else {

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://api.example/index.php/Valleycom/selectClientInvited",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // The literal token no_data (any case) signals an empty list and shows
                            // the no-data panel instead of parsing JSON.
                            if (response.trim().equalsIgnoreCase("no_data")) {

                                layProClientInvitation.setVisibility(View.GONE);
                                layCheckClientInvitation.setVisibility(View.GONE);

                                recyclerViewClientInvitation.setVisibility(View.GONE);
                                recyclerViewClientInvitation.setEnabled(false);
                                layNoDataClientInvitation.setVisibility(View.VISIBLE);

                            } else {

                                layProClientInvitation.setVisibility(View.GONE);
                                layCheckClientInvitation.setVisibility(View.GONE);
                                layNoDataClientInvitation.setVisibility(View.GONE);

                                recyclerViewClientInvitation.setVisibility(View.VISIBLE);
                                recyclerViewClientInvitation.setEnabled(true);

                                // Cleared before parsing, so a reload replaces the rows instead of
                                // appending to them.
                                listItemClientInvitation.clear();

                                try {

                                    // Expected shape: a JSON array whose first element holds an
                                    // all_data array with one object per invited client.
                                    JSONArray jsonArray = new JSONArray(response);
                                    JSONObject jsonObj = jsonArray.getJSONObject(0);
                                    JSONArray allData = jsonObj.getJSONArray("all_data");

                                    for (int i = 0; i < allData.length(); i++) {

                                        JSONObject jsonobj = allData.getJSONObject(i);

                                        int client_invited_id = jsonobj.getInt("client_invited_id");
                                        int client_invited = jsonobj.getInt("client_invited");

                                        String cl_name = jsonobj.getString("cl_name");
                                        String cl_logo = jsonobj.getString("cl_logo");

                                        String commission = jsonobj.getString("commission");

                                        // A commission sent as the text NULL, in any case, is
                                        // shown as 0.
                                        if (commission.equalsIgnoreCase("NULL")){

                                            commission = "0";

                                        }else {

                                            commission = jsonobj.getString("commission");

                                        }

                                        String updated_at = jsonobj.getString("updated_at");
                                        String created_at = jsonobj.getString("created_at");

                                        // Constructor arguments follow this order: invitation id,
                                        // invited client id, name, logo, commission, updated_at,
                                        // created_at.
                                        listItemClientInvitation.add(new ListItemClientInvitation(client_invited_id, client_invited, cl_name, cl_logo, commission, updated_at, created_at));
                                    }

                                    // The adapter is notified once, after every row has been
                                    // added.
                                    recyclerViewAdapterClientInvitation.notifyDataSetChanged();

                                }catch (JSONException e){
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                                }

                            }

                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // On a request error the list and the loading panel are hidden and the
                            // retry panel is shown.
                            layProClientInvitation.setVisibility(View.GONE);
                            layCheckClientInvitation.setVisibility(View.VISIBLE);
                            layNoDataClientInvitation.setVisibility(View.GONE);

                            recyclerViewClientInvitation.setVisibility(View.GONE);
                            recyclerViewClientInvitation.setEnabled(false);

                            // A tap here re-checks connectivity before reloading, and shows a
                            // toast if still offline.
                            txtCheckClientInvitation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    connecting = checkInternetConnection.isConnectingToInternet();
                                    if (connecting){

                                        layCheckClientInvitation.setVisibility(View.GONE);
                                        recyclerViewClientInvitation.setVisibility(View.GONE);

                                        layProClientInvitation.setVisibility(View.VISIBLE);

                                        getClientInvitation();
                                    }else {

                                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });

                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Same CLIENT_ID form field as the other requests; "0" when the preference is
                    // missing.
                    params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                    return params;
                }
            };

            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            // No retry policy is set here, so Volley's default applies, unlike the apply request.
            requestQueue.add(stringRequest);

        }

    }

    /**
     * Fetches the code this client has applied and their total commission. On success it starts
     * the list load and then updates the code field and the animated balance. On error it shows
     * the retry panel, whose tap reruns this method.
     */
    private void checkClient(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/index.php/Valleycom/selectInfoInvitation",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The list load starts before this body is parsed, so the list still loads
                        // if parsing below fails.
                        getClientInvitation();

                        try {

                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObj = jsonArray.getJSONObject(0);
                            JSONArray allData = jsonObj.getJSONArray("all_data");

                            // Each row overwrites the code field and restarts the animation, so
                            // with several rows the last one wins.
                            for (int i =0;i<allData.length();i++) {

                                JSONObject jsonobj = allData.getJSONObject(i);

                                String cl_code = jsonobj.getString("cl_code");

                                String total_commission = jsonobj.getString("total_commission");

                                // The text NULL becomes "0", so the parseDouble call below
                                // receives a number.
                                if (total_commission.equalsIgnoreCase("NULL")){

                                    total_commission = "0";

                                }else {

                                    total_commission = jsonobj.getString("total_commission");

                                }

                                // a code already applied can no longer be changed
                                if (!cl_code.equalsIgnoreCase("NULL")){

                                    // The field is filled with the applied code and locked, and
                                    // the apply button is hidden.
                                    editInvitationCode.setText(cl_code);
                                    editInvitationCode.setEnabled(false);

                                    layAdd.setVisibility(View.GONE);

                                }

                                // Truncated toward zero before animating, e.g. "1250.75" becomes
                                // 1250, so the balance shows whole numbers only.
                                double d_total_commission = Double.parseDouble(total_commission);
                                int i_total_commission = (int) d_total_commission;

                                // Animates from 0 up to the total over 750 ms, e.g. counting 0 up
                                // to 1250.
                                balanceAnimator.setObjectValues(0,i_total_commission);
                                // Clearing old listeners stops an earlier response's listener from
                                // also writing to txtBalance.
                                balanceAnimator.removeAllUpdateListeners();
                                balanceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {

                                        txtBalance.setText(String.valueOf(animation.getAnimatedValue()));

                                    }
                                });
                                balanceAnimator.setDuration(750);
                                balanceAnimator.start();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On error the loading panel is hidden and the retry panel shown; a tap
                        // swaps them back and reruns checkClient.
                        layProClientInvitation.setVisibility(View.GONE);
                        layCheckClientInvitation.setVisibility(View.VISIBLE);

                        txtCheckClientInvitation.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                layCheckClientInvitation.setVisibility(View.GONE);
                                layProClientInvitation.setVisibility(View.VISIBLE);

                                checkClient();
                            }
                        });
                    }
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

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only the list is reloaded on return to this screen; checkClient is not rerun, so the
        // code field and the balance keep their previous values.
        getClientInvitation();

    }

    /**
     * Public with a single View parameter, the signature an XML onClick handler needs.
     */
    public void layBack(View view) {

        onBackPressed();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A non-static inner class, so it can call the activity's getString and getApplicationContext.
     */
    class RecyclerViewAdapterClientInvitation extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The same list instance the activity fills; changes appear after the activity calls
         * notifyDataSetChanged.
         */
        private final List<ListItemClientInvitation> listItemClientInvitation;
        int previousPosition = 0;
        Context context;

        public RecyclerViewAdapterClientInvitation(List<ListItemClientInvitation> listItemClientInvitation , Context c) {

            this.listItemClientInvitation = listItemClientInvitation;

            context = c;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {

            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_client_invitation, viewGroup, false);
            return new MenuItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

            final MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) viewHolder;

            // Shows the commission text followed by the R.string.da string, e.g. "0 " plus that
            // string for a commission that came back as NULL.
            menuItemViewHolder.txtBalance.setText(listItemClientInvitation.get(position).getCommission() + " " +getString(R.string.da));
            menuItemViewHolder.txtClientName.setText(listItemClientInvitation.get(position).getCl_name());

            // The image URL is built from cl_logo plus ".png". The DATA strategy caches the
            // original downloaded bytes on disk, and the memory cache stays enabled.
            Glide.with(getApplicationContext())
                    .load("https://api.example/Images/"+listItemClientInvitation.get(position).getCl_logo()+".png")
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(false)
                    .into(menuItemViewHolder.circleImageClient);

            previousPosition = position;
        }


        @Override
        public int getItemCount() {
            // Returns 0 when the list is null, so a RecyclerView with an empty adapter draws no
            // rows.
            return listItemClientInvitation != null ? listItemClientInvitation.size() : 0;
        }



        /**
         * Holds each row's views, looked up once per inflated row and reused on every bind.
         */
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

            LinearLayout layClientInvitation;

            CircleImageView circleImageClient;
            TextView txtClientName,txtBalance;

            public MenuItemViewHolder(View v) {
                super(v);

                layClientInvitation = v.findViewById(R.id.layClientInvitation);

                circleImageClient = v.findViewById(R.id.circleImageClient);
                txtClientName = v.findViewById(R.id.txtClientName);
                txtBalance = v.findViewById(R.id.txtBalance);

            }

        }
    }

}
