/*
 * Drives ReturnChangeActivity against the local shop server for a complete after-sales request. It
 * takes a seeded order, opens the screen with that order's id, and submits three times: once with
 * no type, once with a type but no reason, and once complete. reasons reads the visible rows after
 * each step, so every check of the selection waits for the list to redraw instead of reading
 * adapter state. The last check asks the server again, so the request is verified end to end and
 * not only by the screen closing.
 */
package com.alvara.zhenhuan.order;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.bean.OrderListBean;
import com.alvara.zhenhuan.utils.ApiHttp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A return or exchange for an order waiting to be received. */
@RunWith(RobolectricTestRunner.class)
public class ReturnChangeActivityTest {

    /** The reason rows: title, and whether its check is on. */
    private static List<String> reasons(RecyclerView rv) {
        // Each row's title gets a trailing "*" when its check image was made from the selected
        // mipmap. One list of strings then captures both the row order and which row is on, e.g.
        // [A, B*, C]; only rows attached as children are read.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            ImageView check = rv.getChildAt(i).findViewById(R.id.item_return_change_quality_iv);
            boolean on = shadowOf(check.getDrawable()).getCreatedFromResId() == R.mipmap.icon_xuanzhong_kuang;
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.item_return_change_quality_tv)).getText() + (on ? "*" : ""));
        }
        return out;
    }

    @Test
    public void reasonTypeTextThenSubmitCloses() {
        // reset comes first so an order status changed by an earlier test does not carry over;
        // loggedIn then fetches the user from the fresh server.
        Support.reset();
        Support.loggedIn();
        // The first order the server returns for these arguments is used; get(0) fails the test if
        // the seed has none.
        OrderListBean order = ApiHttp.http.getOrderList(Support.SEED_TOKEN, "2", "1", "12").toBlocking().first().getData().get(0);
        ReturnChangeActivity r = Robolectric.buildActivity(ReturnChangeActivity.class,
                new Intent().putExtra("orderId", order.getId() + "")).setup().get();
        RecyclerView rv = r.findViewById(R.id.activity_return_change_recycler);
        // Waiting on the rows also waits for the reasons to load and be laid out; at first no row
        // is checked.
        waitFor(() -> reasons(rv).equals(List.of("质量问题", "发错货", "不想要了")));

        // the stand-in refuses a missing type or reason; the screen shows why and stays
        r.findViewById(R.id.activity_return_change_submit).performClick();
        // The first submit has neither type nor reason, and the expected toast is the one about
        // the type, so the type is checked first.
        waitFor(() -> "请选择退货或换货".equals(ShadowToast.getTextOfLatestToast()));
        Button ret = r.findViewById(R.id.activity_return_btn), change = r.findViewById(R.id.activity_change_btn);
        // Tapping return and then exchange leaves exchange chosen: only the last tapped button
        // turns red, and the other goes back to black.
        ret.performClick();
        change.performClick();
        assertEquals(Color.parseColor("#ff353d"), change.getCurrentTextColor());
        assertEquals(Color.BLACK, ret.getCurrentTextColor());
        r.findViewById(R.id.activity_return_change_submit).performClick();
        waitFor(() -> "请选择原因".equals(ShadowToast.getTextOfLatestToast()));
        // A refused submit must not close the screen.
        assertFalse(r.isFinishing());

        // Tapping another row moves the check instead of adding one, so only one reason is on at a
        // time.
        rv.getChildAt(1).performClick();
        waitFor(() -> reasons(rv).equals(List.of("质量问题", "发错货*", "不想要了")));
        rv.getChildAt(0).performClick();
        waitFor(() -> reasons(rv).equals(List.of("质量问题*", "发错货", "不想要了")));
        ((EditText) r.findViewById(R.id.activity_return_change_content)).setText("包装破损");
        r.findViewById(R.id.activity_return_change_submit).performClick();
        // The screen finishes only after the server accepts, so this wait also covers the request.
        waitFor(r::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Reading the order back from the server shows the request was stored and changed the
        // order's status.
        assertEquals("售后中", ApiHttp.http.getOrderDetails(order.getId() + "", Support.SEED_TOKEN)
                .toBlocking().first().getData().getAction().getStatus_str());
    }
}
