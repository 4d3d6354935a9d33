/*
 * Displays one product, fetched by the id in the starting intent, and lets a signed-in client add
 * a quantity of it to the cart. getProduct fills the screen from the first entry of the reply and
 * reveals layProduct only when parsing succeeds to the end. addToCart posts the client id, the
 * product id, the typed quantity and the order id kept in shared preferences, the same id
 * CartActivity later reads. The SESSION flag in shared preferences decides whether the button adds
 * to the cart or opens the email sign-in screen.
 */
package com.lordadex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.lordadex.Authentication.AuthenticationPhoneActivity;
import com.lordadex.Classes.CheckInternetConnection;
import com.lordadex.Classes.Config;
import com.lordadex.Service.SingletonRequestQueue;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailProductActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    CheckInternetConnection checkInternetConnection;
    boolean connecting;
    ProgressDialog progressDialog;

    /**
     * 0 when the intent carries no KEY_PRODUCT_ID; the fetch is then sent with "0".
     */
    int productId;

    RelativeLayout layPro;
    LinearLayout layProduct;
    ImageView imgProduct;
    ProgressBar progressBar;
    TextView txtProductName, txtProductPrice, txtState, txtDetail;
    EditText editQuantity;
    Button btnAddCart;
    final DecimalFormat decimalFormat = new DecimalFormat("#,###.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_detail_product);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, Activity.MODE_PRIVATE);
        checkInternetConnection = new CheckInternetConnection(getApplicationContext());

        productId = getIntent().getIntExtra(Config.KEY_PRODUCT_ID, 0);

        layPro = findViewById(R.id.layPro);
        layProduct = findViewById(R.id.layProduct);
        imgProduct = findViewById(R.id.imgProduct);
        progressBar = findViewById(R.id.progressBar);
        txtProductName = findViewById(R.id.txtProductName);
        txtProductPrice = findViewById(R.id.txtProductPrice);
        txtState = findViewById(R.id.txtState);
        txtDetail = findViewById(R.id.txtDetail);
        editQuantity = findViewById(R.id.editQuantity);
        btnAddCart = findViewById(R.id.btnAddCart);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.response));
        progressDialog.setTitle(getString(R.string.in_progress));
        progressDialog.setCancelable(false);

        // Starts loading at once. Both callbacks hide layPro, while layProduct is shown only after
        // a full parse.
        getProduct();

        btnAddCart.setOnClickListener(v -> {
            // Without a session, the sign-in screen is opened on top of this one; this activity is
            // not finished, so it stays beneath it.
            if (!sharedPreferences.getBoolean(Config.SESSION, false)) {
                startActivity(new Intent(getApplicationContext(), AuthenticationPhoneActivity.class));
            } else {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (!connecting) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                } else {
                    addToCart();
                }
            }
        });
    }

    /* Get Product */
    private void getProduct() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectProductId,
                s -> {
                    layPro.setVisibility(View.GONE);
                    try {
                        // Expected reply: a JSON array whose first element holds an all_data
                        // array; only that array's first object is used.
                        JSONObject jsonObject = new JSONArray(s).getJSONObject(0);
                        JSONObject jsonObject1 = jsonObject.getJSONArray("all_data").getJSONObject(0);
                        String name = jsonObject1.getString("name");
                        String price = jsonObject1.getString("price");
                        String image = jsonObject1.getString("image");
                        String detail = jsonObject1.getString("detail");
                        String state_stock = jsonObject1.getString("state_stock");
                        // Each extra detail that is not the text NULL, in any case, is appended on
                        // its own line. So detail "Steel" with detail_1 "2 m", detail_2 "NULL" and
                        // detail_3 "Black" shows as Steel, 2 m and Black on three lines. A missing
                        // key makes getString throw, which ends parsing before the screen is
                        // revealed.
                        for (String key : new String[]{"detail_1", "detail_2", "detail_3"}) {
                            if (!jsonObject1.getString(key).equalsIgnoreCase("NULL")) {
                                detail = detail + "\n" + jsonObject1.getString(key);
                            }
                        }

                        Glide.with(getApplicationContext()).load(Config.IP_IMAGES + "/" + image + ".png").listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        }).diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(imgProduct);

                        txtProductName.setText(name);
                        // The price arrives as a string and is parsed before formatting, so
                        // "1999.9" shows as 1,999.9 followed by the currency label.
                        txtProductPrice.setText(decimalFormat.format(Double.parseDouble(price)) + " " + getString(R.string.da));
                        txtDetail.setText(detail);
                        // A stock state of 0 shows the unavailable label in the first colour; any
                        // other integer shows the available label in the second.
                        if (Integer.parseInt(state_stock) == 0) {
                            txtState.setText(getString(R.string.indisponible));
                            txtState.setTextColor(Color.parseColor("#f7313b"));
                        } else {
                            txtState.setText(getString(R.string.disponible));
                            txtState.setTextColor(Color.parseColor("#2aaf5d"));
                        }
                        // Revealed last, so after a JSONException only the loader is hidden and
                        // the product panel stays invisible.
                        layProduct.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                e -> {
                    layPro.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(Config.KEY_PRODUCT_ID, "" + productId);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /* Add To Cart */
    private void addToCart() {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.insertProductCart,
                s -> {
                    progressDialog.dismiss();
                    // Success only shows a toast; the screen stays open so more can be added.
                    if (s.trim().equalsIgnoreCase(Config.SUCCESS)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.sent_successfully), Toast.LENGTH_LONG).show();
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
                params.put(Config.KEY_CLIENT_ID, "" + sharedPreferences.getInt(Config.KEY_CLIENT_ID, 0));
                params.put(Config.KEY_PRODUCT_ID, "" + productId);
                // The quantity is sent as typed, only trimmed; this screen does not check it, so
                // an empty field is sent as an empty value.
                params.put(Config.KEY_QUANTITY, editQuantity.getText().toString().trim());
                // Ties the new line to the current order; 0 is sent when no order id has been
                // stored yet.
                params.put(Config.KEY_COMMAND_ID, "" + sharedPreferences.getInt(Config.KEY_LAST_COMMAND_ID, 0));
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Takes a View so it can serve as a click handler, and behaves like the back key.
     */
    public void layBack(View view) {
        onBackPressed();
    }
}
