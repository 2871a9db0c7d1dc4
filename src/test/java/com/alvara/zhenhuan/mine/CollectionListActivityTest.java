/*
 * Checks the favourites list: rows show the goods title and unit price, tapping a row's main area
 * opens GoodsDetailsActivity with the goods id, and the row's delete menu toasts and reloads the
 * list with one row fewer. Rows are fetched with MessageActivityTest.row, which lays the list out
 * first.
 */
package com.alvara.zhenhuan.mine;

import static com.alvara.zhenhuan.Support.waitFor;
import static com.alvara.zhenhuan.mine.MessageActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.shop.GoodsDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The favourites list. */
@RunWith(RobolectricTestRunner.class)
public class CollectionListActivityTest {

    @Before
    public void setUp() {
        Support.reset();
        Support.loggedIn();
    }

    @Test
    public void listOpensDetailsAndDeleteReloads() {
        CollectionListActivity a = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.lRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() >= 2);
        View first = row(list, 0);
        assertEquals("红富士苹果", ((TextView) first.findViewById(R.id.item_car_tittle)).getText().toString());
        assertEquals("￥39.90/箱", ((TextView) first.findViewById(R.id.item_car_money)).getText().toString());
        first.findViewById(R.id.main).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));

        first.findViewById(R.id.item_car_menu).performClick();
        // String.valueOf turns a missing toast into "null", so the comparison can run before any
        // toast is shown.
        waitFor(() -> "已删除".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After the reload the remaining favourite moves up to position 0.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("东北大米", ((TextView) row(list, 0).findViewById(R.id.item_car_tittle)).getText().toString());
    }
}
