/*
 * Robolectric tests for the app's background work: the notification service started by the
 * dashboard and at boot, push messages turned into notifications, and the messaging token written
 * to the stub server. Each test drives real activities and services against ShopServer tables. It
 * polls with waitFor until the asynchronous replies have changed those tables or the list of
 * posted notifications. The helpers read the notification manager and return sorted notification
 * texts, so assertions do not depend on the order in which notifications were posted.
 */
package com.lordadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.lordadex.Authentication.VerificationActivity2;
import com.lordadex.Classes.Config;
import com.lordadex.Service.MyFirebaseMessagingService;
import com.lordadex.Service.NotificationService;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import shopstub.ShopServer;

/** The push token, the background service and push messages. */
public class BackgroundTest extends ShopTestSupport {

    private NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Also asserts that every notification was posted on the "SIJOUR SHOP" channel; the texts are
     * sorted so posting order does not matter.
     */
    private List<String> texts() {
        return shadowOf(manager()).getAllNotifications().stream().peek(n -> assertEquals("SIJOUR SHOP", n.getChannelId()))
                .map(n -> shadowOf(n).getContentText().toString()).sorted().collect(Collectors.toList());
    }

    /**
     * findFirst().get() throws NoSuchElementException when no row has that id, which fails the
     * test at once.
     */
    private static JSONObject row(String table, String key, int id) {
        return ShopServer.table(table).stream().filter(r -> r.optInt(key) == id).findFirst().get();
    }

    @Test
    public void serviceStartedByTheDashboardNotifiesEachChangeOnce() throws Exception {
        signIn(1);
        // a payout answer and an order change at the same place of their lists
        Collections.swap(ShopServer.table("requests"), 0, 2);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The channel must exist once the dashboard is set up, since texts() checks the channel id
        // of every notification.
        assertNotNull(manager().getNotificationChannel("SIJOUR SHOP"));
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // The service is built from the same intent the dashboard started, so its extras match;
        // startCommand(0, 1) passes flags 0 and start id 1.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        // Waits for five notifications and for the st and seen values the service writes back to
        // the server rows it reported.
        waitFor(() -> shadowOf(manager()).getAllNotifications().size() == 5 && row("notifications", "notification_id", 2).optInt("st") == 2
                && row("notifications", "notification_id", 3).optInt("st") == 3 && row("notifications", "notification_id", 4).optInt("st") == 0
                && row("requests", "request_id", 3).optInt("seen") == 1 && row("requests", "request_id", 4).optInt("seen") == 1);
        List<String> texts = texts();
        assertTrue(texts.contains("  تم تأكيد طلبك بنجاح\n"));
        assertTrue(texts.contains(" طلبك قيد الشحن\nLivraison prevue demain"));
        assertTrue(texts.contains(" تم رفض طلبك\nNumero injoignable"));
        // Every notification must open the dashboard when tapped.
        for (Notification n : shadowOf(manager()).getAllNotifications()) {
            assertEquals(DashboardActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }

        // started again, it still polls once a minute, and tells only what changed since
        service.startCommand(0, 2);
        settle();
        // Clearing the list means only notifications posted after this point are checked.
        manager().cancelAll();
        // Changing this one order's state is the only new change, so exactly one notification is
        // expected.
        row("commands", "command_id", 102).put("state", 2);
        // Advances the main looper past one minute, then in one-second steps, sleeping between
        // steps so background request threads can answer.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(i == 0 ? 61 : 1));
            Thread.sleep(100);
        }
        assertEquals(Collections.singletonList("  تم تأكيد طلبك بنجاح\nNumero injoignable"), texts());
    }

    @Test
    public void bootStartsTheService() {
        // Broadcasts that boot has completed, then runs the main looper so any receiver for the
        // broadcast handles it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void pushMessageBecomesANotificationForTheClient() {
        // The dashboard is set up first so the app's notification channel exists when the service
        // posts.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        prefs.edit().putString("CLIENT_NAME", "Amine").commit();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A data payload with a "message" key and no notification part; the client name saved
        // above must appear in the title.
        service.onMessageReceived(new RemoteMessage("shop", Collections.singletonMap("message", "Votre colis arrive"), null));
        Notification push = shadowOf(manager()).getAllNotifications().get(0);
        assertEquals(service.getString(R.string.sir) + " Amine", shadowOf(push).getContentTitle().toString());
        assertEquals(Collections.singletonList("Votre colis arrive"), texts());

        manager().cancelAll();
        // No data map and only a notification body, which must then become the text shown.
        service.onMessageReceived(new RemoteMessage("shop", Collections.emptyMap(), "Nouvelle promotion"));
        assertEquals(Collections.singletonList("Nouvelle promotion"), texts());
        manager().cancelAll();
        // Both parts carry the same text, and the list must still hold one notification, not two.
        service.onMessageReceived(new RemoteMessage("shop", Collections.singletonMap("message", "Votre colis arrive"), "Votre colis arrive"));
        assertEquals(Collections.singletonList("Votre colis arrive"), texts());
    }

    @Test
    public void theTokenIsSentSavedAndSentAgainAtSignIn() throws Exception {
        signIn(1);
        // Overwrites the stored token so the wait below can only pass once the app sends the
        // current one.
        ShopServer.table("clients").get(0).put("cl_token", "old");
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // Task.getResult throws if the task has not completed, so the token must already be
        // available at this point.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        waitFor(() -> token.equals(ShopServer.table("clients").get(0).optString("cl_token")));
        assertEquals(token, prefs.getString("TOKEN", ""));

        // Reset again so the second wait shows that the verification screen also sends the token.
        ShopServer.table("clients").get(0).put("cl_token", "old");
        // The verification screen is given only the email extra.
        Intent verify = new Intent(RuntimeEnvironment.getApplication(), VerificationActivity2.class).putExtra(Config.KEY_EMAIL, "client1@shop.example");
        Robolectric.buildActivity(VerificationActivity2.class, verify).setup();
        waitFor(() -> token.equals(ShopServer.table("clients").get(0).optString("cl_token")));
    }
}
