/*
 * Drives the sign-in screens under Robolectric and checks where each reply of the shop server
 * leads. signInWith walks the shared path from the dashboard to VerificationActivity2 and hands
 * back the intent that screen started. Each of the three tests then opens that intent or inspects
 * it, together with the shared preferences the app writes. A validated client ends on a
 * configuring dashboard, a client who is not validated passes through AccountActivity first, and
 * an unknown or empty email leaves the user on the email screen.
 */
package com.lordadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.lordadex.Authentication.AccountActivity;
import com.lordadex.Authentication.AuthenticationPhoneActivity;
import com.lordadex.Authentication.VerificationActivity2;
import com.lordadex.Classes.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** Sign-in: guest dashboard's register dialog -> AuthenticationPhoneActivity -> VerificationActivity2 -> next screen. */
public class SignInTest extends ShopTestSupport {

    /** Goes the whole way with the email and returns what VerificationActivity2 started on the server's reply. */
    private Intent signInWith(String email) {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The first button of the dialog the dashboard shows on start is expected to open
        // AuthenticationPhoneActivity; open on the next line fails if it leads anywhere else.
        first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).performClick();
        AuthenticationPhoneActivity auth = open(shadowOf(dashboard).getNextStartedActivity(), AuthenticationPhoneActivity.class);
        ((EditText) auth.findViewById(R.id.editEmail)).setText(email);
        auth.findViewById(R.id.btnNext).performClick();
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // read only once.
        Intent verify = shadowOf(auth).getNextStartedActivity();
        assertEquals(email, verify.getStringExtra(Config.KEY_EMAIL));
        VerificationActivity2 verification = open(verify, VerificationActivity2.class);
        // The next screen is started only once the server has answered, so peek, which leaves the
        // intent queued, is polled before get takes it.
        waitFor(() -> shadowOf(verification).peekNextStartedActivity() != null);
        return shadowOf(verification).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Checking the target class first makes a wrong navigation fail with both class names
        // instead of failing later inside the built activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Checks the full signed-in state, and the defaults make a missing preference fail: the
     * session defaults to false, the client id to 0 and the first-launch flag to true.
     */
    private void assertConfiguringDashboard(Intent intent, int clientId) {
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(Config.KEY_CONFIGURATION, false));
        assertTrue(prefs.getBoolean(Config.SESSION, false));
        assertEquals(clientId, prefs.getInt(Config.KEY_CLIENT_ID, 0));
        assertFalse(prefs.getBoolean(Config.IS_FIRST_TIME_LAUNCH, true));
    }

    @Test
    public void validatedClientIsSignedInAndTheDashboardConfigured() {
        Intent next = signInWith("client1@shop.example");
        assertConfiguringDashboard(next, 1);

        open(next, DashboardActivity.class);
        // The configuring dashboard fills these preferences in the background, so the test waits
        // until it has saved last command 108 and the client's name.
        waitFor(() -> prefs.getInt(Config.KEY_LAST_COMMAND_ID, 0) == 108 && "Amine Benali".equals(prefs.getString("CLIENT_NAME", null)));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void clientNotValidatedCompletesTheAccountThenIsSignedIn() {
        Intent next = signInWith("new@shop.example");
        // A client who is not validated gets its id in the intent, but no session is saved yet.
        assertEquals(3, next.getIntExtra(Config.KEY_CLIENT_ID, 0));
        assertFalse(prefs.getBoolean(Config.SESSION, false));
        AccountActivity account = open(next, AccountActivity.class);

        ((EditText) account.findViewById(R.id.editMob)).setText("0770000003");
        // With only the mobile number filled in, Confirm shows account_fill_fields and starts
        // nothing.
        account.findViewById(R.id.btnConfirm).performClick();
        assertEquals(account.getString(R.string.account_fill_fields), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(account).getNextStartedActivity());

        ((EditText) account.findViewById(R.id.editName)).setText("Nadia Kaci");
        account.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        assertConfiguringDashboard(shadowOf(account).getNextStartedActivity(), 3);
        // Index 2 is the third row of the clients table, which the test takes to be client 3; the
        // server's updateProfile writes cl_name and cl_mob and sets cl_valid to 1.
        JSONObject client = ShopServer.table("clients").get(2);
        assertEquals(1, client.optInt("cl_valid"));
        assertEquals("Nadia Kaci", client.optString("cl_name"));
        assertEquals("0770000003", client.optString("cl_mob"));
    }

    @Test
    public void unknownOrEmptyEmailStaysOnTheSignInScreen() {
        Intent next = signInWith("nobody@shop.example");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("لا وجود لرقمك"));
        assertFalse(prefs.getBoolean(Config.SESSION, false));

        // For an unknown email, the verification screen sends the user back to
        // AuthenticationPhoneActivity, which is reopened here to try an empty email.
        AuthenticationPhoneActivity auth = open(next, AuthenticationPhoneActivity.class);
        auth.findViewById(R.id.btnNext).performClick();
        assertEquals(auth.getString(R.string.account_enter_email), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(auth).getNextStartedActivity());
    }
}
