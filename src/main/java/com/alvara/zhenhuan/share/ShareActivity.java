/*
 * Share sheet that sends an invite web page to WeChat, either to a chat or to the timeline. The
 * invite URL is built once at construction from AppClient.HOST and the current user's id, so a
 * user must already be stored in PublicInfoBean. Each share option passes its scene to sendToWX,
 * which packs the URL, title and description into a request and closes the sheet.
 */
package com.alvara.zhenhuan.share;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alvara.library.base.BaseActivity;
import com.alvara.library.utils.AppClient;
import com.alvara.library.utils.DialogHelper;
import com.alvara.zhenhuan.App;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.utils.PublicInfoBean;

public class ShareActivity extends BaseActivity {
    private static final String TAG = "ShareActivity";
    private View view;
    /**
     * Evaluated when the activity object is created, before onCreate runs, so the id stays fixed
     * for the life of this screen.
     */
    private String url = AppClient.HOST + "api/wap/user/register?code="+ PublicInfoBean.getUserBean().getId();
    /**
     * These are passed as req.scene.
     */
    private int haoyou = SendMessageToWX.Req.WXSceneSession;//微信好友
    private int pengyouquan = SendMessageToWX.Req.WXSceneTimeline;//微信朋友圈
    private LinearLayout activityShareWx;
    private LinearLayout activitySharePengyouquan;
    private IWXAPI api;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogHelper.setWindows(this, 1.0, 1.0, Gravity.CENTER);
        setContentView(R.layout.activity_share);

        assignViews();
    }

    /**
     * Makes a per-request tag: type "webpage" and a clock reading of 123 ms give "webpage123"; a
     * null type yields just the millisecond count.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void assignViews() {
        view = findViewById(R.id.view);
        activityShareWx = findViewById(R.id.activity_share_wx);
        activitySharePengyouquan = findViewById(R.id.activity_share_pengyouquan);
        api = WXAPIFactory.createWXAPI(this, App.APP_ID);
        // Registration happens once here, before any share click can reach sendToWX.
        api.registerApp(App.APP_ID);

        activityShareWx.setOnClickListener(view1 -> {
            sendToWX(haoyou);
        });
        activitySharePengyouquan.setOnClickListener(view1 -> {
            sendToWX(pengyouquan);
        });

        // Tapping this view closes the sheet without sharing.
        view.setOnClickListener(view1 -> {
            finish();
        });
    }

    private void sendToWX(int way) {
        Log.e(TAG, "sendToWX: "+url );
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "振环商城";
        msg.description = "邀请好友";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = way;
        api.sendReq(req);
        // The sheet closes right after the request is handed to WeChat, whatever the outcome of
        // the share.
        finish();
    }
}
