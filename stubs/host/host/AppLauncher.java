/*
 * Host stand-in (stubs/): starts the app the way a device would, with Robolectric playing the
 * device. It starts the shop server stand-in on this machine, creates App, launches the manifest's
 * launcher HomePageActivity, follows its timer to HomeActivity, waits for HomeFragment's data and
 * prints the screen it reaches: the activity's name and the texts its views show. It is not a test
 * of the suite (surefire does not run it).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvara.zhenhuan.HomePageActivity;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

public class AppLauncher {

    public static void main(String[] args) throws IOException {
        // The stand-in and the two settings come before the app's classes load (AppClient reads them once).
        String root = "http://127.0.0.1:" + ShopServer.start(0).port() + "/";
        System.setProperty("zhenhuan.api", root);
        System.setProperty("zhenhuan.wx", root);
        System.out.println("shop server stand-in: " + root);
        Result result = JUnitCore.runClasses(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {

        @Test
        public void launch() {
            HomePageActivity splash = Robolectric.buildActivity(HomePageActivity.class).setup().get();
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
            Activity screen = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
            TextView midTitle = screen.findViewById(R.id.fragment_home_midTittle);
            waitFor(() -> midTitle.getText().length() > 0);
            System.out.println("screen: " + screen.getClass().getName());
            print(screen.getWindow().getDecorView());
        }

        /** Runs the paused main looper until the condition holds; fails after 10 s. */
        private static void waitFor(BooleanSupplier condition) {
            long end = System.currentTimeMillis() + 10000;
            while (!condition.getAsBoolean()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }

        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
