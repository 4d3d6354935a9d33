/*
 * Tests the balance screen: the balance and its transaction history, the payout request sheet in
 * both of its payment modes, and picking the payout address through LocationActivity. open signs
 * the client in, removes CL_CODE and waits until the dashboard has stored it again, then builds
 * BalanceActivity from the intent that the dashboard's Balance handler started. After that, the
 * tests read and drive the activity's fields directly and check the last row added to ShopServer's
 * requests table. Server data is changed in place on the clients rows before a screen is opened,
 * so each open sees the new values.
 */
package com.lordadex.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lordadex.DashboardActivity;
import com.lordadex.R;
import com.lordadex.ShopTestSupport;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * A 1600dp-tall screen lets the history list lay out all its rows, which the getChildCount checks
 * of 5 and 6 rely on.
 */
@Config(qualifiers = "h1600dp")
public class BalanceTest extends ShopTestSupport {

    /** Opens the balance screen from the dashboard's menu once the dashboard has saved the client's data. */
    private BalanceActivity open(int clientId) {
        signIn(clientId);
        // Removing CL_CODE makes prefs.contains a signal for this open's reply alone, since a test
        // may call open twice with different clients.
        prefs.edit().remove("CL_CODE").commit();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> prefs.contains("CL_CODE"));
        dashboard.Balance(null);
        // Builds the balance screen from the intent that Balance(null) started, then waits for the
        // balance text and for the progress layout to be hidden.
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        waitFor(() -> balance.txtBalance.getText().length() > 0 && balance.layPro.getVisibility() == View.GONE);
        return balance;
    }

    /**
     * Reads a TextView's text inside a row view of the history list.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the last row of the requests table; on an empty table, get(-1) throws.
     */
    private static JSONObject lastRequest() {
        List<JSONObject> requests = ShopServer.table("requests");
        return requests.get(requests.size() - 1);
    }

    @Test
    public void balanceAndHistory() throws Exception {
        // The cl_credit of 1250 is expected as the commission paid, "1,250", next to a balance of
        // "2,800 DA".
        ShopServer.table("clients").get(0).put("cl_credit", 1250);
        BalanceActivity balance = open(1);
        assertEquals("2,800 DA", balance.txtBalance.getText().toString());
        assertEquals("1,250", balance.txtCommissionPaid.getText().toString());
        waitFor(() -> balance.recyclerViewTransaction.getChildCount() == 5);
        // Expected rows: first a waiting transaction, +2,000 with its note hidden; then a refused
        // one with a note and struck-through amount; then a paid one with a note and no
        // strike-through.
        View waiting = balance.recyclerViewTransaction.getChildAt(0);
        assertEquals("الطلب رقم " + 5 * 2513, text(waiting, R.id.txtTransactionId));
        assertEquals("+2,000", text(waiting, R.id.txtBalance));
        assertEquals(View.GONE, waiting.findViewById(R.id.txtNote).getVisibility());
        View refused = balance.recyclerViewTransaction.getChildAt(1);
        assertEquals("Adresse introuvable", text(refused, R.id.txtNote));
        assertTrue((((TextView) refused.findViewById(R.id.txtBalance)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        View paid = balance.recyclerViewTransaction.getChildAt(2);
        assertEquals("Virement du 02/05/2024", text(paid, R.id.txtNote));
        assertEquals(0, ((TextView) paid.findViewById(R.id.txtBalance)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        // Client 4 has no transactions, so the no-data layout must show and the list must be
        // hidden.
        BalanceActivity empty = open(4);
        assertEquals(View.VISIBLE, empty.layNoDataTransaction.getVisibility());
        assertEquals(View.GONE, empty.recyclerViewTransaction.getVisibility());
    }

    @Test
    public void payoutRequest() throws Exception {
        JSONObject client = ShopServer.table("clients").get(0);
        // With cl_balance at 100, the request click is expected to show a plain dialog rather than
        // the bottom sheet.
        client.put("cl_balance", 100);
        BalanceActivity low = open(1);
        low.layRequest.performClick();
        Dialog tooLow = ShadowDialog.getLatestDialog();
        assertFalse(tooLow instanceof BottomSheetDialog);
        assertEquals("رصيدك غير كافي", ((TextView) tooLow.findViewById(R.id.txt)).getText().toString());

        client.put("cl_balance", 1500);
        // With cl_balance at 1500, the sheet opens with the CCP account filled in, and confirm
        // turns off as soon as the holder's name is empty.
        BalanceActivity balance = open(1);
        balance.layRequest.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertEquals("0012345678 90", balance.editClientCCP.getText().toString());
        assertTrue(balance.btnConfirm.isEnabled());
        balance.editClientNameCCP.setText("");
        assertFalse(balance.btnConfirm.isEnabled());
        balance.editClientNameCCP.setText("Amine B.");
        balance.btnConfirm.performClick();
        // A successful request adds a sixth history row at the top. The stored request must carry
        // value 2800 and mode_payment 1 together with the CCP fields.
        waitFor(() -> balance.recyclerViewTransaction.getChildCount() == 6);
        JSONObject request = lastRequest();
        assertEquals(2800, request.getDouble("value"), 0);
        assertEquals(1, request.getInt("mode_payment"));
        assertEquals("0012345678 90", request.getString("ccp_account"));
        assertEquals("Amine B.", request.getString("name_ccp"));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtContant)).getText().toString().startsWith("شكرا لك"));
        assertEquals("+2,800", text(balance.recyclerViewTransaction.getChildAt(0), R.id.txtBalance));
    }

    private LocationActivity locate(Intent started, List<Address> addresses) {
        // Only create() runs first, so that the geocoder shadow holds the given addresses before
        // start() and resume() run.
        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class, started).create();
        shadowOf(controller.get().geocoder).setFromLocation(addresses);
        return controller.start().resume().get();
    }

    @Test
    public void addressFromLocation() throws Exception {
        BalanceActivity balance = open(1);
        balance.layRequest.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // radio2 selects the address mode; the address starts filled in, so confirm is on until
        // editAddress is cleared.
        sheet.findViewById(R.id.radio2).performClick();
        assertTrue(balance.btnConfirm.isEnabled());
        balance.editAddress.setText("");
        assertFalse(balance.btnConfirm.isEnabled());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With location permissions granted, txtEdit starts LocationActivity for a result; that
        // intent is reused for each attempt below.
        sheet.findViewById(R.id.txtEdit).performClick();
        Intent started = shadowOf(balance).getNextStartedActivityForResult().intent;
        assertEquals(LocationActivity.class.getName(), started.getComponent().getClassName());

        // No last known location has been set yet, so the attempt must end RESULT_CANCELED with
        // location_not_found.
        LocationActivity none = locate(started, List.of());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        assertEquals(none.getString(R.string.location_not_found), ShadowToast.getTextOfLatestToast());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.6971);
        location.setLongitude(-0.6308);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Now there is a GPS fix but the geocoder returns nothing, so the result is
        // RESULT_CANCELED with address_not_found.
        LocationActivity noAddress = locate(started, List.of());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noAddress).getResultCode());
        assertEquals(noAddress.getString(R.string.address_not_found), ShadowToast.getTextOfLatestToast());

        Address address = new Address(Locale.FRANCE);
        address.setLatitude(35.6971);
        address.setLongitude(-0.6308);
        address.setAddressLine(0, "5 boulevard de la Soummam, Oran");
        LocationActivity found = locate(started, List.of(address));
        assertEquals(Activity.RESULT_OK, shadowOf(found).getResultCode());
        shadowOf(balance).receiveResult(started, Activity.RESULT_OK, shadowOf(found).getResultIntent());
        assertEquals("5 boulevard de la Soummam, Oran", balance.editAddress.getText().toString());
        assertTrue(balance.btnConfirm.isEnabled());

        balance.btnConfirm.performClick();
        // The wait ends when the requests table has six rows. mode_payment 2 must then be stored
        // with the address and the coordinates as strings, "35.6971" and "-0.6308".
        waitFor(() -> ShopServer.table("requests").size() == 6);
        JSONObject request = lastRequest();
        assertEquals(2, request.getInt("mode_payment"));
        assertEquals("5 boulevard de la Soummam, Oran", request.getString("address"));
        assertEquals("35.6971", request.getString("latitude"));
        assertEquals("-0.6308", request.getString("longitude"));
    }
}
