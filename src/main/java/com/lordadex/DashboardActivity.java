/*
 * Runs a four-tab screen (products by category, the client's orders, product search, account menu)
 * whose pages are sibling layouts that the bottom bar shows and hides. Every list is filled by a
 * POST through a shared Volley queue. Most replies are a JSON array whose first object holds an
 * all_data array, and a body of no_data means empty. Each list then switches between a spinner, a
 * retry panel, a no-data panel and the list itself. SharedPreferences carry the session: CLIENT_ID
 * goes with most requests and SESSION gates the account calls. Paging resends the current list
 * size as LIMIT, and the inner adapters write the chosen filter back into activity fields that
 * later reloads reuse.
 */
package com.lordadex;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lordadex.Authentication.AuthenticationPhoneActivity;
import com.lordadex.Classes.CheckInternetConnection;
import com.lordadex.Classes.Config;
import com.lordadex.Classes.InputStreamVolleyRequest;
import com.lordadex.Classes.PrefManager;
import com.lordadex.Listitem.ListItemCategory;
import com.lordadex.Listitem.ListItemListCommand;
import com.lordadex.Listitem.ListItemOrder;
import com.lordadex.Listitem.ListItemProduct;
import com.lordadex.Listitem.ListItemState;
import com.lordadex.Service.NotificationService;
import com.lordadex.Service.SingletonRequestQueue;
import com.lordadex.Setting.BalanceActivity;
import com.lordadex.Setting.ReportActivity;
import com.lordadex.Setting.ValleycomActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all screen state in plain fields shared by onCreate's listeners, the request callbacks and
 * the inner adapters. The adapters are inner, non-static classes, so they read and write these
 * fields and views directly, for example familyId, state and mPreviousIndex.
 */
public class DashboardActivity extends AppCompatActivity {

    // Paramètres
    SharedPreferences sharedPreferences;
    /**
     * One editor is reused for every write in this class; each group of puts is committed with
     * apply(), which updates the in-memory values at once and writes to disk in the background.
     */
    SharedPreferences.Editor editor;

    /**
     * Used here only at logout, to mark the next launch as a first launch again.
     */
    PrefManager prefManager;
    Intent notificationIntent;
    /**
     * Instantiated only so its runtime class can be passed to isMyServiceRunning and used to build
     * an intent; the service itself is started from a separate intent.
     */
    NotificationService notificationService;
    // Available get value
    int KEY_VALUE;

    /**
     * Seeded from the cached CL_LEVEL (default 1) and CL_ORDER_DELIVERED, then overwritten by
     * checkClient with the values the server returns.
     */
    int cl_level, cl_order_delivered;

    String month;

    String weekDay;
    int dayOfWeek;

    int monthOfYears;

    /**
     * Result of the latest connectivity check. Every loader refreshes it right before deciding
     * between its offline branch and its request, so a stale value from creation time is never
     * used for that choice.
     */
    boolean connecting;
    CheckInternetConnection checkInternetConnection;
    ProgressDialog progressDialog;
    Calendar calendar;
    boolean select = false;
    /**
     * True only while the search tab is open. The search tab sets it, the home and order tabs
     * clear it, and onBackPressed reads it to return home instead of closing the app.
     */
    boolean search = false;

    /**
     * Backing lists shared by reference with their adapters, so every clear or add below must be
     * followed by a notify call on the matching adapter before the view reflects it.
     */
    List<ListItemCategory> listItemCategory = new ArrayList<>();
    List<ListItemProduct> listItemProduct = new ArrayList<>();
    /**
     * Kept apart from listItemProduct so that a search or a sort never disturbs the paged home
     * list and its scroll offset.
     */
    List<ListItemProduct> listItemSearch = new ArrayList<>();
    List<ListItemOrder> listItemOrder = new ArrayList<>();
    List<ListItemState> listItemState = new ArrayList<>();
    /**
     * Recreated and rebound on each first-page load (limit 0) or search, always around the same
     * backing list instance declared above.
     */
    RecyclerViewAdapterCategory recyclerViewAdapterCategory;
    RecyclerViewAdapterProduct recyclerViewAdapterProduct;
    RecyclerViewAdapterProduct recyclerViewAdapterSearch;
    RecyclerViewAdapterOrder recyclerViewAdapterOrder;
    RecyclerViewAdapterState recyclerViewAdapterState;

    /**
     * Horizontal chip rows: one for product categories on the home page, one for order-state
     * filters on the order page.
     */
    LinearLayoutManager linearLayoutManagerCategory;
    LinearLayoutManager linearLayoutManagerFilterOrder;
    // View Products
    GridLayoutManager gridLayoutManagerProduct;
    // View Order Product
    GridLayoutManager gridLayoutManagerOrder;
    // View Filer Product
    GridLayoutManager gridLayoutManagerSearch;
    /**
     * Sum of the quantity column over the current cart rows; getCountInCart resets it to zero
     * before each request.
     */
    int nbrProductInCart;
    /**
     * Number of orders with state 1 and active 0 in the latest order reply; both getOrderProduct
     * and getCountInOrder rebuild it and drive the order badge from it.
     */
    int nbrProductInOrder;
    /**
     * Non-cancelable dialog prepared once in onCreate. checkClient shows it when the account
     * lookup returns no_data or the row's cl_block is 1, and its only button closes every activity
     * in the task.
     */
    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    /**
     * The four tab pages; each tab handler makes one of them visible and the other three gone.
     */
    LinearLayout layHomePage, layOrderPage, laySearchPage, layCheck, layCheckOrder, layLanguage, layStateSearch;
    NestedScrollView layMenuPage;

    /**
     * Tab buttons plus the loading spinners (layPro, layProOrder, layProSearch) shown while the
     * matching list request is in flight.
     */
    RelativeLayout layHome, layOrder, laySearch, layMenu, layPro, layProOrder, layProSearch;
    /**
     * Badge counters for cart, notifications and orders, plus the label of the current language.
     */
    TextView txtConCart, txtConNotification, txtConOrder, txtLanguage;

    EditText editSearch;
    RecyclerView recyclerViewCategory, recyclerViewFilterOrder, recyclerView, recyclerViewOrder, recyclerViewSearch;
    String cl_code;
    /**
     * Reused animators that count a badge up from 0 to its new value. Each caller removes old
     * update listeners before adding its own; otherwise listeners from earlier calls would pile up
     * and keep writing to the view.
     */
    ValueAnimator cartAnimator;
    ValueAnimator orderAnimator;
    ValueAnimator balanceAnimator;
    ValueAnimator notificationAnimator;
    /**
     * Client coordinates as text, taken from checkClient or from an address picked in
     * onActivityResult.
     */
    String latitude;
    String longitude;
    ImageView imgHome, imgOrder, imgSearch, imgMenu;
    /**
     * Shop contact details filled by setAdminInfo, from the server or, on a network error, from
     * the copies it saved before. They stay empty until one of those two paths runs.
     */
    String adminAbout = "";
    String adminFormationUrl = "";
    String adminEmail = "";
    String adminMob = "";
    String adminTel = "";
    String adminFax = "";
    String adminMobName = "";
    String adminTelName = "";
    String adminFaxName = "";
    String adminLatitude = "";
    String adminLongitude = "";
    String adminDelivery = "";
    /**
     * Social links filled alongside the contact fields; only ADMIN_YT is read back elsewhere, as
     * the link shared by AddUser.
     */
    String wb = "";
    String fb = "";
    String yt = "";
    String in = "";
    /**
     * Empty-state and offline panels for the product, order and search lists.
     */
    LinearLayout layNoDataProduct, layNoDataOrder, layCheckSearch, layNoDataSearch;
    TextView txtBalance, txtCheck, txtCheckOrder, txtCheckAccess, txtCheckSearch;
    TextView txtClientName;
    TextView txtAddress;
    CircleImageView circleImageClient;
    CircleImageView circleImageClientBorder;
    /**
     * Index of the highlighted category chip. It starts at 0, which is the All chip that
     * getCategory always inserts first.
     */
    int mPreviousIndex = 0;
    // Contact Us
    boolean openlayContactUs = false;
    /**
     * Groups thousands and keeps at most two decimals, using the default locale's symbols. In an
     * English locale 1234567.891 prints as 1,234,567.89 and 2500.0 as 2,500.
     */
    final DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
    /**
     * Family of the last tapped category, so scroll paging keeps asking for the same family; 0
     * stands for the All chip.
     */
    int familyId = 0;
    // a next page is on its way, so scrolling asks for it no more
    boolean loadingProduct = false;
    /**
     * Same guard as loadingProduct, for the order list.
     */
    boolean loadingOrder = false;
    /**
     * Sent as STATE by the order list's scroll paging. It keeps its initial 0, the id of the
     * all-orders chip.
     */
    int stateOrder = 0;
    /**
     * State id of the order chip last tapped, set by RecyclerViewAdapterState. The reloads in
     * onRestart, getCurrentCommandId and after a cancel reuse it; it starts at 0.
     */
    int state;
    /**
     * Replaced with a new list each time an order's detail sheet opens; the tracking reply fills
     * whichever list is current.
     */
    private List<ListItemParcelTracking> listItemParcelTracking;
    /**
     * Direction of the next sort tap: it starts ascending and flips as soon as each request is
     * queued.
     */
    boolean sortASC = true;


    /**
     * Builds the whole screen. It binds views, queues the first loads (categories, state chips
     * with orders, products, badges, account) and then wires the tab, menu and scroll listeners.
     * Several requests are queued before the views they update are looked up; with Volley's usual
     * main-thread delivery, their callbacks cannot run until this method returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a left-to-right layout even when the Arabic locale is active, so the tab bar and
        // rows stay in the same order in both languages.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_dashboard);
        // Locks the screen to portrait, so the activity is not recreated by rotation and the
        // in-flight requests keep their views.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Every notification is posted on this channel, which must exist from Android 8 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id here must match the one passed to every NotificationCompat.Builder in
            // this class. Creating a channel that already exists only updates its name, so doing
            // it on every start is harmless.
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("SIJOUR SHOP", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Shared, non-cancelable dialog shown while account data loads and while an order cancel
        // is in flight; both paths dismiss it on success and on error.
        progressDialog = new ProgressDialog(DashboardActivity.this);
        progressDialog.setTitle(getString(R.string.authentification));
        progressDialog.setMessage(getString(R.string.account_prepartion));
        progressDialog.setCancelable(false);
        // Paramètres
        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        // Default 1 when nothing is cached; this is the same default that getProduct and
        // getListProduct send as CL_LEVEL.
        cl_level = sharedPreferences.getInt("CL_LEVEL", 1);
        cl_order_delivered = sharedPreferences.getInt("CL_ORDER_DELIVERED", 0);
        connecting = checkInternetConnection.isConnectingToInternet();
        prefManager = new PrefManager(getApplicationContext());
        /* Start Service notification */
        notificationService = new NotificationService(DashboardActivity.this);
        notificationIntent = new Intent(DashboardActivity.this, notificationService.getClass());
        // Starts the notification service only if no running service has the same class name.
        if (!isMyServiceRunning(notificationService.getClass())) {
            startService(new Intent(getApplicationContext(), NotificationService.class));
        }

        // Available get value
        try {
            // With no extras, getExtras() returns null; the caught exception leaves KEY_VALUE at
            // 0, so the home tab stays selected.
            KEY_VALUE = getIntent().getExtras().getInt("VALUE", 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Prepared before checkClient is queued, because that request's reply handler shows a
        // dialog created from this builder.
        builder = new AlertDialog.Builder(DashboardActivity.this);
        builder.setTitle("تم حظر حسابك من طرف إدارة التطبيق.");
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.exit), (dialog, which) -> finishAffinity());
        // checkClient also triggers changeStateCommand on a valid reply. getCountInCart sends the
        // cached LAST_COMMAND_ID, which getCurrentCommandId refreshes after getInfoAcc.
        checkNewVersion();
        checkClient();
        getCountInCart();
        // All views are looked up after the first requests were queued; those callbacks reach
        // these fields only once onCreate has returned.
        layCheckOrder = findViewById(R.id.layCheckOrder);
        layHomePage = findViewById(R.id.layHomePage);
        layOrderPage = findViewById(R.id.layOrderPage);
        laySearchPage = findViewById(R.id.laySearchPage);
        layMenuPage = findViewById(R.id.layMenuPage);

        layNoDataProduct = findViewById(R.id.layNoDataProduct);
        layNoDataOrder = findViewById(R.id.layNoDataOrder);
        layCheckSearch = findViewById(R.id.layCheckSearch);
        layNoDataSearch = findViewById(R.id.layNoDataSearch);

        layStateSearch = findViewById(R.id.layStateSearch);

        layCheck = findViewById(R.id.layCheck);
        layLanguage = findViewById(R.id.layLanguage);

        layHome = findViewById(R.id.layHome);
        layOrder = findViewById(R.id.layOrder);
        laySearch = findViewById(R.id.laySearch);
        layMenu = findViewById(R.id.layMenu);
        layPro = findViewById(R.id.layPro);
        layProOrder = findViewById(R.id.layProOrder);
        layProSearch = findViewById(R.id.layProSearch);

        txtCheck = findViewById(R.id.txtCheck);
        txtCheckOrder = findViewById(R.id.txtCheckOrder);
        txtCheckAccess = findViewById(R.id.txtCheckAccess);

        txtBalance = findViewById(R.id.txtBalance);
        txtLanguage = findViewById(R.id.txtLanguage);
        txtCheckSearch = findViewById(R.id.txtCheckSearch);
        txtConNotification = findViewById(R.id.txtConNotification);
        txtConOrder = findViewById(R.id.txtConOrder);
        txtConCart = findViewById(R.id.txtConCart);

        editSearch = findViewById(R.id.editSearch);
        recyclerViewCategory = findViewById(R.id.recyclerViewCategory);
        recyclerViewFilterOrder = findViewById(R.id.recyclerViewFilterOrder);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerViewOrder = findViewById(R.id.recyclerViewOrder);
        recyclerViewSearch = findViewById(R.id.recyclerViewSearch);

        imgHome = findViewById(R.id.imgHome);
        imgOrder = findViewById(R.id.imgOrder);
        imgSearch = findViewById(R.id.imgSearch);
        imgMenu = findViewById(R.id.imgMenu);

        // Item updates never resize these RecyclerViews themselves, which lets them skip a full
        // relayout when the adapters notify.
        recyclerViewCategory.setHasFixedSize(true);
        recyclerViewFilterOrder.setHasFixedSize(true);
        recyclerView.setHasFixedSize(true);
        recyclerViewOrder.setHasFixedSize(true);
        recyclerViewSearch.setHasFixedSize(true);

