/*
 * Covers OrderPayActivity's two payment routes and the OrderSucceedActivity result screen. open()
 * takes the first order of the type "1" list and starts payment with its id as a String and its
 * total as the money extra. wechatAnswers produces WeChat replies: it sends a PayResp through the
 * WeChat SDK's message channel and runs WXPayEntryActivity on the resulting intent. The payment
 * screen closes only after the ERR_OK reply. Alipay is tested twice: once as PayTask answers with
 * no shadow, and once with PaidPayTask substituted through @Config.
 */
package com.alvara.zhenhuan.order;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.bean.OrderListBean;
import com.alvara.zhenhuan.home.HomeActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying an order with WeChat Pay or Alipay, and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest {

    @Before
    public void setUp() {
        Support.reset();
        Support.loggedIn();
    }

    private static OrderPayActivity open() {
        // The first entry of the type "1" list is the order paid here. Its price_total is passed
        // unchanged, and the label shows it behind the currency sign.
        OrderListBean toPay = ApiHttp.http.getOrderList(Support.SEED_TOKEN, "1", "1", "12").toBlocking().first().getData().get(0);
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, new Intent()
                .putExtra("orderId", toPay.getId() + "").putExtra("money", toPay.getPrice_total())).setup().get();
        assertEquals("￥" + toPay.getPrice_total(), OrderPreviewActivityTest.text(pay, R.id.activity_order_money));
        return pay;
    }

    /** Plays WeChat after a payment: hands WXPayEntryActivity a PayResp through the SDK's channel. */
    private static void wechatAnswers(int errCode) {
        // errCode is the only field set; toBundle writes the response into the bundle that the SDK
        // sends.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // MMessageActV2.send starts an activity from the application context, so the intent is
        // popped from the application's shadow rather than the pay screen's.
        Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The token extra is put on the popped intent before the entry activity is built from it.
        entry.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Activity a = Robolectric.buildActivity(WXPayEntryActivity.class, entry).setup().get();
        // For both codes used here, the entry activity finishes right after handling the reply.
        assertTrue(a.isFinishing());
    }

    @Test
    public void wechatPayIsReportedPaidOnlyThroughTheEntrysBroadcast() {
        OrderPayActivity pay = open();
        pay.findViewById(R.id.activity_order_pay_btn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Clicking pay shows a loading dialog. Once it is dismissed the screen must still be open,
        // since no reply has come yet.
        waitFor(() -> !loading.isShowing());
        assertFalse(pay.isFinishing());

        wechatAnswers(PayResp.ErrCode.ERR_USER_CANCEL);
        waitFor(() -> true);
        // A user-cancel reply leaves the pay screen open.
        assertFalse(pay.isFinishing());

        wechatAnswers(PayResp.ErrCode.ERR_OK);
        // The ERR_OK reply finishes the screen and opens the result screen with isPay true.
        waitFor(pay::isFinishing);
        Intent done = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderSucceedActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(done.getBooleanExtra("isPay", false));

        // the paid result; back does nothing, the buttons open the orders or a new home task
        OrderSucceedActivity paid = Robolectric.buildActivity(OrderSucceedActivity.class, done).setup().get();
        assertEquals(R.mipmap.img_payment_success, image(paid, R.id.activity_order_succeed_iv));
        // Back is ignored on the paid result screen.
        paid.onBackPressed();
        assertFalse(paid.isFinishing());
        paid.findViewById(R.id.activity_order_succeed_order).performClick();
        Intent orders = shadowOf(paid).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("全部订单", orders.getStringExtra("tittleStr"));
        paid.findViewById(R.id.activity_order_succeed_home).performClick();
        Intent home = shadowOf(paid).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The comparison is exact, so the home intent carries NEW_TASK and CLEAR_TASK and no other
        // flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());

        // the submitted (unpaid) result, as the preview and the points shop open it
        OrderSucceedActivity submitted = Robolectric.buildActivity(OrderSucceedActivity.class,
                new Intent().putExtra("content", "订单提交成功").putExtra("isPay", false)).setup().get();
        // With isPay false, the submit image is shown and the content extra becomes the text.
        assertEquals(R.mipmap.img_submit_success, image(submitted, R.id.activity_order_succeed_iv));
        assertEquals("订单提交成功", OrderPreviewActivityTest.text(submitted, R.id.activity_order_succeed_tv));
    }

    private static int image(Activity a, int id) {
        // Compares the resource id the drawable was created from, as recorded by Robolectric's
        // drawable shadow.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void alipayStandInAnswersUnpaid() {
        OrderPayActivity pay = open();
        pay.findViewById(R.id.activity_order_pay_ali).performClick();
        // Tapping the Alipay option marks it with the selected icon.
        assertEquals(R.mipmap.icon_xuanzhong_kuang, image(pay, R.id.activity_order_pay_ali));
        pay.findViewById(R.id.activity_order_pay_btn).performClick();
        // Without a PayTask shadow, the flow ends in the failure toast and the screen stays open.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
    }

    /** A test-only billing answer: paid. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            return result;
        }
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void alipayPaidOpensThePaidResult() {
        OrderPayActivity pay = open();
        pay.findViewById(R.id.activity_order_pay_ali).performClick();
        pay.findViewById(R.id.activity_order_pay_btn).performClick();
        // With the shadow, the screen finishes, shows the success toast and passes isPay true; the
        // result screen then shows the same text.
        waitFor(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        Intent done = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderSucceedActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(done.getBooleanExtra("isPay", false));
        OrderSucceedActivity paid = Robolectric.buildActivity(OrderSucceedActivity.class, done).setup().get();
        assertEquals("支付成功", OrderPreviewActivityTest.text(paid, R.id.activity_order_succeed_tv));
    }
}
