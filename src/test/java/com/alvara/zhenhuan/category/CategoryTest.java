/*
 * Opens the category tab inside HomeActivity and checks it against the seeded server: the category
 * list, the subcategory grid, the sort tabs, paging, pull to refresh and the buy-count panel. Each
 * test must call openCategories first, because it sets home and category, which child, view, list
 * and titles then use to reach the child fragment held in category's child fragment manager.
 * titles reads only laid-out rows, so the assertions wait until the rows show the expected titles.
 * setUp resets the server and logs out, and tearDown restores the page size that one test lowers.
 */
package com.alvara.zhenhuan.category;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.library.base.BaseListFragment;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.home.HomeActivity;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.shop.GoodsDetailsActivity;
import com.github.jdsjlzx.recyclerview.LRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The category tab with its subcategories, sort tabs, paged goods list and buy panel. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /**
     * The highlight color that selected categories and sort tabs are compared against.
     */
    private static final int RED = Color.parseColor("#ff353d");

    @Before
    public void setUp() {
        Support.reset();
        Support.loggedOut();
    }

    @After
    public void tearDown() {
        // row is a static page size shared across tests in the same JVM, so it goes back to 12
        // here or a lowered value would leak into the next test.
        BaseListFragment.row = 12;
    }

    private HomeActivity home;
    private CategoryFragment category;

    /**
     * Taps the category footer tab, then waits for the fragment to be attached and for the first
     * goods page to appear, so that callers can read rows at once.
     */
    private void openCategories() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_footer_fenlei).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof CategoryFragment);
        category = (CategoryFragment) home.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        waitFor(() -> !titles().isEmpty());
    }

    /**
     * The goods fragment sits in CategoryFragment's own child fragment manager, under the same
     * container id that the home screen uses; the lookup returns null until it is attached.
     */
    private CategoryChildFragment child() {
        return (CategoryChildFragment) category.getChildFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private View view(int id) {
        return child().getView().findViewById(id);
    }

    private LRecyclerView list() {
        return (LRecyclerView) view(R.id.lRecyclerView);
    }

    /** The titles of the goods rows on screen. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Lets early polls from waitFor return an empty list before the child fragment or its view
        // exists.
        if (child() == null || child().getView() == null) {
            return titles;
        }
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView title = list().getChildAt(i).findViewById(R.id.item_goods_tittle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Taps a sort tab and waits until the reloaded list starts with the given title, which shows
     * the order that tab applied.
     */
    private void sortBy(int tab, String first) {
        view(tab).performClick();
        waitFor(() -> titles().get(0).equals(first));
    }

    /**
     * Returns the resource id that Robolectric's shadow recorded for the ImageView's drawable, so
     * an arrow icon can be compared with a mipmap id.
     */
    private static int icon(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void categoriesSubcategoriesAndSortTabs() {
        openCategories();
        ListView rows = category.getView().findViewById(R.id.fragment_category_list);
        // Four top categories; the first one starts selected, in red, and its goods are already
        // listed.
        assertEquals(4, rows.getAdapter().getCount());
        TextView first = (TextView) rows.getAdapter().getView(0, null, rows);
        assertEquals("热销新品", first.getText().toString());
        assertEquals(RED, first.getCurrentTextColor());
        assertEquals("红富士苹果", titles().get(0));

        // The first tap on price lights the down arrow and the second tap reverses the order and
        // lights the up arrow, each giving a different first row.
        sortBy(R.id.header_goods_sort_price, "花生油");
        assertEquals(R.mipmap.icon_down_o, icon(view(R.id.header_goods_sort_price_down)));
        sortBy(R.id.header_goods_sort_price, "鲜榨橙汁");
        assertEquals(R.mipmap.icon_up_o, icon(view(R.id.header_goods_sort_price_up)));
        sortBy(R.id.header_goods_sort_price_volume, "天然矿泉水");
        assertEquals(RED, ((TextView) view(R.id.header_goods_sort_price_volume)).getCurrentTextColor());
        // A reload turns the load-more footer on at once: an active tab's tap adds no row.
        int count = list().getAdapter().getItemCount();
        // The volume tab is already active here, so tapping it again must leave the item count
        // unchanged.
        view(R.id.header_goods_sort_price_volume).performClick();
        assertEquals(count, list().getAdapter().getItemCount());
        // Going back to the default sort brings back the opening first row. The count from the
        // volume tab is reused, which assumes both sorts return the same number of rows.
        sortBy(R.id.header_goods_sort_synthesize, "红富士苹果");
        view(R.id.header_goods_sort_synthesize).performClick();
        assertEquals(count, list().getAdapter().getItemCount());

        // Selecting the second category reloads its single goods and moves the red highlight from
        // row 0 to row 1, while row 0 turns grey.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        waitFor(() -> titles().equals(List.of("红富士苹果")));
        assertEquals(RED, ((TextView) rows.getAdapter().getView(1, null, rows)).getCurrentTextColor());
        assertEquals(Color.parseColor("#4d4d4d"), ((TextView) rows.getAdapter().getView(0, null, rows)).getCurrentTextColor());
        // The subcategory grid is a header inside the goods list, so it is found through the list
        // and not through the fragment's view.
        GridView grid = list().findViewById(R.id.header_category_child_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Picking the second subcategory filters the goods to two items and shows the item image
        // only on the picked cell.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        waitFor(() -> titles().equals(List.of("赣南脐橙", "砂糖橘")));
        View orange = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.VISIBLE, orange.findViewById(R.id.item_category_child_iv).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_category_child_iv).getVisibility());

        // Tapping a goods row starts the details screen from the hosting activity.
        list().getChildAt(1).performClick();
        assertEquals(GoodsDetailsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesLoadMoreAndPullToRefresh() {
        // A page size of 3 spreads the seven seeded goods over three pages holding 3, 3 and 1
        // rows.
        BaseListFragment.row = 3;
        openCategories();
        LRecyclerView list = list();
        assertEquals(3 + 1, list.getAdapter().getItemCount()); // 3 rows and the load-more footer
        // Each scroll to the last position, the footer, fetches the next page. Counts include the
        // footer, so 3, 6 and 7 rows give 4, 7 and 8 items.
        for (int rows : new int[]{6, 7}) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            waitFor(() -> list.getAdapter().getItemCount() == rows + 1);
        }
        // After the last page the footer at position 7 shows the no-more text instead of loading
        // again.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> ((TextView) list.getLayoutManager().findViewByPosition(7)).getText().toString().equals("没有更多了"));

        // A pull refreshes only from the top, so the test waits until the list can no longer
        // scroll up.
        list.scrollToPosition(0);
        waitFor(() -> !list.canScrollVertically(-1));
        // The drag length is 100 dp in pixels; at a density of 2 that is 200 px.
        float y = 10, pull = 100 * home.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // A down, move and up sequence sharing one down time makes a single drag gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + pull, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + pull, 0));
        // The refresh starts again from page one, so the list drops back to 3 rows plus the
        // footer.
        waitFor(() -> list.getAdapter().getItemCount() == 3 + 1);
    }

    @Test
    public void buyPanelAddsToCartAndUpdatesBadge() {
        Support.loggedIn();
        openCategories();
        TextView badge = home.findViewById(R.id.home_footer_car_number);
        // The seeded user's cart starts with 8 units, shown on the footer badge.
        waitFor(() -> "8".equals(badge.getText().toString()));
        list().getChildAt(0).findViewById(R.id.item_goods_car).performClick();
        TextView num = category.layoutBuyCountNum;
        assertEquals(View.VISIBLE, category.layout_buy_count_layout.getVisibility());
        assertEquals("1箱", num.getText().toString());
        // Minus at a count of 1 is refused with a toast and the count stays 1.
        category.layoutBuyCountMinus.performClick();
        assertEquals("商品数量至少为1", ShadowToast.getTextOfLatestToast());
        assertEquals("1箱", num.getText().toString());
        // The count survives unit switches: plus makes 2, the complete button changes the unit
        // text, and after single switches it back, plus gives 3.
        category.layoutBuyCountPlus.performClick();
        category.layoutBuyCountComplete.performClick();
        assertEquals("2斤", num.getText().toString());
        category.layoutBuyCountSingle.performClick();
        category.layoutBuyCountPlus.performClick();
        assertEquals("3箱", num.getText().toString());
        category.layoutBuyCountSure.performClick();
        // Confirming adds the 3 units, so the badge goes from 8 to 11 and the panel closes.
        waitFor(() -> "11".equals(badge.getText().toString()));
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, category.layout_buy_count_layout.getVisibility());

        // A one-spec goods offers the single unit only; the blank area closes the panel.
        sortBy(R.id.header_goods_sort_price, "花生油");
        list().getChildAt(0).findViewById(R.id.item_goods_car).performClick();
        assertEquals(View.GONE, category.layoutBuyCountComplete.getVisibility());
        assertEquals("1桶", num.getText().toString());
        category.layoutBuyCountSingle.performClick();
        assertEquals("1桶", num.getText().toString());
        category.layoutBuyCountBlank.performClick();
        assertEquals(View.GONE, category.layout_buy_count_layout.getVisibility());
    }

    @Test
    public void guestConfirmOpensLogin() {
        openCategories();
        // Startup's permission request is taken off the queue so that the next started activity
        // read is the one the buy panel starts.
        shadowOf(home).getNextStartedActivity(); // the permission request
        list().getChildAt(0).findViewById(R.id.item_goods_car).performClick();
        // Confirming as a guest starts the login screen and leaves the panel open.
        category.layoutBuyCountSure.performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, category.layout_buy_count_layout.getVisibility());
    }
}
