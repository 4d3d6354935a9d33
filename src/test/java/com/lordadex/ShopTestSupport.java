package com.lordadex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopstub.ShopServer;

/** Starts the shop server's stand-in once, resets its state and the app's preferences per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestSupport {
    protected SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        ShopServer.start();
    }

    @Before
    public void resetState() {
        ShopServer.reset();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DataSaved", Context.MODE_PRIVATE);
    }

    /** Signs a client in as VerificationActivity2 leaves it. */
    protected void signIn(int clientId) {
        prefs.edit().putBoolean("SESSION", true).putInt("CLIENT_ID", clientId).putBoolean("IS_FIRST_TIME_LAUNCH", false).commit();
    }

    /** Runs the main looper (and its clock) until the condition holds, the replies arriving meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }
}
