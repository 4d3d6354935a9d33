/*
 * Robolectric tests for the dashboard's home screen: what a guest sees, what is shown with an
 * empty shop or no connection, category filtering, search and sort, and the account, level and
 * version checks made when it opens. Each test launches DashboardActivity through launch(). It
 * then waits on adapter counts, view visibility or saved preferences that change once the stub
 * server's replies arrive. The expected names and orders come from the stub's products, categories
 * and clients tables, and the assertions compare visible row texts collected with rows().
 */
package com.lordadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordadex.Authentication.AuthenticationPhoneActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import shopstub.ShopServer;

/** Launch, account check, version check, home, category filter, search, sort. */
public class HomeTest extends ShopTestSupport {

    private DashboardActivity launch() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void guestSeesTheHomeBehindTheRegisterDialogWhoseButtonOpensSignIn() {
        DashboardActivity activity = launch();
        RecyclerView categories = activity.findViewById(R.id.recyclerViewCategory);
        RecyclerView products = activity.findViewById(R.id.recyclerView);
        // The first page holds eight products, and the category list has an All entry before the
        // four families.
        waitFor(() -> products.getAdapter().getItemCount() == 8 && categories.getAdapter().getItemCount() == 5);
        assertEquals(Arrays.asList(activity.getString(R.string.all), "Electronique", "Maison", "Beaute", "Sport"), rows(categories, R.id.txtCategory));
        assertEquals(Arrays.asList("Casque Bluetooth", "Lampe de bureau", "Creme hydratante", "Ballon de football",
                "Chargeur rapide", "Set de couteaux", "Parfum Ambre", "Tapis de yoga"), rows(products, R.id.txtProductName));
        // The sixth product must show the unavailable label as its state text.
        assertEquals(activity.getString(R.string.indisponible), rows(products, R.id.txtState).get(5));

        // scrolling on while the next page is on its way asks for it once
        products.scrollBy(0, 10000);
        products.scrollBy(0, -10000);
        products.scrollBy(0, 10000);
        // Waiting for at least ten, then settling and checking for exactly ten, catches a second
        // page request that would add duplicate rows.
        waitFor(() -> products.getAdapter().getItemCount() >= 10);
        settle();
        assertEquals(10, products.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Montre connectee", "Theiere inox"), rows(products, R.id.txtProductName).subList(8, 10));

        // The register dialog was shown over the home screen, so it is the latest dialog.
        Dialog register = ShadowDialog.getLatestDialog();
        assertTrue(register.isShowing());
        // Not cancellable, so a guest cannot dismiss it with the back key.
        assertFalse(shadowOf(register).isCancelable());
        first(register.getWindow().getDecorView(), Button.class).performClick();
        assertEquals(AuthenticationPhoneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsTheNoDataViewAndTheRetryViewWithoutConnection() {
        // An empty products table gives an empty first page, which must bring up the no-data view.
        ShopServer.table("products").clear();
        DashboardActivity empty = launch();
        waitFor(() -> empty.findViewById(R.id.layNoDataProduct).getVisibility() == View.VISIBLE);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the dashboard sees no connection, so it must show the retry
        // layout and hide the product list.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DashboardActivity offline = launch();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.layCheck).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void categoryChipShowsOnlyThatFamily() {
        DashboardActivity activity = launch();
        RecyclerView categories = activity.findViewById(R.id.recyclerViewCategory);
        RecyclerView products = activity.findViewById(R.id.recyclerView);
        waitFor(() -> products.getAdapter().getItemCount() == 8 && categories.getAdapter().getItemCount() == 5);
        // Comparing Volley thread counts before and after checks that filtering starts no new
        // Volley threads.
        long threads = volleyThreads();
        // Position 2 is the second family after All, and its three products are expected below.
        clickRow(categories, 2, R.id.txtCategory);
        waitFor(() -> products.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Lampe de bureau", "Set de couteaux", "Theiere inox"), rows(products, R.id.txtProductName));
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void searchListsOnlyListedProductsOfTheLevelAndSortAlternates() {
        DashboardActivity activity = launch();
        activity.findViewById(R.id.laySearch).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.laySearchPage).getVisibility());
        EditText search = activity.findViewById(R.id.editSearch);
        RecyclerView found = activity.findViewById(R.id.recyclerViewSearch);
        // Each of the products whose name contains "o" is expected, in the same order as on the
        // home page.
        search.setText("o");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> found.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Casque Bluetooth", "Ballon de football", "Set de couteaux", "Tapis de yoga",
                "Montre connectee", "Theiere inox"), rows(found, R.id.txtProductName));

        // A query that matches nothing must show the search page's no-data view.
        search.setText("nothing like it");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> activity.findViewById(R.id.layNoDataSearch).getVisibility() == View.VISIBLE);

        // Called with a null view; the first call lists all ten products in ascending name order.
        activity.sort(null);
        waitFor(() -> found.getAdapter().getItemCount() == 10);
        List<String> ascending = rows(found, R.id.txtProductName);
        assertEquals(Arrays.asList("Ballon de football", "Casque Bluetooth"), ascending.subList(0, 2));
        // The second call reverses the order, so Theiere inox comes first and Ballon de football
        // last.
        activity.sort(null);
        waitFor(() -> rows(found, R.id.txtProductName).get(0).equals("Theiere inox"));
        assertEquals("Ballon de football", rows(found, R.id.txtProductName).get(9));

        // Back from the search page must restore the home page and its inner home layout.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layHomePage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.laySearchPage).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layHome).getVisibility());
    }