        linearLayoutManagerCategory = new LinearLayoutManager(DashboardActivity.this, LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManagerFilterOrder = new LinearLayoutManager(DashboardActivity.this, LinearLayoutManager.HORIZONTAL, false);
        // Two product columns on home and search, and one order card per row.
        gridLayoutManagerProduct = new GridLayoutManager(getApplicationContext(), 2);
        gridLayoutManagerOrder = new GridLayoutManager(getApplicationContext(), 1);
        gridLayoutManagerSearch = new GridLayoutManager(getApplicationContext(), 2);

        recyclerViewCategory.setLayoutManager(linearLayoutManagerCategory);
        recyclerViewFilterOrder.setLayoutManager(linearLayoutManagerFilterOrder);
        recyclerView.setLayoutManager(gridLayoutManagerProduct);
        recyclerViewOrder.setLayoutManager(gridLayoutManagerOrder);
        recyclerViewSearch.setLayoutManager(gridLayoutManagerSearch);

        // getState also queues the first page of orders for the all-orders chip, so the order list
        // starts loading even while the home tab is shown.
        getCategory();
        getState();
        // Family 0 with offset 0 asks for the first page across all categories; the limit-0 path
        // also creates and binds the product adapter.
        getProduct(0, 0);

        // Created after the badge requests were queued. Those replies use these objects, which
        // exist by the time the results are delivered.
        cartAnimator = new ValueAnimator();
        orderAnimator = new ValueAnimator();
        balanceAnimator = new ValueAnimator();
        notificationAnimator = new ValueAnimator();

        // Get Account Information
        try {
            // Set by whoever launched this screen with a CONFIGURATION extra. An Intent without
            // extras throws here, and the catch below swallows it.
            if (getIntent().getExtras().getBoolean("CONFIGURATION")) {
                progressDialog.show();
                getInfoAcc();
                String adminFU = "" + sharedPreferences.getString("ADMIN_FORMATION_URL", "http://shop.example/");
                if (!adminFU.startsWith("http://") && !adminFU.startsWith("https://"))
                    adminFU = "http://" + adminFU;
                Intent welcomeIntent = new Intent(Intent.ACTION_VIEW);
                welcomeIntent.setData(Uri.parse(adminFU));
                // Tapping the notification opens that page. Id 1 is shared with the level-up
                // notification in checkClient, so each replaces the other if both are posted.
                NotificationCompat.Builder welcome = new NotificationCompat.Builder(getApplicationContext(), "SIJOUR SHOP")
                        .setAutoCancel(true)
                        .setContentTitle(getString(R.string.welcomeNotificationTitle))
                        .setContentText(getString(R.string.welcomeNotificationMess))
                        .setSmallIcon(R.drawable.ic_logo)
                        .setColor(getResources().getColor(R.color.color))
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, welcomeIntent, 0))
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setNumber(1)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true);
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                notificationManager.notify(1, welcome.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A logged-in user whose profile was never fetched, or whose last getInfoAcc failed and
        // cleared CONFIGURATION, gets it fetched now. If the launch extra was also set, getInfoAcc
        // is queued twice.
        if (sharedPreferences.getBoolean("SESSION", false)) {
            if (!sharedPreferences.getBoolean("CONFIGURATION", false)) {
                progressDialog.show();
                getInfoAcc();
            }
        }


        // Without a session a full-screen register dialog is shown. Back and outside touches
        // cannot dismiss it.
        if (!sharedPreferences.getBoolean("SESSION", false)) {
            final Dialog dialog = new Dialog(DashboardActivity.this, R.style.dailog);
            dialog.setContentView(R.layout.dialog_register);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        // Badge-only order count, separate from the list load; it runs whether or not the order
        // tab is visible.
        getCountInOrder();
        // Changed Home Page To Order Page
        if (KEY_VALUE == 1) {

            // An opening value of 1 lands directly on the order tab. It follows the same steps as
            // the order tab's click handler, except that the retry below does not call
            // checkClient.
            layHomePage.setVisibility(View.GONE);
            layOrderPage.setVisibility(View.VISIBLE);
            laySearchPage.setVisibility(View.GONE);
            layMenuPage.setVisibility(View.GONE);

            layHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            layOrder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black_23));
            laySearch.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            layMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            imgHome.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_home));
            imgOrder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_cart_active));
            imgSearch.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_search));
            imgMenu.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu));

            // The spinner shows first; the branches below replace it with the login prompt, the
            // retry panel, or the list once getOrderProduct answers.
            layProOrder.setVisibility(View.VISIBLE);
            layNoDataOrder.setVisibility(View.GONE);
            layCheckOrder.setVisibility(View.GONE);
            recyclerViewOrder.setVisibility(View.GONE);
            recyclerViewOrder.setEnabled(false);

            // Rechecked here because the value from the start of onCreate may predate the
            // getCategory and getState checks.
            connecting = checkInternetConnection.isConnectingToInternet();

            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
            search = false;


            // Without a session, none of the order panels are shown, and txtCheckAccess leads to
            // the phone login screen instead.
            if (!sharedPreferences.getBoolean("SESSION", false)) {
                layProOrder.setVisibility(View.GONE);
                layNoDataOrder.setVisibility(View.GONE);
                layCheckOrder.setVisibility(View.GONE);

                txtCheckAccess.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), AuthenticationPhoneActivity.class)));
            } else {
                // Offline: the retry panel is shown, and its button re-tests the connection before
                // asking for the first page again.
                if (!connecting) {
                    layProOrder.setVisibility(View.GONE);
                    layNoDataOrder.setVisibility(View.GONE);
                    layCheckOrder.setVisibility(View.VISIBLE);
                    recyclerViewOrder.setVisibility(View.GONE);
                    recyclerViewOrder.setEnabled(false);


                    txtCheckOrder.setOnClickListener(v -> {
                        connecting = checkInternetConnection.isConnectingToInternet();
                        if (connecting) {
                            layCheckOrder.setVisibility(View.GONE);
                            layNoDataOrder.setVisibility(View.GONE);
                            recyclerViewOrder.setVisibility(View.GONE);
                            layProOrder.setVisibility(View.VISIBLE);
                            getOrderProduct(0, 0);

                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // getState already queued a first-page order request in this run; this call
                    // queues another one and binds a fresh adapter.
                    getOrderProduct(0, 0);
                }
            }
        }
        // Home tab: shows only the product page and highlights its button. It hides the keyboard
        // that search may have left open and clears search, but does not reload products.
        layHome.setOnClickListener(v -> {


            layHomePage.setVisibility(View.VISIBLE);
            layOrderPage.setVisibility(View.GONE);
            laySearchPage.setVisibility(View.GONE);
            layMenuPage.setVisibility(View.GONE);

            layHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black_23));
            layOrder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            laySearch.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            layMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

            imgHome.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_home_active));
            imgOrder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_order));
            imgSearch.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_search));
            imgMenu.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu));

            // hideSoftInputFromWindow needs a window token; any view of this window works, and
            // editSearch is the one that holds the keyboard.
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
            search = false;
        });

        // Order tab: each visit resets the list to the spinner and reloads the first page with
        // state 0, the all-orders id, unless there is no session or no connection.
        layOrder.setOnClickListener(v -> {


            layHomePage.setVisibility(View.GONE);
            layOrderPage.setVisibility(View.VISIBLE);
            laySearchPage.setVisibility(View.GONE);
            layMenuPage.setVisibility(View.GONE);

            layHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            layOrder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black_23));
            laySearch.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            layMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

            imgHome.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_home));
            imgOrder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_cart_active));
            imgSearch.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_search));
            imgMenu.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu));

            layProOrder.setVisibility(View.VISIBLE);
            layNoDataOrder.setVisibility(View.GONE);
            layCheckOrder.setVisibility(View.GONE);
            recyclerViewOrder.setVisibility(View.GONE);
            recyclerViewOrder.setEnabled(false);

            connecting = checkInternetConnection.isConnectingToInternet();

            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
            search = false;

            // The session is read from preferences on every tap, so a login completed in another
            // activity takes effect without recreating this screen.
            if (!sharedPreferences.getBoolean("SESSION", false)) {
                layProOrder.setVisibility(View.GONE);
                layNoDataOrder.setVisibility(View.GONE);
                layCheckOrder.setVisibility(View.GONE);

                txtCheckAccess.setOnClickListener(v1 -> startActivity(new Intent(getApplicationContext(), AuthenticationPhoneActivity.class)));
            } else {
                if (!connecting) {
                    layProOrder.setVisibility(View.GONE);
                    layNoDataOrder.setVisibility(View.GONE);
                    layCheckOrder.setVisibility(View.VISIBLE);
                    recyclerViewOrder.setVisibility(View.GONE);
                    recyclerViewOrder.setEnabled(false);


                    // Replaces any earlier retry listener on txtCheckOrder, so only the latest
                    // offline path decides what a retry does.
                    txtCheckOrder.setOnClickListener(v1 -> {
                        connecting = checkInternetConnection.isConnectingToInternet();
                        if (connecting) {
                            layCheckOrder.setVisibility(View.GONE);
                            layNoDataOrder.setVisibility(View.GONE);
                            recyclerViewOrder.setVisibility(View.GONE);
                            layProOrder.setVisibility(View.VISIBLE);
                            // This retry also refreshes the account through checkClient before
                            // reloading the orders.
                            checkClient();
                            getOrderProduct(0, 0);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    getOrderProduct(0, 0);
                }
            }
        });

        // Search tab: shows the search page in its initial hint state (layStateSearch) and raises
        // the keyboard. Nothing is requested until the keyboard's search action is used.
        laySearch.setOnClickListener(v -> {
            layHomePage.setVisibility(View.GONE);
            layOrderPage.setVisibility(View.GONE);
            laySearchPage.setVisibility(View.VISIBLE);
            layMenuPage.setVisibility(View.GONE);

            layHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            layOrder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            laySearch.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black_23));
            layMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

            imgHome.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_home));
            imgOrder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_order));
            imgSearch.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_search_active));
            imgMenu.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu));
            search = true;

            connecting = checkInternetConnection.isConnectingToInternet();

            // showSoftInput acts on the focused view, so focus must move to the search field first
            // or the keyboard may not appear.
            editSearch.requestFocus();
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.showSoftInput(editSearch, InputMethodManager.SHOW_IMPLICIT);

            // Resets any previous result, offline or no-data panel, so each visit starts from the
            // hint.
            layCheckSearch.setVisibility(View.GONE);
            layStateSearch.setVisibility(View.VISIBLE);
            layProSearch.setVisibility(View.GONE);
            layNoDataSearch.setVisibility(View.GONE);
            recyclerViewSearch.setVisibility(View.GONE);
            recyclerViewSearch.setEnabled(false);

        });

        // Only the keyboard's search action triggers a query; returning true consumes it, and
        // other actions fall through to default handling. An empty field is still sent, as an
        // empty KEY.
        editSearch.setOnEditorActionListener((v, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                String key = editSearch.getText().toString();
                String url = Config.selectSearchProduct;
                getListProduct(url, key);
                return true;
            }
            return false;
        });

        // Menu page views, looked up here because only the listeners below use them.
        LinearLayout layDelivery = findViewById(R.id.layDelivery);
        LinearLayout layContactUs = findViewById(R.id.layContactUs);
        LinearLayout layLocation = findViewById(R.id.layLocation);
        LinearLayout layLogOut = findViewById(R.id.layLogOut);
        LinearLayout layExit = findViewById(R.id.layExit);
        LinearLayout layValleyCom = findViewById(R.id.layValleyCom);
        circleImageClient = findViewById(R.id.circleImageClient);
        circleImageClientBorder = findViewById(R.id.circleImageClientBorder);

        LinearLayout layMob = findViewById(R.id.layMob);
        LinearLayout layTel = findViewById(R.id.layTel);
        LinearLayout layFax = findViewById(R.id.layFax);

        TextView txtMob = findViewById(R.id.txtMob);
        TextView txtTel = findViewById(R.id.txtTel);
        TextView txtFax = findViewById(R.id.txtFax);

        TextView txtDelivery = findViewById(R.id.txtDelivery);

        txtClientName = findViewById(R.id.txtClientName);
        TextView txtClientType = findViewById(R.id.txtClientType);
        TextView txtMobName = findViewById(R.id.txtMobName);
        TextView txtTelName = findViewById(R.id.txtTelName);
        TextView txtFaxName = findViewById(R.id.txtFaxName);

        // Shows the cached name, or the app name when nothing is cached yet; checkClient and
        // getInfoAcc overwrite it later.
        txtClientName.setText(sharedPreferences.getString("CLIENT_NAME", getString(R.string.app_name)));


        LinearLayout layCode = findViewById(R.id.layCode);
        TextView txtCode = findViewById(R.id.txtCode);

        // Copies the cached invitation code to the clipboard; the copied text is empty if
        // checkClient never stored one.
        layCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Code d'invitation", sharedPreferences.getString("CL_CODE", ""));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), getString(R.string.copyMess), Toast.LENGTH_SHORT).show();
            }
        });

        txtCode.setText(sharedPreferences.getString("CL_CODE", ""));

        // Levels 1 to 3 pick the label and colour of the client type. Any other value, including
        // the 0 read here when nothing is cached, leaves the layout's defaults.
        if (sharedPreferences.getInt("CL_LEVEL", 0) == 1) {
            txtClientType.setText(getString(R.string.type1));
            txtClientType.setTextColor(getResources().getColor(R.color.color_type_1));
            circleImageClientBorder.setBorderColor(getResources().getColor(R.color.color_type_1));
        } else if (sharedPreferences.getInt("CL_LEVEL", 0) == 2) {
            txtClientType.setText(getString(R.string.type2));
            txtClientType.setTextColor(getResources().getColor(R.color.color_type_2));
            circleImageClientBorder.setBorderColor(getResources().getColor(R.color.color_type_2));
        } else if (sharedPreferences.getInt("CL_LEVEL", 0) == 3) {
            txtClientType.setText(getString(R.string.type3));
            txtClientType.setTextColor(getResources().getColor(R.color.color_type_3));
            circleImageClientBorder.setBorderColor(getResources().getColor(R.color.color_type_3));
        }

        // Loads the logo named by the cached LOGO value, or a fixed default name when none is
        // cached. DiskCacheStrategy.DATA keeps the fetched file in Glide's disk cache, so later
        // loads of the same address can skip the network.
        Glide.with(getApplicationContext()).load("https://shop.example/Images/" + sharedPreferences.getString("LOGO", "cl_logo") + ".png").diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(circleImageClient);

        // Shadows the field of the same name; both refer to the same view.
        TextView txtLanguage = findViewById(R.id.txtLanguage);

        // These checks read values saved by setAdminInfo on an earlier run, since the request
        // queued at the end of onCreate has not answered yet. A JSON null arrives in the cache as
        // the text null, which hides the label.
        if (sharedPreferences.getString("ADMIN_MOB_NAME", "").trim().equalsIgnoreCase("null")) {
            txtMobName.setVisibility(View.GONE);
        } else {
            txtMobName.setVisibility(View.VISIBLE);
            txtMobName.setText(sharedPreferences.getString("ADMIN_MOB_NAME", ""));
        }
        if (sharedPreferences.getString("ADMIN_TEL_NAME", "").trim().equalsIgnoreCase("null")) {
            txtTelName.setVisibility(View.GONE);
        } else {
            txtTelName.setText(sharedPreferences.getString("ADMIN_TEL_NAME", ""));
        }
        if (sharedPreferences.getString("ADMIN_FAX_NAME", "").trim().equalsIgnoreCase("null")) {
            txtFaxName.setVisibility(View.GONE);
        } else {
            txtFaxName.setText(sharedPreferences.getString("ADMIN_FAX_NAME", ""));
        }

        layValleyCom.setOnClickListener(v -> {
        });

        // Hidden only when the cached value is the text null. On a first run the cache is empty,
        // so the row stays visible.
        if (sharedPreferences.getString("ADMIN_DELIVERY", "").trim().equalsIgnoreCase("null")) {
            layDelivery.setVisibility(View.GONE);
        }
        // Reveals the delivery text from the field, which stays empty until setAdminInfo answers
        // or falls back to its cache.
        layDelivery.setOnClickListener(v -> {
            txtDelivery.setVisibility(View.VISIBLE);
            txtDelivery.setText(adminDelivery);
        });

        // Contact Us
        layContactUs.setOnClickListener(v -> {
            // A second tap collapses all three number rows, whether or not each one was shown.
            if (openlayContactUs) {
                layMob.setVisibility(View.GONE);
                layTel.setVisibility(View.GONE);
                layFax.setVisibility(View.GONE);
                openlayContactUs = false;
            } else {
                // A number equal to the text null is skipped. Otherwise a 0 is prepended and the
                // digits are grouped: 9 digits as 3-2-2-2, so 551234567 shows as 0551 23 45 67; 8
                // digits as 2-2-2-2, so 21234567 shows as 021 23 45 67. Any other length is only
                // prefixed with 0.
                if (!adminMob.trim().equalsIgnoreCase("null")) {
                    layMob.setVisibility(View.VISIBLE);
                    if (adminMob.length() == 9) {
                        txtMob.setText("0" + adminMob.substring(0, 3) + " " + adminMob.substring(3, 5) + " " + adminMob.substring(5, 7) + " " + adminMob.substring(7, 9));
                    } else if (adminMob.length() == 8) {
                        txtMob.setText("0" + adminMob.substring(0, 2) + " " + adminMob.substring(2, 4) + " " + adminMob.substring(4, 6) + " " + adminMob.substring(6, 8));
                    } else {
                        txtMob.setText("0" + adminMob);
                    }
                    // ACTION_DIAL fills in the dialer without placing the call, so no phone
                    // permission is needed.
                    layMob.setOnClickListener(v1 -> {
                        Intent i = new Intent(Intent.ACTION_DIAL);
                        i.setData(Uri.parse("tel:0" + adminMob));
                        startActivity(i);
                    });
                }
                // Same display grouping and dial action as the mobile number.
                if (!adminTel.trim().equalsIgnoreCase("null")) {
                    layTel.setVisibility(View.VISIBLE);
                    if (adminTel.length() == 9) {
                        txtTel.setText("0" + adminTel.substring(0, 3) + " " + adminTel.substring(3, 5) + " " + adminTel.substring(5, 7) + " " + adminTel.substring(7, 9));
                    } else if (adminTel.length() == 8) {
                        txtTel.setText("0" + adminTel.substring(0, 2) + " " + adminTel.substring(2, 4) + " " + adminTel.substring(4, 6) + " " + adminTel.substring(6, 8));
                    } else {
                        txtTel.setText("0" + adminTel);
                    }
                    layTel.setOnClickListener(v1 -> {
                        Intent i = new Intent(Intent.ACTION_DIAL);
                        i.setData(Uri.parse("tel:0" + adminTel));
                        startActivity(i);
                    });
                }
                // Same display grouping and dial action as the mobile number.
                if (!adminFax.trim().equalsIgnoreCase("null")) {
                    layFax.setVisibility(View.VISIBLE);
                    if (adminFax.length() == 9) {
                        txtFax.setText("0" + adminFax.substring(0, 3) + " " + adminFax.substring(3, 5) + " " + adminFax.substring(5, 7) + " " + adminFax.substring(7, 9));
                    } else if (adminFax.length() == 8) {
                        txtFax.setText("0" + adminFax.substring(0, 2) + " " + adminFax.substring(2, 4) + " " + adminFax.substring(4, 6) + " " + adminFax.substring(6, 8));
                    } else {
                        txtFax.setText("0" + adminFax);
                    }
                    layFax.setOnClickListener(v1 -> {
                        Intent i = new Intent(Intent.ACTION_DIAL);
                        i.setData(Uri.parse("tel:0" + adminFax));
                        startActivity(i);
                    });
                }
                // Set after the rows are shown, so the next tap takes the collapse branch.
                openlayContactUs = true;
            }
        });

        // Location

        layLocation.setOnClickListener(v -> {
            try {
                // parseDouble both validates the stored text and normalises it; empty or malformed
                // coordinates throw NumberFormatException, which is caught below.
                String uri = "http://maps.google.com/maps?q=loc:" + Double.parseDouble(adminLatitude) + "," + Double.parseDouble(adminLongitude);
                Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                // Limits the intent to the Google Maps app; if it is not installed, startActivity
                // throws ActivityNotFoundException and a toast is shown instead.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), getString(R.string.there_is_no_google_maps), Toast.LENGTH_SHORT).show();
            } catch (NumberFormatException ex) {
                // the shop's coordinates have not arrived yet, or the server has none
                Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }
        });

        // The label shows the stored LANGUAGE value, or the French label when nothing is stored.
        txtLanguage.setText(sharedPreferences.getString("LANGUAGE", getString(R.string.fr)));

        layLanguage.setOnClickListener(v -> {
            // Decides by the label's text, not by the stored code: a label equal to the French
            // string switches to Arabic, and anything else switches to French.
            if (txtLanguage.getText().toString().trim().equalsIgnoreCase(getString(R.string.fr))) {
                setLocale("ar");
                txtLanguage.setText(getString(R.string.ar));
                editor.putString("LANGUAGE", "ar");
            } else {
                setLocale("fr");
                txtLanguage.setText(getString(R.string.fr));
                editor.putString("LANGUAGE", "fr");
            }
            // Committed after setLocale has queued the restart. apply() updates the in-memory
            // preferences at once, so the new instance reads the new code.
            editor.apply();
        });


        layLogOut.setOnClickListener(v -> {
            // Logout asks for confirmation first; cancelling only closes the dialog.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(DashboardActivity.this);
            alertDialog.setTitle(getString(R.string.exit));
            alertDialog.setMessage(getString(R.string.would_you_like_to_sign_out));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                // Resets the keys the rest of the screen reads for identity. With CLIENT_ID 0 and
                // SESSION false, checkClient, uploadToken and the order tab treat the user as
                // logged out.
                editor.putInt("CLIENT_ID", 0);
                editor.putInt("TYPE", 0);
                editor.putString("CLIENT_NAME", null);
                editor.putString("LOGO", null);
                editor.putInt("LAST_COMMAND_ID", 0);
                editor.putBoolean("SESSION", false);
                editor.putBoolean("CONFIGURATION", false);
                editor.apply();
                prefManager.setFirstTimeLaunch(true);

                // This activity is not finished, so going back from the login screen returns here
                // with the order views hidden.
                layMenu.setVisibility(View.VISIBLE);
                layProOrder.setVisibility(View.GONE);
                layNoDataOrder.setVisibility(View.GONE);
                recyclerViewOrder.setVisibility(View.GONE);
                recyclerViewOrder.setEnabled(false);
                layCheckOrder.setVisibility(View.GONE);
                // Login
                startActivity(new Intent(getApplicationContext(), AuthenticationPhoneActivity.class));
            });
            alertDialog.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
            alertDialog.create().show();
        });

        // finishAffinity closes this activity and every activity below it in the task.
        layExit.setOnClickListener(v -> finishAffinity());

        // Menu tab: only switches pages and icons. Unlike the home and order tabs it leaves the
        // search flag and the keyboard as they are.
        layMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                layHomePage.setVisibility(View.GONE);
                layOrderPage.setVisibility(View.GONE);
                laySearchPage.setVisibility(View.GONE);
                layMenuPage.setVisibility(View.VISIBLE);

                layHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                layOrder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                laySearch.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                layMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black_23));


                imgHome.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_home));
                imgOrder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_order));
                imgSearch.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_search));
                imgMenu.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu_active));

            }
        });

        // Queued last. The admin fields they fill are used only by the click handlers above, which
        // run later.
        uploadToken();
        setAdminInfo();


        // Load the next page when the last item is fully visible
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // With 10 products loaded (positions 0 to 9), once item 9 is fully visible
                // getProduct(familyId, 10) asks for the rows after the first 10 and appends them.
                // Lists of 6 or fewer never page, which also covers the empty list, where both
                // sides of the check are -1.
                int lastVisiblePosition = gridLayoutManagerProduct.findLastCompletelyVisibleItemPosition();

                if (lastVisiblePosition == listItemProduct.size() - 1) {
                    if (listItemProduct.size() > 6 && !loadingProduct) {
                        loadingProduct = true;
                        getProduct(familyId, listItemProduct.size());
                    }

                }
            }
        });

        recyclerViewOrder.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Same paging rule as the product list: the offset sent is the current number of
                // orders, and a list of 6 or fewer never pages.
                int lastVisiblePosition = gridLayoutManagerOrder.findLastCompletelyVisibleItemPosition();

                if (lastVisiblePosition == listItemOrder.size() - 1) {
                    if (listItemOrder.size() > 6 && !loadingOrder) {
                        loadingOrder = true;
                        getOrderProduct(stateOrder, listItemOrder.size());
                    }

                }
            }
        });


    }

    /* Update Token */
    private void uploadToken() {
        // Skipped when no one is logged in. The messaging token is fetched asynchronously, posted
        // with CLIENT_ID, and stored locally right after the request is queued; the server's reply
        // and any error are ignored.
        if (sharedPreferences.getBoolean("SESSION", false)) {
            // Get Token
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    // A failed token fetch ends quietly; the next onCreate tries again.
                    if (!task.isSuccessful()) {
                        return;
                    }

                    String token = task.getResult();
                    String URL = Config.updateToken;
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                            s -> {
                            },
                            e -> {
                            }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            // CLIENT_ID is read when Volley builds the body, not when the request
                            // is queued.
                            params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                            params.put("TOKEN", token);
                            return params;
                        }
                    };
                    RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                    requestQueue.add(stringRequest);
                    editor.putString("TOKEN", token);
                    editor.apply();

                }
            });
        }
    }

    /* Get Account Information */
    private void getInfoAcc() {
        // Fetches the profile for the cached CLIENT_ID. On success it caches id, name and logo,
        // sets CONFIGURATION so that onCreate will not fetch it again, and chains into
        // getCurrentCommandId. An error clears CONFIGURATION so the next start retries.
        String URL = Config.selectInfoAccount;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                s -> {
                    try {
                        JSONObject jsonObject = new JSONArray(s).getJSONObject(0);
                        JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            int cl_id = jsonObject1.getInt("client_id");
                            String cl_name = jsonObject1.getString("cl_name");
                            String cl_logo = jsonObject1.getString("cl_logo");
                            // Read only for its side effect: a missing cl_mob throws, and the
                            // caching below is skipped for that row.
                            jsonObject1.getString("cl_mob");

                            txtClientName.setText(cl_name);

                            editor.putInt("CLIENT_ID", cl_id);
                            editor.putString("CLIENT_NAME", cl_name);
                            editor.putString("LOGO", cl_logo);
                            // If several rows arrive, each one overwrites the cached values in
                            // turn, so the last row wins.
                            editor.putBoolean("CONFIGURATION", true);
                            editor.apply();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Get Last CommandId
                    getCurrentCommandId();
                    // Runs after the parse whether it succeeded or not, so a JSON failure still
                    // queues getCurrentCommandId and closes the dialog.
                    progressDialog.dismiss();
                },
                e -> {
                    // The dialog is dismissed on errors as well, since it is not cancelable and
                    // would otherwise block the screen.
                    progressDialog.dismiss();
                    editor.putBoolean("CONFIGURATION", false);
                    editor.apply();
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

    /* Get Category */
    private void getCategory() {
        // Binds a fresh adapter to the shared list before the request, so the chip row exists,
        // possibly empty, while loading. When offline it shows the product retry panel, whose
        // button runs getCategory again.
        recyclerViewAdapterCategory = new RecyclerViewAdapterCategory(listItemCategory, DashboardActivity.this);
        recyclerViewCategory.setAdapter(recyclerViewAdapterCategory);
        connecting = checkInternetConnection.isConnectingToInternet();
        if (!connecting) {
            layPro.setVisibility(View.GONE);
            layNoDataProduct.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            recyclerView.setEnabled(false);

            txtCheck.setOnClickListener(v -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layCheck.setVisibility(View.GONE);
                    layNoDataProduct.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    layPro.setVisibility(View.VISIBLE);
                    getCategory();
                    recyclerViewCategory.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else {

            String URL = Config.selectCategory;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    s -> {
                        // An empty category reply hides the product list as well as the chip row
                        // and shows the product no-data panel.
                        if (s.trim().equalsIgnoreCase("no_data")) {
                            layPro.setVisibility(View.GONE);
                            layCheck.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            recyclerView.setEnabled(false);
                            recyclerViewCategory.setVisibility(View.GONE);
                            recyclerViewCategory.setEnabled(false);
                            layNoDataProduct.setVisibility(View.VISIBLE);
                        } else {
                            // Cleared only when real data arrives, so a failed reload keeps the
                            // chips from the previous successful load.
                            listItemCategory.clear();
                            // The All chip (id 0) always comes first, so index 0 matches
                            // mPreviousIndex's initial value and the family 0 used by the first
                            // getProduct call.
                            listItemCategory.add(new ListItemCategory(0, getString(R.string.all)));

                            try {
                                JSONObject jsonObject = new JSONArray(s).getJSONObject(0);
                                JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    int family_id = jsonObject1.getInt("family_id");
                                    String family = jsonObject1.getString("family");

                                    listItemCategory.add(new ListItemCategory(family_id, family));
                                }
                                recyclerViewAdapterCategory.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    e -> {
                        // A failed request reuses the product retry panel; its retry listener
                        // replaces the one set by the offline branch.
                        layCheck.setVisibility(View.VISIBLE);
                        layPro.setVisibility(View.GONE);
                        layNoDataProduct.setVisibility(View.GONE);
                        recyclerViewCategory.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        recyclerView.setEnabled(false);
                        txtCheck.setOnClickListener(v -> {
                            connecting = checkInternetConnection.isConnectingToInternet();
                            if (connecting) {
                                layCheck.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                layPro.setVisibility(View.VISIBLE);
                                getCategory();
                                recyclerViewCategory.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The category list takes no parameters, so the POST body is empty.
                    return new HashMap<>();
                }
            };
            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(stringRequest);
        }

    }

    /* Filter Order */
    private void getState() {
        // The state chips are built locally, not fetched; the connectivity check only decides
        // whether they are added and the first order load is started.
        recyclerViewAdapterState = new RecyclerViewAdapterState(listItemState, DashboardActivity.this);
        recyclerViewFilterOrder.setAdapter(recyclerViewAdapterState);
        connecting = checkInternetConnection.isConnectingToInternet();
        if (!connecting) {
            layProOrder.setVisibility(View.GONE);
            layNoDataOrder.setVisibility(View.GONE);
            layCheckOrder.setVisibility(View.VISIBLE);
            recyclerViewFilterOrder.setVisibility(View.GONE);
            recyclerViewFilterOrder.setEnabled(false);

            txtCheckOrder.setOnClickListener(v -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layCheckOrder.setVisibility(View.GONE);
                    layNoDataOrder.setVisibility(View.GONE);
                    recyclerViewOrder.setVisibility(View.GONE);
                    layProOrder.setVisibility(View.VISIBLE);
                    getState();
                    recyclerViewFilterOrder.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            listItemOrder.clear();
            // Ids sent as STATE: 0 for all orders, 1 to 4 for the progress states, -1 for
            // declined. The first label is a hard-coded literal, and the others come from string
            // resources.
            listItemState.add(new ListItemState(0, "جميع الطلبات"));
            listItemState.add(new ListItemState(1, getString(R.string.waiting)));
            listItemState.add(new ListItemState(2, getString(R.string.confirme)));
            listItemState.add(new ListItemState(3, getString(R.string.inDelivery)));
            listItemState.add(new ListItemState(4, getString(R.string.delivered)));
            listItemState.add(new ListItemState(-1, getString(R.string.declin)));
            // Loads the first page for the first chip's id, which is 0.
            getOrderProduct(listItemState.get(0).getState_id(), 0);
            recyclerViewAdapterState.notifyDataSetChanged();
        }

    }

    /* Get Products */
    private void getProduct(int family_id, int limit) {
        // limit is the row offset used for paging. 0 starts over with a new adapter and, on
        // success, a cleared list; a positive value appends to the existing list. When offline or
        // on error, the retry button repeats the call with the same family and offset.
        if (limit == 0) {
            recyclerViewAdapterProduct = new RecyclerViewAdapterProduct(listItemProduct, DashboardActivity.this);
            recyclerView.setAdapter(recyclerViewAdapterProduct);
        }
        // When the first page cannot be fetched, the spinner is replaced by the retry panel; the
        // list stays hidden until a request succeeds.
        connecting = checkInternetConnection.isConnectingToInternet();
        if (!connecting) {
            layPro.setVisibility(View.GONE);
            layNoDataProduct.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            recyclerView.setEnabled(false);
            txtCheck.setOnClickListener(v -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layCheck.setVisibility(View.GONE);
                    layNoDataProduct.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    layPro.setVisibility(View.VISIBLE);
                    // This retry also refreshes the account, so a block or a level change is
                    // picked up before products are shown.
                    checkClient();
                    getProduct(family_id, limit);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            String URL = Config.selectProduct;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    s -> {
                        // Cleared on every answer, so that scrolling can ask for the next page
                        // again, even after an empty page.
                        loadingProduct = false;
                        if (s.trim().equalsIgnoreCase("no_data")) {
                            // An empty later page changes nothing on screen; only an empty first
                            // page shows the no-data panel.
                            if (limit == 0) {
                                layPro.setVisibility(View.GONE);
                                layCheck.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                recyclerView.setEnabled(false);
                                layNoDataProduct.setVisibility(View.VISIBLE);
                            }
                        } else {
                            /* Limite sert à augmenter les données durant le scroll sur la recycler view */
                            if (limit == 0) {
                                // The list is cleared only after a successful first-page answer,
                                // so the previous products stay until the new ones arrive.
                                layPro.setVisibility(View.GONE);
                                layCheck.setVisibility(View.GONE);
                                layNoDataProduct.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                recyclerView.setEnabled(true);
                                listItemProduct.clear();
                            }

                            // Every getter below throws JSONException on a missing key. That ends
                            // the loop and skips the notify call, so rows added before the failure
                            // only appear at the next refresh.
                            try {
                                JSONObject jsonObject = new JSONArray(s).getJSONObject(0);
                                JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    int product_family_id = jsonObject1.getInt("family_id");
                                    int marker_id = jsonObject1.getInt("marker_id");
                                    int product_id = jsonObject1.getInt("product_id");
                                    String sub_product_id = jsonObject1.getString("sub_product_id");
                                    String name = jsonObject1.getString("name");
                                    String reference = jsonObject1.getString("reference");
                                    String marker = jsonObject1.getString("marker");
                                    String family = jsonObject1.getString("family");
                                    String price = jsonObject1.getString("price");
                                    String image = jsonObject1.getString("image");
                                    // Read and discarded; they only make a row without these keys
                                    // fail like any other missing key.
                                    jsonObject1.getString("image_1");
                                    jsonObject1.getString("image_2");
                                    jsonObject1.getString("image_3");

                                    String detail = jsonObject1.getString("detail");
                                    String detail_1 = jsonObject1.getString("detail_1");
                                    String detail_2 = jsonObject1.getString("detail_2");
                                    String detail_3 = jsonObject1.getString("detail_3");

                                    // Client Commission
                                    String commission = jsonObject1.getString("commission");
                                    String delivery_1 = jsonObject1.getString("delivery_1");
                                    String delivery_2 = jsonObject1.getString("delivery_2");

                                    String fb_link = jsonObject1.getString("fb_link");

                                    String state_stock = jsonObject1.getString("state_stock");

                                    int nbr_sub_product = jsonObject1.getInt("nbr_sub_product");

                                    String updated_at = jsonObject1.getString("updated_at");
                                    String created_at = jsonObject1.getString("created_at");

                                    // Only rows whose sub_product_id is JSON null, which reads
                                    // back as the text null, are listed; rows that carry a value
                                    // are skipped.
                                    if (sub_product_id.trim().equalsIgnoreCase("null")) {
                                        listItemProduct.add(new ListItemProduct(product_id, product_family_id, marker_id, nbr_sub_product, sub_product_id, name, reference, marker, family, detail, detail_1, detail_2, detail_3, price, commission, delivery_1, delivery_2, fb_link, image, state_stock, updated_at, created_at));
                                    }
                                }
                                // One notify for the whole batch, after all rows of this page are
                                // added.
                                recyclerViewAdapterProduct.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    e -> {
                        // Also cleared on error, so a later scroll can retry the same page.
                        loadingProduct = false;
                        layPro.setVisibility(View.GONE);
                        layCheck.setVisibility(View.VISIBLE);
                        layNoDataProduct.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        recyclerView.setEnabled(false);
                        // The retry repeats the same family and offset; a failed later page hides
                        // the list too, and the retry then appends to the rows kept in memory.
                        txtCheck.setOnClickListener(v -> {
                            connecting = checkInternetConnection.isConnectingToInternet();
                            if (connecting) {
                                layCheck.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                layPro.setVisibility(View.VISIBLE);
                                getProduct(family_id, limit);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // FAMILY_ID 0 asks for every family. CL_LEVEL defaults to 1 when nothing is
                    // cached.
                    Map<String, String> params = new HashMap<>();
                    params.put("FAMILY_ID", "" + family_id);
                    params.put("CL_LEVEL", sharedPreferences.getInt("CL_LEVEL", 1) + "");
                    params.put("LIMIT", "" + limit);
                    return params;
                }
            };
            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(stringRequest);
        }
    }

    /* Get orders of the customer */
    private void getOrderProduct(int state, int limit) {
        // Same offset scheme as getProduct, with state as the filter id sent as STATE. The order
        // badge is recounted from every successful answer.
        nbrProductInOrder = 0;
        if (limit == 0) {
            recyclerViewAdapterOrder = new RecyclerViewAdapterOrder(listItemOrder, DashboardActivity.this);
            recyclerViewOrder.setAdapter(recyclerViewAdapterOrder);
        }
        connecting = checkInternetConnection.isConnectingToInternet();
        if (!connecting) {
            layProOrder.setVisibility(View.GONE);
            layCheckOrder.setVisibility(View.VISIBLE);
            layNoDataOrder.setVisibility(View.GONE);
            recyclerViewOrder.setVisibility(View.GONE);
            recyclerViewOrder.setEnabled(false);

            // The offline retry repeats the exact state and offset of this call.
            txtCheckOrder.setOnClickListener(v -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layCheckOrder.setVisibility(View.GONE);
                    layNoDataOrder.setVisibility(View.GONE);
                    layProOrder.setVisibility(View.VISIBLE);
                    recyclerViewOrder.setVisibility(View.GONE);
                    getOrderProduct(state, limit);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            String URL = Config.selectOrder;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    s -> {
                        // Reset before any parsing, so a JSON failure cannot leave paging blocked.
                        loadingOrder = false;
                        if (s.trim().equalsIgnoreCase("no_data")) {
                            if (limit == 0) {
                                layProOrder.setVisibility(View.GONE);
                                layCheckOrder.setVisibility(View.GONE);
                                layNoDataOrder.setVisibility(View.VISIBLE);
                                recyclerViewOrder.setVisibility(View.GONE);
                                recyclerViewOrder.setEnabled(false);
                                // An empty first page also zeroes the order badge.
                                txtConOrder.setText("0");
                            }
                        } else {
                            if (limit == 0) {
                                layProOrder.setVisibility(View.GONE);
                                layCheckOrder.setVisibility(View.GONE);
                                layNoDataOrder.setVisibility(View.GONE);
                                recyclerViewOrder.setVisibility(View.VISIBLE);
                                recyclerViewOrder.setEnabled(true);
                                // The list is cleared only after a successful first-page answer,
                                // so the previous orders stay until the new ones arrive.
                                listItemOrder.clear();
                            }
                            try {
                                JSONObject jsonObject = new JSONArray(s).getJSONObject(0);
                                JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                                // The badge is rebuilt from this answer's rows alone; after a
                                // later page it reflects only the rows of that page.
                                nbrProductInOrder = 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    int command_id = jsonObject1.getInt("command_id");
                                    int client_id = jsonObject1.getInt("client_id");
                                    int active = jsonObject1.getInt("active");
                                    int orderState = jsonObject1.getInt("state");
                                    double client_commission = jsonObject1.getDouble("client_commission");
                                    String total = jsonObject1.getString("total");
                                    // Flattens the JSON-like note for display: brackets, quotes
                                    // and braces are removed, ": :" becomes " --> " and each comma
                                    // starts a new line. For example ["Size: :XL","Color: :Red"]
                                    // becomes Size --> XL and Color --> Red on two lines. Commas
                                    // inside values are split as well.
                                    String note = jsonObject1.getString("note").replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\"", "").replaceAll("\\{", "").replaceAll("\\}", "").replaceAll(": :", " --> ").replaceAll(",", "\n");
                                    String message = jsonObject1.getString("message");
                                    String client_name = jsonObject1.getString("client_name");
                                    // Read as an int; the card later shows it after a country
                                    // prefix and a 0.
                                    int client_mobile = jsonObject1.getInt("client_mobile");
                                    double delivery_cost = jsonObject1.getDouble("delivery_cost");
                                    String client_address = jsonObject1.getString("client_address");

                                    double latitude = jsonObject1.getDouble("latitude");
                                    double longitude = jsonObject1.getDouble("longitude");

                                    String sended_at = jsonObject1.getString("sended_at");
                                    String client_mobile_2 = jsonObject1.getString("client_mobile_2");
                                    String code_wilaya = jsonObject1.getString("code_wilaya");
                                    String client_wilaya = jsonObject1.getString("client_wilaya");
                                    String client_commune = jsonObject1.getString("client_commune");
                                    String updated_at = jsonObject1.getString("updated_at");
                                    String cr = jsonObject1.getString("cr");
                                    String tracking_number = jsonObject1.getString("tracking_number");

                                    // The 0.0 argument is fixed for every row; all other values
                                    // come from the reply.
                                    listItemOrder.add(new ListItemOrder(command_id, client_id, active, orderState, client_commission, total, note, message, client_name, client_mobile, delivery_cost, client_address, client_mobile_2, code_wilaya, client_wilaya, client_commune, latitude, longitude, sended_at, 0.0, updated_at, cr, tracking_number));
                                    // Only orders in state 1 that are also flagged active 0 count
                                    // toward the badge.
                                    if (orderState == 1) {
                                        if (active == 0) { //0 nouvelle
                                            nbrProductInOrder++;
                                        }
                                    }
                                }
                                // Counts the badge up from 0 to the new total over one second;
                                // removing old listeners first stops earlier calls from also
                                // writing to the badge.
                                orderAnimator.setObjectValues(0, nbrProductInOrder);
                                orderAnimator.removeAllUpdateListeners();
                                orderAnimator.addUpdateListener(animation -> txtConOrder.setText(String.valueOf(animation.getAnimatedValue())));
                                orderAnimator.setDuration(1000);
                                orderAnimator.start();
                                recyclerViewAdapterOrder.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    e -> {
                        // Also cleared on error, so a later scroll can retry the same page.
                        loadingOrder = false;
                        layProOrder.setVisibility(View.GONE);
                        layCheckOrder.setVisibility(View.VISIBLE);
                        layNoDataOrder.setVisibility(View.GONE);
                        recyclerViewOrder.setVisibility(View.GONE);
                        recyclerViewOrder.setEnabled(false);
                        txtCheckOrder.setOnClickListener(v -> {
                            connecting = checkInternetConnection.isConnectingToInternet();
                            if (connecting) {
                                layCheckOrder.setVisibility(View.GONE);
                                layNoDataOrder.setVisibility(View.GONE);
                                recyclerViewOrder.setVisibility(View.GONE);
                                layProOrder.setVisibility(View.VISIBLE);
                                getOrderProduct(state, limit);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // CLIENT_ID 0 is sent when nobody is logged in; the order tab hides the list
                    // in that case before any request is made.
                    params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                    params.put("STATE", "" + state);
                    params.put("LIMIT", "" + limit);
                    return params;
                }
            };
            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(stringRequest);
        }
    }

    /* Get Admin Information */
    private void setAdminInfo() {
        // On success, every field is overwritten from each row in turn, so with several rows the
        // last one wins, and all of them are saved for later runs. On a network error the fields
        // are restored from those saved copies. A JSON error leaves them as they were, empty on a
        // first run.
        String URL = Config.selectCompanyInfo;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                s -> {
                    try {
                        JSONObject jsonObject = new JSONArray(s).getJSONObject(0);
                        JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            adminEmail = jsonObject1.getString("email");
                            adminAbout = jsonObject1.getString("about");
                            adminFormationUrl = jsonObject1.getString("formation_url");

                            adminMob = jsonObject1.getString("mob");
                            adminTel = jsonObject1.getString("tel");
                            adminFax = jsonObject1.getString("fax");

                            adminMobName = jsonObject1.getString("mob_name");
                            adminTelName = jsonObject1.getString("tel_name");
                            adminFaxName = jsonObject1.getString("fax_name");
                            adminDelivery = jsonObject1.getString("delivery");

                            adminLatitude = jsonObject1.getString("latitude");
                            adminLongitude = jsonObject1.getString("longitude");

                            wb = jsonObject1.getString("wb");
                            fb = jsonObject1.getString("fb");
                            yt = jsonObject1.getString("yt");
                            in = jsonObject1.getString("in");

                            // These saved copies are what onCreate reads on the next start to show
                            // or hide the contact labels and the delivery row.
                            editor.putString("ADMIN_EMAIL", adminEmail);
                            editor.putString("ADMIN_ABOUT", adminAbout);
                            editor.putString("ADMIN_FORMATION_URL", adminFormationUrl);

                            editor.putString("ADMIN_MOB", adminMob);
                            editor.putString("ADMIN_TEL", adminTel);
                            editor.putString("ADMIN_FAX", adminFax);

                            editor.putString("ADMIN_MOB_NAME", adminMobName);
                            editor.putString("ADMIN_TEL_NAME", adminTelName);
                            editor.putString("ADMIN_FAX_NAME", adminFaxName);
                            editor.putString("ADMIN_DELIVERY", adminDelivery);

                            editor.putString("ADMIN_LATITUDE", adminLatitude);
                            editor.putString("ADMIN_LONGITUDE", adminLongitude);

                            editor.putString("ADMIN_WEB", wb);
                            editor.putString("ADMIN_FB", fb);
                            editor.putString("ADMIN_YT", yt);
                            editor.putString("ADMIN_IN", in);
                            editor.apply();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                e -> {
                    // The defaults match the ones read in onCreate and howToUse, so all three
                    // agree when nothing is cached.
                    adminAbout = sharedPreferences.getString("ADMIN_ABOUT", "");
                    adminFormationUrl = sharedPreferences.getString("ADMIN_FORMATION_URL", "http://shop.example/");
                    adminEmail = sharedPreferences.getString("ADMIN_EMAIL", "");

                    adminMob = sharedPreferences.getString("ADMIN_MOB", "");
                    adminTel = sharedPreferences.getString("ADMIN_TEL", "");
                    adminFax = sharedPreferences.getString("ADMIN_FAX", "");

                    adminMobName = sharedPreferences.getString("ADMIN_MOB_NAME", "");
                    adminTelName = sharedPreferences.getString("ADMIN_TEL_NAME", "");
                    adminFaxName = sharedPreferences.getString("ADMIN_FAX_NAME", "");
                    adminDelivery = sharedPreferences.getString("ADMIN_DELIVERY", "");

                    adminLatitude = sharedPreferences.getString("ADMIN_LATITUDE", "");
                    adminLongitude = sharedPreferences.getString("ADMIN_LONGITUDE", "");

                    wb = sharedPreferences.getString("ADMIN_WEB", "");
                    fb = sharedPreferences.getString("ADMIN_FB", "");
                    yt = sharedPreferences.getString("ADMIN_YT", "");
                    in = sharedPreferences.getString("ADMIN_IN", "");
                });
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /* Change Languages */
    private void setLocale(final String language) {
        // Sets the chosen locale on the shared resources, then restarts the screen so every layout
        // is inflated again in that language. It also posts the choice with CLIENT_ID; the reply
        // is ignored.
        Locale myLocale = new Locale(language);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration conf = getResources().getConfiguration();
        // Changes the Resources object shared by the application, so activities started afterwards
        // also pick up the new language.
        conf.locale = myLocale;
        getResources().updateConfiguration(conf, dm);
        // finish comes before startActivity so that the old instance leaves the back stack and
        // back does not return to the old language.
        finish();
        Intent refresh = new Intent(getApplicationContext(), DashboardActivity.class);
        startActivity(refresh);
        // Save User Language
        String URL = Config.settingClient;
        // Queued after finish(); the callbacks are empty, so nothing here touches the closing
        // activity's views.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                s -> {
                },
                e -> {
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                params.put("LANGUAGE", "" + language);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /* Get Last Cammand ID */
    private void getCurrentCommandId() {
        // Expects the body to be a bare integer and stores it as LAST_COMMAND_ID, which
        // getCountInCart later sends as COMMAND_ID. Then it reloads the first page of orders for
        // the selected state. Errors leave the cached id unchanged.
        String URL_SETTING = Config.selectCurrentCommandId;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_SETTING,
                s -> {
                    // Integer.parseInt throws on any body that is not a plain integer, for example
                    // a body with surrounding whitespace.
                    editor.putInt("LAST_COMMAND_ID", Integer.parseInt(s));
                    editor.apply();
                    getOrderProduct(state, 0);
                },
                e -> {
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");

                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Runs when the screen returns from another activity, such as the cart, a product, login or
     * settings. It refreshes the orders for the selected state, all badges, the account, the
     * version check and the cart. onResume also calls getCountNotification, so on a restart that
     * count is requested twice.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getOrderProduct(state, 0);
        getCountNotification();
        getCountInOrder();
        checkClient();
        checkNewVersion();
        getCountInCart();
    }


    /**
     * The notification badge is refreshed each time the screen comes to the foreground, including
     * the first start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getCountNotification();
    }


    /* Settings activity */
    // Terms Conditions
    public void termsConditions(View view) {
        // Takes a View so that it can serve as a click handler; opens the terms address in
        // whatever app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(Config.URL_CONDITION));
        startActivity(intent);
    }

    // shop-Report
    public void reportProblem(View view) {
        startActivity(new Intent(getApplicationContext(), ReportActivity.class));
    }

    /**
     * Each tap asks the server for the search list in the other order, alternating between the
     * sortASC and sortDESC addresses. The first tap asks ascending, and the key sent is null.
     */
    public void sort(View view) {

        // Here getListProduct gets a null key, which its KEY parameter turns into the text null.
        if (sortASC) { // A --> Z
            String URL = Config.sortASC;
            getListProduct(URL, null);
            sortASC = false;
        } else { // Z --> A
            String URL = Config.sortDESC;
            getListProduct(URL, null);
            sortASC = true;
        }
    }

    // Orders section
    public void Balance(View view) {
        // Opens the balance screen; GoBalance below does the same.
        startActivity(new Intent(getApplicationContext(), BalanceActivity.class));
    }

    /**
     * Before Android 6, storage permissions are granted at install time, so the export can run
     * directly.
     */
    public void Export(View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setPermission();
        } else {
            exportExcel();
        }

    }

    /* Get set Permission */
    public void setPermission() {
        // Both permissions must already be granted for the export to run at once; otherwise they
        // are requested together with request code 1.
        int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if ((readPermission == PackageManager.PERMISSION_GRANTED) && (writePermission == PackageManager.PERMISSION_GRANTED)) {
            exportExcel();
        } else {
            String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permission, 1);
        }
    }

    /**
     * Request code 1 is the one used by setPermission. The export runs only when both permissions
     * come back granted; a denial is silent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Requires exactly two results, both granted; a partial grant does nothing.
            if ((grantResults.length == 2) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                exportExcel();
            }
        }
    }

    /* Export Execel Order */
    void exportExcel() {
        // Posts CLIENT_ID and receives the spreadsheet as raw bytes. It writes them to a file
        // under the public Downloads folder, then confirms with a notification and a toast. A null
        // body does nothing, and any failure while writing shows the try-again toast.
        String URL = Config.URL_EXCEL;
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.POST, URL, bytes -> {
            if (bytes != null) {
                try {
                    // The name is liste_ followed by year, month, day, an underscore, and hours,
                    // minutes and seconds, with .xlsx added; two exports in the same second would
                    // share a name.
                    String fileName = "liste_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime()) + ".xlsx";
                    String destinationDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getString(R.string.app_name) + "/Mes Commandes/" + fileName;
                    File file = new File(destinationDirectory);
                    String destinationDirectoryFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getString(R.string.app_name) + "/Mes Commandes";
                    File folder = new File(destinationDirectoryFolder);
                    // The folder chain must exist before createNewFile, which throws if the parent
                    // directory is missing.
                    folder.mkdirs();
                    file.createNewFile();
                    // try-with-resources closes the stream even if write throws; that exception
                    // then reaches the catch below.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        fileOutputStream.write(bytes);
                    }
                    // The notification id 0 differs from the welcome and level ids, so this
                    // notification does not replace them.
                    NotificationCompat.Builder downloadNotification = new NotificationCompat.Builder(getApplicationContext(), "SIJOUR SHOP")
                            .setContentTitle("تم حفظ الملف في هذا المسار بنجاح")
                            .setContentText("Downloads/Demo Shop/Mes Commandes")
                            .setSmallIcon(R.drawable.ic_logo)
                            .setColor(getResources().getColor(R.color.color))
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setNumber(0)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setAutoCancel(true);
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                    notificationManager.notify(0, downloadNotification.build());

                    Toast.makeText(getApplicationContext(), "تم تحميل طلباتك بنجاح", Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, e -> {
            // A network or server error only shows a toast; nothing is written to storage.
            Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                return params;
            }
        };
        SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Same destination as Balance.
     */
    public void GoBalance(View view) {
        startActivity(new Intent(getApplicationContext(), BalanceActivity.class));
    }

    public void goCartIn(View view) {
        startActivity(new Intent(getApplicationContext(), CartActivity.class));
    }

    public void Faq(View view) {
        startActivity(new Intent(getApplicationContext(), FaqActivity.class));
    }

    /**
     * Uses the same scheme normalisation as the welcome notification in onCreate, so a stored
     * address without a scheme still opens in a browser.
     */
    public void howToUse(View view) {
        String adminFU = sharedPreferences.getString("ADMIN_FORMATION_URL", "http://shop.example/");
        if (!adminFU.startsWith("http://") && !adminFU.startsWith("https://"))
            adminFU = "http://" + adminFU;
        Intent welcomeIntent = new Intent(Intent.ACTION_VIEW);
        welcomeIntent.setData(Uri.parse(adminFU));
        startActivity(welcomeIntent);
    }

    public void logoAction(View view) {
    }

    /**
     * Opens the notification list; the badge is refreshed by onResume when the user comes back.
     */
    public void Notification(View view) {
        startActivity(new Intent(getApplicationContext(), NotificationActivity.class));
    }

    /**
     * Request code 1 with RESULT_OK carries an Address under result and a text under fullAddrese.
     * Other codes and results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Address address = (Address) data.getExtras().get("result");
                String fullAddress = data.getExtras().getString("fullAddrese");
                // Stored as text, the same form checkClient uses for these fields.
                latitude = String.valueOf(address.getLatitude());
                longitude = String.valueOf(address.getLongitude());
                txtAddress.setText(fullAddress);
            }
        }
    }

    /* Check Client Informations */
    private void checkClient() {
        // Runs only with a session. It refreshes the cached profile, badge values and balance from
        // the account lookup, posts a level-up notification when the level rises, and shows the
        // blocking dialog for a missing or blocked account. Errors are ignored.
        if (sharedPreferences.getBoolean("SESSION", false)) {
            String URL = Config.selectInfoAccount;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    s -> {

                        // Compared without trimming: only a body that is exactly no_data, ignoring
                        // case, counts as a missing account.
                        if (s.equalsIgnoreCase("no_data")) { // no_data
                            alertDialog = builder.create();
                            alertDialog.show();
                        } else {
                            // Every valid reply also checks for delivered-order notifications;
                            // that request runs in parallel with the parsing below.
                            changeStateCommand();
                            try {
                                JSONObject jsonObject = new JSONArray(s).getJSONObject(0);
                                JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    int cl_type = jsonObject1.getInt("cl_type");
                                    int cl_block = jsonObject1.getInt("cl_block");
                                    int cl_mode_payment = jsonObject1.getInt("cl_mode_payment");

                                    String cl_name = jsonObject1.getString("client");
                                    // Read only so that a row without cl_name fails like any other
                                    // missing key; the name shown comes from the client key.
                                    jsonObject1.getString("cl_name");

                                    String cl_address = jsonObject1.getString("cl_address");
                                    String cl_latitude = jsonObject1.getString("cl_latitude");
                                    String cl_longitude = jsonObject1.getString("cl_longitude");

                                    // Cached as CCP; nothing in this class reads it back.
                                    String cl_CCP = jsonObject1.getString("cl_ccp");
                                    String com = jsonObject1.getString("commission");
                                    // A commission of the text NULL counts as 0.0. Any other value
                                    // is read again as a number and added to the balance below.
                                    double commission = 0.0;
                                    if (!com.equalsIgnoreCase("NULL")) {
                                        commission = jsonObject1.getDouble("commission");
                                    }
                                    // The balance is the sum of three numbers, for example 1200.5
                                    // + 300 + 49.9 = 1550.4, kept as text until it is animated.
                                    String cl_balance = "" + (jsonObject1.getDouble("cl_balance_new") + jsonObject1.getDouble("cl_balance") + commission);

                                    String cl_logo = jsonObject1.getString("cl_logo");

                                    // Also kept in the field, besides the cache, for use later in
                                    // this session.
                                    cl_code = jsonObject1.getString("cl_code");
                                    cl_level = jsonObject1.getInt("cl_level");
                                    cl_order_delivered = jsonObject1.getInt("cl_order_delivered");

                                    // Compared with the cached level before the new one is stored
                                    // below, so the notification fires once per increase; the
                                    // first lookup with no cache compares against 1.
                                    if (cl_level > sharedPreferences.getInt("CL_LEVEL", 1)) {
                                        NotificationCompat.Builder level = new NotificationCompat.Builder(getApplicationContext(), "SIJOUR SHOP")
                                                .setAutoCancel(true)
                                                .setContentTitle(getString(R.string.congratulations))
                                                .setContentText(getString(R.string.congratulationsLevel) + "  " + cl_level)
                                                .setSmallIcon(R.drawable.ic_logo)
                                                .setColor(getResources().getColor(R.color.color))
                                                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                                                .setNumber(1)
                                                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                                .setAutoCancel(true);
                                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                                        notificationManager.notify(1, level.build());
                                    }

                                    txtClientName.setText(cl_name);
                                    // Reloads the logo from the fresh server value rather than the
                                    // cached one.
                                    Glide.with(getApplicationContext()).load("https://shop.example/Images/" + cl_logo + ".png").diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(circleImageClient);
                                    editor.putString("CLIENT_NAME", cl_name);
                                    editor.putString("ADDRESS", cl_address);
                                    editor.putString("LATITUDE_ADDRESS", cl_latitude);
                                    editor.putString("LONGITUDE_ADDRESS", cl_longitude);
                                    editor.putString("CL_CODE", cl_code);
                                    editor.putInt("CL_LEVEL", cl_level);
                                    editor.putString("CCP", cl_CCP);
                                    editor.putInt("TYPE", cl_type);
                                    editor.putInt("CL_ORDER_DELIVERED", cl_order_delivered);
                                    editor.putInt("MODE_PAYMENT", cl_mode_payment);
                                    // The (int) cast truncates toward zero: 1550.4 shows as 1550,
                                    // and -12.7 as -12.
                                    balanceAnimator.setObjectValues(0, (int) Double.parseDouble(cl_balance));
                                    balanceAnimator.removeAllUpdateListeners();
                                    balanceAnimator.addUpdateListener(animation -> txtBalance.setText(String.valueOf(animation.getAnimatedValue())));
                                    balanceAnimator.setDuration(750);
                                    balanceAnimator.start();
                                    latitude = cl_latitude;
                                    longitude = cl_longitude;
                                    // One apply() covers all the puts above for this row.
                                    editor.apply();
                                    // A blocked account gets the same dialog as a missing one; its
                                    // only button closes the whole task.
                                    if (cl_block == 1) { // Si Client Block
                                        alertDialog = builder.create();
                                        alertDialog.show();
                                    }
                                }
                            } catch (
                                    JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    e -> {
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

    /* Check Is Running */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Compares class names of the running services; from Android 8 getRunningServices lists
        // only this app's own services, which is all this check needs.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        // From the search tab, back returns to the home page with its button highlighted and the
        // flag cleared; anywhere else it closes the whole task.
        if (search) {
            layHomePage.setVisibility(View.VISIBLE);
            layOrderPage.setVisibility(View.GONE);
            laySearchPage.setVisibility(View.GONE);
            layMenuPage.setVisibility(View.GONE);

            layHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black_23));
            layOrder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            laySearch.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            layMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

            imgHome.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_home_active));
            imgOrder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_order));
            imgSearch.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_search));
            imgMenu.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu));

            // All four tab buttons are made visible again.
            layHome.setVisibility(View.VISIBLE);
            layOrder.setVisibility(View.VISIBLE);
            laySearch.setVisibility(View.VISIBLE);
            layMenu.setVisibility(View.VISIBLE);
            search = false;

        } else {
            finishAffinity();
        }
    }


    /* Display All Orders */
    void getCountInOrder() {

        // Badge-only request: it asks for STATE 0, the all-orders id, with LIMIT 1000 instead of a
        // list size. It then counts orders in state 1 with active 0, as getOrderProduct does,
        // without touching the order list.
        nbrProductInOrder = 0;
        String URL = Config.selectOrder;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                s -> {
                    // no_data or any error sets the badge straight to 0 without animating.
                    if (s.trim().equalsIgnoreCase("no_data")) {
                        txtConOrder.setText("0");
                    } else {
                        try {
                            JSONObject jsonObject = new JSONArray(s).getJSONObject(0);
                            JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                            nbrProductInOrder = 0;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                int active = jsonObject1.getInt("active");
                                // This local variable shadows the selected-state field, which is
                                // left untouched.
                                int state = jsonObject1.getInt("state");
                                if (state == 1) {
                                    if (active == 0) { //0 nouvelle
                                        nbrProductInOrder++;
                                    }
                                }
                            }
                            // Shares orderAnimator with getOrderProduct; whichever reply arrives
                            // last restarts it and sets the final value.
                            orderAnimator.setObjectValues(0, nbrProductInOrder);
                            orderAnimator.removeAllUpdateListeners();
                            orderAnimator.addUpdateListener(animation -> txtConOrder.setText(String.valueOf(animation.getAnimatedValue())));
                            orderAnimator.setDuration(1000);
                            orderAnimator.start();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                e -> {
                    txtConOrder.setText("0");
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                params.put("STATE", "" + 0);
                params.put("LIMIT", "" + 1000);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /* Get Number Of Notification */
    void getCountNotification() {
        // Counts the rows in the notification box for CLIENT_ID with TYPE 1 and animates the badge
        // to that number; no_data or any error shows 0.
        String URL = Config.selectNotificationBox;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                s -> {

                    if (s.trim().equalsIgnoreCase("no_data")) {
                        txtConNotification.setText("0");
                    } else {
                        try {
                            JSONObject jsonObject = new JSONArray(s).getJSONObject(0);
                            JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                            // The badge counts every row returned, whatever its state.
                            notificationAnimator.setObjectValues(0, jsonArray.length());
                            notificationAnimator.removeAllUpdateListeners();
                            notificationAnimator.addUpdateListener(animation -> txtConNotification.setText(String.valueOf(animation.getAnimatedValue())));
                            notificationAnimator.setDuration(500);
                            notificationAnimator.start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                e -> {
                    txtConNotification.setText("0");
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                params.put("TYPE", "1");
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /* Update Profile */
    public void Profil(View view) {
        // Opens profile editing; the new name and logo appear here only after checkClient runs
        // again on restart.
        startActivity(new Intent(getApplicationContext(), EditProfileActivity.class));
    }

    /* Settings activity */
    public void aboutUs(View view) {
        // Opens the about screen for the layout's click handler.
        startActivity(new Intent(getApplicationContext(), ValleycomActivity.class));
    }


    /**
     * Opens the phone login screen; used by the register dialog and the menu.
     */
    public void Register(View view) {
        startActivity(new Intent(getApplicationContext(), AuthenticationPhoneActivity.class));
    }

    /* Invite Friend */
    public void AddUser(View view) {
        // Shares the invitation text followed by the link cached under ADMIN_YT, or, when nothing
        // is cached, this package's store listing.
        String invitation = getString(R.string.invitation);
        String link = sharedPreferences.getString("ADMIN_YT", "https://play.google.com/store/apps/details?id=" + getPackageName());

        // A plain-text ACTION_SEND lets the user pick any sharing app.
        Intent share_load = new Intent(Intent.ACTION_SEND);
        share_load.setType("text/plain");
        share_load.putExtra(Intent.EXTRA_TEXT, (invitation + "\n" + link));
        startActivity(share_load);

    }

    /* Get Products By Search */
    void getListProduct(String URL, String key) {
        // Used by the search box, with the typed text as KEY, and by sort, with a null KEY. Each
        // call binds a new adapter and, on success, replaces the whole list; there is no paging.
        recyclerViewAdapterSearch = new RecyclerViewAdapterProduct(listItemSearch, DashboardActivity.this);
        recyclerViewSearch.setAdapter(recyclerViewAdapterSearch);
        // When offline, the retry button repeats the same address and key.
        connecting = checkInternetConnection.isConnectingToInternet();
        if (!connecting) {
            layProSearch.setVisibility(View.GONE);
            layNoDataSearch.setVisibility(View.GONE);
            layStateSearch.setVisibility(View.GONE);
            layCheckSearch.setVisibility(View.VISIBLE);
            recyclerViewSearch.setVisibility(View.GONE);
            recyclerViewSearch.setEnabled(false);

            txtCheckSearch.setOnClickListener(v -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layCheckSearch.setVisibility(View.GONE);
                    layNoDataSearch.setVisibility(View.GONE);
                    layStateSearch.setVisibility(View.GONE);
                    recyclerViewSearch.setVisibility(View.GONE);
                    layProSearch.setVisibility(View.VISIBLE);
                    getListProduct(URL, key);

                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    s -> {
                        // no_data from the server shows the same empty panel as a reply whose rows
                        // are all filtered out below.
                        if (s.trim().equalsIgnoreCase("no_data")) {
                            layProSearch.setVisibility(View.GONE);
                            layCheckSearch.setVisibility(View.GONE);
                            layStateSearch.setVisibility(View.GONE);
                            recyclerViewSearch.setVisibility(View.GONE);
                            recyclerViewSearch.setEnabled(false);
                            layNoDataSearch.setVisibility(View.VISIBLE);
                        } else {
                            layProSearch.setVisibility(View.GONE);
                            layCheckSearch.setVisibility(View.GONE);
                            layNoDataSearch.setVisibility(View.GONE);
                            layStateSearch.setVisibility(View.GONE);
                            recyclerViewSearch.setVisibility(View.VISIBLE);
                            recyclerViewSearch.setEnabled(true);
                            // Cleared only once a non-empty reply has arrived.
                            listItemSearch.clear();

                            try {
                                JSONObject jsonObject = new JSONArray(s).getJSONObject(0);
                                JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    int product_family_id = jsonObject1.getInt("family_id");
                                    int marker_id = jsonObject1.getInt("marker_id");
                                    int product_id = jsonObject1.getInt("product_id");
                                    String sub_product_id = jsonObject1.getString("sub_product_id");
                                    String name = jsonObject1.getString("name");
                                    String reference = jsonObject1.getString("reference");
                                    String marker = jsonObject1.getString("marker");
                                    String family = jsonObject1.getString("family");
                                    String price = jsonObject1.getString("price");
                                    String image = jsonObject1.getString("image");
                                    jsonObject1.getString("image_1");
                                    jsonObject1.getString("image_2");
                                    jsonObject1.getString("image_3");

                                    String detail = jsonObject1.getString("detail");
                                    String detail_1 = jsonObject1.getString("detail_1");
                                    String detail_2 = jsonObject1.getString("detail_2");
                                    String detail_3 = jsonObject1.getString("detail_3");

                                    String commission = jsonObject1.getString("commission");
                                    String delivery_1 = jsonObject1.getString("delivery_1");
                                    String delivery_2 = jsonObject1.getString("delivery_2");

                                    String fb_link = jsonObject1.getString("fb_link");

                                    String state_stock = jsonObject1.getString("state_stock");

                                    int nbr_sub_product = jsonObject1.getInt("nbr_sub_product");

                                    String updated_at = jsonObject1.getString("updated_at");
                                    String created_at = jsonObject1.getString("created_at");

                                    // Extra fields that only this endpoint returns; they decide
                                    // whether the row is shown.
                                    int pd = jsonObject1.getInt("pd");
                                    int level = jsonObject1.getInt("level");
                                    int visibility = jsonObject1.getInt("visibility");

                                    // A row is kept only if pd is 0, its level equals the cached
                                    // CL_LEVEL (default 1) and visibility is 1. For example, with
                                    // a cached level of 2 a row with level 1 is dropped even if it
                                    // matches the key.
                                    if (pd == 0) {
                                        if (level == sharedPreferences.getInt("CL_LEVEL", 1)) {
                                            if (visibility == 1) {
                                                listItemSearch.add(new ListItemProduct(product_id, product_family_id, marker_id, nbr_sub_product, sub_product_id, name, reference, marker, family, detail, detail_1, detail_2, detail_3, price, commission, delivery_1, delivery_2, fb_link, image, state_stock, updated_at, created_at));
                                            }
                                        }
                                    }
                                }
                                recyclerViewAdapterSearch.notifyDataSetChanged();
                                // When every returned row was filtered out, the empty panel is
                                // shown instead of an empty list.
                                if (listItemSearch.size() == 0) {
                                    layProSearch.setVisibility(View.GONE);
                                    layCheckSearch.setVisibility(View.GONE);
                                    layStateSearch.setVisibility(View.GONE);
                                    recyclerViewSearch.setVisibility(View.GONE);
                                    recyclerViewSearch.setEnabled(false);
                                    layNoDataSearch.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    e -> {
                        // On error the retry panel replaces the spinner; its button repeats the
                        // same address and key.
                        layProSearch.setVisibility(View.GONE);
                        layCheckSearch.setVisibility(View.VISIBLE);
                        layNoDataSearch.setVisibility(View.GONE);
                        layStateSearch.setVisibility(View.GONE);
                        recyclerViewSearch.setVisibility(View.GONE);
                        recyclerViewSearch.setEnabled(false);
                        txtCheckSearch.setOnClickListener(v -> {
                            connecting = checkInternetConnection.isConnectingToInternet();
                            if (connecting) {
                                layCheckSearch.setVisibility(View.GONE);
                                layNoDataSearch.setVisibility(View.GONE);
                                layStateSearch.setVisibility(View.GONE);
                                recyclerViewSearch.setVisibility(View.GONE);
                                layProSearch.setVisibility(View.VISIBLE);
                                getListProduct(URL, key);

                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The + "" converts a null key into the text null, so sort requests send
                    // KEY=null rather than leaving the field out.
                    params.put("KEY", key + "");
                    params.put("CL_LEVEL", sharedPreferences.getInt("CL_LEVEL", 1) + "");
                    return params;
                }
            };
            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(stringRequest);
        }
    }

    /* Check New Version */
    public void checkNewVersion() {
        // Skipped entirely when offline. It sends Config.VERSION, and a body of false shows a
        // non-cancelable dialog that sends the user to the store page for this package; any other
        // body and any error do nothing.
        connecting = checkInternetConnection.isConnectingToInternet();
        if (connecting) {
            String URL = Config.checkNewVersion;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    s -> {
                        if (s.trim().equalsIgnoreCase("false")) {
                            AlertDialog.Builder alertdialog = new AlertDialog.Builder(DashboardActivity.this);
                            alertdialog.setTitle(getString(R.string.update));
                            alertdialog.setMessage(getString(R.string.update_text));
                            // Not cancelable and without a negative button, so the only way out of
                            // the dialog is the store link.
                            alertdialog.setCancelable(false);
                            alertdialog.setPositiveButton(getString(R.string.update_continue),
                                    (dialog, which) -> {
                                        Intent store = new Intent(Intent.ACTION_VIEW);
                                        store.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                        startActivity(store);
                                    });
                            AlertDialog dilog = alertdialog.create();
                            // show() throws BadTokenException when this activity's window is
                            // already gone, for example if the reply arrives after finish.
                            try {
                                dilog.show();
                            } catch (WindowManager.BadTokenException e) {
                                // Without a window to show the dialog, the user gets a toast and
                                // is sent straight to the store page.
                                Toast.makeText(getApplicationContext(), getString(R.string.update_text), Toast.LENGTH_LONG).show();
                                Intent store = new Intent(Intent.ACTION_VIEW);
                                store.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                startActivity(store);
                            }
                        }
                    },
                    e -> {
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("VERSION", Config.VERSION);
                    return params;
                }

            };
            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(stringRequest);
        }

    }

    /* Change Status Commend */
    private void changeStateCommand() {
        // Looks through the client's notifications for delivered orders. Each one found gets a
        // congratulation dialog showing the commission credited, and the notification is reported
        // with state 5. Errors and no_data do nothing.
        String URL = Config.selectAllNotification;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                s -> {

                    if (!s.trim().equalsIgnoreCase("no_data")) {
                        try {
                            JSONObject jsonObject = new JSONArray(s).getJSONObject(0);
                            JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                int notification_id = jsonObject1.getInt("notification_id");
                                int state_4 = jsonObject1.getInt("state_4");
                                int st = jsonObject1.getInt("st");
                                int state = jsonObject1.getInt("state");
                                String client_commission = jsonObject1.getString("client_commission");
                                // Rows in state -1 or -2 are skipped. A dialog needs state_4 equal
                                // to 1 and st equal to 4; several matching rows stack several
                                // dialogs.
                                if (state != -1) {
                                    if (state != -2) {
                                        if (state_4 == 1) {
                                            if (st == 4) {
                                                // The dialog can be dismissed by back, by an outside
                                                // touch or by its button.
                                                final Dialog dialog = new Dialog(DashboardActivity.this, R.style.dailog);
                                                dialog.setContentView(R.layout.dialog_send_commend);
                                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                                dialog.setCancelable(true);
                                                dialog.setCanceledOnTouchOutside(true);
                                                TextView txtContant = dialog.findViewById(R.id.txtContant);
                                                TextView txt = dialog.findViewById(R.id.txt);
                                                TextView txtCredit = dialog.findViewById(R.id.txtCredit);
                                                ImageView img = dialog.findViewById(R.id.img);

                                                // The credit line wraps the commission text, exactly
                                                // as received, between a plus sign and a fixed
                                                // label.
                                                txtCredit.setText(" + " + client_commission + " رصيد ");
                                                txtCredit.setVisibility(View.VISIBLE);
                                                txt.setText(getString(R.string.congratulations));
                                                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_purse));
                                                txtContant.setText("تم تسليم طلبك بنجاح");
                                                Button btnSend = dialog.findViewById(R.id.btnSend);
                                                btnSend.setOnClickListener(v -> dialog.cancel());
                                                dialog.show();
                                                // Reports state 5 for this notification as soon as
                                                // the dialog is shown, not when it is closed.
                                                updateStateNotification(notification_id, 5);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                e -> {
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

    /* --> Update State Notification */
    private void updateStateNotification(int notification_id, int state) {
        // Posts a notification id with its new state; the reply and any error are ignored.
        String URL = Config.updateStateNotification;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                s -> {
                },
                e -> {
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("NOTIFICATION_ID", "" + notification_id);
                params.put("STATE", "" + state);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /* Get All Cart */
    void getCountInCart() {
        // Sums the quantity over the cart rows for CLIENT_ID and the cached LAST_COMMAND_ID; for
        // example, quantities 2, 1 and 3 give 6. no_data or any error shows 0.
        nbrProductInCart = 0;
        String URL = Config.selectCart;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                s -> {
                    if (s.trim().equalsIgnoreCase("no_data")) {
                        txtConCart.setText("0");
                    } else {
                        try {
                            JSONObject jsonObject = new JSONArray(s).getJSONObject(0);
                            JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                            // A missing quantity throws and leaves the badge as it was, since the
                            // total is shown only after the loop.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                int qte = jsonObject1.getInt("quantity");
                                nbrProductInCart = nbrProductInCart + qte;
                            }

                            // Sets the final count immediately; the animator then restarts from 0
                            // and climbs back to it over one second.
                            txtConCart.setText("" + nbrProductInCart);

                            cartAnimator.setObjectValues(0, nbrProductInCart);
                            cartAnimator.removeAllUpdateListeners();
                            cartAnimator.addUpdateListener(animation -> txtConCart.setText(String.valueOf(animation.getAnimatedValue())));
                            cartAnimator.setDuration(1000);
                            cartAnimator.start();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                e -> {
                    txtConCart.setText("0");
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                // LAST_COMMAND_ID is 0 until getCurrentCommandId stores one, and logout resets it
                // to 0.
                params.put("COMMAND_ID", sharedPreferences.getInt("LAST_COMMAND_ID", 0) + "");
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Opens the invitation screen for the layout's click handler.
     */
    public void Invitation(View view) {
        startActivity(new Intent(getApplicationContext(), InvitationActivity.class));
    }

    /* Get Description Order */
    class RecyclerViewAdapterOrder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Binds one order card per row: header, customer, address, commission, note and coloured
         * state, with actions to cancel, copy a link or open a detail sheet. It holds the same
         * list instance as the activity field, so clears and appends there show up here after a
         * notify.
         */
        private final List<ListItemOrder> listItemOrder;
        Context context;
        int previousPosition = 0;

        public RecyclerViewAdapterOrder(List<ListItemOrder> listItemOrder, Context context) {
            this.listItemOrder = listItemOrder;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row inflates row_order; the holder below caches the views this adapter fills.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order, parent, false);
            return new MenuItemViewHolder(itemView);
        }

        // replace the contents of the view
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Every listener below captures position at bind time; a row that has not been rebound
            // since the list changed acts on whatever order is at that index now.
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
            // Shows the order number after the localized label.
            menuItemHolder.txtOrderId.setText(getString(R.string.nbrOrder) + " " + listItemOrder.get(position).getCommand_id());
            menuItemHolder.txtClientName.setText(listItemOrder.get(position).getClient_name());
            // The stored mobile number is an int, so any leading zero is lost; the card adds a
            // country prefix and a 0 in front of it.
            menuItemHolder.txtClientMobile.setText("(+213)0" + listItemOrder.get(position).getClient_mobile());
            // Joins wilaya and commune with a slash, then the street address with every occurrence
            // of null removed, so a missing address leaves only the wilaya and commune.
            menuItemHolder.txtClientAddress.setText(listItemOrder.get(position).getClient_wilaya() + "/" + listItemOrder.get(position).getClient_commune() + " " + listItemOrder.get(position).getClient_address().replaceAll("null", ""));
            menuItemHolder.txtDate.setText(listItemOrder.get(position).getCreated_at());
            // Drops a trailing .0: a commission of 150.0 shows as 150, while 150.5 stays as it is.
            menuItemHolder.txtCommission.setText(String.valueOf(listItemOrder.get(position).getClient_commission()).replaceAll("\\.0$", ""));

            // A note that is the text NULL shows as a slash.
            if (listItemOrder.get(position).getComment().equalsIgnoreCase("NULL")) {
                menuItemHolder.txtComment.setText("/");
            } else {
                menuItemHolder.txtComment.setText(listItemOrder.get(position).getComment());
            }
            // Only orders in state 1 can be cancelled, so only they show the cancel icon.
            if (listItemOrder.get(position).getState() == 1) {
                menuItemHolder.imgClose.setVisibility(View.VISIBLE);
            } else {
                menuItemHolder.imgClose.setVisibility(View.GONE);
            }

            menuItemHolder.imgClose.setOnClickListener(v -> {
                AlertDialog.Builder cancelOrderBuilder = new AlertDialog.Builder(DashboardActivity.this);
                cancelOrderBuilder.setTitle(getString(R.string.cancel));
                cancelOrderBuilder.setMessage(getString(R.string.would_you_like_to_cancel_the_order));
                cancelOrderBuilder.setCancelable(true);
                cancelOrderBuilder.setPositiveButton(getString(R.string.confirm),
                        (dialog, which) -> {
                            // Shown before the connectivity check, so the offline branch and both
                            // reply handlers dismiss it.
                            progressDialog.show();
                            connecting = checkInternetConnection.isConnectingToInternet();
                            if (!connecting) {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                            } else {
                                String URL = Config.stateCommand;
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                                        s -> {
                                            // SUCCESS reloads the first page for the selected
                                            // state; FAILURE and any other body only close the
                                            // dialog and explain.
                                            if (s.trim().equalsIgnoreCase("SUCCESS")) {
                                                progressDialog.dismiss();
                                                getOrderProduct(state, 0);
                                                Toast.makeText(getApplicationContext(), getString(R.string.sent_successfully), Toast.LENGTH_LONG).show();
                                            } else if (s.trim().equalsIgnoreCase("FAILURE")) {
                                                progressDialog.dismiss();
                                                Toast.makeText(getApplicationContext(), getString(R.string.no_change_has_been_made), Toast.LENGTH_LONG).show();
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
                                        params.put("COMMAND_ID", "" + listItemOrder.get(position).getCommand_id());
                                        // Cancelling sends state -1 for the order captured at bind
                                        // time.
                                        params.put("STATE", -1 + "");
                                        return params;
                                    }
                                };
                                RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                                // A retry count of -1 means that a timed-out attempt is never
                                // resent, so each confirmation posts the cancel at most once.
                                stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                requestQueue.add(stringRequest);
                            }
                        });
                cancelOrderBuilder.setNegativeButton(getString(R.string.cancel),
                        (dialog, id) -> dialog.cancel());
                cancelOrderBuilder.create().show();
            });

            // Maps each state id to a label and colour: 0, -1 and -2 in red, 1 amber, 2 and 3
            // blue, 4 green. Any other id keeps whatever text the recycled row last showed.
            if (listItemOrder.get(position).getState() == 0) { // Refusée
                menuItemHolder.txtOrderState.setText(getString(R.string.declin));
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#f7313b"));
            } else if (listItemOrder.get(position).getState() == -1) { // Annulée par le fournisseur
                menuItemHolder.txtOrderState.setText(getString(R.string.cancel) + " par vendeur");
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#f7313b"));
            } else if (listItemOrder.get(position).getState() == -2) { // Annulée par l'admin
                menuItemHolder.txtOrderState.setText(getString(R.string.cancel) + " par admin");
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#f7313b"));
            } else if (listItemOrder.get(position).getState() == 1) { // En attente
                menuItemHolder.txtOrderState.setText(getString(R.string.waiting));
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#FCB532"));
            } else if (listItemOrder.get(position).getState() == 2) { // Confirmée
                menuItemHolder.txtOrderState.setText(getString(R.string.confirme));
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#1877f2"));
            } else if (listItemOrder.get(position).getState() == 3) { // En cours de livraison
                menuItemHolder.txtOrderState.setText(getString(R.string.inDelivery));
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#007BBA"));
            } else if (listItemOrder.get(position).getState() == 4) { // Livrée
                menuItemHolder.txtOrderState.setText(getString(R.string.delivered));
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#2AAF5D"));
            }


            menuItemHolder.txtCopy.setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied link is Config.IP_ORDER followed by the order id.
                ClipData clip = ClipData.newPlainText("Lien de commande", Config.IP_ORDER + listItemOrder.get(position).getCommand_id());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), getString(R.string.copyMess), Toast.LENGTH_SHORT).show();
            });

            // Opens a bottom sheet with the order's product lines, the order total and, when there
            // is a tracking number, the parcel events. The lines and the tracking data are fetched
            // separately and fill the sheet as they arrive.
            menuItemHolder.txtOpenOrder.setOnClickListener(v -> {
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(DashboardActivity.this);
                bottomSheetDialog.setContentView(R.layout.dialog_command);
                recyclerViewOrder.setEnabled(false);
                bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // design_bottom_sheet is the container id used by the Material BottomSheetDialog;
                // setting it to expanded opens the sheet at full height instead of half.
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetDialog.findViewById(R.id.design_bottom_sheet));
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                RelativeLayout layProCommand = bottomSheetDialog.findViewById(R.id.layProCommand);
                TextView txtTotal = bottomSheetDialog.findViewById(R.id.txtTotal);

                RecyclerView recyclerViewCommand = bottomSheetDialog.findViewById(R.id.recyclerViewCommand);
                recyclerViewCommand.setHasFixedSize(true);

                GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
                recyclerViewCommand.setLayoutManager(gridLayoutManager);
                // Each sheet gets its own list and adapter, so two sheets never share rows.
                List<ListItemListCommand> listItemListCommand = new ArrayList<>();
                RecyclerViewAdapterListCommand adapterListCommand = new RecyclerViewAdapterListCommand(listItemListCommand, DashboardActivity.this);
                recyclerViewCommand.setAdapter(adapterListCommand);

                connecting = checkInternetConnection.isConnectingToInternet();

                // The spinner gives way to the list as soon as any reply arrives; the reply is not
                // checked for no_data.
                Response.Listener<String> stringListener = s -> {
                    layProCommand.setVisibility(View.GONE);
                    recyclerViewCommand.setVisibility(View.VISIBLE);
                    recyclerViewCommand.setEnabled(true);
                    listItemListCommand.clear();

                    try {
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
                            // Boxed Double; a missing or non-numeric price_total throws and stops
                            // the loop.
                            Double price_total = jsonObject1.getDouble("price_total");
                            String updated_at = jsonObject1.getString("updated_at");
                            String created_at = jsonObject1.getString("created_at");

                            double sub_commission = jsonObject1.getDouble("sub_commission");

                            listItemListCommand.add(new ListItemListCommand(cart_id, command_id, client_id, product_id, family_id, marker_id, name, reference, marker, family, detail, price, image, state_stock, quantity, price_total, updated_at, created_at, sub_commission));

                        }

                        adapterListCommand.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                };
                // A failed request keeps the sheet's spinner visible and only shows a toast.
                Response.ErrorListener errorListener = e -> Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.selectListCommand, stringListener, errorListener) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // Fetches the lines of the order captured at bind time.
                        params.put("COMMAND_ID", "" + listItemOrder.get(position).getCommand_id());
                        return params;
                    }
                };
                RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                requestQueue.add(stringRequest);
                // The total is parsed as a double and formatted with the shared format, then
                // followed by the currency label.
                txtTotal.setText(getString(R.string.commandTotal) + " : " + decimalFormat.format(Double.parseDouble(listItemOrder.get(position).getTotal())) + " " + getString(R.string.da));
                RecyclerView recyclerViewParcelTracking = bottomSheetDialog.findViewById(R.id.recyclerViewParcelTracking);
                recyclerViewParcelTracking.setHasFixedSize(true);
                GridLayoutManager trackingLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
                recyclerViewParcelTracking.setLayoutManager(trackingLayoutManager);
                // Replaces the activity-wide list, so the tracking reply below fills this sheet's
                // list.
                listItemParcelTracking = new ArrayList<>();
                RecyclerViewAdapterListParcelTracking adapterListParcelTracking = new RecyclerViewAdapterListParcelTracking(listItemParcelTracking, DashboardActivity.this);
                recyclerViewParcelTracking.setAdapter(adapterListParcelTracking);

                // The text NULL means no tracking number, so no tracking request is made and the
                // tracking list stays empty.
                if (!listItemOrder.get(position).getTracking_number().equalsIgnoreCase("NULL")) {
                    Response.Listener<String> trackingListener = s -> {
                        recyclerViewParcelTracking.setVisibility(View.VISIBLE);
                        recyclerViewParcelTracking.setEnabled(true);

                        listItemParcelTracking.clear();

                        try {
                            // This reply is a JSON object with a data array, unlike the
                            // array-of-all_data shape of the other endpoints.
                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                String date_status = jsonObject1.getString("date_status");
                                String tracking_number = jsonObject1.getString("tracking");
                                String status = jsonObject1.getString("status");
                                String reason = jsonObject1.getString("reason");
                                String wilaya_id = jsonObject1.getString("wilaya_id");
                                String commune_id = jsonObject1.getString("commune_id");
                                String wilaya_name = jsonObject1.getString("wilaya_name");
                                String commune_name = jsonObject1.getString("commune_name");

                                listItemParcelTracking.add(new ListItemParcelTracking(date_status, tracking_number, status, reason, wilaya_id, commune_id, wilaya_name, commune_name));
                            }
                            adapterListParcelTracking.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    };
                    Response.ErrorListener trackingErrorListener = e -> Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    StringRequest trackingRequest = new StringRequest(Request.Method.POST, Config.ParcelTracking, trackingListener, trackingErrorListener) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("TRACKING_ID", "" + listItemOrder.get(position).getTracking_number());
                            return params;
                        }
                    };
                    // Queued on the same queue as the lines request, so the two replies can arrive
                    // in either order.
                    requestQueue.add(trackingRequest);
                }
                // Shown immediately; both requests fill the sheet later.
                bottomSheetDialog.show();
            });

            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            // Returns 0 rather than failing if no list was passed.
            return listItemOrder != null ? listItemOrder.size() : 0;
        }

        /**
         * Caches the order card's views once per inflated row, so binding does not repeat the
         * findViewById lookups.
         */
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            ImageView imgClose;
            TextView txtClientName, txtOrderId, txtCopy, txtClientMobile, txtClientAddress, txtOrderState, txtCommission, txtComment, txtDate, txtOpenOrder;
            LinearLayout layOrder;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                imgClose = itemView.findViewById(R.id.imgClose);
                txtClientName = itemView.findViewById(R.id.txtClientName);
                txtOrderId = itemView.findViewById(R.id.txtOrderId);
                txtCopy = itemView.findViewById(R.id.txtCopy);
                txtClientMobile = itemView.findViewById(R.id.txtClientMobile);
                txtClientAddress = itemView.findViewById(R.id.txtClientAddress);
                txtOrderState = itemView.findViewById(R.id.txtOrderState);
                txtCommission = itemView.findViewById(R.id.txtCommission);
                txtComment = itemView.findViewById(R.id.txtComment);
                txtDate = itemView.findViewById(R.id.txtDate);
                txtOpenOrder = itemView.findViewById(R.id.txtOpenOrder);

                layOrder = itemView.findViewById(R.id.layOrder);


            }
        }
    }

    /**
     * Binds the product lines of one order inside the detail sheet: image, name, quantity, line
     * total, optional commission and reference. Tapping a line opens that product's detail screen.
     */
    class RecyclerViewAdapterListCommand extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<ListItemListCommand> listItemListCommand;
        Context context;
        int previousPosition = 0;

        public RecyclerViewAdapterListCommand(List<ListItemListCommand> listItemListCommand, Context context) {
            this.listItemListCommand = listItemListCommand;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each line inflates row_list_command; the holder below caches its views.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_command, parent, false);
            return new MenuItemViewHolder(itemView);
        }

        // replace the contents of the view
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;

            // Only a successful load hides the spinner; returning false from both callbacks lets
            // Glide finish updating the image view itself.
            Glide.with(getApplicationContext()).load("https://shop.example/Images/" + listItemListCommand.get(position).getImage() + ".png").listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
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

            menuItemHolder.txtProductName.setText(listItemListCommand.get(position).getName());

            // The quantity is shown after a short prefix, for example Qté.3 for 3 units.
            menuItemHolder.txtCon.setText("Qté." + listItemListCommand.get(position).getQuantity());

            // The line total uses the shared format, for example 12500.0 shows as 12,500 in an
            // English locale.
            menuItemHolder.txtProductPrice.setText("" + decimalFormat.format(listItemListCommand.get(position).getPrice_total()));
            // A commission of exactly 0.0 hides its row.
            if (listItemListCommand.get(position).getSub_commission() == 0.0) {
                menuItemHolder.layCommission.setVisibility(View.GONE);
            } else {
                menuItemHolder.txtCommission.setText("" + listItemListCommand.get(position).getSub_commission());
            }
            // A reference that is the text NULL hides the reference label.
            if (listItemListCommand.get(position).getReference().equalsIgnoreCase("NULL")) {
                menuItemHolder.txtReference.setVisibility(View.GONE);
            } else {
                menuItemHolder.txtReference.setText("Réf.:" + listItemListCommand.get(position).getReference());
            }

            // Both areas of the row open the same product detail screen.
            menuItemHolder.layProduct1.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), DetailProductActivity.class);
                intent.putExtra("PRODUCT_ID", listItemListCommand.get(position).getProduct_id());
                startActivity(intent);
            });
            menuItemHolder.layProduct2.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), DetailProductActivity.class);
                intent.putExtra("PRODUCT_ID", listItemListCommand.get(position).getProduct_id());
                startActivity(intent);
            });


            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            return listItemListCommand != null ? listItemListCommand.size() : 0;
        }

        /**
         * Caches the line's views once per inflated row.
         */
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            ImageView imgProduct;
            TextView txtProductName, txtProductPrice, txtReference, txtCon, txtCommission;
            RelativeLayout layAdd, layProduct1;
            LinearLayout layProduct2, layCommission;
            ProgressBar progressBar;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                imgProduct = itemView.findViewById(R.id.imgProduct);
                txtProductName = itemView.findViewById(R.id.txtProductName);
                txtProductPrice = itemView.findViewById(R.id.txtProductPrice);
                txtReference = itemView.findViewById(R.id.txtReference);
                txtCon = itemView.findViewById(R.id.txtCon);
                txtCommission = itemView.findViewById(R.id.txtCommission);
                layAdd = itemView.findViewById(R.id.layAdd);

                layProduct1 = itemView.findViewById(R.id.layProduct1);
                layProduct2 = itemView.findViewById(R.id.layProduct2);
                layCommission = itemView.findViewById(R.id.layCommission);

                progressBar = itemView.findViewById(R.id.progressBar);
            }
        }
    }

    /**
     * Binds the order-state filter chips. A tap loads the first page for that state, stores it in
     * the activity's state field for later reloads, and moves the highlight.
     */
    class RecyclerViewAdapterState extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<ListItemState> listItemState;
        Context context;
        int previousPosition = 0;
        // the selected state chip, kept apart from the category chips' mPreviousIndex
        int selectedPosition = 0;

        public RecyclerViewAdapterState(List<ListItemState> listItemState, Context context) {
            this.listItemState = listItemState;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reuses the category chip layout, so state chips look like category chips.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category, parent, false);
            return new MenuItemViewHolder(itemView);
        }

        // replace the contents of the view
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;

            // Shows the state's label.
            menuItemHolder.txtCategory.setText(listItemState.get(position).getState());

            menuItemHolder.txtCategory.setOnClickListener(v -> {

                layCheckOrder.setVisibility(View.GONE);
                layNoDataOrder.setVisibility(View.GONE);
                recyclerViewOrder.setVisibility(View.GONE);
                recyclerViewOrder.setEnabled(false);
                layProOrder.setVisibility(View.VISIBLE);
                // Loads the first page for the tapped state before the highlight moves, so the
                // spinner is already up when the chips rebind.
                getOrderProduct(listItemState.get(position).getState_id(), 0);
                selectedPosition = position;
                // Stored on the activity so that onRestart, getCurrentCommandId and a successful
                // cancel reload with this filter.
                state = listItemState.get(position).getState_id();
                // Rebinds every chip, so the old one loses its highlight and the tapped one gains
                // it.
                notifyDataSetChanged();
            });


            // Selected chip uses dark text on the filled background; the others use lighter text
            // on the outline background.
            if (selectedPosition == position) {
                menuItemHolder.txtCategory.setTextColor(getResources().getColor(R.color.black_23));
                menuItemHolder.txtCategory.setBackground(getResources().getDrawable(R.drawable.round_button_category));
            } else {
                menuItemHolder.txtCategory.setTextColor(getResources().getColor(R.color.black_8));
                menuItemHolder.txtCategory.setBackground(getResources().getDrawable(R.drawable.round_button_category_2));
            }

            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            return listItemState != null ? listItemState.size() : 0;
        }

        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtCategory;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                txtCategory = itemView.findViewById(R.id.txtCategory);


            }
        }
    }

    /* Get Caterory */
    class RecyclerViewAdapterCategory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Binds the category chips. A tap records the family in familyId for paging, loads its
         * first page, and moves the highlight kept in the activity's mPreviousIndex.
         */
        private final List<ListItemCategory> listItemCategory;
        Context context;
        int previousPosition = 0;

        public RecyclerViewAdapterCategory(List<ListItemCategory> listItemCategory, Context context) {
            this.listItemCategory = listItemCategory;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the same chip layout as the state filter row.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category, parent, false);
            return new MenuItemViewHolder(itemView);
        }

        // replace the contents of the view
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;

            // Shows the family's name.
            menuItemHolder.txtCategory.setText(listItemCategory.get(position).getFamily());

            // Resets the product panels to the spinner before the request, so old products never
            // show under a new chip.
            menuItemHolder.txtCategory.setOnClickListener(v -> {

                layCheck.setVisibility(View.GONE);
                layNoDataProduct.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                recyclerView.setEnabled(false);
                layPro.setVisibility(View.VISIBLE);
                // Saved before the load so that scroll paging requests more of this family.
                familyId = listItemCategory.get(position).getFamily_id();
                getProduct(listItemCategory.get(position).getFamily_id(), 0);
                mPreviousIndex = position;
                // Rebinds every chip, so the highlight moves from the old chip to the tapped one.
                notifyDataSetChanged();
            });


            // Unselected category chips use a different grey (black_12) from unselected state
            // chips (black_8).
            if (mPreviousIndex == position) {
                menuItemHolder.txtCategory.setTextColor(getResources().getColor(R.color.black_23));
                menuItemHolder.txtCategory.setBackground(getResources().getDrawable(R.drawable.round_button_category));
            } else {
                menuItemHolder.txtCategory.setTextColor(getResources().getColor(R.color.black_12));
                menuItemHolder.txtCategory.setBackground(getResources().getDrawable(R.drawable.round_button_category_2));
            }

            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            return listItemCategory != null ? listItemCategory.size() : 0;
        }

        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtCategory;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                txtCategory = itemView.findViewById(R.id.txtCategory);


            }
        }
    }

    /**
     * Binds product tiles for both the paged home list and the search results. Each tile shows
     * image, name, commission, formatted price and stock state, and a tap opens the product's
     * detail screen.
     */
    class RecyclerViewAdapterProduct extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<ListItemProduct> listItemProduct;
        Context context;
        int previousPosition = 0;

        public RecyclerViewAdapterProduct(List<ListItemProduct> listItemProduct, Context context) {
            this.listItemProduct = listItemProduct;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each tile inflates row_product82; the holder below caches its views.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product82, parent, false);
            return new MenuItemViewHolder(itemView);
        }

        // replace the contents of the view
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;


            // Same image loading as the order lines: the spinner hides only after a successful
            // load.
            Glide.with(getApplicationContext()).load("https://shop.example/Images/" + listItemProduct.get(position).getImage() + ".png").listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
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

            menuItemHolder.txtProductName.setText(listItemProduct.get(position).getName());

            // Shows the commission text exactly as the server sent it.
            menuItemHolder.txtCommission.setText(listItemProduct.get(position).getCommission());

            // The price text is parsed and reformatted; in an English locale 2500 becomes 2,500
            // followed by the currency label.
            menuItemHolder.txtProductPrice.setText(decimalFormat.format(Double.parseDouble(listItemProduct.get(position).getPrice())) + " " + getString(R.string.da));

            // A stock value of 0 means unavailable (red); any other number means available
            // (green).
            if (Integer.parseInt(listItemProduct.get(position).getState_stock()) == 0) {
                menuItemHolder.txtState.setText(context.getString(R.string.indisponible));
                menuItemHolder.txtState.setTextColor(Color.parseColor("#f7313b"));
            } else {
                menuItemHolder.txtState.setText(context.getString(R.string.disponible));
                menuItemHolder.txtState.setTextColor(Color.parseColor("#2aaf5d"));
            }
            // Opens the product detail screen for this tile's product id.
            menuItemHolder.layProduct.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), DetailProductActivity.class);
                intent.putExtra("PRODUCT_ID", listItemProduct.get(position).getProduct_id());
                startActivity(intent);
            });

            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            return listItemProduct != null ? listItemProduct.size() : 0;
        }

        /**
         * Caches the tile's views once per inflated row.
         */
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            PorterShapeImageView imgProduct;
            TextView txtProductName, txtProductPrice, txtState, txtCommission;
            RelativeLayout layAdd;
            LinearLayout layProduct, layAccess, layNoAccess;
            ProgressBar progressBar;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                progressBar = itemView.findViewById(R.id.progressBar);
                imgProduct = itemView.findViewById(R.id.imgProduct);
                txtCommission = itemView.findViewById(R.id.txtCommission);
                txtProductName = itemView.findViewById(R.id.txtProductName);
                txtProductPrice = itemView.findViewById(R.id.txtProductPrice);
                txtState = itemView.findViewById(R.id.txtState);
                layAdd = itemView.findViewById(R.id.layAdd);
                layProduct = itemView.findViewById(R.id.layProduct);
                layAccess = itemView.findViewById(R.id.layAccess);
                layNoAccess = itemView.findViewById(R.id.layNoAccess);
            }
        }
    }

    /* Parcel Tracking */
    class RecyclerViewAdapterListParcelTracking extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Binds the parcel-tracking events in the order detail sheet: status as the title, the
         * reason with the wilaya and commune, and the event date.
         */
        private final List<ListItemParcelTracking> listItemParcelTracking;
        Context context;
        int previousPosition = 0;

        public RecyclerViewAdapterListParcelTracking(List<ListItemParcelTracking> listItemParcelTracking, Context context) {
            this.listItemParcelTracking = listItemParcelTracking;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each event inflates row_order_reponse.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_reponse, parent, false);
            return new MenuItemViewHolder(itemView);
        }

        // replace the contents of the view
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;

            // The status is the event's headline.
            menuItemHolder.txtOrderResponse.setText(listItemParcelTracking.get(position).getStatus());
            // Puts the reason on the first line and the wilaya and commune, joined by ::, on the
            // second.
            menuItemHolder.txtResponse.setText(listItemParcelTracking.get(position).getReason() + "\n" + listItemParcelTracking.get(position).getWilaya_name() + " :: " + listItemParcelTracking.get(position).getCommune_name());
            menuItemHolder.txtDate.setText(listItemParcelTracking.get(position).getDate_status());
            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            // Returns 0 rather than failing if no list was passed.
            return listItemParcelTracking != null ? listItemParcelTracking.size() : 0;
        }

        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtOrderResponse, txtResponse, txtDate;


            public MenuItemViewHolder(View itemView) {
                super(itemView);
                txtOrderResponse = itemView.findViewById(R.id.txtOrderResponse);
                txtResponse = itemView.findViewById(R.id.txtResponse);
                txtDate = itemView.findViewById(R.id.txtDate);

            }
        }
    }
}
