/*
 * Tests inviting through a WeChat share without WeChat installed. InviteFriendActivity starts
 * ShareActivity, whose WeChat button sends a share request intent. WXEntryActivity then handles
 * the answer WeChat would send back. The answer intent is built by the WeChat SDK's own
 * MMessageActV2, so the entry activity parses exactly what the SDK produces. In the first test a
 * Robolectric shadow makes the SDK's signature check pass, so the request is sent at all.
 */
package com.alvara.zhenhuan.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvara.zhenhuan.App;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Inviting through a WeChat share; WeChat is absent, so the test hands back its answer. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Both tests run with the seeded customer logged in.
     */
    @Before
    public void setUp() {
        Support.loggedIn();
    }

    /** The intent WeChat starts WXEntryActivity with, carrying the share's answer, made by the SDK. */
    private static Intent fromWeChat(int errCode) {
        // The answer is flattened into a bundle by the SDK's own toBundle, the same form the entry
        // activity reads back.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The target is this app's own package, where WXEntryActivity lives.
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // send starts an activity on the application. Robolectric records it instead of launching
        // it, and the recorded intent is returned for the test to build the entry activity with.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    /** WeChat is not installed here: the SDK's check of its signature passes, so the share request is sent. */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm")
    public static class WeChatPresent {
        /**
         * Replaces the SDK's static check; returning true for any package lets the share request
         * be sent without an installed WeChat.
         */
        @Implementation
        protected static boolean validateAppSignatureForPackage(Context context, String packageName, boolean checkSignature) {
            return true;
        }
    }

    @Test
    @Config(shadows = WeChatPresent.class)
    public void inviteSharesRegisterLinkAndAnswerReturnsToInvite() {
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        invite.findViewById(R.id.activity_invite_friend_btn).performClick();
        Intent next = shadowOf(invite).getNextStartedActivity();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        share.findViewById(R.id.activity_share_wx).performClick();
        // The share screen closes as soon as the request is sent, before any answer comes.
        assertTrue(share.isFinishing());
        // The first log line of ShareActivity holds the shared link, which must end with the
        // register page carrying code=1.
        assertTrue(ShadowLog.getLogsForTag("ShareActivity").get(0).msg.endsWith("api/wap/user/register?code=1"));
        Intent sent = shadowOf(share).getNextStartedActivity();
        // The request goes to the WeChat package, and its content carries App.APP_ID.
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("weixin://sendreq?appid=" + App.APP_ID, sent.getStringExtra("_mmessage_content"));

        // An ERR_OK answer shows the success toast, opens InviteFriendActivity again and finishes
        // the entry activity.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK)).setup().get();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(InviteFriendActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void tapOutsideClosesAndCancelledShareToasts() {
        // This test has no WeChatPresent shadow because no request is sent; the screen needs no
        // extras to be closed.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // R.id.view is the area outside the panel; tapping it finishes the screen.
        share.findViewById(R.id.view).performClick();
        assertTrue(share.isFinishing());
        // A cancelled answer still reaches the entry activity and gives its own toast.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL)).setup();
        assertEquals("发送关闭", ShadowToast.getTextOfLatestToast());
    }
}
