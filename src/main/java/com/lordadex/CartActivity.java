/*
 * Shows the signed-in client's cart for the order id kept in shared preferences, lets them remove
 * lines, and sends the order with delivery details. getCart fills listItemCart from the server,
 * adds up the line totals for the total label and refreshes the adapter; deleteProductCart
 * refetches the whole cart after a success reply. Sending is a chain: sendCommand posts the form,
 * getCurrentCommandId stores the server's new order id under KEY_LAST_COMMAND_ID, and goOrders
 * opens the dashboard. The progress dialog stays up across the whole chain and is dismissed either
 * in goOrders or in whichever step fails.
 */
package com.lordadex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.lordadex.Classes.CheckInternetConnection;
import com.lordadex.Classes.Config;
import com.lordadex.Listitem.ListItemListCommand;
import com.lordadex.Service.SingletonRequestQueue;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    CheckInternetConnection checkInternetConnection;
    /**
     * Overwritten on each send tap that passes the field check; it holds only the latest
     * connectivity result.
     */
    boolean connecting;
    ProgressDialog progressDialog;

    RelativeLayout layPro;
    LinearLayout layCart, layNoData;
    TextView txtTotal;
    EditText editClientName, editClientMob, editClientWilaya, editClientCommune, editClientAddress, editClientComment;
    Button btnSend;
    RecyclerView recyclerViewCart;
    RecyclerViewAdapterCart recyclerViewAdapterCart;
    /**
     * The adapter holds this same list object, so getCart must clear and refill it in place;
     * assigning a new list would leave the adapter showing the old rows.
     */
    List<ListItemListCommand> listItemCart = new ArrayList<>();
    /**
     * Groups thousands and keeps at most two decimals: 12500.5 shows as 12,500.5 and 1234.567 as
     * 1,234.57. The separators follow the default locale.
     */
    final DecimalFormat decimalFormat = new DecimalFormat("#,###.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces left-to-right layout whatever direction the device locale uses.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_cart);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, Activity.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        checkInternetConnection = new CheckInternetConnection(getApplicationContext());

        layPro = findViewById(R.id.layPro);
        layCart = findViewById(R.id.layCart);
        layNoData = findViewById(R.id.layNoData);
        txtTotal = findViewById(R.id.txtTotal);
        editClientName = findViewById(R.id.editClientName);
        editClientMob = findViewById(R.id.editClientMob);
        editClientWilaya = findViewById(R.id.editClientWilaya);
        editClientCommune = findViewById(R.id.editClientCommune);
        editClientAddress = findViewById(R.id.editClientAddress);
        editClientComment = findViewById(R.id.editClientComment);
        btnSend = findViewById(R.id.btnSend);

        recyclerViewCart = findViewById(R.id.recyclerViewCart);
        // A grid with a span of 1, which lays the rows out as a single-column list.
        recyclerViewCart.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        recyclerViewAdapterCart = new RecyclerViewAdapterCart(listItemCart, CartActivity.this);
        recyclerViewCart.setAdapter(recyclerViewAdapterCart);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.response));
        progressDialog.setTitle(getString(R.string.in_progress));
        progressDialog.setCancelable(false);

        // The first fetch. Both of its callbacks hide layPro; later refetches after a delete run
        // without showing it again.
        getCart();

        btnSend.setOnClickListener(v -> {
            // Name, mobile, wilaya and commune are required. Address and comment may be blank and
            // are then sent as empty strings.
            if (editClientName.getText().toString().trim().isEmpty() || editClientMob.getText().toString().trim().isEmpty()
                    || editClientWilaya.getText().toString().trim().isEmpty() || editClientCommune.getText().toString().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), getString(R.string.cart_fill_required_fields), Toast.LENGTH_SHORT).show();
            } else {
                // Connectivity is checked only after the fields pass, just before sending.
                connecting = checkInternetConnection.isConnectingToInternet();
                if (!connecting) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                } else {
                    sendCommand();
                }
            }
        });
    }

    /* Get Products Of The Cart */
    private void getCart() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectCart,
                s -> {
                    layPro.setVisibility(View.GONE);
                    // Cleared before parsing, so a refetch after a delete does not duplicate rows,
                    // and a no_data reply leaves the list empty.
                    listItemCart.clear();
                    // The literal no_data reply means the cart is empty, so the cart panel is
                    // swapped for the empty-state panel.
                    if (s.trim().equalsIgnoreCase("no_data")) {
                        layCart.setVisibility(View.GONE);
                        layNoData.setVisibility(View.VISIBLE);
                    } else {
                        double total = 0;
                        try {
                            // Expected reply: a JSON array whose first element holds an all_data
                            // array with one object per cart line.
                            JSONObject jsonObject = new JSONArray(s).getJSONObject(0);
                            JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                int cart_id = jsonObject1.getInt("cart_id");
                                int command_id = jsonObject1.getInt("command_id");
                                int client_id = jsonObject1.getInt("client_id");
                                int product_id = jsonObject1.getInt("product_id");
                                int family_id = jsonObject1.getInt("family_id");
                                String marker_id = jsonObject1.getString("marker_id");
                                String name = jsonObject1.getString("name");
                                String reference = jsonObject1.getString("reference");
                                String marker = jsonObject1.getString("marker");
                                String family = jsonObject1.getString("family");
                                String detail = jsonObject1.getString("detail");
                                String price = jsonObject1.getString("price");
                                String image = jsonObject1.getString("image");
                                String state_stock = jsonObject1.getString("state_stock");
                                int quantity = jsonObject1.getInt("quantity");
                                Double price_total = jsonObject1.getDouble("price_total");
                                String updated_at = jsonObject1.getString("updated_at");
                                String created_at = jsonObject1.getString("created_at");
                                double sub_commission = jsonObject1.getDouble("sub_commission");

                                listItemCart.add(new ListItemListCommand(cart_id, command_id, client_id, product_id, family_id, marker_id, name, reference, marker, family, detail, price, image, state_stock, quantity, price_total, updated_at, created_at, sub_commission));
                                // The total adds each line's price_total from the server, not
                                // price times quantity: lines of 1500 and 2500.5 give 4000.5,
                                // shown as 4,000.5.
                                total = total + price_total;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        txtTotal.setText(getString(R.string.commandTotal) + " : " + decimalFormat.format(total) + " " + getString(R.string.da));
                        layNoData.setVisibility(View.GONE);
                        layCart.setVisibility(View.VISIBLE);
                    }
                    // Runs in both branches, so a no_data reply also empties the visible list.
                    recyclerViewAdapterCart.notifyDataSetChanged();
                },
                e -> {
                    layPro.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Both ids come from shared preferences and are sent as 0 when they were never
                // stored.
                params.put(Config.KEY_CLIENT_ID, "" + sharedPreferences.getInt(Config.KEY_CLIENT_ID, 0));
                params.put(Config.KEY_COMMAND_ID, "" + sharedPreferences.getInt(Config.KEY_LAST_COMMAND_ID, 0));
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /* Remove A Product From The Cart */
    private void deleteProductCart(int cart_id) {
        // The non-cancelable dialog blocks further taps, including other delete buttons, until the
        // reply arrives.
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.deleteProductCart,
                s -> {
                    progressDialog.dismiss();
                    if (s.trim().equalsIgnoreCase(Config.SUCCESS)) {
                        // The cart is refetched rather than edited locally, so the rows and the
                        // total come back from the server together.
                        getCart();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                },
                e -> {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(Config.KEY_CART_ID, "" + cart_id);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /* Send The Order */
    private void sendCommand() {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.insertCommend,
                s -> {
                    // On success the dialog is left showing; it is dismissed later by goOrders,
                    // which both paths of getCurrentCommandId reach.
                    if (s.trim().equalsIgnoreCase(Config.SUCCESS)) {
                        getCurrentCommandId();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                },
                e -> {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(Config.KEY_CLIENT_ID, "" + sharedPreferences.getInt(Config.KEY_CLIENT_ID, 0));
                // The same order id that getCart used, so the order sent is the one whose lines
                // were shown.
                params.put(Config.KEY_COMMAND_ID, "" + sharedPreferences.getInt(Config.KEY_LAST_COMMAND_ID, 0));
                // The delivery fields are read when Volley asks for the request body, not when the
                // button was tapped.
                params.put(Config.KEY_CLIENT_NAME, editClientName.getText().toString().trim());
                params.put(Config.KEY_CLIENT_MOB, editClientMob.getText().toString().trim());
                params.put(Config.KEY_CLIENT_WILAYA, editClientWilaya.getText().toString().trim());
                params.put(Config.KEY_CLIENT_COMMUNE, editClientCommune.getText().toString().trim());
                params.put(Config.KEY_CLIENT_ADDRESS, editClientAddress.getText().toString().trim());
                params.put(Config.KEY_CLIENT_COMMENT, editClientComment.getText().toString().trim());
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /* Get Last Command ID, then the orders */
    private void getCurrentCommandId() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectCurrentCommandId,
                s -> {
                    // The trimmed reply is taken as the new order id, so " 42\n" stores 42, and
                    // later cart fetches and adds use it. A reply that is not a decimal integer
                    // makes parseInt throw before anything is stored.
                    editor.putInt(Config.KEY_LAST_COMMAND_ID, Integer.parseInt(s.trim()));
                    editor.apply();
                    goOrders();
                },
                e -> goOrders()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(Config.KEY_CLIENT_ID, "" + sharedPreferences.getInt(Config.KEY_CLIENT_ID, 0));
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    private void goOrders() {
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(), getString(R.string.sent_successfully), Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
        // If a DashboardActivity is already in the task, the activities above it are cleared, so
        // the product and cart screens do not stay under it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Config.KEY_VALUE, 1);
        startActivity(intent);
        // Closes the cart so that going back does not return to an order that has already been
        // sent.
        finish();
    }

    /**
     * Takes a View so it can serve as a click handler, and behaves like the back key.
     */
    public void layBack(View view) {
        onBackPressed();
    }

    /**
     * An inner class, so it uses the activity's decimalFormat, getString and deleteProductCart
     * directly; it shares the activity's list object.
     */
    class RecyclerViewAdapterCart extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<ListItemListCommand> listItemCart;
        Context context;

        public RecyclerViewAdapterCart(List<ListItemListCommand> listItemCart, Context context) {
            this.listItemCart = listItemCart;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cart, parent, false);
            return new MenuItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;

            // The image URL is IP_IMAGES, a slash, the image name and .png, so an image named p12
            // loads from IP_IMAGES/p12.png. The spinner is hidden only in onResourceReady; both
            // callbacks return false, so Glide still sets the image or handles the failure itself,
            // and after a failure the spinner stays visible.
            Glide.with(getApplicationContext()).load(Config.IP_IMAGES + "/" + listItemCart.get(position).getImage() + ".png").listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    menuItemHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(menuItemHolder.imgProduct);

            menuItemHolder.txtProductName.setText(listItemCart.get(position).getName());
            // Shows the quantity after a fixed prefix, so a quantity of 3 reads Qté.3.
            menuItemHolder.txtCon.setText("Qté." + listItemCart.get(position).getQuantity());
            menuItemHolder.txtProductPrice.setText(decimalFormat.format(listItemCart.get(position).getPrice_total()) + " " + getString(R.string.da));

            // The position is captured at bind time. That is sufficient here because every delete
            // is followed by a full refetch and notifyDataSetChanged, which rebinds all rows.
            menuItemHolder.txtDelete.setOnClickListener(v -> deleteProductCart(listItemCart.get(position).getCart_id()));
        }

        @Override
        public int getItemCount() {
            return listItemCart != null ? listItemCart.size() : 0;
        }

        /**
         * Looks up each row's views once, when the row is inflated, so that binding only sets
         * their content.
         */
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            ImageView imgProduct;
            TextView txtProductName, txtProductPrice, txtCon, txtDelete;
            ProgressBar progressBar;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                imgProduct = itemView.findViewById(R.id.imgProduct);
                txtProductName = itemView.findViewById(R.id.txtProductName);
                txtProductPrice = itemView.findViewById(R.id.txtProductPrice);
                txtCon = itemView.findViewById(R.id.txtCon);
                txtDelete = itemView.findViewById(R.id.txtDelete);
                progressBar = itemView.findViewById(R.id.progressBar);
            }
        }
    }
}
