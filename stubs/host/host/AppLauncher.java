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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvara.zhenhuan.HomePageActivity;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

public class AppLauncher {

    public static void main(String[] args) {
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
            System.out.println("shop server stand-in: http://127.0.0.1:" + Support.SERVER.port() + "/");
            HomePageActivity splash = Robolectric.buildActivity(HomePageActivity.class).setup().get();
            Intent[] next = new Intent[1];
            Support.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
            Activity screen = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
            TextView midTitle = screen.findViewById(R.id.fragment_home_midTittle);
            Support.waitFor(() -> midTitle.getText().length() > 0);
            System.out.println("screen: " + screen.getClass().getName());
            print(screen.getWindow().getDecorView());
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
