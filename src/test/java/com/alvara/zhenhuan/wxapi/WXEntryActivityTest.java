package com.alvara.zhenhuan.wxapi;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.alvara.library.utils.Utils;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.home.HomeActivity;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.login.UpdateInfoActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat login. WeChat is not installed here, so the test plays its part: it answers the
 * SendAuth.Req with a SendAuth.Resp sent through the SDK's own channel to WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void setUp() {
        Support.reset();
        Support.loggedOut();
    }

    @Test
    public void wechatCodeLogsInNewUserThenHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_weixin).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());

        WXEntryActivity entry = fromWeChat("wx-code-1", 0);
        waitFor(() -> !PublicInfoBean.token.isEmpty());
        assertEquals(PublicInfoBean.token, Utils.ShareUtil.getParam(entry, "token", ""));
        assertEquals("微信用户", PublicInfoBean.getUserBean().getName());
        Intent update = shadowOf(entry).getNextStartedActivity();
        assertEquals(UpdateInfoActivity.class.getName(), update.getComponent().getClassName());
        shadowOf(entry).receiveResult(update, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());

        // once the profile has a type, the same WeChat user goes straight home
        ApiHttp.http.postUpdateUserInfo("", "小王", "", "", "2", PublicInfoBean.token).toBlocking().first();
        PublicInfoBean.token = "";
        WXEntryActivity again = fromWeChat("wx-code-2", 0);
        waitFor(again::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, PublicInfoBean.getUserBean().getType());
    }

    @Test
    public void refusedCodeToastsSignInMessage() {
        WXEntryActivity entry = fromWeChat("", 0);
        waitFor(() -> "invalid code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", PublicInfoBean.token);
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void cancelledLoginGoesBackWithoutARequest() {
        WXEntryActivity entry = fromWeChat(null, SendAuth.Resp.ErrCode.ERR_USER_CANCEL);
        assertTrue(entry.isFinishing());
    }

    /** WeChat's answer to the login request, delivered as the SDK's message channel delivers it. */
    private static WXEntryActivity fromWeChat(String code, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        resp.state = "wechat_sdk_微信登录";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }
}
