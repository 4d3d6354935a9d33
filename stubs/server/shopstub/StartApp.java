// The start command's host: starts the shop server's stand-in, then the app's launcher activity under
// Robolectric (the app's host here), and prints what the screen shows. -Dclient=N signs seed client N
// in first, as VerificationActivity2 leaves a signed-in client.
package shopstub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs as one Robolectric test: the launcher class is found by reflection, forty rounds of
 * advancing the main looper 100 ms and sleeping 50 ms give posted and background work time to run,
 * then print walks shown views depth-first, echoing non-empty text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShopServer.start();
        Context app = RuntimeEnvironment.getApplication();
        String client = System.getProperty("client");
        if (client != null) {
            app.getSharedPreferences("DataSaved", Context.MODE_PRIVATE).edit().putBoolean("SESSION", true)
                    .putInt("CLIENT_ID", Integer.parseInt(client)).putBoolean("IS_FIRST_TIME_LAUNCH", false).commit();
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println("=== " + main.getSimpleName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
