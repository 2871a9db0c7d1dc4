/*
 * Tests OrderPreviewActivity from a cart to a created order. open() joins the ids of every cart
 * item from ApiHttp.http.getCars into a comma list for the "car_id" extra, then waits for the
 * goods adapter. chooseWay opens the delivery dialog and clicks an item: 0 for home delivery and 1
 * for pickup. The tests check totals, the address and pickup panels, the guards on submit, reloads
 * after the address screens return, and the order the server ends up holding. open, text and
 * chooseWay are package-visible for the other order tests.
 */
package com.alvara.zhenhuan.order;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.address.AddAddressActivity;
import com.alvara.zhenhuan.address.AddressListActivity;
import com.alvara.zhenhuan.bean.AddressListBean;
import com.alvara.zhenhuan.bean.CarBean;
import com.alvara.zhenhuan.bean.OrderDetailsBean;
import com.alvara.zhenhuan.utils.ApiHttp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The order preview, from the cart's ids to a created order. */
@RunWith(RobolectricTestRunner.class)
public class OrderPreviewActivityTest {

    private static final String TOKEN = Support.SEED_TOKEN;

    @Before
    public void setUp() {
        Support.reset();
        Support.loggedIn();
    }

    static OrderPreviewActivity open() {
        String ids = "";
        // Each id gets a leading comma, and substring(1) drops the first one: ids 4 and 7 give
        // ",4,7" and then "4,7". The cart must hold at least one item, since substring(1) on an
        // empty string throws.
        for (CarBean c : ApiHttp.http.getCars(TOKEN).toBlocking().first().getData()) ids += "," + c.getId();
        OrderPreviewActivity p = Robolectric.buildActivity(OrderPreviewActivity.class,
                new Intent().putExtra("car_id", ids.substring(1))).setup().get();
        // The goods adapter is checked as the sign that the preview has loaded.
        waitFor(() -> ((ListView) p.findViewById(R.id.activity_order_preview_goods)).getAdapter() != null);
        return p;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void chooseWay(Activity a, int item) {
        a.findViewById(R.id.activity_info_userType_layout).performClick();
        // Item positions follow the dialog's list order; in these tests 0 is home delivery and 1
        // is pickup.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void deliveryOrPickupThenSubmitOpensPayment() {
        OrderPreviewActivity p = open();
        assertEquals(2, ((ListView) p.findViewById(R.id.activity_order_preview_goods)).getAdapter().getCount());
        assertEquals("滨江路12号", text(p, R.id.activity_order_preview_area));

        // Pickup shows the pickup panel, hides the shipping fee and totals 91.80, with no fee
        // added.
        chooseWay(p, 1);
        assertEquals("自提", text(p, R.id.activity_info_userType));
        assertEquals(View.VISIBLE, shown(p, R.id.activity_order_preview_ziti_layout));
        assertEquals(View.GONE, shown(p, R.id.activity_order_preview_shippingFee_layout));
        assertEquals("振环旗舰店自提", text(p, R.id.activity_order_preview_ziti_name));
        assertEquals("滨江路88号振环旗舰店一楼", text(p, R.id.activity_order_preview_ziti));
        assertEquals("￥91.80", text(p, R.id.activity_order_preview_money));

        // Delivery adds the 8.00 fee: 91.80 + 8.00 = 99.80.
        chooseWay(p, 0);
        assertEquals("送货上门", text(p, R.id.activity_info_userType));
        assertEquals(View.VISIBLE, shown(p, R.id.activity_order_preview_address));
        assertEquals("￥8.00", text(p, R.id.activity_order_preview_shippingFee));
        assertEquals("￥99.80", text(p, R.id.activity_order_preview_money));

        ((EditText) p.findViewById(R.id.activity_order_preview_et)).setText("下午送");
        p.findViewById(R.id.activity_order_preview_submit).performClick();
        // Submitting closes the preview and opens payment for the created order.
        waitFor(p::isFinishing);
        Intent pay = shadowOf(p).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        // The created order is fetched back. Its price_total equals the money extra, delivery is
        // stored as distribution_type 1, the default address is attached, and the cart is now
        // empty.
        OrderDetailsBean.DataBean order = ApiHttp.http.getOrderDetails(pay.getStringExtra("orderId"), TOKEN).toBlocking().first().getData();
        assertEquals(order.getPrice_total(), pay.getStringExtra("money"));
        assertEquals(1, order.getDistribution_type());
        assertEquals("滨江路12号", order.getAddress().getAddress());
        assertEquals(0, ApiHttp.http.getCars(TOKEN).toBlocking().first().getData().size());
    }

    @Test
    public void submitChecksWayAndAddressAndAddressScreensReload() {
        // Every address is removed first so the no-address path can be reached.
        for (AddressListBean.DataBean a : ApiHttp.http.getAddress(TOKEN).toBlocking().first().getData())
            ApiHttp.http.deleteAddress(a.getId() + "", TOKEN).toBlocking().first();
        OrderPreviewActivity p = open();
        p.findViewById(R.id.activity_order_preview_submit).performClick();
        // Submitting before a way is chosen only shows a toast.
        assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());

        chooseWay(p, 0);
        // With no address, the existing-address panel is hidden and the add prompt is shown;
        // submitting then asks for an address.
        assertEquals(View.GONE, shown(p, R.id.activity_order_preview_have));
        assertEquals(View.VISIBLE, shown(p, R.id.activity_order_preview_add));
        p.findViewById(R.id.activity_order_preview_submit).performClick();
        assertEquals("请添加配送地址", ShadowToast.getTextOfLatestToast());

        // "add address" returns OK: the preview reloads and shows the new default address
        chooseWay(p, 0);
        // The add screen is started for a result. The address is created directly through the API,
        // then RESULT_OK is delivered; the preview reloads, shows that address and makes
        // remind_out visible.
        p.findViewById(R.id.activity_order_preview_add).performClick();
        Intent add = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
        ApiHttp.http.postAddAddress(TOKEN, "张三", "13800000009", "2", "城外5号", "1").toBlocking().first();
        shadowOf(p).receiveResult(add, Activity.RESULT_OK, new Intent());
        waitFor(() -> text(p, R.id.activity_order_preview_area).equals("城外5号"));
        assertEquals(View.VISIBLE, shown(p, R.id.activity_order_preview_remind_out));

        // the address list, returning OK, reloads too
        ApiHttp.http.postAddAddress(TOKEN, "李四", "13800000008", "1", "城内6号", "1").toBlocking().first();
        // After a second address is added, an OK result from the list also reloads the preview,
        // which then shows that address and hides remind_out.
        p.findViewById(R.id.activity_order_preview_have).performClick();
        Intent list = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(AddressListActivity.class.getName(), list.getComponent().getClassName());
        shadowOf(p).receiveResult(list, Activity.RESULT_OK, new Intent());
        waitFor(() -> text(p, R.id.activity_order_preview_area).equals("城内6号"));
        assertEquals(View.GONE, shown(p, R.id.activity_order_preview_remind_out));

        // pickup submits without the address id, and the stand-in asks for payment
        chooseWay(p, 1);
        // Pickup submits without an address and pays 91.80, the total without the fee.
        p.findViewById(R.id.activity_order_preview_submit).performClick();
        waitFor(p::isFinishing);
        Intent pay = shadowOf(p).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("91.80", pay.getStringExtra("money"));
    }

    @Test
    public void pickupNeedsNoAddress() {
        for (AddressListBean.DataBean a : ApiHttp.http.getAddress(TOKEN).toBlocking().first().getData())
            ApiHttp.http.deleteAddress(a.getId() + "", TOKEN).toBlocking().first();
        OrderPreviewActivity p = open();
        chooseWay(p, 1);
        // Even with no address on the account, pickup goes straight to payment.
        p.findViewById(R.id.activity_order_preview_submit).performClick();
        waitFor(p::isFinishing);
        assertEquals(OrderPayActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }
}
