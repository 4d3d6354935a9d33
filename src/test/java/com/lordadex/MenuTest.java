/*
 * Drives the dashboard's menu page under Robolectric against ShopServer. It checks the contact,
 * delivery and location entries, the language toggle, the share, terms, help and exit actions, and
 * logging out. Every test begins with openMenu, which signs client 1 in, opens the menu page and
 * waits until the dashboard has stored the shop's settings in the shared preferences. Each check
 * then reads a view's text, the next intent popped from the activity's shadow, the latest toast,
 * or a row of ShopServer's tables.
 */
package com.lordadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lordadex.Authentication.AuthenticationPhoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** The menu page's actions and logging out. */
public class MenuTest extends ShopTestSupport {

    /**
     * Builds a fresh dashboard for a signed-in client 1 and clicks the menu tab so the menu page
     * becomes visible.
     */
    private DashboardActivity openMenu() {
        signIn(1);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        activity.findViewById(R.id.layMenu).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layMenuPage).getVisibility());
        // Waits for ADMIN_MOB and CL_CODE to hold the server's values, so that any menu action
        // runs only after the settings reply has been saved.
        waitFor(() -> prefs.getString("ADMIN_MOB", "").equals("551234567") && prefs.getString("CL_CODE", "").equals("AB12CD34"));
        return activity;
    }

    /**
     * Reads the current text of a TextView on the dashboard; the cast fails if the id belongs to
     * another kind of view.
     */
    private static String text(DashboardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void contactDeliveryAndLocationShowTheShopsInformation() {
        DashboardActivity activity = openMenu();
        activity.findViewById(R.id.layContactUs).performClick();
        // The mobile stored as 551234567 is expected with a leading zero and in groups, 0551 23 45
        // 67, while the phone is expected as 021 34 56 78.
        assertEquals("0551 23 45 67", text(activity, R.id.txtMob));
        assertEquals("021 34 56 78", text(activity, R.id.txtTel));
        assertEquals(View.GONE, activity.findViewById(R.id.layFax).getVisibility());
        // Clicking the phone row should open the dialer with the digits only: "021 34 56 78"
        // becomes tel:021345678.
        activity.findViewById(R.id.layTel).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // intents started after this one.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021345678", dial.getDataString());

        activity.findViewById(R.id.layDelivery).performClick();
        assertEquals("Delivery in 48 hours to all 58 wilayas.", text(activity, R.id.txtDelivery));

        activity.findViewById(R.id.layLocation).performClick();
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?q=loc:36.75,3.06", maps.getDataString());
        // With checkActivities(true), starting an intent that no activity resolves fails, which
        // drives the location click into its no-maps toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.layLocation).performClick();
        assertEquals(activity.getString(R.string.there_is_no_google_maps), ShadowToast.getTextOfLatestToast());

        // The latitude setting becomes the string "null" before a second dashboard is opened; the
        // wait on ADMIN_LATITUDE ensures the new value is stored before the click, which must then
        // give try_again rather than a maps intent.
        ShopServer.setting("company.latitude", "null");
        DashboardActivity noCoordinates = openMenu();
        waitFor(() -> prefs.getString("ADMIN_LATITUDE", "").equals("null"));
        noCoordinates.findViewById(R.id.layLocation).performClick();
        assertEquals(activity.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageToggleRestartsInArabicAndTellsTheServer() {
        DashboardActivity activity = openMenu();
        assertEquals("fr", text(activity, R.id.txtLanguage));
        activity.findViewById(R.id.layLanguage).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("ar", prefs.getString("LANGUAGE", ""));
        assertEquals("ar", activity.getResources().getConfiguration().locale.getLanguage());
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> ShopServer.table("clients").get(0).optString("cl_language").equals("ar"));

        DashboardActivity arabic = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals("ar", text(arabic, R.id.txtLanguage));
        arabic.findViewById(R.id.layLanguage).performClick();
        assertEquals("fr", prefs.getString("LANGUAGE", ""));
    }

    @Test
    public void shareTermsHowToUseAndExitLeaveTheScreen() {
        DashboardActivity activity = openMenu();
        // The share, terms and help handlers are called directly with a null view, as a layout
        // click would call them.
        activity.AddUser(null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must begin with the invitation string followed by a newline; what comes
        // after it is not checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.invitation) + "\n"));
        activity.termsConditions(null);
        assertEquals("https://drive.google.com/", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.howToUse(null);
        assertEquals("https://shop.example/formation", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.layExit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logOutClearsTheSessionAfterConfirming() {
        DashboardActivity activity = openMenu();
        activity.findViewById(R.id.layLogOut).performClick();
        // Confirms the log-out dialog through its positive button. The wait then expects SESSION
        // false and CLIENT_ID 0, after which the phone authentication screen should be started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !prefs.getBoolean("SESSION", true));
        assertEquals(0, prefs.getInt("CLIENT_ID", -1));
        assertEquals(AuthenticationPhoneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
