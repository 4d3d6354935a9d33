/*
 * Follows a product from the dashboard grid into the cart, and the cart out as an order, with
 * ShopServer's carts and commands tables standing in for the server's data. LAST_COMMAND_ID in the
 * preferences names the cart the app writes to: 108 is an open cart (state -2), while 107 is
 * expected to refuse additions. The follow helper pops the next started intent, checks its target
 * class and builds that activity from the same intent, so each step goes through the app's real
 * intents and extras. Each assertion on the server side re-reads the table rows that the app's
 * requests changed.
 */
package com.lordadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordadex.Authentication.AuthenticationPhoneActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** A product from the dashboard into the cart, the cart sent as an order. */
public class OrderingTest extends ShopTestSupport {

    /**
     * Returns the first row of the table whose integer column key equals id, or null. It searches
     * the live table, so it reflects deletions made by the app's requests.
     */
    private static JSONObject row(String table, String key, int id) {
        return ShopServer.table(table).stream().filter(r -> r.optInt(key) == id).findFirst().orElse(null);
    }

    /**
     * Fails unless the next started intent targets cls, then sets that activity up from the same
     * intent so its extras are delivered too.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Kept in a field so the first test can open the cart from the same dashboard that opened the
     * product.
     */
    private DashboardActivity dashboard;