    @Test
    public void accountCheckSavesTheAccountAndBlocksBlockedOrUnknownClients() {
        // For client 1, the balance, name, code and coordinates must be saved and shown once the
        // account reply arrives, with no blocking dialog.
        signIn(1);
        DashboardActivity activity = launch();
        TextView balance = activity.findViewById(R.id.txtBalance);
        waitFor(() -> balance.getText().toString().equals("2800"));
        assertEquals("Amine Benali", ((TextView) activity.findViewById(R.id.txtClientName)).getText().toString());
        assertEquals("AB12CD34", prefs.getString("CL_CODE", ""));
        assertEquals("36.7525", prefs.getString("LATITUDE_ADDRESS", ""));
        assertEquals("3.0420", prefs.getString("LONGITUDE_ADDRESS", ""));
        assertFalse(blockingDialogShows());

        // Client 2 and id 99, which has no row, must both get a blocking dialog that cannot be
        // cancelled.
        for (int client : new int[]{2, 99}) {
            signIn(client);
            DashboardActivity blocked = launch();
            waitFor(this::blockingDialogShows);
            assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
            // Reset so the previous client's dialog cannot satisfy the next client's wait.
            ShadowAlertDialog.reset();
            blocked.finish();
        }
    }

    /**
     * Progress dialogs are also AlertDialogs, so they are excluded to find only the blocking
     * message.
     */
    private boolean blockingDialogShows() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != null && !(latest instanceof ProgressDialog) && latest.isShowing();
    }

    @Test
    public void aLevelAboveTheSavedOneIsCongratulated() {
        // The saved level starts at the default of 1; once the reply raises it to 2, the first
        // posted notification must be a congratulation.
        signIn(4);
        DashboardActivity activity = launch();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> prefs.getInt("CL_LEVEL", 1) == 2);
        Notification level = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(activity.getString(R.string.congratulations), shadowOf(level).getContentTitle().toString());
    }

    @Test
    public void anOlderVersionGetsTheUpdateDialog() {
        // The server advertises version 2.3.0, and the app must answer with a dialog titled as an
        // update.
        ShopServer.setting("version", "2.3.0");
        DashboardActivity activity = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.update), shadowOf(update).getTitle().toString());
    }
}
