/*
 * Drives the Mine tab of HomeActivity under Robolectric and checks what it shows and where each
 * entry leads. Each test sets the account through Support first. mine() then builds HomeActivity,
 * waits for home data and the user, clicks the footer tab and returns the fragment container.
 * tap() clicks a view and pops the intent that click started from the activity's shadow, and
 * opened() reduces that intent to the target class name. setUp resets the saved "time" preference
 * to 0 before every test, and the red message dot is checked against that value.
 */
package com.alvara.zhenhuan.mine;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvara.library.utils.AppClient;
import com.alvara.library.utils.Utils;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.address.AddressListActivity;
import com.alvara.zhenhuan.feedback.FeedbackActivity;
import com.alvara.zhenhuan.home.HomeActivity;
import com.alvara.zhenhuan.integralShop.IntegralShopActivity;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.login.UpdateInfoActivity;
import com.alvara.zhenhuan.order.OrderListActivity;
import com.alvara.zhenhuan.setting.SettingActivity;
import com.alvara.zhenhuan.share.InviteFriendActivity;
import com.alvara.zhenhuan.shop.GoodsDetailsActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;
import com.bigkoo.convenientbanner.ConvenientBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Mine tab of HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Kept in fields so that, after mine(), a test can drive the same activity's lifecycle (pause,
     * resume) and read the intents it started.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() {
        Support.reset();
        // The saved time starts at 0 in every test, so both panels are expected to show the
        // message dot on first display.
        Utils.ShareUtil.setParam(RuntimeEnvironment.getApplication(), "time", 0L);
    }

    /** Opens HomeActivity, waits for its home data and user, then taps the Mine tab. */
    private View mine() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Waits before the click so the fragment is created with home data present. A logged-out
        // run (empty token) needs no user bean, while a logged-in run waits for it.
        waitFor(() -> PublicInfoBean.homeBean != null && (PublicInfoBean.token.isEmpty() || PublicInfoBean.getUserBean() != null));
        home.findViewById(R.id.home_footer_wode).performClick();
        // The click only switches tabs; once the header view is in the hierarchy, lookups on the
        // returned container find the fragment's views.
        waitFor(() -> home.findViewById(R.id.fragment_mine_header) != null);
        return home.findViewById(R.id.frameLayout);
    }

    private Intent tap(View view) {
        view.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each tap sees only
        // what its own click started; it yields null when the click started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    private String opened(View root, int id) {
        // Meant for views whose click starts an activity with an explicit component; a null intent
        // or component would throw here.
        return tap(root.findViewById(id)).getComponent().getClassName();
    }

    private int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void loggedInPanelBannerEntriesAndPhone() {
        Support.loggedIn();
        View v = mine();
        // The dot can appear after the fragment is first shown, so the test waits for it instead
        // of asserting at once.
        waitFor(() -> visibility(v, R.id.fragment_mine_red) == View.VISIBLE);
        assertEquals(View.GONE, visibility(v, R.id.fragment_mine_out));
        assertEquals("王小明    13800000001", ((TextView) v.findViewById(R.id.fragment_mine_userName)).getText().toString());
        assertEquals("积分：600", ((TextView) v.findViewById(R.id.fragment_mine_integral)).getText().toString());
        assertEquals("1", ((TextView) v.findViewById(R.id.fragment_mine_output_count)).getText().toString());
        assertEquals("2", ((TextView) v.findViewById(R.id.fragment_mine_input_count)).getText().toString());
        assertEquals("1", ((TextView) v.findViewById(R.id.fragment_mine_return_count)).getText().toString());

        // The banner's ViewPager creates its page views while being measured, so it is measured
        // and laid out at a fixed 1080x300 before pages 0 and 1 are read as children.
        ViewPager pages = ((ConvenientBanner<?>) v.findViewById(R.id.convenientBanner)).getViewPager();
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 300);
        // The first page opens the goods detail with the String id "3". The second opens a web
        // page with a title extra and a URL built on AppClient.HOST.
        Intent goods = tap(pages.getChildAt(0));
        assertEquals(GoodsDetailsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("3", goods.getStringExtra("id"));
        Intent web = tap(pages.getChildAt(1));
        assertEquals("购物须知", web.getStringExtra("tittle"));
        assertEquals(AppClient.HOST + "api/html/buy", web.getStringExtra("url"));

        // The two arrays are parallel: entry k opens OrderListActivity with title titles[k] and
        // int extra "type" equal to k. So the all-orders entry carries type 0 and the last entry
        // type 4.
        int[] lists = {R.id.fragment_mine_order, R.id.fragment_mine_output, R.id.fragment_mine_input, R.id.fragment_mine_return, R.id.fragment_mine_finish};
        String[] titles = {"全部订单", "待付款", "待收货", "退换货", "已完成"};
        for (int k = 0; k < lists.length; k++) {
            Intent i = tap(v.findViewById(lists[k]));
            assertEquals(OrderListActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(titles[k], i.getStringExtra("tittleStr"));
            assertEquals(k, i.getIntExtra("type", -1));
        }
        assertEquals(AddressListActivity.class.getName(), opened(v, R.id.fragment_mine_address));
        assertEquals(CollectionListActivity.class.getName(), opened(v, R.id.fragment_mine_collection));
        assertEquals(IntegralShopActivity.class.getName(), opened(v, R.id.fragment_mine_integralShop));
        assertEquals(InviteFriendActivity.class.getName(), opened(v, R.id.fragment_mine_yaoqing));
        assertEquals(FeedbackActivity.class.getName(), opened(v, R.id.fragment_mine_idea));
        // This entry opens the same titled web page as the second banner page, so only its title
        // extra is compared.
        assertEquals("购物须知", tap(v.findViewById(R.id.fragment_mine_AD)).getStringExtra("tittle"));
        assertEquals(UpdateInfoActivity.class.getName(), opened(v, R.id.fragment_mine_header));
        assertEquals(SettingActivity.class.getName(), opened(v, R.id.left));
        assertEquals(MessageActivity.class.getName(), opened(v, R.id.right));
        // The phone entry starts ACTION_CALL with a tel: URI rather than opening a dial screen.
        Intent call = tap(v.findViewById(R.id.fragment_mine_phone));
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
    }

    @Test
    public void loggedOutPanelAndDotAgainstSavedTime() {
        Support.loggedOut();
        View v = mine();
        waitFor(() -> visibility(v, R.id.fragment_mine_red) == View.VISIBLE);
        // Logged out, the login panel shows and the logged-in panel is gone. The avatar is the
        // default mipmap resource, as recorded by the drawable's shadow.
        assertEquals(View.VISIBLE, visibility(v, R.id.fragment_mine_out));
        assertEquals(View.GONE, visibility(v, R.id.fragment_mine_in));
        assertEquals(R.mipmap.icon_wode_touxiang_morentu, shadowOf(((ImageView) v.findViewById(R.id.fragment_mine_icon)).getDrawable()).getCreatedFromResId());
        // While logged out, both the header and the points shop entry route to LoginActivity.
        assertEquals(LoginActivity.class.getName(), opened(v, R.id.fragment_mine_header));
        assertEquals(LoginActivity.class.getName(), opened(v, R.id.fragment_mine_integralShop));

        // Leaving the messages saves the time: back on the tab the dot is gone.
        Robolectric.buildActivity(MessageActivity.class, tap(v.findViewById(R.id.right))).setup().pause().stop();
        // MessageActivity is run through pause and stop first. Pausing and resuming home then
        // re-runs its resume path, and after that the dot has to disappear.
        controller.pause().resume();
        waitFor(() -> visibility(v, R.id.fragment_mine_red) == View.GONE);
    }

    @Test
    public void zeroOrderCountsHideTheirBadges() {
        Support.loggedOut();
        // Logs a second account in through the API: it requests a code, reads back the code the
        // server recorded for that number, and stores the returned token in PublicInfoBean before
        // mine(), so the tab loads that user.
        ApiHttp.http.postCode("13900000002", "0").toBlocking().first();
        PublicInfoBean.token = ApiHttp.http.login("13900000002", Support.SERVER.lastCode("13900000002"), "").toBlocking().first().getData().getToken();
        View v = mine();
        // Waits until the user name reflects the new account, so the counts checked below belong
        // to it.
        waitFor(() -> ((TextView) v.findViewById(R.id.fragment_mine_userName)).getText().toString().startsWith("李四"));
        // Each zero count makes its badge INVISIBLE rather than GONE, so the badge keeps its space
        // in the layout.
        assertEquals(View.INVISIBLE, visibility(v, R.id.fragment_mine_output_count));
        assertEquals(View.INVISIBLE, visibility(v, R.id.fragment_mine_input_count));
        assertEquals(View.INVISIBLE, visibility(v, R.id.fragment_mine_return_count));
    }
}
