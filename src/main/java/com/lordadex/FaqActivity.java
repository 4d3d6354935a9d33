/*
 * Shows the FAQ as a one-column list, filled by chained POST requests to selectFAQ. Each request
 * sends the number of items already held as the offset. A non-empty answer appends its rows,
 * refreshes the adapter and at once asks for the next offset, so the chain stops only on no_data
 * or a failed request. The adapter holds the same list object as the activity, so appending and
 * then calling notifyDataSetChanged is all a refresh needs. A failed request shows the retry
 * panel, and a retry resumes from the current list size rather than starting over.
 */
package com.lordadex;

import android.content.Context;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.lordadex.Classes.CheckInternetConnection;
import com.lordadex.Classes.Config;
import com.lordadex.Listitem.ListItemFaq;
import com.lordadex.Service.SingletonRequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The questions and answers of selectFAQ. The server answers a page from the LIMIT offset, so the pages
 * are asked one after the other until it answers no_data.
 */
public class FaqActivity extends AppCompatActivity {

    CheckInternetConnection checkInternetConnection;

    RelativeLayout layPro;
    LinearLayout layCheck, layNoData;
    TextView txtCheck;
    RecyclerView recyclerView;
    RecyclerViewAdapterFaq recyclerViewAdapterFaq;
    /**
     * The one list shared with the adapter. It only ever grows, and its size is always the next
     * offset to ask for.
     */
    List<ListItemFaq> listItemFaq = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        checkInternetConnection = new CheckInternetConnection(getApplicationContext());

        layPro = findViewById(R.id.layPro);
        layCheck = findViewById(R.id.layCheck);
        layNoData = findViewById(R.id.layNoData);
        txtCheck = findViewById(R.id.txtCheck);
        recyclerView = findViewById(R.id.recyclerView);
        // A GridLayoutManager with a span count of 1 lays the rows out like a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        recyclerViewAdapterFaq = new RecyclerViewAdapterFaq(listItemFaq, this);
        recyclerView.setAdapter(recyclerViewAdapterFaq);

        txtCheck.setOnClickListener(v -> {
            if (checkInternetConnection.isConnectingToInternet()) {
                layCheck.setVisibility(View.GONE);
                layPro.setVisibility(View.VISIBLE);
                // Resumes at the current size, so pages already loaded are kept and not fetched
                // twice.
                getFaq(listItemFaq.size());
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        });

        if (checkInternetConnection.isConnectingToInternet()) {
            // The first page starts at offset 0.
            getFaq(0);
        } else {
            layPro.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
        }
    }

    private void getFaq(final int limit) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectFAQ, response -> {
            layPro.setVisibility(View.GONE);
            // no_data ends the chain. The empty panel appears only when nothing was loaded at all;
            // if earlier pages arrived, the list stays as it is.
            if (response.trim().equalsIgnoreCase("no_data")) {
                if (listItemFaq.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    layNoData.setVisibility(View.VISIBLE);
                }
            } else {
                try {
                    // Same response shape as the other screens: the all_data array inside the
                    // first object of the top-level array.
                    JSONArray itemsArray = new JSONArray(response).getJSONObject(0).getJSONArray("all_data");
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject object = itemsArray.getJSONObject(i);
                        // Each row needs faq_id, question and answer. A missing key stops the
                        // loop, and rows added before it are kept.
                        listItemFaq.add(new ListItemFaq(object.getInt("faq_id"), object.getString("question"), object.getString("answer")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                layNoData.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Redraws the whole list, since the appended range is not tracked.
                recyclerViewAdapterFaq.notifyDataSetChanged();
                // next page
                getFaq(listItemFaq.size());
            }
        }, error -> {
            // Rows already loaded stay in the list. Only the loader is hidden and the retry panel
            // shown.
            layPro.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // KEY_LIMIT carries the offset as text, e.g. "0" for the first request.
                params.put(Config.KEY_LIMIT, "" + limit);
                return params;
            }
        };
        SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
    }

    public void layBack(View view) {
        onBackPressed();
    }

    /**
     * Binds each question and its answer into a row_faq view, reading from the list passed in at
     * construction.
     */
    class RecyclerViewAdapterFaq extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        private final List<ListItemFaq> listItemFaq;

        public RecyclerViewAdapterFaq(List<ListItemFaq> listItemFaq, Context context) {
            this.listItemFaq = listItemFaq;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_faq, parent, false);
            return new MenuItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) holder;
            menuItemViewHolder.txtQuestion.setText(listItemFaq.get(position).getQuestion());
            menuItemViewHolder.txtAnswer.setText(listItemFaq.get(position).getAnswer());
        }

        @Override
        public int getItemCount() {
            // Treats a null list as empty rather than throwing.
            return listItemFaq != null ? listItemFaq.size() : 0;
        }

        /**
         * Caches the two TextViews so binding does not look them up again for each row.
         */
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtQuestion, txtAnswer;

            public MenuItemViewHolder(View view) {
                super(view);
                txtQuestion = view.findViewById(R.id.txtQuestion);
                txtAnswer = view.findViewById(R.id.txtAnswer);
            }
        }
    }
}
