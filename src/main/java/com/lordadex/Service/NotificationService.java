/*
 * Runs a sticky background service that polls a backend once a minute while a session flag is
 * stored and the device is online, and turns order-stage and payout-request changes into system
 * notifications. Each minute cycle queues two Volley requests. A notification is posted for every
 * row whose stage has not been announced yet, then an update request is sent so that later polls
 * skip that row. The pending cycles live in static handler and runnable pairs so that a new start
 * or a destroy can cancel them before anything is rescheduled. Product helpers compare a stored
 * product count with the server list and post picture notifications through an AsyncTask that
 * downloads the image.
 */
package com.lordadex.Service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lordadex.Classes.CheckInternetConnection;
import com.lordadex.Classes.Config;
import com.lordadex.DashboardActivity;
import com.lordadex.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {
    /**
     * Static so that a later instance's stopPolling reaches the cycle scheduled by an earlier one.
     * Each cycle overwrites its handler and runnable together, so the pair always names the one
     * post that chain keeps pending.
     */
    static Handler handlerOneMinute;
    static Handler handlerOneHour;
    static Runnable myRunnableOneMinute;
    static Runnable myRunnableOneHour;
    CheckInternetConnection checkInternetConnection;
    Boolean connecting;
    /**
     * Snapshot of the stored product count, taken before the product request is queued and read
     * inside its response callback as the first row to consider.
     */
    int lastProductId;
    // each notification gets its own id, after the dashboard's 0 and 1, so none replaces another
    static int lastNotificationId = 1;
    /**
     * Set by runNotificationServiceOneMinute, and every request helper below reads it, so that
     * method must run before any of them.
     */
    RequestQueue requestQueue;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;

    /**
     * Android creates the service through this public no-argument constructor.
     */
    public NotificationService() {
    }

    public NotificationService(Context context) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a new start replaces the running polls instead of adding to them
        stopPolling();
        // Each call runs one poll at once and then schedules the next, so polling starts
        // immediately instead of after the first delay.
        runNotificationServiceOneMinute();
        runNotificationServiceOneHour();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts both chains.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels both pending posts so that no cycle fires after the service is gone.
        stopPolling();
        super.onDestroy();
    }

    /**
     * The null checks cover a first start, before either chain has ever been scheduled. Removing
     * the stored runnable is enough because each chain keeps exactly one post pending.
     */
    private void stopPolling() {
        if (handlerOneMinute != null) {
            handlerOneMinute.removeCallbacks(myRunnableOneMinute);
        }
        if (handlerOneHour != null) {
            handlerOneHour.removeCallbacks(myRunnableOneHour);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Polls immediately, then re-posts itself every 60000 ms. The Handler is bound to the looper
     * of the calling thread, the main thread for service callbacks, so the rescheduling and the
     * Volley callbacks share that thread.
     */
    private void runNotificationServiceOneMinute() {
        requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        sharedPreferences = getApplicationContext().getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, Context.MODE_PRIVATE);
        // The editor is kept in a field because the product helpers put values into it and apply
        // them from their response callbacks.
        editor = sharedPreferences.edit();
        checkInternetConnection = new CheckInternetConnection(this);
        connecting = checkInternetConnection.isConnectingToInternet();
        // Connectivity is checked once per cycle. An offline cycle skips the requests but still
        // reschedules below.
        if (connecting) {
            // SESSION defaults to false, so nothing is fetched until true has been stored under
            // that key.
            if (sharedPreferences.getBoolean("SESSION",false)) {
                // Both requests are queued at once, so their responses may arrive in either order.
                changeStateCommand();
                changeStateRequest();
            }
        }
        // A fresh Handler and Runnable replace the static pair, which keeps stopPolling pointed at
        // the post made just below.
        handlerOneMinute = new Handler();
        myRunnableOneMinute = new Runnable() {
            @Override
            public void run() {
                runNotificationServiceOneMinute();
            }
        };
        handlerOneMinute.postDelayed(myRunnableOneMinute, 60000);
    }

    /**
     * Stores the current number of server products as a baseline, so newProductAlert only
     * considers rows past it. A "no_data" reply sets the baseline to 0. The reply must be an array
     * whose first object holds an "all_data" array.
     */
    private void setLastProduct() {
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, Config.selectAllProduct,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!response.trim().equalsIgnoreCase("no_data")) {
                            try {
                                JSONArray result = new JSONArray(response).getJSONObject(0).getJSONArray("all_data");
                                // The stored value is a row count, and newProductAlert uses it as
                                // the index of the first unseen row.
                                editor.putInt("LAST_PRODUCT_ID", result.length());
                            } catch (JSONException error) {
                                error.printStackTrace();
                            }
                        } else editor.putInt("LAST_PRODUCT_ID", 0);
                        // apply runs after every reply. After a parse failure nothing was put, so
                        // the stored baseline is unchanged.
                        editor.apply();
                    }
                }, new Response.ErrorListener() {
            // Network failures are dropped and leave the baseline untouched.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Add the request to the RequestQueue.
        requestQueue.add(jsonArrayRequest);
    }

    private void newProductAlert() {
        lastProductId = sharedPreferences.getInt("LAST_PRODUCT_ID", 0);
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, Config.selectAllProduct,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!response.trim().equalsIgnoreCase("no_data")) {
                            try {
                                JSONArray result = new JSONArray(response).getJSONObject(0).getJSONArray("all_data");
                                // If the list did not grow, nothing is posted and the baseline
                                // stays as it is. Example: a stored count of 5 and an 8-row reply
                                // check rows 5, 6 and 7, then store 8.
                                if (lastProductId < result.length()) {
                                    for (int i = lastProductId; i < result.length(); i++) {
                                        JSONObject row = result.getJSONObject(i);
                                        String PR_NAME = row.getString("name");
                                        String PR_IMAGE = row.getString("image");
                                        int VISIBLE_1 = row.getInt("visible_1");
                                        int VISIBLE_2 = row.getInt("visible_2");
                                        int VISIBLE_3 = row.getInt("visible_3");
                                        // TYPE 0, the default, needs all three visible flags set
                                        // to 1. TYPE 1, 2 and 3 each need only their own flag. Any
                                        // other TYPE posts nothing for the row.
                                        if (sharedPreferences.getInt("TYPE", 0) == 0) {
                                            if (VISIBLE_1 == 1 && VISIBLE_2 == 1 && VISIBLE_3 == 1) {
                                                // The row index i becomes the notification id inside
                                                // the task, so a later alert for the same row
                                                // position replaces this one.
                                                new generatePictureStyleNotification(getApplicationContext(), "SI JOUR SHOP a posté un nouveau produit", PR_NAME, "https://shop.example/Images/" + PR_IMAGE + ".png", i).execute();
                                            }
                                        } else if (sharedPreferences.getInt("TYPE", 0) == 1) {
                                            if (VISIBLE_1 == 1) {
                                                new generatePictureStyleNotification(getApplicationContext(), "SI JOUR SHOP a posté un nouveau produit", PR_NAME, "https://shop.example/Images/" + PR_IMAGE + ".png", i).execute();
                                            }
                                        } else if (sharedPreferences.getInt("TYPE", 0) == 2) {
                                            if (VISIBLE_2 == 1) {
                                                new generatePictureStyleNotification(getApplicationContext(), "SI JOUR SHOP a posté un nouveau produit", PR_NAME, "https://shop.example/Images/" + PR_IMAGE + ".png", i).execute();
                                            }
                                        } else if (sharedPreferences.getInt("TYPE", 0) == 3) {
                                            if (VISIBLE_3 == 1) {
                                                new generatePictureStyleNotification(getApplicationContext(), "SI JOUR SHOP a posté un nouveau produit", PR_NAME, "https://shop.example/Images/" + PR_IMAGE + ".png", i).execute();
                                            }
                                        }
                                    }
                                    // Saved after the loop whether or not any row passed the
                                    // filter, so rows that were filtered out are never examined
                                    // again.
                                    editor.putInt("LAST_PRODUCT_ID", result.length());
                                    editor.apply();
                                }
                            } catch (JSONException error) {
                                error.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Add the request to the RequestQueue.
        requestQueue.add(jsonArrayRequest);
    }


    /**
     * Downloads the image in doInBackground on a worker thread, then builds and posts the
     * notification in onPostExecute on the main thread. It is executed with no parameters because
     * the URL comes from the constructor.
     */
    public class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {
        private Context mContext;
        /**
         * Used both as the notification id and as the badge number.
         */
        private int index;
        private String title, message, imageUrl;

        public generatePictureStyleNotification(Context context, String title, String message, String imageUrl, int index) {
            this.mContext = context;
            this.title = title;
            this.message = message;
            this.imageUrl = imageUrl;
            this.index = index;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            InputStream in;
            try {
                URL url = new URL(this.imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                    connection.disconnect();
                }
            } catch (MalformedURLException error) {
                error.printStackTrace();
            } catch (IOException error) {
                error.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Tapping the notification opens DashboardActivity.
            Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
            // On Android 8 and later the system shows a notification only if its channel id has
            // been registered.
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), "SIJOUR SHOP")
                    .setSmallIcon(R.drawable.ic_logo)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setLargeIcon(result)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(result))
                    .setColor(getResources().getColor(R.color.color))
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, 0))
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setNumber(index)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .build();
            // Add as notification
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
            // Posting under the row index means a later notification with the same index replaces
            // this one instead of stacking.
            notificationManager.notify(index, notification);
        }
    }

    /**
     * Refreshes the preferences and connectivity fields, then re-posts itself every 3600000 ms
     * (one hour) through the static pair that stopPolling cancels.
     */
    private void runNotificationServiceOneHour() {
        sharedPreferences = getApplicationContext().getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, Context.MODE_PRIVATE);
        checkInternetConnection = new CheckInternetConnection(this);
        connecting = checkInternetConnection.isConnectingToInternet();
        handlerOneHour = new Handler();
        myRunnableOneHour = new Runnable() {
            @Override
            public void run() {
                runNotificationServiceOneHour();
            }
        };
        handlerOneHour.postDelayed(myRunnableOneHour, 3600000);
    }

    /**
     * Fetches the client's order rows. For each stage flag that is set and differs from the last
     * stage recorded in st, it posts a notification and sends the new stage back, so a later poll
     * that reads the updated st stays quiet.
     */
    private void changeStateCommand() {
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, Config.selectAllNotification,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!response.trim().equalsIgnoreCase("no_data")) {
                            try {
                                JSONArray result = new JSONArray(response).getJSONObject(0).getJSONArray("all_data");
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject row = result.getJSONObject(i);
                                    int NOTIFICATION_ID = row.getInt("notification_id");
                                    int COMMAND_ID = row.getInt("command_id");
                                    int STATE_0 = row.getInt("state_0");
                                    int STATE_2 = row.getInt("state_2");
                                    int STATE_3 = row.getInt("state_3");
                                    int STATE_4 = row.getInt("state_4");
                                    String MESSAGE = row.getString("message");
                                    int st = row.getInt("st");
                                    int STATE = row.getInt("state");
                                    // getString returns the text "null" for a JSON null, so that
                                    // text is blanked to keep it out of the message.
                                    if (MESSAGE.trim().equalsIgnoreCase("null")) MESSAGE = "";
                                    // Rows with STATE -1 or -2 are skipped entirely.
                                    if (STATE != -1) {
                                        if (STATE != -2) {
                                            // The four checks are not exclusive, so one row can
                                            // raise several notifications in one pass. The middle
                                            // two stages fire only while the following flag is
                                            // still 0.
                                            if (STATE_0 == 1) {
                                                if (st != 0) {
                                                    // Example: st 2 with state_0 1 posts the
                                                    // notification and sends STATE 0. Once st reads 0,
                                                    // this check no longer fires.
                                                    showNotification("يوجد جديد حول طلبك رقم " + COMMAND_ID * 2513, " تم رفض طلبك\n" + MESSAGE, i, 1);
                                                    updateStateNotification(NOTIFICATION_ID, 0);
                                                }
                                            }
                                            if (STATE_2 == 1) {
                                                if (STATE_3 == 0) {
                                                    if (st != 2) {
                                                        showNotification("يوجد جديد حول طلبك رقم " + COMMAND_ID * 2513, "  تم تأكيد طلبك بنجاح\n" + MESSAGE, i, 1);
                                                        updateStateNotification(NOTIFICATION_ID, 2);
                                                    }
                                                }
                                            }
                                            if (STATE_3 == 1) {
                                                if (STATE_4 == 0) {
                                                    if (st != 3) {
                                                        showNotification("يوجد جديد حول طلبك رقم " + COMMAND_ID * 2513, " طلبك قيد الشحن\n" + MESSAGE, i, 1);
                                                        updateStateNotification(NOTIFICATION_ID, 3);
                                                    }
                                                }
                                            }
                                            if (STATE_4 == 1) {
                                                // Delivery is announced unless st is already 4 or 5,
                                                // and the update records 4.
                                                if ((st != 4)&&(st != 5)) {
                                                    showNotification("تهانينا \uD83D\uDC4F", "تم تسليم طلبك رقم " + COMMAND_ID * 2513 + " بنجاح\n" + MESSAGE, i, 1);
                                                    updateStateNotification(NOTIFICATION_ID, 4);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException error) {
                                error.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // CLIENT_ID falls back to 0 when none is stored. Volley calls getParams when it
                // builds the request body, so the value is read then.
                params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                return params;
            }
        };
        // Add the request to the RequestQueue.
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Fetches the client's payout requests. A row with seen 0 and payed -1 or 1 gets a
     * notification and a mark-seen update. Rows with payed 0, or with seen not 0, stay silent.
     */
    private void changeStateRequest() {
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, Config.selectAllRequest,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!response.trim().equalsIgnoreCase("no_data")) {
                            try {
                                JSONArray result = new JSONArray(response).getJSONObject(0).getJSONArray("all_data");
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject row = result.getJSONObject(i);
                                    int REQUESTS_ID = row.getInt("request_id");
                                    int PAYED = row.getInt("payed");
                                    int SEEN = row.getInt("seen");
                                    String NOTE = row.getString("note");
                                    if (NOTE.trim().equalsIgnoreCase("null")) NOTE = "";
                                    // The two payed cases exclude each other, so each unseen row
                                    // triggers at most one notification and one update.
                                    if (PAYED == -1 && SEEN==0) {
                                        showNotification("يوجد جديد في الصفقة " + REQUESTS_ID * 2513, "نعتذر، تم رفض طلبك لسحب العمولة وسيتم الاتصال بك قريبا لإعلامك بالسبب.\n" + NOTE, i, 1);
                                        updateStateRequest(REQUESTS_ID);
                                    }
                                    if (PAYED == 1 && SEEN==0) {
                                        showNotification("يوجد جديد في الصفقة " + REQUESTS_ID * 2513, "تم إرسال أموالك إلى حساب الـ CCP بنجاح\n" + NOTE, i, 1);
                                        updateStateRequest(REQUESTS_ID);
                                    }
                                }
                            } catch (JSONException error) {
                                error.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                return params;
            }
        };
        // Add the request to the RequestQueue.
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * The reply and any failure are ignored. If this update is lost, st is unchanged and the next
     * minute's poll posts the same stage again.
     */
    private void updateStateNotification(int NOTIFICATION_ID, int STATE) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.updateStateNotification,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("NOTIFICATION_ID", NOTIFICATION_ID + "");
                params.put("STATE", STATE + "");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * The reply and any failure are ignored. If the update is lost, seen stays 0 and the next poll
     * notifies for the row again.
     */
    private void updateStateRequest(int REQUESTS_ID) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.updateStateRequest,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("REQUEST_ID", REQUESTS_ID + "");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts a big-text notification that opens DashboardActivity. index only sets the badge
     * number, while the id comes from the static counter, so each call adds a new entry.
     */
    private void showNotification(String title, String message, int index, int priority) {
        Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(message + "");
        // Build notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "SIJOUR SHOP")
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(bigText)
                .setSmallIcon(R.drawable.ic_logo)
                .setColor(getResources().getColor(R.color.color))
                .setNumber(index)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, i, 0))
                .setAutoCancel(true);
        // Add as notification
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(getApplicationContext());
        // Pre-increment means the first call in a process uses id 2. The counter restarts at 1
        // with each new process, so ids count up again from 2.
        mNotificationManager.notify(++lastNotificationId, mBuilder.build());

    }

}
