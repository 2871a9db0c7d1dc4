/*
 * Builds each list screen with Robolectric and checks its bound rows and the intents its taps
 * start. rows() waits both for the adapter to hold the expected number of items and for more than
 * one child view, so a header by itself does not end the wait. Screens that take extras are built
 * from an Intent with the same "tittle", "icon" and "id" keys the home screen sends, and the
 * seckill test feeds the intent one screen started straight into the next screen. setUp logs in
 * before each test.
 */
package com.alvara.zhenhuan.home;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.library.utils.AppClient;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.mine.WebActivity;
import com.alvara.zhenhuan.shop.GoodsDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.iwgang.countdownview.CountdownView;

/** Promotion and seckill lists, the weekly ranking, the web page. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Before
    public void setUp() {
        Support.reset();
        Support.loggedIn();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the list's rows (after its header, if any) and returns the list. */
    private static RecyclerView rows(Activity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.lRecyclerView);
        // The count includes any header; more than one child means at least one row beyond the
        // first view has been laid out.
        waitFor(() -> list.getAdapter().getItemCount() >= count && list.getChildCount() > 1);
        return list;
    }

    private static Intent tapRow(Activity screen, RecyclerView list, int child) {
        // Child indexes count the header too, so in a list with a header, child 1 is the first
        // goods row.
        list.getChildAt(child).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void promotionShowsHeaderTitleAndGoods() {
        Intent intent = new Intent().putExtra("tittle", "当季鲜果").putExtra("icon", AppClient.HOST + "img/ts1.png").putExtra("id", "1");
        PromotionActivity promotion = Robolectric.buildActivity(PromotionActivity.class, intent).setup().get();
        // One header image plus three goods rows.
        RecyclerView list = rows(promotion, 1 + 3);
        assertEquals("当季鲜果", ((TextView) promotion.findViewById(R.id.tittle)).getText().toString());
        assertTrue(list.getChildAt(0) instanceof ImageView);
        assertEquals("红富士苹果", text(list.getChildAt(1), R.id.item_car_tittle));
        assertEquals("39.90", text(list.getChildAt(1), R.id.activity_car_money));
        // Child 2 is the second goods row, whose id is "2".
        assertEquals("2", tapRow(promotion, list, 2).getStringExtra("id"));
    }

    @Test
    public void seckillSessionsWithCountdownsThenTheirGoods() {
        SeckillIndexActivity index = Robolectric.buildActivity(SeckillIndexActivity.class).setup().get();
        RecyclerView list = rows(index, 2);
        View running = list.getChildAt(0);
        assertEquals("秒杀列表", ((TextView) index.findViewById(R.id.tittle)).getText().toString());
        assertEquals("砂糖橘", text(running, R.id.item_seckill_goods2_tv));
        assertEquals("￥5.00", text(running, R.id.item_seckill_goods3_money));
        long remain = ((CountdownView) running.findViewById(R.id.cv_countdownViewTest1)).getRemainTime();
        // Same window as on the home screen: the running session ends between 7000 s and 7200 s
        // from now.
        assertTrue(remain > 7000 * 1000L && remain <= 7200 * 1000L);
        View next = list.getChildAt(1);
        // The next session has fewer than three goods, so its third slot is hidden.
        assertEquals(View.GONE, next.findViewById(R.id.item_seckill_goods3).getVisibility());

        Intent session = tapRow(index, list, 0);
        assertEquals(SeckillGoodsActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("1", session.getStringExtra("id"));
        assertEquals(AppClient.HOST + "img/ks1.png", session.getStringExtra("icon"));
        // the row of three goods, bound again to the session of fewer, hides the slot left over
        list.getAdapter().bindViewHolder(list.getChildViewHolder(running), list.getChildViewHolder(next).getAdapterPosition());
        assertEquals(View.GONE, running.findViewById(R.id.item_seckill_goods3).getVisibility());

        // The session intent is reused as is, carrying its id and icon extras.
        SeckillGoodsActivity goods = Robolectric.buildActivity(SeckillGoodsActivity.class, session).setup().get();
        RecyclerView goodsList = rows(goods, 1 + 3);
        assertTrue(goodsList.getChildAt(0) instanceof ImageView);
        assertEquals("29.90", text(goodsList.getChildAt(1), R.id.activity_car_money));
        // Child 1 is the first goods row after the header, and it opens goods id "1".
        Intent details = tapRow(goods, goodsList, 1);
        assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("id"));
    }

    @Test
    public void rankingRowsInServerOrderWithMedals() {
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        ListView list = ranking.findViewById(R.id.activity_ranking_list);
        // The adapter is set only when the ranking data arrives, so its presence marks the load as
        // done.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        String[] names = {"王小明", "李四", "赵敏"}, totals = {"304.00元", "267.00元", "39.90元"};
        String[] colours = {"#ff3c00", "#ff7800", "#eac100"};
        int[] medals = {R.mipmap.img_paihangbang_one, R.mipmap.img_paihangbang_two, R.mipmap.img_paihangbang_three};
        for (int i = 0; i < 3; i++) {
            // A null convertView makes the adapter inflate a fresh row for each index.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], text(row, R.id.item_ranking_name));
            assertEquals(totals[i], text(row, R.id.item_ranking_money));
            assertEquals("" + (i + 1), text(row, R.id.item_ranking_number));
            // Ranks 1 to 3 each get their own number colour and medal drawable, identified by the
            // resource it was created from.
            assertEquals(Color.parseColor(colours[i]), ((TextView) row.findViewById(R.id.item_ranking_number)).getCurrentTextColor());
            assertEquals(medals[i], shadowOf(((ImageView) row.findViewById(R.id.item_ranking_icon)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void webPageLoadsUrlUnderTitle() {
        String url = AppClient.HOST + "api/html/buy";
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", url).putExtra("tittle", "购物须知")).setup().get();
        assertEquals("购物须知", ((TextView) web.findViewById(R.id.tittle)).getText().toString());
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.activity_questionnaire_wv)).getLastLoadedUrl());
        // The left title button finishes the page.
        web.findViewById(R.id.left).performClick();
        assertTrue(web.isFinishing());
    }
}