    /** Opens the first product of the dashboard's grid (product 1, Casque Bluetooth, 2500). */
    private DetailProductActivity openFirstProduct() {
        // The grid fills asynchronously, hence the wait for at least one child before its first
        // row is clicked.
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView grid = dashboard.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.layProduct).performClick();
        DetailProductActivity detail = follow(dashboard, DetailProductActivity.class);
        // The detail activity loads the product after setup, so the name text is polled until it
        // is non-empty.
        waitFor(() -> ((TextView) detail.findViewById(R.id.txtProductName)).getText().length() > 0);
        return detail;
    }

    /**
     * Sets an EditText's text directly, without focus or key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void productFromTheGridGoesIntoTheCart() {
        signIn(1);
        // Set before the detail opens, so the add-to-cart request targets cart 108.
        prefs.edit().putInt("LAST_COMMAND_ID", 108).commit();
        DetailProductActivity detail = openFirstProduct();
        assertEquals("Casque Bluetooth", ((TextView) detail.findViewById(R.id.txtProductName)).getText().toString());
        // The price 2500 is expected with a grouping comma and the currency string: "2,500 " plus
        // R.string.da.
        assertEquals("2,500 " + detail.getString(R.string.da), ((TextView) detail.findViewById(R.id.txtProductPrice)).getText().toString());
        assertEquals(detail.getString(R.string.disponible), ((TextView) detail.findViewById(R.id.txtState)).getText().toString());

        type(detail, R.id.editQuantity, "2");
        detail.findViewById(R.id.btnAddCart).performClick();
        waitFor(() -> detail.getString(R.string.sent_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // Finds the new cart row for command 108 and product 1. This is the live JSONObject held
        // by the table, so later server changes to it would show through.
        JSONObject added = ShopServer.table("carts").stream()
                .filter(r -> r.optInt("command_id") == 108 && r.optInt("product_id") == 1).findFirst().orElse(null);
        assertEquals(2, added.optInt("quantity"));
        dashboard.goCartIn(null);
        RecyclerView list = follow(dashboard, CartActivity.class).findViewById(R.id.recyclerViewCart);
        waitFor(() -> rows(list, R.id.txtProductName).contains("Casque Bluetooth"));
        // Cart 108 already held quantities 1 and 3; the added line with quantity 2 is expected
        // last.
        assertEquals(Arrays.asList("Qté.1", "Qté.3", "Qté.2"), rows(list, R.id.txtCon));

        // a cart that is no longer open refuses it
        prefs.edit().putInt("LAST_COMMAND_ID", 107).commit();
        // The same detail screen resends with cart 107. The test expects try_again, and the
        // quantity in the earlier row stays at 2.
        detail.findViewById(R.id.btnAddCart).performClick();
        waitFor(() -> detail.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, added.optInt("quantity"));
    }

    @Test
    public void cartListsRemovesAndSendsTheOrder() {
        signIn(1);
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Unlike the first test, the test sets no LAST_COMMAND_ID here and waits for the dashboard
        // to store 108 itself.
        waitFor(() -> prefs.getInt("LAST_COMMAND_ID", 0) == 108);
        dashboard.goCartIn(null);
        CartActivity cart = follow(dashboard, CartActivity.class);
        RecyclerView list = cart.findViewById(R.id.recyclerViewCart);
        TextView total = cart.findViewById(R.id.txtTotal);
        waitFor(() -> list.getChildCount() == 2);
        // product 2 x1 (1800) + product 10 x3 (6300)
        assertTrue(total.getText().toString().endsWith("8,100 " + cart.getString(R.string.da)));

        // Deleting the first row removes cart 9, the 1800 line. The total drops from 8,100 to
        // 6,300, and row returns null once the server has deleted it.
        list.getChildAt(0).findViewById(R.id.txtDelete).performClick();
        waitFor(() -> list.getChildCount() == 1 && total.getText().toString().contains("6,300"));
        assertNull(row("carts", "cart_id", 9));

        // All five customer fields are filled, so sending is allowed; the third test shows a
        // refusal when the commune and address are left empty.
        type(cart, R.id.editClientName, "Karim Haddad");
        type(cart, R.id.editClientMob, "0661223344");
        type(cart, R.id.editClientWilaya, "16 Alger");
        type(cart, R.id.editClientCommune, "Hydra");
        type(cart, R.id.editClientAddress, "Rue 5");
        cart.findViewById(R.id.btnSend).performClick();
        // The cart finishes only after the send has gone through.
        waitFor(cart::isFinishing);

        // Sending is expected to move order 108 to state 1, with the customer's name and the total
        // stored as the string "6300".
        JSONObject order = row("commands", "command_id", 108);
        assertEquals(1, order.optInt("state"));
        assertEquals("Karim Haddad", order.optString("client_name"));
        assertEquals("6300", order.optString("total"));
        // A new open cart must replace 108 in the preferences, and the server must hold it with
        // state -2.
        int newCart = prefs.getInt("LAST_COMMAND_ID", 0);
        assertNotEquals(108, newCart);
        assertEquals(-2, row("commands", "command_id", newCart).optInt("state"));

        Intent started = shadowOf(cart).getNextStartedActivity();
        // The VALUE extra 1 makes the next dashboard open on its orders page, where order 108
        // should be the first row.
        assertEquals(1, started.getIntExtra("VALUE", 0));
        DashboardActivity orders = Robolectric.buildActivity(DashboardActivity.class, started).setup().get();
        RecyclerView ordersList = orders.findViewById(R.id.recyclerViewOrder);
        waitFor(() -> ordersList.getChildCount() > 0);
        assertEquals("Karim Haddad", ((TextView) ordersList.getChildAt(0).findViewById(R.id.txtClientName)).getText().toString());
        assertTrue(((TextView) ordersList.getChildAt(0).findViewById(R.id.txtOrderId)).getText().toString().endsWith(" 108"));
    }

    @Test
    public void guestAndMissingCustomerFieldsAreRefused() {
        // Counts the cart rows before anything is added, so the test can show that a guest's click
        // adds none.
        int before = ShopServer.table("carts").size();
        DetailProductActivity detail = openFirstProduct();
        // No signIn has happened yet, so adding to the cart must send the user to phone
        // authentication instead.
        detail.findViewById(R.id.btnAddCart).performClick();
        assertEquals(AuthenticationPhoneActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before, ShopServer.table("carts").size());

        signIn(1);
        prefs.edit().putInt("LAST_COMMAND_ID", 108).commit();
        // CartActivity is built directly, without going through the dashboard, once client 1 and
        // cart 108 are set.
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) cart.findViewById(R.id.recyclerViewCart)).getChildCount() == 2);
        type(cart, R.id.editClientName, "Karim Haddad");
        type(cart, R.id.editClientMob, "0661223344");
        type(cart, R.id.editClientWilaya, "16 Alger");
        // The commune and address are left empty, so sending must show cart_fill_required_fields,
        // leave order 108 at state -2 and start no activity.
        cart.findViewById(R.id.btnSend).performClick();
        assertEquals(cart.getString(R.string.cart_fill_required_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(-2, row("commands", "command_id", 108).optInt("state"));
        assertNull(shadowOf(cart).getNextStartedActivity());

        // an emptied cart shows the no-data view
        ShopServer.table("carts").removeIf(r -> r.optInt("command_id") == 108);
        // The removeIf above takes every line of cart 108 off the server, so a new cart screen
        // must show layNoData.
        CartActivity empty = Robolectric.buildActivity(CartActivity.class).setup().get();
        waitFor(() -> empty.findViewById(R.id.layNoData).getVisibility() == View.VISIBLE);
    }
}
