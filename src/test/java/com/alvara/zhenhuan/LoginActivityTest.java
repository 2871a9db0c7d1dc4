package com.alvara.zhenhuan;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** Job 5, SMS login against the shop server stand-in, then the home page it serves. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        Support.reset();
        Support.loggedOut();
    }

    @Test
    public void smsLoginWithPrintedCodeThenHomeLoads() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String phone = "13611112222";
        ((EditText) login.findViewById(R.id.activity_login_name)).setText(phone);
        TextView send = login.findViewById(R.id.activity_login_send_code);
        send.performClick();
        waitFor(() -> send.getText().toString().endsWith(" s"));

        ((EditText) login.findViewById(R.id.activity_login_code)).setText(Support.SERVER.lastCode(phone));
        login.findViewById(R.id.activity_login_btn).performClick();
        waitFor(() -> !PublicInfoBean.token.isEmpty());
        assertEquals(PublicInfoBean.token, Utils.ShareUtil.getParam(login, "token", ""));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UpdateInfoActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView midTitle = home.findViewById(R.id.fragment_home_midTittle);
        waitFor(() -> midTitle.getText().length() > 0);
        assertEquals("今日推荐", midTitle.getText().toString());
        assertTrue(((GridView) home.findViewById(R.id.fragment_home_grid)).getAdapter().getCount() > 0);
    }
}
