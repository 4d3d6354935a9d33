/*
 * Lists the signed-in client's notifications from selectNotificationBox and tells the server which
 * ones have now been seen, one request per row. Each load clears the list the adapter shares and
 * refills it from the response. While parsing, every row with seen equal to 0 triggers setSeen,
 * whose answer is ignored. The local items keep seen at 0, so those rows keep the highlight colour
 * in this display and lose it only when the screen loads again. Loading starts in onCreate when a
 * connection is reported, or from the retry text.
 */
package com.lordadex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.lordadex.Classes.CheckInternetConnection;
import com.lordadex.Classes.Config;
import com.lordadex.Listitem.ListItemNotification;
import com.lordadex.Service.SingletonRequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client's notification box (type 1, as the dashboard's badge counts it). Unseen rows are shown
 * in the shop's colour and marked seen on the server once loaded.
 */
public class NotificationActivity extends AppCompatActivity {

    /**
     * Only read, to get CLIENT_ID for the list request.
     */
    SharedPreferences sharedPreferences;
    CheckInternetConnection checkInternetConnection;

    RelativeLayout layPro;
    LinearLayout layCheck, layNoData;
    TextView txtCheck;
    RecyclerView recyclerView;
    RecyclerViewAdapterNotification recyclerViewAdapterNotification;
    /**
     * The one list shared with the adapter. It is cleared and refilled on every successful
     * non-empty load.
     */
    List<ListItemNotification> listItemNotification = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, MODE_PRIVATE);
        checkInternetConnection = new CheckInternetConnection(getApplicationContext());

        layPro = findViewById(R.id.layPro);
        layCheck = findViewById(R.id.layCheck);
        layNoData = findViewById(R.id.layNoData);
        txtCheck = findViewById(R.id.txtCheck);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        recyclerViewAdapterNotification = new RecyclerViewAdapterNotification(listItemNotification, this);
        recyclerView.setAdapter(recyclerViewAdapterNotification);

        txtCheck.setOnClickListener(v -> {
            if (checkInternetConnection.isConnectingToInternet()) {
                layCheck.setVisibility(View.GONE);
                layPro.setVisibility(View.VISIBLE);
                // A retry reruns the full load, which replaces the list contents.
                getNotification();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        });

        if (checkInternetConnection.isConnectingToInternet()) {
            getNotification();
        } else {
            layPro.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
        }
    }

    private void getNotification() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectNotificationBox, response -> {
            layPro.setVisibility(View.GONE);
            // no_data hides the list and shows the empty panel. Any rows from an earlier load stay
            // in the list object but are not shown.
            if (response.trim().equalsIgnoreCase("no_data")) {
                recyclerView.setVisibility(View.GONE);
                layNoData.setVisibility(View.VISIBLE);
            } else {
                // Clearing first means a reload replaces rows rather than appending them, so
                // retries never duplicate entries.
                listItemNotification.clear();
                try {
                    // The rows are read from the all_data array inside the first object of the
                    // top-level array.
                    JSONArray itemsArray = new JSONArray(response).getJSONObject(0).getJSONArray("all_data");
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject object = itemsArray.getJSONObject(i);
                        ListItemNotification item = new ListItemNotification(object.getInt("notification_box_id"), object.getInt("client_id"),
                                object.getString("notification_title"), object.getString("notification"), object.getInt("seen"),
                                object.getInt("type"), object.getString("updated_at"), object.getString("created_at"));
                        listItemNotification.add(item);
                        // A mark is sent only for unseen rows. For example, three rows with seen
                        // values 0, 1 and 0 send two updateSeenNotification requests. The item
                        // object itself is not changed, so it is still drawn as unseen.
                        if (item.getSeen() == 0) {
                            setSeen(item.getNotification_box_id());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                layNoData.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerViewAdapterNotification.notifyDataSetChanged();
            }
        }, error -> {
            // On an error the list is hidden as well as the loader, so only the retry panel is
            // visible.
            layPro.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(Config.KEY_CLIENT_ID, "" + sharedPreferences.getInt("CLIENT_ID", 0));
                // Type "1" selects which box is read. The client id falls back to "0" when none is
                // stored.
                params.put(Config.KEY_TYPE, "1");
                return params;
            }
        };
        SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
    }

    /**
     * Both callbacks are empty, so a failed mark is neither retried nor reported, and that row is
     * sent again as unseen on the next load.
     */
    private void setSeen(final int notificationId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.updateSeenNotification, response -> {
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(Config.KEY_NOTIFICATION_ID, "" + notificationId);
                return params;
            }
        };
        SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
    }

    public void layBack(View view) {
        onBackPressed();
    }

    /**
     * Draws each notification into a row_notification view. The context is kept for resolving
     * colours.
     */
    class RecyclerViewAdapterNotification extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        private final List<ListItemNotification> listItemNotification;

        public RecyclerViewAdapterNotification(List<ListItemNotification> listItemNotification, Context context) {
            this.listItemNotification = listItemNotification;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false);
            return new MenuItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) holder;
            ListItemNotification item = listItemNotification.get(position);
            menuItemViewHolder.txtTitle.setText(item.getNotification_title());
            menuItemViewHolder.txtNotification.setText(item.getNotification());
            menuItemViewHolder.txtDate.setText(item.getCreated_at());
            // The title colour shows the state: R.color.color when seen is 0, R.color.black_23
            // otherwise. Both branches set a colour because holders are recycled, so a reused view
            // never keeps the previous row's colour.
            menuItemViewHolder.txtTitle.setTextColor(ContextCompat.getColor(context, item.getSeen() == 0 ? R.color.color : R.color.black_23));
        }

        @Override
        public int getItemCount() {
            // Treats a null list as empty.
            return listItemNotification != null ? listItemNotification.size() : 0;
        }

        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtTitle, txtNotification, txtDate;

            public MenuItemViewHolder(View view) {
                super(view);
                txtTitle = view.findViewById(R.id.txtTitle);
                txtNotification = view.findViewById(R.id.txtNotification);
                txtDate = view.findViewById(R.id.txtDate);
            }
        }
    }
}
