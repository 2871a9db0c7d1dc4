/*
 * Checks the message list against a saved "time" preference: the first row shows an unread dot and
 * the fourth none, tapping a row hides its dot and opens order details or the web notice, and
 * stopping the activity saves the current time. It also holds row(), the layout helper that other
 * tests import.
 */
package com.alvara.zhenhuan.mine;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvara.library.utils.Utils;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.order.OrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The message list. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Before
    public void setUp() {
        Support.reset();
        Support.loggedIn();
    }

    /** The row view at an adapter position of a list, laid out first. */
    public static View row(RecyclerView list, int position) {
        // A fixed 1080 by 4000 layout makes the RecyclerView create view holders for the visible
        // rows; without it findViewHolderForAdapterPosition finds no holder for the position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void unreadDotsTapsAndSavedTime() {
        // The saved time is set 5000 s in the past before the activity reads it, which puts the
        // first row on the unread side and the fourth on the read side.
        Utils.ShareUtil.setParam(org.robolectric.RuntimeEnvironment.getApplication(), "time", System.currentTimeMillis() - 5000 * 1000L);
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity a = c.get();
        RecyclerView list = a.findViewById(R.id.lRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() >= 4);
        View first = row(list, 0);
        assertEquals("订单已提交，请尽快付款", ((TextView) first.findViewById(R.id.item_message_content)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_message_point).getVisibility());
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.item_message_point).getVisibility());
        first.performClick();
        assertEquals(View.GONE, first.findViewById(R.id.item_message_point).getVisibility());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so a positive value proves an order id was passed.
        assertTrue(next.getIntExtra("orderId", 0) > 0);
        View notice = row(list, 2);
        notice.performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("通知", next.getStringExtra("tittle"));
        // Taken before stopping, so the time saved on stop must be at least this value.
        long before = System.currentTimeMillis();
        c.pause().stop();
        assertTrue((Long) Utils.ShareUtil.getParam(a, "time", 0L) >= before);
    }
}
