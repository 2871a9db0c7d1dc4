/*
 * Lets the user pay for an order by WeChat or Alipay. onCreate reads orderId and money from the
 * launching intent, shows the amount and registers a receiver for the "finish" action. The pay
 * button dispatches on type. For WeChat it asks the server for a signed prepay response and passes
 * it to the WeChat API through wxPay. For Alipay it asks the server for an order string and runs
 * PayTask on a background thread, which posts the result map to mHandler. An Alipay status of 9000
 * or a "finish" broadcast opens OrderSucceedActivity with isPay true and closes this screen.
 */
package com.alvara.zhenhuan.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alvara.library.base.BaseActivity;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.zhenhuan.App;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.bean.AliPayBean;
import com.alvara.zhenhuan.bean.WXPayBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PayResult;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import java.util.Map;

public class OrderPayActivity extends BaseActivity {
    /**
     * The two option icons; after any tap, grayed resets both and only the tapped one gets the
     * checked image.
     */
    private ImageView activityOrderPayWeixin;
    private ImageView activityOrderPayAli;
    private Button activityOrderPayBtn;

    /**
     * Starts at WEIXIN, so pressing pay without tapping an option uses WeChat.
     */
    private int type = WEIXIN;
    /**
     * WEIXIN and ALI are the only values type takes, and the pay button's switch has a case for
     * each.
     */
    private static final int WEIXIN = 1;
    private static final int ALI = 2;
    /**
     * Created in onCreate with App.APP_ID; wxPay sends its request through it.
     */
    private IWXAPI api;
    private Activity activity;
    private Context context;
    /**
     * Shown while a pay request to the server is in flight; dismissed on success or handed to
     * dealError on failure.
     */
    private LoadingAlertDialog loadingAlertDialog;
    /**
     * Set from the server response just before wxPay reads it, since wxPay takes no parameter.
     */
    private WXPayBean wxPayBean;
    /**
     * Both are replaced in onCreate by the intent extras; orderId goes into both pay requests,
     * money is only displayed.
     */
    private String orderId = "";
    private String money = "";
    private AliPayBean aliPayBean;
    private TextView activityOrderMoney;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_order_pay);
        loadingAlertDialog = new LoadingAlertDialog(this);
        activity = this;
        api = WXAPIFactory.createWXAPI(this, App.APP_ID);
        orderId = getIntent().getStringExtra("orderId");
        money = getIntent().getStringExtra("money");
        assignViews();
        initHeader();
        // On API 33 and up the receiver is registered as not exported, so other apps' broadcasts
        // cannot reach it; the registration must stay paired with the unregister in onDestroy.
        IntentFilter intentFilter = new IntentFilter("finish");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver,intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on onCreate having registered it.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText("订单支付方式");
        back.setOnClickListener(v -> {
            finish();
        });

    }

    /**
     * Copies the server-signed prepay fields into a PayReq and hands it to WeChat. Any exception,
     * such as data missing from the response, is printed and toasts that the payment failed.
     */
    private void wxPay() {
        try {
            PayReq request = new PayReq();
            request.appId = wxPayBean.getData().getAppid();
            request.partnerId = wxPayBean.getData().getPartnerid();
            request.prepayId = wxPayBean.getData().getPrepayid();
            request.packageValue = wxPayBean.getData().getPackageX();
            request.nonceStr = wxPayBean.getData().getNoncestr();
            // PayReq.timeStamp is a String, so the value is turned into text by concatenating it
            // with "".
            request.timeStamp = wxPayBean.getData().getTimestamp() + "";
            request.sign = wxPayBean.getData().getSign();
            // In this class the WeChat path reaches the success screen only through the finish
            // broadcast; nothing here reads the outcome of sendReq.
            api.sendReq(request);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void assignViews() {
        activityOrderMoney = findViewById(R.id.activity_order_money);
        activityOrderPayWeixin = findViewById(R.id.activity_order_pay_weixin);
        activityOrderPayAli = findViewById(R.id.activity_order_pay_ali);
        activityOrderPayBtn = findViewById(R.id.activity_order_pay_btn);
        // The amount is shown exactly as received, only prefixed with the yuan sign.
        activityOrderMoney.setText("￥"+money);
        activityOrderPayWeixin.setOnClickListener(v -> {
            grayed();
            activityOrderPayWeixin.setImageResource(R.mipmap.icon_xuanzhong_kuang);
            type = WEIXIN;
        });
        activityOrderPayAli.setOnClickListener(v -> {
            grayed();
            activityOrderPayAli.setImageResource(R.mipmap.icon_xuanzhong_kuang);
            type = ALI;
        });
        activityOrderPayBtn.setOnClickListener(v -> {
            // type is never anything other than WEIXIN or ALI, so one of the two requests always
            // starts.
            switch (type) {
                case WEIXIN:
                    getWxPay();
                    break;
                case ALI:
                    getAliPay();
                    break;
            }
        });
    }

    private void grayed() {
        activityOrderPayWeixin.setImageResource(R.mipmap.icon_unchecked);
        activityOrderPayAli.setImageResource(R.mipmap.icon_unchecked);
    }

    /**
     * Tags the message payV2 posts so mHandler can tell it apart from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread; the result map
     * cannot touch views there and is posted to mHandler instead.
     */
    public void payV2(String orderInfo) {
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(this);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("msp", result.toString());
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" counts as success here; every other status, including an
                    // empty one, shows the failure toast and leaves the user on this screen.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(context, OrderSucceedActivity.class)
                                .putExtra("content", "支付成功")
                                .putExtra("isPay", true));
                        finish();
                    } else {
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Shows the loading dialog, requests the WeChat prepay data for orderId with the current
     * token, then stores it and calls wxPay; errors go to dealError with the dialog.
     */
    private void getWxPay() {
        loadingAlertDialog.show();
        AppObservable.bindActivity(this,
                ApiHttp.http.getWXPay(PublicInfoBean.token, orderId))
                .subscribe(wxPayBean -> {
                    loadingAlertDialog.dismiss();
                    // Must be assigned before wxPay, which reads the field rather than the
                    // lambda's argument.
                    this.wxPayBean = wxPayBean;
                    wxPay();
                }, throwable -> dealError(throwable, loadingAlertDialog));
    }

    private void getAliPay() {
        loadingAlertDialog.show();
        AppObservable.bindActivity(this,
                ApiHttp.http.getAlipay(PublicInfoBean.token, orderId))
                .subscribe(aliPayBean -> {
                    loadingAlertDialog.dismiss();
                    this.aliPayBean = aliPayBean;
                    // The inner data string is the signed order info handed to the Alipay SDK
                    // unchanged.
                    payV2(aliPayBean.getData().getData());
                }, throwable -> dealError(throwable, loadingAlertDialog));
    }
    /**
     * Matches only intents with the "finish" action from the filter set up in onCreate.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish")) {
                // Unlike the Alipay path, no content extra is sent here, so the success screen
                // gets no message text.
                startActivity(new Intent(OrderPayActivity.this, OrderSucceedActivity.class).putExtra("isPay",true));
                finish();
            }
        }
    };
}
