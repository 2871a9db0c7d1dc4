/*
 * Drives the add-on goods screen with a logged-in user and compares its grid with what the API
 * serves for the same tab. served fetches the expected titles straight from ApiHttp.http and
 * blocks for them, while shown reads what the RecyclerView has laid out; the test waits until the
 * two agree. It then checks that tapping the active tab leaves the row count unchanged, that
 * switching tabs moves the underline view, and that tapping a cell opens the details screen with
 * that goods' id.
 */
package com.alvara.zhenhuan.car;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.bean.GoodsBean;
import com.alvara.zhenhuan.shop.GoodsDetailsActivity;
import com.alvara.zhenhuan.utils.ApiHttp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Add-on goods in four price tabs, two columns, tap to details. */
@RunWith(RobolectricTestRunner.class)
public class CouDanActivityTest {

    /**
     * Reads the title from each laid-out child and skips any child without that TextView, such as
     * a footer, so only attached goods cells are counted.
     */
    private static List<String> shown(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = grid.getChildAt(i).findViewById(R.id.item_goods_tittle);
            if (t != null) titles.add(t.getText().toString());
        }
        return titles;
    }

    /**
     * Blocks on the first emission of the API call for the tab and keeps the titles in served
     * order, which is the order the grid is expected to show.
     */
    private static List<String> served(String tab) {
        List<String> titles = new ArrayList<>();
        for (GoodsBean g : ApiHttp.http.getCouDan(tab).toBlocking().first().getData()) titles.add(g.getTitle());
        return titles;
    }

    @Test
    public void tabsLoadTheirGoodsOnceInTwoColumnsAndOpenDetails() {
        Support.loggedIn();
        CouDanActivity coudan = Robolectric.buildActivity(CouDanActivity.class).setup().get();
        RecyclerView grid = coudan.findViewById(R.id.lRecyclerView);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        List<String> first = served("1"), third = served("3");
        // Pins the seeded data to one item on tab 1 and three on tab 3, so the cell at index 1
        // used later exists only on tab 3.
        assertEquals(List.of(1, 3), List.of(first.size(), third.size()));
        waitFor(() -> shown(grid).equals(first));

        // the active tab: no reload (a reload turns the load-more footer on at once)
        int rows = grid.getAdapter().getItemCount();
        // Tab 1 is the tab loaded after setup, so an unchanged item count means the tap did not
        // reload it.
        coudan.findViewById(R.id.activity_coudan_1).performClick();
        assertEquals(rows, grid.getAdapter().getItemCount());

        coudan.findViewById(R.id.activity_coudan_3).performClick();
        waitFor(() -> shown(grid).equals(third));
        // The underline of the chosen tab turns visible and the previous one's turns INVISIBLE,
        // not GONE.
        assertEquals(View.VISIBLE, coudan.findViewById(R.id.activity_coudan_3_view).getVisibility());
        assertEquals(View.INVISIBLE, coudan.findViewById(R.id.activity_coudan_1_view).getVisibility());
        rows = grid.getAdapter().getItemCount();
        coudan.findViewById(R.id.activity_coudan_3).performClick();
        assertEquals(rows, grid.getAdapter().getItemCount());

        // Taps the second cell of tab 3, which matches index 1 of the served list checked below.
        grid.getChildAt(1).performClick();
        Intent details = shadowOf(coudan).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent carries the id as a String, so the numeric id is turned into text by
        // concatenating an empty string.
        assertEquals(ApiHttp.http.getCouDan("3").toBlocking().first().getData().get(1).getId() + "", details.getStringExtra("id"));
    }
}
