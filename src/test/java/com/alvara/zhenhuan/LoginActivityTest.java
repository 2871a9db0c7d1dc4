/*
 * Drives LoginActivity under Robolectric against the local ShopServer that Support restarts before
 * each test, with the in-memory session cleared. Tests read each sent code back with lastCode,
 * type it in, and use Support.waitFor to run the main looper until the asynchronous answers
 * arrive. They cover a full login from a new phone through UpdateInfoActivity to a loaded home
 * screen. They also cover the phone checks and the send-code countdown, and the input and server
 * errors on the login button.
 */
package com.alvara.zhenhuan;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alvara.library.utils.Utils;
import com.alvara.zhenhuan.home.HomeActivity;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.login.UpdateInfoActivity;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

/** SMS login against the shop server stand-in, and the push id it sends. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;
    private TextView send;

    @Before
    public void setUp() {
        // reset must run before the activity is built, so every test starts from the seeded data.
        // loggedOut clears the static token and user a previous test may have left in
        // PublicInfoBean.
        Support.reset();
        Support.loggedOut();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        send = login.findViewById(R.id.activity_login_send_code);
    }

    @Test
    public void smsLoginWithPrintedCodeThenHomeLoads() {
        String phone = "13611112222";
        sendCode(phone);
        // The code comes from the server's record for this phone, so the test needs no fixed code.
        type(R.id.activity_login_code, Support.SERVER.lastCode(phone));
        login.findViewById(R.id.activity_login_btn).performClick();
        // Login is asynchronous: the token only becomes non-empty once the answer is handled on
        // the main looper.
        waitFor(() -> !PublicInfoBean.token.isEmpty());
        assertEquals(PublicInfoBean.token, Utils.ShareUtil.getParam(login, "token", ""));
        assertEquals(phone, PublicInfoBean.getUserBean().getTelephone());
        String pushId = JPushInterface.getRegistrationID(login);
        assertFalse(pushId.isEmpty());
        // The JPush registration id reaches the server with the login and is stored against this
        // phone.
        assertEquals(pushId, Support.SERVER.pushId(phone));

        Intent next = shadowOf(login).getNextStartedActivity();
        // A new phone leads to UpdateInfoActivity. A cancelled result keeps the login screen open,
        // and only RESULT_OK finishes it.
        assertEquals(UpdateInfoActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(login).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
        shadowOf(login).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());

        // A new HomeActivity then loads with the session just set. A filled title and a non-empty
        // grid show that its data calls succeeded.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView midTitle = home.findViewById(R.id.fragment_home_midTittle);
        waitFor(() -> midTitle.getText().length() > 0);
        assertEquals("今日推荐", midTitle.getText().toString());
        assertTrue(((GridView) home.findViewById(R.id.fragment_home_grid)).getAdapter().getCount() > 0);
    }

    @Test
    public void sendCodeChecksPhoneAndCountsDownOnce() {
        // With an empty phone and then a ten-digit one, no code is requested, and each click only
        // raises a toast.
        send.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.activity_login_name, "1361111222");
        send.performClick();
        assertEquals("请正确输入手机号", ShadowToast.getTextOfLatestToast());

        String phone = "13611112222";
        sendCode(phone);
        String code = Support.SERVER.lastCode(phone);
        // A click during the countdown sends no request, so the latest dialog is not showing.
        send.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // After 55 s the label still counts down, and by 61 s the button text is back. lastCode is
        // unchanged, so the blocked click issued no second code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        assertTrue(send.getText().toString().endsWith(" s"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("发送验证码", send.getText().toString());
        assertEquals(code, Support.SERVER.lastCode(phone));
        // Once the countdown ends, the button works again and starts a new countdown.
        send.performClick();
        waitFor(() -> send.getText().toString().endsWith(" s"));
    }

    @Test
    public void loginChecksInputsAndServerAnswers() {
        TextView btn = login.findViewById(R.id.activity_login_btn);
        // The client checks fire in order: empty phone, then a ten-digit phone, then an empty
        // code. None of them reaches the server.
        btn.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.activity_login_name, "1380000000");
        btn.performClick();
        assertEquals("请正确输入手机号", ShadowToast.getTextOfLatestToast());
        type(R.id.activity_login_name, "13800000001");
        btn.performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        // The server rejects a code it never issued, and the token stays empty.
        type(R.id.activity_login_code, "99999");
        btn.performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", PublicInfoBean.token);

        // the seeded customer already has a type: login just closes
        sendCode("13800000001");
        type(R.id.activity_login_code, Support.SERVER.lastCode("13800000001"));
        btn.performClick();
        waitFor(login::isFinishing);
        // The user bean holds type 1 from the server, and no UpdateInfoActivity intent was queued.
        assertEquals(1, PublicInfoBean.getUserBean().getType());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * The " s" suffix appears only once the countdown has begun, so waiting for it orders the
     * later reads of lastCode after the send.
     */
    private void sendCode(String phone) {
        type(R.id.activity_login_name, phone);
        send.performClick();
        waitFor(() -> send.getText().toString().endsWith(" s"));
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }
}
