/*
 * Receives the result WeChat delivers after a payment request. On creation and on each new intent,
 * it hands the intent to an IWXAPI built with App.APP_ID, which calls back onReq or onResp. A
 * request only closes the screen. A response is logged, and only a successful pay-type response
 * sends the package-scoped "finish" broadcast before closing.
 */
package com.alvara.zhenhuan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alvara.zhenhuan.App;

/**
 * WeChat Pay result entry, called by WeChat after a PayReq. A paid result is sent to
 * OrderPayActivity as the "finish" broadcast.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, App.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery, so later reads see the new
        // result and not the one that created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "onResp: " + resp.errCode);
        // Both checks are needed. A successful response of another command type, or a cancelled or
        // failed payment with a nonzero errCode, closes without a broadcast.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // setPackage limits delivery to receivers in this app's own package.
            sendBroadcast(new Intent("finish").setPackage(getPackageName()));
        }
        finish();
    }
}
