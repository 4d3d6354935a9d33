/*
 * Robolectric tests for the screens reached from the dashboard's menu: the notification box, the
 * FAQ, the problem report, about us and profile editing. Each test builds a signed-in dashboard,
 * calls a menu action with a null view, and builds the started activity from that exact intent
 * through opened(). Results are checked against visible rows, toasts and the ShopServer tables the
 * screens read and write.
 */
package com.lordadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordadex.Setting.ReportActivity;
import com.lordadex.Setting.ValleycomActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** The dashboard menu's screens, each opened as the dashboard opens it for signed-in client 1. */
public class MenuScreensTest extends ShopTestSupport {

    /** A signed-in dashboard once its replies saved the client's type and the shop's info. */
    private DashboardActivity dashboard() {
        signIn(1);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The about text, client type 1 and the CONFIGURATION flag are awaited together before any
        // screen that reads them is opened.
        waitFor(() -> prefs.getString("ADMIN_ABOUT", null) != null && prefs.getInt("TYPE", 0) == 1 && prefs.getBoolean("CONFIGURATION", false));
        return dashboard;
    }

    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Fails if the action started some other screen, then builds the target from that intent
        // so its extras are kept.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static JSONObject row(String table, String key, int id) {
        return ShopServer.table(table).stream().filter(r -> r.optInt(key) == id).findFirst().get();
    }

    @Test
    public void notificationBoxIsShownAndMarkedSeen() {
        DashboardActivity dashboard = dashboard();
        dashboard.Notification(null);
        NotificationActivity screen = opened(dashboard, NotificationActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Besides the three rows, waits until boxes 2 and 3 are marked seen on the server and the
        // last row has been laid out, since its view is read below.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && row("notification_box", "notification_box_id", 3).optInt("seen") == 1
                && row("notification_box", "notification_box_id", 2).optInt("seen") == 1 && list.findViewHolderForAdapterPosition(2) != null);
        assertEquals(List.of("Promotion", "Nouveaux produits", "Bienvenue"), rows(list, R.id.txtTitle));
        // The first and last rows must show different title colours, with the first drawn as
        // unseen.
        int unseen = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtTitle)).getCurrentTextColor();
        int seen = ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txtTitle)).getCurrentTextColor();
        assertNotEquals(seen, unseen);

        // Client 4 has no boxes, so a screen built directly must show the no-data view.
        signIn(4);
        NotificationActivity empty = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        waitFor(() -> empty.findViewById(R.id.layNoData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void faqListsTheQuestionsOrShowsNoData() {
        DashboardActivity dashboard = dashboard();
        dashboard.Faq(null);
        FaqActivity screen = opened(dashboard, FaqActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("How do I earn a commission?", rows(list, R.id.txtQuestion).get(0));
        assertTrue(rows(list, R.id.txtAnswer).get(1).startsWith("Open Balance"));

        // With the faq table emptied, a fresh screen must show the no-data view.
        ShopServer.table("faq").clear();
        FaqActivity empty = Robolectric.buildActivity(FaqActivity.class).setup().get();
        waitFor(() -> empty.findViewById(R.id.layNoData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void reportIsSentWithTheClientAndItsType() {
        DashboardActivity dashboard = dashboard();
        dashboard.reportProblem(null);
        ReportActivity screen = opened(dashboard, ReportActivity.class);
        // Sending with empty text only shows a toast, and nothing reaches the reports table.
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals(screen.getString(R.string.report_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(ShopServer.table("reports").isEmpty());

        ((EditText) screen.findViewById(R.id.editReport)).setText("The cart does not open");
        screen.findViewById(R.id.btnSend).performClick();
        // The screen finishes only on a success reply, so this waits for the POST to complete.
        waitFor(screen::isFinishing);
        JSONObject report = ShopServer.table("reports").get(0);
        assertEquals(1, report.optInt("client_id"));
        // The type the dashboard saved, 1, must reach the server together with the client id and
        // the text.
        assertEquals("1", report.optString("type"));
        assertEquals("The cart does not open", report.optString("report"));
        assertEquals(screen.getString(R.string.sent_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsShowsTheShopsTextAndEmail() {
        DashboardActivity dashboard = dashboard();
        dashboard.aboutUs(null);
        ValleycomActivity screen = opened(dashboard, ValleycomActivity.class);
        // Both values come from preferences the dashboard already saved, so no request is awaited.
        assertTrue(((TextView) screen.findViewById(R.id.txtAbout)).getText().toString().startsWith("Demo Shop sells products"));
        assertEquals("contact@shop.example", ((TextView) screen.findViewById(R.id.txtEmail)).getText().toString());
    }

    @Test
    public void profileIsLoadedEditedAndSaved() {
        DashboardActivity dashboard = dashboard();
        dashboard.Profil(null);
        EditProfileActivity screen = opened(dashboard, EditProfileActivity.class);
        EditText name = screen.findViewById(R.id.editName);
        // Waits for the profile reply to fill the form.
        waitFor(() -> name.getText().toString().equals("Amine Benali"));
        assertEquals("Commercant", ((EditText) screen.findViewById(R.id.editJob)).getText().toString());
        assertEquals("0012345678 90", ((EditText) screen.findViewById(R.id.editCCP)).getText().toString());

        // A blank name is refused with a toast before any request is made.
        name.setText(" ");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.profile_enter_name), ShadowToast.getTextOfLatestToast());

        name.setText("Amine B.");
        ((EditText) screen.findViewById(R.id.editJob)).setText("Grossiste");
        ((EditText) screen.findViewById(R.id.editCCP)).setText("0011111111 22");
        screen.findViewById(R.id.btnSave).performClick();
        waitFor(screen::isFinishing);
        // The email is not edited here and must stay unchanged on the server, while the new name
        // and CCP are also saved locally.
        JSONObject client = row("clients", "client_id", 1);
        assertEquals("Amine B.", client.optString("cl_name"));
        assertEquals("Grossiste", client.optString("cl_job"));
        assertEquals("client1@shop.example", client.optString("cl_email"));
        assertEquals("Amine B.", prefs.getString("CLIENT_NAME", null));
        assertEquals("0011111111 22", prefs.getString("CCP", null));
        assertEquals(screen.getString(R.string.sent_successfully), ShadowToast.getTextOfLatestToast());
    }
}
