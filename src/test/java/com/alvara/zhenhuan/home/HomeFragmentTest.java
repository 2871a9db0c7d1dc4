/*
 * Drives HomeActivity under Robolectric and checks the home fragment's banner, ranking, grid,
 * seckill countdown and promotion tiles by clicking views and reading the intent each click starts
 * from the activity's shadow. Each test builds the activity through home(), which waits for the
 * loaded title and drops the first started intent, so later getNextStartedActivity calls see only
 * what the taps start. setUp runs Support.reset and Support.loggedOut before each test, and the
 * check-in test switches to loggedIn halfway. One test replaces the static ApiHttp.http with a
 * dynamic proxy and puts the real one back in a finally block, because that field is shared by
 * every test.
 */
package com.alvara.zhenhuan.home;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvara.library.utils.AppClient;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.bean.HomeBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.mine.WebActivity;
import com.alvara.zhenhuan.shop.GoodsDetailsActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;
import com.bigkoo.convenientbanner.ConvenientBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import cn.iwgang.countdownview.CountdownView;
import rx.Observable;

/** HomeFragment's sections and their taps, the daily check-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() {
        Support.reset();
        Support.loggedOut();
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView midTitle = home.findViewById(R.id.fragment_home_midTittle);
        // Loading is asynchronous, so a non-empty title is the signal that the fragment has bound
        // its data before any assertion reads the views.
        waitFor(() -> midTitle.getText().length() > 0);
        // Dropping this intent keeps it from being mistaken for the result of the first tap.
        shadowOf(home).getNextStartedActivity(); // the permission request
        return home;
    }

    /** Clicks the view and returns the intent it started, or null. */
    private static Intent tap(HomeActivity home, View view) {
        view.performClick();
        // getNextStartedActivity pops the oldest queued intent and returns null when the click
        // started nothing, which the placeholder test relies on.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void sectionsAndTheirTaps() {
        HomeActivity home = home();
        assertEquals("今日推荐", ((TextView) home.findViewById(R.id.fragment_home_midTittle)).getText().toString());

        ViewPager pager = ((ConvenientBanner<?>) home.findViewById(R.id.convenientBanner)).getViewPager();
        assertEquals(2, pager.getAdapter().getCount());
        // The adapter count is checked at once, but the page views appear later, hence the wait
        // before clicking them.
        waitFor(() -> pager.getChildCount() == 2);
        Map<String, Intent> opened = new HashMap<>();
        // Intents are keyed by target class because the pager's child order need not match page
        // order; one page opens WebActivity, the other GoodsDetailsActivity.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Intent intent = tap(home, pager.getChildAt(i));
            opened.put(intent.getComponent().getClassName(), intent);
        }
        Intent web = opened.get(WebActivity.class.getName());
        assertEquals("新店开业", web.getStringExtra("tittle"));
        assertEquals(AppClient.HOST + "page/notice/1", web.getStringExtra("url"));
        assertEquals("1", opened.get(GoodsDetailsActivity.class.getName()).getStringExtra("id"));

        Intent rank = tap(home, home.findViewById(R.id.fragment_home_ranking));
        assertEquals(WebActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals(AppClient.HOST + "api/home/rank/html", rank.getStringExtra("url"));
        assertEquals("每周消费排行榜", rank.getStringExtra("tittle"));

        GridView grid = home.findViewById(R.id.fragment_home_grid);
        assertEquals(6, grid.getAdapter().getCount());
        // The grid item is clicked through its adapter view at position 0, and the id extra "5" is
        // what that first item carries.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("5", shadowOf(home).getNextStartedActivity().getStringExtra("id"));

        CountdownView countdown = home.findViewById(R.id.cv_countdownViewTest1);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // getRemainTime is in milliseconds, so the session must end between 7000 s and 7200 s from
        // now; the 200 s margin absorbs the time spent loading.
        assertTrue(countdown.getRemainTime() > 7000 * 1000L && countdown.getRemainTime() <= 7200 * 1000L);
        assertEquals(SeckillIndexActivity.class.getName(),
                tap(home, home.findViewById(R.id.fragment_home_miaosha)).getComponent().getClassName());

        Intent a1 = tap(home, home.findViewById(R.id.fragment_home_a1));
        assertEquals(PromotionActivity.class.getName(), a1.getComponent().getClassName());
        assertEquals("当季鲜果", a1.getStringExtra("tittle"));
        assertEquals(AppClient.HOST + "img/ts1.png", a1.getStringExtra("icon"));
        assertEquals("1", a1.getStringExtra("id"));
        assertEquals("2", tap(home, home.findViewById(R.id.fragment_home_c)).getStringExtra("id"));
        // The d2 tile stays hidden with the home data this test loads.
        assertEquals(View.GONE, home.findViewById(R.id.fragment_home_d2).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void seckillPlaceholderWhileNoSessionRuns() {
        // The stand-in's answer without its running session: the next one has not started.
        ApiHttp.Http real = ApiHttp.http;
        // Every call is forwarded to the real http by reflection; only getHomeBean's observable is
        // wrapped, so each emitted HomeBean loses its first seckill entry before the app sees it.
        ApiHttp.http = (ApiHttp.Http) Proxy.newProxyInstance(ApiHttp.Http.class.getClassLoader(), new Class<?>[]{ApiHttp.Http.class},
                (proxy, method, args) -> {
                    Object answer = method.invoke(real, args);
                    return method.getName().equals("getHomeBean")
                            ? ((Observable<HomeBean>) answer).doOnNext(h -> h.getData().getSeckill().remove(0)) : answer;
                });
        try {
            HomeActivity home = home();
            // time_start_utc is in seconds, hence the factor of 1000 against currentTimeMillis;
            // the first remaining session must start in the future.
            assertTrue(PublicInfoBean.homeBean.getData().getSeckill().get(0).getTime_start_utc() * 1000L > System.currentTimeMillis());
            assertEquals(View.GONE, home.findViewById(R.id.fragment_home_miaosha_bg).getVisibility());
            assertEquals(View.GONE, home.findViewById(R.id.cv_countdownViewTest1).getVisibility());
            ImageView placeholder = home.findViewById(R.id.fragment_home_miaosha);
            // With no running session the seckill image is a placeholder whose click starts no
            // activity.
            assertNull(tap(home, placeholder));
        } finally {
            ApiHttp.http = real;
        }
    }

    @Test
    public void checkInToastsOncePerDayAndNeedsLogin() {
        HomeActivity guest = home();
        guest.findViewById(R.id.fragment_home_qiandao).performClick();
        // The login redirect is not started during the click itself, so the test polls;
        // peekNextStartedActivity leaves the intent queued for the next line to pop.
        waitFor(() -> shadowOf(guest).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        // Login takes effect only for the activity built afterwards, so a second HomeActivity is
        // created.
        Support.loggedIn();
        HomeActivity home = home();
        home.findViewById(R.id.fragment_home_qiandao).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("签到成功，积分+5", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.fragment_home_qiandao).performClick();
        // Waiting for the count to reach 2 is needed because the latest text alone would still
        // match the first toast.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
    }
}
