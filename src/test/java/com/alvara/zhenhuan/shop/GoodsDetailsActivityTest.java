/*
 * Exercises GoodsDetailsActivity against the local shop server, first as a guest and then as the
 * seeded customer. open builds the screen for a goods id and waits until the title is filled,
 * which marks the details request as answered; every later check relies on that wait. As a guest,
 * the favourite and cart buttons send the user to LoginActivity. Logged in, the test toggles the
 * favourite twice and adds to the cart through the buy panel while watching the cart badge. It
 * then buys now into OrderPreviewActivity and checks that back closes the panel before it closes
 * the screen.
 */
package com.alvara.zhenhuan.shop;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.bean.GoodsDetailsBean;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.car.CarActivity;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.order.OrderPreviewActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.bigkoo.convenientbanner.ConvenientBanner;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Goods details with its banner, tabs, favourite, cart button, add to cart and buy now. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailsActivityTest {

    @Before
    public void setUp() {
        // Reset and log out before each test so the favourite, the cart count and the session all
        // start from the seed.
        Support.reset();
        Support.loggedOut();
    }

    private static GoodsDetailsActivity open(String id) {
        GoodsDetailsActivity details = Robolectric.buildActivity(GoodsDetailsActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        TextView title = details.findViewById(R.id.activity_goods_details_tittle);
        // An empty title means the details have not arrived yet.
        waitFor(() -> title.getText().length() > 0);
        return details;
    }

    private static String text(GoodsDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private static String started(GoodsDetailsActivity details) {
        // getNextStartedActivity also removes the intent it returns, so repeated calls check each
        // start in order.
        return shadowOf(details).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsGoodsBannerAndTabsAndSendsGuestsToLogin() {
        // Goods 1 is seeded with two price lines and a seckill mark; goods 3, opened later, with
        // one price.
        GoodsDetailsActivity details = open("1");
        assertEquals("红富士苹果", text(details, R.id.activity_goods_details_tittle));
        assertEquals("单位：箱", text(details, R.id.activity_goods_details_unit));
        assertEquals("规格：约10斤/箱", text(details, R.id.activity_goods_details_standardTop));
        assertEquals("￥39.90/箱", text(details, R.id.activity_goods_details_price_single));
        assertEquals("￥4.50/斤", text(details, R.id.activity_goods_details_price_complete));
        assertEquals(View.VISIBLE, details.findViewById(R.id.activity_goods_details_seckill).getVisibility());

        // Two photos and the cover appended.
        ViewPager pager = ((ConvenientBanner<?>) details.findViewById(R.id.convenientBanner)).getViewPager();
        // The banner holds the two photos plus the cover, so three pages.
        assertEquals(3, pager.getAdapter().getCount());
        // The label counts from 1, so page index 2 shows 3/3.
        waitFor(() -> "1/3".equals(text(details, R.id.activity_goods_details_label)));
        pager.setCurrentItem(2);
        waitFor(() -> "3/3".equals(text(details, R.id.activity_goods_details_label)));

        WebView web = details.findViewById(R.id.activity_goods_details_evaluate_web);
        // The web view starts on the info page and switches to the params page and back with the
        // tabs; the standard tab shows its own view and hides the detail one.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("page/goods/1/info"));
        details.findViewById(R.id.activity_goods_details_standard).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("page/goods/1/params"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.activity_goods_details_standard_view).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.activity_goods_details_detail_view).getVisibility());
        details.findViewById(R.id.activity_goods_details_detail).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("page/goods/1/info"));

        // A guest has no cart count, so the badge is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.activity_goods_details_car_number).getVisibility());
        details.findViewById(R.id.activity_goods_details_collect).performClick();
        // Both buttons need a login; the start is recorded at once, so no wait is needed.
        assertEquals(LoginActivity.class.getName(), started(details));
        details.findViewById(R.id.activity_goods_details_car).performClick();
        assertEquals(LoginActivity.class.getName(), started(details));

        GoodsDetailsActivity single = open("3");
        assertEquals(View.GONE, single.findViewById(R.id.activity_goods_details_seckill).getVisibility());
        // With one price the second price view is INVISIBLE, not GONE, so it keeps its space in
        // the layout.
        assertEquals(View.INVISIBLE, single.findViewById(R.id.activity_goods_details_price_complete).getVisibility());
        assertEquals("￥45.00/袋", text(single, R.id.activity_goods_details_price_single));

        // goods without a price entry: the buy panel stays closed
        GoodsDetailsBean.DataBean unpriced = new GoodsDetailsBean.DataBean();
        // showBuyView with an empty price list keeps the panel hidden.
        unpriced.setExt_price(new ArrayList<>());
        single.showBuyView(unpriced, 1);
        assertEquals(View.GONE, single.findViewById(R.id.layout_buy_count_layout).getVisibility());
    }

    @Test
    public void favouriteCartAddAndBuyNow() {
        Support.loggedIn();
        GoodsDetailsActivity details = open("1");
        ImageView collect = details.findViewById(R.id.activity_goods_details_collect_iv);
        // The seeded customer already has goods 1 as a favourite, so the first tap removes it and
        // the second adds it back.
        assertEquals(R.mipmap.icon_collect_o, shadowOf(collect.getDrawable()).getCreatedFromResId());
        details.findViewById(R.id.activity_goods_details_collect).performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.icon_collect, shadowOf(collect.getDrawable()).getCreatedFromResId());
        details.findViewById(R.id.activity_goods_details_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        details.findViewById(R.id.activity_goods_details_car).performClick();
        assertEquals(CarActivity.class.getName(), started(details));

        TextView badge = details.findViewById(R.id.activity_goods_details_car_number);
        // The seeded cart count for this customer is 8.
        assertEquals("8", badge.getText().toString());
        // Add to cart opens the panel, complete switches to the second price's unit, and plus
        // raises the count from 1 to 2.
        details.findViewById(R.id.activity_goods_details_add_car).performClick();
        details.findViewById(R.id.layout_buy_count_complete).performClick();
        details.findViewById(R.id.layout_buy_count_plus).performClick();
        assertEquals("2斤", text(details, R.id.layout_buy_count_num));
        details.findViewById(R.id.layout_buy_count_sure).performClick();
        // The badge goes from 8 to 10, adding the chosen count of 2 once the server accepts.
        waitFor(() -> "10".equals(badge.getText().toString()));
        View panel = details.findViewById(R.id.layout_buy_count_layout);
        assertEquals(View.GONE, panel.getVisibility());

        details.findViewById(R.id.activity_goods_details_buy).performClick();
        // Buy now opens the panel again at 1 in the first unit, not at the count or unit left over
        // from the cart add.
        assertEquals("1箱", text(details, R.id.layout_buy_count_num));
        details.findViewById(R.id.layout_buy_count_minus).performClick();
        // Minus at 1 is refused with a toast.
        assertEquals("商品数量至少为1", ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.layout_buy_count_sure).performClick();
        // The preview starts only after a server answer, hence the wait; peek leaves the intent
        // for the next line to take.
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent preview = shadowOf(details).getNextStartedActivity();
        assertEquals(OrderPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The car_id extra is a cart row the server knows, since previewing it returns goods 1.
        assertEquals("红富士苹果", ApiHttp.http.getOrderPreview(Support.SEED_TOKEN, preview.getStringExtra("car_id"))
                .toBlocking().first().getData().getGoods().get(0).getGoods_title());
        // Buy now leaves the badge unchanged.
        assertEquals("10", badge.getText().toString());

        // Back closes the buy panel before it leaves.
        details.findViewById(R.id.activity_goods_details_add_car).performClick();
        // The first back only hides the open panel; the second one finishes the screen.
        details.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(details.isFinishing());
        details.onBackPressed();
        assertTrue(details.isFinishing());
    }
}
