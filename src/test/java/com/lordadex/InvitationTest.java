/*
 * Robolectric tests for the invitation screen: the client's own code and commission balance, the
 * list of invited clients, and applying another client's code. open() signs a client in and
 * removes the saved code, so it can wait for the dashboard's account check to save it again. It
 * then opens the screen through the dashboard's Invitation action and waits for loading to finish.
 * InvitationActivity's fields are read directly.
 */
package com.lordadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** The invitation screen, opened from the dashboard's menu. */
public class InvitationTest extends ShopTestSupport {

    private InvitationActivity open(int clientId) {
        signIn(clientId);
        // Removing the code first makes the wait below prove that the dashboard's check ran for
        // this client.
        prefs.edit().remove("CL_CODE").commit();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> prefs.contains("CL_CODE"));
        dashboard.Invitation(null);
        InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // Loading is over when the progress layout is hidden and the balance has text.
        waitFor(() -> invitation.layProClientInvitation.getVisibility() == View.GONE && invitation.txtBalance.getText().length() > 0);
        return invitation;
    }

    private static void apply(InvitationActivity invitation, String code) {
        // Each attempt starts with no toasts, so shownToastCount reflects only this attempt.
        ShadowToast.reset();
        invitation.editInvitationCode.setText(code);
        invitation.layAdd.performClick();
    }

    @Test
    public void commissionCodeAndInvitedClients() throws Exception {
        InvitationActivity invited = open(4);
        // Client 4 already holds client 1's code, so the field is locked, the add button is hidden
        // and no client is listed as invited.
        waitFor(() -> invited.txtBalance.getText().toString().equals("0"));
        assertEquals("AB12CD34", invited.editInvitationCode.getText().toString());
        assertFalse(invited.editInvitationCode.isEnabled());
        assertEquals(View.GONE, invited.layAdd.getVisibility());
        assertEquals(View.VISIBLE, invited.layNoDataClientInvitation.getVisibility());

        // Opening another client's screen must not add Volley threads.
        long threads = volleyThreads();
        InvitationActivity invitation = open(1);
        assertEquals(threads, volleyThreads());
        waitFor(() -> invitation.txtBalance.getText().toString().equals("500"));
        assertTrue(invitation.editInvitationCode.isEnabled());
        assertEquals(List.of("Sara Meziane"), rows(invitation.recyclerViewClientInvitation, R.id.txtClientName));
        assertEquals(List.of("500 DA"), rows(invitation.recyclerViewClientInvitation, R.id.txtBalance));

        String invalid = invitation.getString(R.string.invalidAccreditation);
        // A seven-character code and the client's own code are both refused without a request: the
        // toast appears at once and no progress dialog shows.
        for (String code : new String[]{"ZX98YU7", "AB12CD34"}) {
            apply(invitation, code);
            assertEquals(invalid, ShadowToast.getTextOfLatestToast());
            assertFalse(invitation.progressDialog.isShowing());
        }
        // A well-formed code the server does not know is refused only after the request, which
        // leaves the button enabled and adds no invitation.
        apply(invitation, "QQ00QQ00");
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
        assertTrue(invitation.layAdd.isEnabled());
        assertEquals(1, ShopServer.table("invitations").size());

        // Client 4's code is accepted, which locks the field and records client 4 as the inviter
        // of client 1.
        apply(invitation, "ZX98YU76");
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(invitation.getString(R.string.sent_successfully), ShadowToast.getTextOfLatestToast());
        assertFalse(invitation.editInvitationCode.isEnabled());
        assertEquals(View.GONE, invitation.layAdd.getVisibility());
        JSONObject applied = ShopServer.table("invitations").get(1);
        assertEquals(4, applied.getInt("client_id"));
        assertEquals(1, applied.getInt("client_invited"));

        // Client 4 now lists client 1, with a commission of zero.
        InvitationActivity inviter = open(4);
        waitFor(() -> inviter.recyclerViewClientInvitation.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Amine Benali"), rows(inviter.recyclerViewClientInvitation, R.id.txtClientName));
        assertEquals(List.of("0 DA"), rows(inviter.recyclerViewClientInvitation, R.id.txtBalance));
    }
}
