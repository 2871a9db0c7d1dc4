/*
 * Checks OrderListActivity as opened from the Mine tab, along with each row's actions. Static
 * helpers read order numbers from the RecyclerView, pick a row's button bar, list and press
 * buttons by label, and confirm the latest alert. buttons, press and confirm are package-visible
 * and reused by OrderDetailActivityTest. Expected rows come from ApiHttp.http.getOrderList with
 * the same type, so the assertions follow whatever the server returns for the seeded account. The
 * tall screen set by @Config lets every row be laid out, which numbers() and bar() rely on because
 * they read only attached children.
 */
package com.alvara.zhenhuan.order;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.bean.OrderListBean;
import com.alvara.zhenhuan.home.HomeActivity;
import com.alvara.zhenhuan.utils.ApiHttp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The order lists opened from the Mine tab, their goods rows and action buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class OrderListActivityTest {

    @Before
    public void setUp() {
        Support.reset();
        Support.loggedIn();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The numbers of the orders the list shows, top to bottom (the load-more footer aside). */
    private static List<String> numbers(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Children without an order number view, such as the load-more footer, are skipped so the
        // result holds order rows only.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (rv.getChildAt(i).findViewById(R.id.item_order_number) != null) out.add(text(rv.getChildAt(i), R.id.item_order_number));
        return out;
    }

    /** Row k's action buttons (rows are newest first: 待付款, 待发货, 待收货, 已完成, 售后中, 已取消). */
    private static ViewGroup bar(RecyclerView rv, int k) {
        // Uses child position, so it holds only while no row has scrolled off the top; the tall
        // test screen keeps every row attached.
        return rv.getChildAt(k).findViewById(R.id.item_order_lRecyclerView);
    }

    /** The labels of a row's (or the detail screen's) action buttons, and a click on one. */
    static List<String> buttons(ViewGroup bar) {
        List<String> out = new ArrayList<>();
        // Every child of the bar must be a TextView, or the cast throws.
        for (int i = 0; i < bar.getChildCount(); i++) out.add(((TextView) bar.getChildAt(i)).getText().toString());
        return out;
    }

    static void press(ViewGroup bar, String label) {
        // The label must be present: indexOf yields -1 otherwise, and getChildAt(-1) returns null.
        bar.getChildAt(buttons(bar).indexOf(label)).performClick();
    }

    static void confirm() {
        // Clicks the positive button of the most recently shown alert, so it must follow the press
        // that opened that dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void mineOpensEachKindWithTheStandInsOrders() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_footer_wode).performClick();
        waitFor(() -> home.findViewById(R.id.fragment_mine_order) != null);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        int[] entries = {R.id.fragment_mine_order, R.id.fragment_mine_output, R.id.fragment_mine_input,
                R.id.fragment_mine_return, R.id.fragment_mine_finish};
        String[] titles = {"全部订单", "待付款", "待收货", "退换货", "已完成"};
        // Uses the same five entries and titles as the Mine tab; each list's "type" extra chooses
        // which server query supplies the expected numbers.
        for (int k = 0; k < 5; k++) {
            home.findViewById(entries[k]).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
            assertEquals(titles[k], text(list.getWindow().getDecorView(), R.id.tittle));
            List<String> expected = new ArrayList<>();
            for (OrderListBean o : ApiHttp.http.getOrderList(Support.SEED_TOKEN, intent.getIntExtra("type", -1) + "", "1", "12")
                    .toBlocking().first().getData()) expected.add("订单号：" + o.getPay_number());
            RecyclerView rv = list.findViewById(R.id.lRecyclerView);
            // Rows arrive after setup, so the test waits until the visible numbers equal the
            // expected ones, in the same order.
            waitFor(() -> numbers(rv).equals(expected));
        }
    }

    @Test
    public void actionButtonsOpenTheirScreensOrConfirmThenReload() {
        List<OrderListBean> served = ApiHttp.http.getOrderList(Support.SEED_TOKEN, "0", "1", "12").toBlocking().first().getData();
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class,
                new Intent().putExtra("type", 0).putExtra("tittleStr", "全部订单")).setup().get();
        RecyclerView rv = list.findViewById(R.id.lRecyclerView);
        // Waits for as many order rows as the unfiltered list holds.
        waitFor(() -> numbers(rv).size() == served.size());

        assertEquals("共2件商品", text(rv.getChildAt(0), R.id.item_order_count));
        assertEquals(2, ((ListView) rv.getChildAt(0).findViewById(R.id.item_order_list)).getCount());
        assertEquals(List.of("取消订单", "付款"), buttons(bar(rv, 0)));
        press(bar(rv, 0), "付款");
        Intent pay = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(served.get(0).getId() + "", pay.getStringExtra("orderId"));
        assertEquals("92.90", pay.getStringExtra("money"));

        // Index 0 is unused because row 0's buttons are tested separately. Rows 1 and 2 show the
        // return label and row 3 the after-sales label, and each opens ReturnChangeActivity with
        // that row's id as a String.
        String[] labels = {"", "退/换货", "退/换货", "申请售后"};
        for (int k = 1; k <= 3; k++) {
            press(bar(rv, k), labels[k]);
            Intent ret = shadowOf(list).getNextStartedActivity();
            assertEquals(ReturnChangeActivity.class.getName(), ret.getComponent().getClassName());
            assertEquals(served.get(k).getId() + "", ret.getStringExtra("orderId"));
        }

        // cancel: "取消" leaves it, "确定" cancels and reloads
        press(bar(rv, 0), "取消订单");
        // The negative button dismisses without cancelling, so the same button is pressed again to
        // reach the dialog whose message and positive path are checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        press(bar(rv, 0), "取消订单");
        assertEquals("是否取消订单？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the list reloads, and row 0 then reads as cancelled.
        waitFor(() -> text(rv.getChildAt(0), R.id.item_order_state).equals("已取消"));

        // Row 2 is awaiting receipt; confirming moves it to completed, and its bar then offers
        // after-sales and delete.
        press(bar(rv, 2), "确认收货");
        confirm();
        waitFor(() -> text(rv.getChildAt(2), R.id.item_order_state).equals("已完成"));
        assertEquals(List.of("申请售后", "删除订单"), buttons(bar(rv, 2)));

        // Row 0 is now the cancelled order. Deleting it shortens the list by one, so the old row 1
        // (served.get(1)) becomes row 0.
        press(bar(rv, 0), "删除订单");
        confirm();
        waitFor(() -> numbers(rv).size() == served.size() - 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // a goods row opens the detail; coming back reloads
        ListView goods = rv.getChildAt(0).findViewById(R.id.item_order_list);
        goods.performItemClick(goods.getChildAt(0), 0, 0);
        // The detail is started for a result, and the order id travels as an int.
        Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(served.get(1).getId(), detail.getIntExtra("orderId", 0));
        // An after-sales request for that order is made directly on the server, then a cancelled
        // result is delivered. The list reloads even without RESULT_OK, and row 0 shows the
        // after-sales state.
        ApiHttp.http.postOrderServicesCreate(Support.SEED_TOKEN, served.get(1).getId() + "", "1", "1", "").toBlocking().first();
        shadowOf(list).receiveResult(detail, Activity.RESULT_CANCELED, null);
        waitFor(() -> text(rv.getChildAt(0), R.id.item_order_state).equals("售后中"));
    }
}
