/*
 * Opens OrderDetailActivity for orders taken from the logged-in account's full list and checks the
 * fields and the action bar. setUp loads that list once through ApiHttp with type "0", page "1"
 * and size "12". open(index) starts the detail with that order's id and waits for the state text.
 * Helpers shared from OrderListActivityTest read and press the bar's buttons and confirm dialogs.
 * Indexes 0, 2 and 3 serve as an unpaid order, an order awaiting receipt and a pickup order.
 */
package com.alvara.zhenhuan.order;

import static com.alvara.zhenhuan.Support.waitFor;
import static com.alvara.zhenhuan.order.OrderListActivityTest.buttons;
import static com.alvara.zhenhuan.order.OrderListActivityTest.confirm;
import static com.alvara.zhenhuan.order.OrderListActivityTest.press;
import static com.alvara.zhenhuan.order.OrderPreviewActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.bean.OrderListBean;
import com.alvara.zhenhuan.utils.ApiHttp;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One order's detail and its action buttons. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    private List<OrderListBean> served;

    @Before
    public void setUp() {
        Support.reset();
        Support.loggedIn();
        // Read before any test action, so later sizes are compared against this snapshot; for
        // example, one deletion expects served.size() - 1.
        served = ApiHttp.http.getOrderList(Support.SEED_TOKEN, "0", "1", "12").toBlocking().first().getData();
    }

    /** Opened as the order list opens it: the order id as an int extra. */
    private OrderDetailActivity open(int index) {
        // The order id goes in as an int extra here, while the pay and return screens receive it
        // as a String, hence the getId() + "" comparisons below.
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderId", served.get(index).getId())).setup().get();
        // An empty state label means the detail has not loaded yet.
        waitFor(() -> text(d, R.id.activity_order_state).length() > 0);
        return d;
    }

    @Test
    public void showsTheOrderThenPaysOrCancelsAndDeletes() {
        OrderDetailActivity d = open(0);
        assertEquals("送货上门", text(d, R.id.activity_order_detail_sendWay));
        assertEquals("订单号：" + served.get(0).getPay_number(), text(d, R.id.activity_order_number));
        assertEquals("待付款", text(d, R.id.activity_order_state));
        // The date value isn't fixed, so only the prefix and a non-space first character are
        // checked.
        assertTrue(text(d, R.id.activity_order_date).matches("订单日期：\\S.*"));
        assertEquals("收货人：王小明", text(d, R.id.activity_order_confirm_name));
        assertEquals("13800000001", text(d, R.id.activity_order_confirm_phone));
        assertEquals("滨江路12号", text(d, R.id.activity_order_confirm_area));
        assertEquals(2, ((ListView) d.findViewById(R.id.activity_order_confirm_list)).getAdapter().getCount());
        assertEquals("￥8.00", text(d, R.id.activity_order_detail_shippingFee));
        assertEquals("￥92.90", text(d, R.id.activity_order_money));
        assertEquals("共2件商品", text(d, R.id.activity_order_detail_count));
        ViewGroup bar = d.findViewById(R.id.activity_order_lRecyclerView);
        // The bar's children are read in order, so the test checks both the labels and their
        // order.
        assertEquals(List.of("取消订单", "付款"), buttons(bar));

        press(bar, "付款");
        Intent pay = shadowOf(d).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(served.get(0).getId() + "", pay.getStringExtra("orderId"));
        // Payment gets the id as a String and the total without the currency sign.
        assertEquals("92.90", pay.getStringExtra("money"));

        press(bar, "取消订单");
        // Cancelling takes effect only after the dialog's positive button. The bar is then looked
        // up again and awaited, because it is rebuilt for the cancelled state.
        confirm();
        waitFor(() -> text(d, R.id.activity_order_state).equals("已取消"));
        ViewGroup after = d.findViewById(R.id.activity_order_lRecyclerView);
        waitFor(() -> buttons(after).equals(List.of("删除订单")));
        press(after, "删除订单");
        confirm();
        // Deleting closes the detail, and the server's list shrinks by exactly one.
        waitFor(d::isFinishing);
        assertEquals(served.size() - 1, ApiHttp.http.getOrderList(Support.SEED_TOKEN, "0", "1", "12").toBlocking().first().getData().size());
    }

    @Test
    public void returnsGetTheOrderIdAndReceiveReloads() {
        OrderDetailActivity d = open(2);
        assertEquals("城郊工业园3号", text(d, R.id.activity_order_confirm_area));
        ViewGroup bar = d.findViewById(R.id.activity_order_lRecyclerView);
        assertEquals(List.of("退/换货", "确认收货"), buttons(bar));
        press(bar, "退/换货");
        Intent ret = shadowOf(d).getNextStartedActivity();
        assertEquals(ReturnChangeActivity.class.getName(), ret.getComponent().getClassName());
        assertEquals(served.get(2).getId() + "", ret.getStringExtra("orderId"));

        press(bar, "确认收货");
        confirm();
        waitFor(() -> text(d, R.id.activity_order_state).equals("已完成"));
        ViewGroup after = d.findViewById(R.id.activity_order_lRecyclerView);
        waitFor(() -> buttons(after).equals(List.of("申请售后", "删除订单")));
        press(after, "申请售后");
        // After receipt is confirmed, the after-sales button passes the same String order id as
        // the return button did.
        assertEquals(served.get(2).getId() + "", shadowOf(d).getNextStartedActivity().getStringExtra("orderId"));

        OrderDetailActivity pickup = open(3);
        // The fourth order shows the pickup delivery label.
        assertEquals("自提", text(pickup, R.id.activity_order_detail_sendWay));
    }
}
