package com.alvara.zhenhuan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Test support: one shop server stand-in on this machine for the whole run (AppClient keeps the
 * address it first reads), and a wait that runs the paused main looper.
 */
public final class Support {

    public static ShopServer SERVER;

    static {
        try {
            SERVER = ShopServer.start(0);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        String root = "http://127.0.0.1:" + SERVER.port() + "/";
        System.setProperty("zhenhuan.api", root);
        System.setProperty("zhenhuan.wx", root);
    }

    /** The seeded customer's token. */
    public static final String SEED_TOKEN = "seed-token-1";

    private Support() {
    }

    /** Restarts the stand-in from its seed data, on the same address. */
    public static void reset() {
        int port = SERVER.port();
        SERVER.stop();
        try {
            SERVER = ShopServer.start(port);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the seeded customer in, as LoginActivity leaves the app after a login. */
    public static void loggedIn() {
        PublicInfoBean.token = SEED_TOKEN;
        PublicInfoBean.setUserBean(ApiHttp.http.getAuthUser(SEED_TOKEN).toBlocking().first().getData(), null);
    }

    /** Clears the app's in-memory session. */
    public static void loggedOut() {
        PublicInfoBean.token = "";
        PublicInfoBean.setUserBean(null, null);
        PublicInfoBean.CAR_NUMBER = 0;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
