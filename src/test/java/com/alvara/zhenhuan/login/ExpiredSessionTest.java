/*
 * Checks how screens react to failing requests. With a token the server refuses, both the
 * activity's own request and the home fragment's check-in click must start LoginActivity with
 * FLAG_ACTIVITY_SINGLE_TOP. With the server stopped, asking for a code toasts the network-failure
 * text and leaves the button label unchanged. setUp only logs out, and the stopped-server test
 * calls Support.reset in finally so the server is available again.
 */
package com.alvara.zhenhuan.login;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.home.HomeActivity;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A 403 opens LoginActivity; a request with no answer toasts the error handler's message. */
@RunWith(RobolectricTestRunner.class)
public class ExpiredSessionTest {

    @Before
    public void setUp() {
        Support.loggedOut();
    }

    @Test
    public void forbiddenRequestsFromActivityAndFragmentOpenLogin() {
        // Set before the activity is built, so its first requests already carry this token.
        PublicInfoBean.token = "expired-token";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitForLogin(home);
        home.findViewById(R.id.fragment_home_qiandao).performClick();
        // The same check after the tap covers the fragment's request path as well as the
        // activity's.
        waitForLogin(home);
    }

    @Test
    public void noAnswerToastsHandlerMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_name)).setText("13611112222");
        // Stopped after the activity is built, so only the code request finds no server.
        Support.SERVER.stop();
        try {
            login.findViewById(R.id.activity_login_send_code).performClick();
            waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
            // The label is unchanged, so no countdown started after the failure.
            assertEquals("发送验证码", ((TextView) login.findViewById(R.id.activity_login_send_code)).getText().toString());
        } finally {
            Support.reset();
        }
    }

    /** Waits until the activity starts LoginActivity (other screens it starts are skipped). */
    private static void waitForLogin(Activity activity) {
        Intent[] login = new Intent[1];
        waitFor(() -> {
            // Each poll pops one intent, so intents to other screens are consumed and skipped
            // until LoginActivity turns up.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                login[0] = next;
            }
            return login[0] != null;
        });
        assertTrue((login[0].getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }
}
