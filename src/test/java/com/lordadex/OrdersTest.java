/*
 * Exercises the dashboard's orders page for client 1. It covers how orders are listed with their
 * states, the filter chips and their counter, cancelling, the details sheet with items and
 * tracking, copying the order link and client code, the cart and notification badges, the
 * delivered-order dialog and exporting the workbook. openOrders builds the dashboard from an
 * optional intent and, when there is none, clicks the orders tab; either way it checks that the
 * orders page is visible. Most checks go through rows and clickRow, which bind fresh view holders
 * with the list's adapter, so they do not depend on which rows RecyclerView has laid out. command
 * re-reads ShopServer's commands table, whose JSONObjects a test changes in place to steer the
 * next reply.
 */
package com.lordadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordadex.Authentication.AuthenticationPhoneActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** The orders tab, cancelling, details, copying, badges, the delivered dialog, export. */
public class OrdersTest extends ShopTestSupport {

    /**
     * Given an intent carrying VALUE 1, the dashboard is expected to show the orders page by
     * itself, so no tab click is needed.
     */
    private DashboardActivity openOrders(Intent intent) {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        if (intent == null) {
            activity.findViewById(R.id.layOrder).performClick();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layOrderPage).getVisibility());
        return activity;
    }

    /**
     * Uses get(), so an id absent from the table throws NoSuchElementException instead of
     * returning null.
     */
    private static JSONObject command(int id) {
        return ShopServer.table("commands").stream().filter(c -> c.optInt("command_id") == id).findFirst().get();
    }

    @Test
    public void ordersTabListsTheOrdersWithTheirStatesChipsAndBadge() {
        signIn(1);
        DashboardActivity activity = openOrders(null);
        RecyclerView orders = activity.findViewById(R.id.recyclerViewOrder);
        // Client 1 has seven orders; the count is polled because the list fills after the reply
        // arrives.
        waitFor(() -> orders.getAdapter().getItemCount() == 7);
        // Runs the looper until it stays quiet, so any later replies have been applied before the
        // rows are bound.
        settle();
        String nbr = activity.getString(R.string.nbrOrder) + " ";
        // Orders 101 to 107 are expected newest first, each labelled with the nbrOrder string, a
        // space and its id.
        assertEquals(Arrays.asList(nbr + 107, nbr + 106, nbr + 105, nbr + 104, nbr + 103, nbr + 102, nbr + 101), rows(orders, R.id.txtOrderId));
        // The expected state per row: 107 and 106 waiting, 105 confirmed, 104 in delivery, 103
        // cancelled with " par vendeur" appended, 102 declined and 101 delivered.
        assertEquals(Arrays.asList(activity.getString(R.string.waiting), activity.getString(R.string.waiting), activity.getString(R.string.confirme),
                activity.getString(R.string.inDelivery), activity.getString(R.string.cancel) + " par vendeur", activity.getString(R.string.declin),
                activity.getString(R.string.delivered)), rows(orders, R.id.txtOrderState));

        RecyclerView chips = activity.findViewById(R.id.recyclerViewFilterOrder);
        // The chip at position 1 should leave only the two waiting orders, 107 and 106, and set
        // the counter txtConOrder to "2".
        clickRow(chips, 1, R.id.txtCategory);
        waitFor(() -> orders.getAdapter().getItemCount() == 2 && ((TextView) activity.findViewById(R.id.txtConOrder)).getText().toString().equals("2"));
        assertEquals(Arrays.asList(nbr + 107, nbr + 106), rows(orders, R.id.txtOrderId));
    }

    @Test
    public void guestOrdersTabOffersSignInAndValueOneOpensOnOrders() {
        DashboardActivity guest = openOrders(null);
        TextView access = guest.findViewById(R.id.txtCheckAccess);
        assertTrue(access.isShown());
        access.performClick();
        assertEquals(AuthenticationPhoneActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        openOrders(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class).putExtra("VALUE", 1));
    }

    @Test
    public void cancellingAWaitingOrderRefreshesTheListAndAFailureIsTold() throws Exception {
        signIn(1);
        DashboardActivity activity = openOrders(null);
        RecyclerView orders = activity.findViewById(R.id.recyclerViewOrder);
        waitFor(() -> orders.getAdapter().getItemCount() == 7);
        // Row 0 is order 107, which is waiting; its close icon asks for confirmation before
        // cancelling.
        clickRow(orders, 0, R.id.imgClose);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String cancelled = activity.getString(R.string.cancel) + " par vendeur";
        waitFor(() -> rows(orders, R.id.txtOrderState).get(0).equals(cancelled));
        // After the list refreshes, the server should hold state -1 for 107, which is shown as the
        // cancelled label with " par vendeur".
        assertEquals(-1, command(107).optInt("state"));
        assertEquals(activity.getString(R.string.sent_successfully), ShadowToast.getTextOfLatestToast());

        // Marking 106 as already cancelled on the server before confirming makes the test expect
        // the no_change_has_been_made toast instead of success.
        command(106).put("state", -1);
        clickRow(orders, 1, R.id.imgClose);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getString(R.string.no_change_has_been_made).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailsShowTheItemsTotalAndTrackingAndLinksAreCopied() {
        signIn(1);
        DashboardActivity activity = openOrders(null);
        RecyclerView orders = activity.findViewById(R.id.recyclerViewOrder);
        waitFor(() -> orders.getAdapter().getItemCount() == 7);
        // Row 3 is order 104, which is in delivery; its sheet should list two items and three
        // tracking steps and show a total of 4,800.
        clickRow(orders, 3, R.id.txtOpenOrder);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView items = sheet.findViewById(R.id.recyclerViewCommand);
        RecyclerView steps = sheet.findViewById(R.id.recyclerViewParcelTracking);
        waitFor(() -> items.getAdapter().getItemCount() == 2 && steps.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Chargeur rapide", "Lampe de bureau"), rows(items, R.id.txtProductName));
        assertEquals(Arrays.asList("Colis expedie", "Centre de tri", "En livraison"), rows(steps, R.id.txtOrderResponse));
        assertEquals(activity.getString(R.string.commandTotal) + " : 4,800 " + activity.getString(R.string.da),
                ((TextView) sheet.findViewById(R.id.txtTotal)).getText().toString());

        // Copying row 0 puts order 107's link on the clipboard. The code row copies the stored
        // CL_CODE, which is why the test waits for it first.
        clickRow(orders, 0, R.id.txtCopy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://shop.example/index.php/Valleycom/order/107", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        waitFor(() -> prefs.getString("CL_CODE", "").equals("AB12CD34"));
        activity.findViewById(R.id.layCode).performClick();
        assertEquals("AB12CD34", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void badgesCountCartItemsAndNotifications() {
        signIn(1);
        // The cart badge is expected to read 4 for cart 108, which matches its quantities 1 and 3
        // added up rather than its two lines.
        prefs.edit().putInt("LAST_COMMAND_ID", 108).commit();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TextView cart = activity.findViewById(R.id.txtConCart);
        TextView notifications = activity.findViewById(R.id.txtConNotification);
        waitFor(() -> cart.getText().toString().equals("4") && notifications.getText().toString().equals("3"));
    }

    @Test
    public void deliveredOrderDialogShowsOnceThenItsNotificationMovesOn() {
        signIn(1);
        // Only the dashboard's start-up is needed here; the dialog appears once the server reports
        // the delivered notification.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        JSONObject notification = ShopServer.table("notifications").stream().filter(n -> n.optInt("notification_id") == 1).findFirst().get();
        // Notification 1's st field reaching 5 marks that the app has handled it, after which the
        // delivered dialog should be showing.
        waitFor(() -> notification.optInt("st") == 5);
        Dialog delivered = ShadowDialog.getLatestDialog();
        assertTrue(delivered.isShowing());
        assertEquals(" + 600 رصيد ", ((TextView) delivered.findViewById(R.id.txtCredit)).getText().toString());
        delivered.dismiss();

        // A second dashboard must store CL_ORDER_DELIVERED as 1 and load its orders. assertSame
        // then shows that no newer dialog replaced the dismissed one, so the dialog appeared once.
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> prefs.getInt("CL_ORDER_DELIVERED", 0) == 1);
        waitFor(() -> ((RecyclerView) again.findViewById(R.id.recyclerViewOrder)).getAdapter().getItemCount() == 7);
        assertSame(delivered, ShadowDialog.getLatestDialog());
    }

    @Test
    public void exportSavesTheOrdersWorkbookUnderDownloads() throws Exception {
        signIn(1);
        // Storage permissions are granted first so that Export, called with a null view, can write
        // its file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        activity.Export(null);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SIJOUR SHOP/Mes Commandes");
        waitFor(() -> "تم تحميل طلباتك بنجاح".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file named liste_*.xlsx is expected in the Downloads subfolder. An xlsx file
        // is a ZIP archive, so its first two bytes are PK.
        File[] files = folder.listFiles((dir, name) -> name.startsWith("liste_") && name.endsWith(".xlsx"));
        assertEquals(1, files.length);
        byte[] workbook = Files.readAllBytes(files[0].toPath());
        assertEquals("PK", new String(workbook, 0, 2));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The export should also post a notification, and the first one recorded must use the
        // expected channel id.
        assertEquals("SIJOUR SHOP", shadowOf(manager).getNotification(0).getChannelId());
    }
}
