/*
 * Exercises the points shop: the list header shows the user's points, goods sit in a two-column
 * grid, and a goods button either toasts about too few points or opens IntegralPreviewActivity.
 * setUp builds the shop and waits for its rows before every test. The preview is built from the
 * intent the shop started, and the address list from the intent the preview started for a result,
 * whose result is handed back with receiveResult. Afterwards the tests query the server through
 * ApiHttp.http and Support.SERVER to confirm what the screens changed.
 */
package com.alvara.zhenhuan.integralShop;

import static com.alvara.zhenhuan.Support.waitFor;
import static com.alvara.zhenhuan.mine.MessageActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.address.AddressListActivity;
import com.alvara.zhenhuan.order.OrderSucceedActivity;
import com.alvara.zhenhuan.utils.ApiHttp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The points shop, its exchange form and the exchange records. */
@RunWith(RobolectricTestRunner.class)
public class IntegralShopActivityTest {

    private IntegralShopActivity shop;
    private RecyclerView list;

    @Before
    public void setUp() {
        Support.reset();
        Support.loggedIn();
        shop = Robolectric.buildActivity(IntegralShopActivity.class).setup().get();
        list = shop.findViewById(R.id.lRecyclerView);
        // At least four items: the header and three goods.
        waitFor(() -> list.getAdapter().getItemCount() >= 4);
    }

    @Test
    public void exchangeByPickupThenRecords() {
        View header = row(list, 0);
        assertEquals("600", ((TextView) header.findViewById(R.id.header_integral_shop_integral)).getText().toString());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Row 3 is refused with the insufficient-points toast and starts no activity.
        row(list, 3).findViewById(R.id.item_integral_shop_btn).performClick();
        assertEquals("您的积分不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shop).getNextStartedActivity());
        assertEquals("环保购物袋", ((TextView) row(list, 1).findViewById(R.id.item_integral_shop_tittle)).getText().toString());
        row(list, 1).findViewById(R.id.item_integral_shop_btn).performClick();
        Intent form = shadowOf(shop).getNextStartedActivity();
        IntegralPreviewActivity p = Robolectric.buildActivity(IntegralPreviewActivity.class, form).setup().get();
        TextView area = p.findViewById(R.id.activity_order_preview_area);
        // The address is filled in asynchronously, so a non-empty text marks the form as loaded.
        waitFor(() -> area.getText().length() > 0);
        assertEquals("滨江路12号", area.getText().toString());
        assertEquals("环保购物袋", ((TextView) p.findViewById(R.id.item_car_tittle)).getText().toString());

        p.findViewById(R.id.activity_order_preview_submit).performClick();
        // Submitting before a delivery method is chosen only toasts.
        assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.activity_info_userType_layout).performClick();
        // Item 1 picks self-pickup, which shows the pickup layout.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(View.VISIBLE, p.findViewById(R.id.activity_order_preview_ziti_layout).getVisibility());
        p.findViewById(R.id.activity_order_preview_submit).performClick();
        Intent[] done = new Intent[1];
        // The one-element array keeps the intent popped inside the condition, because popping
        // again would return the next intent or null.
        waitFor(() -> (done[0] = shadowOf(p).getNextStartedActivity()) != null);
        assertEquals(OrderSucceedActivity.class.getName(), done[0].getComponent().getClassName());
        assertEquals("兑换成功，已扣除100积分", done[0].getStringExtra("content"));
        // The 600 points shown in the header minus the 100 points spent leaves 500.
        assertEquals(500, ApiHttp.http.getAuthUser(Support.SEED_TOKEN).toBlocking().first().getData().getIntegral());

        // The header's right title button opens the exchange records.
        header.findViewById(R.id.right_tv).performClick();
        Intent records = shadowOf(shop).getNextStartedActivity();
        IntegralRecordActivity r = Robolectric.buildActivity(IntegralRecordActivity.class, records).setup().get();
        RecyclerView rl = r.findViewById(R.id.lRecyclerView);
        waitFor(() -> rl.getAdapter().getItemCount() == 2);
        // The record at position 0 shows the 100 points spent above.
        assertEquals("100", ((TextView) row(rl, 0).findViewById(R.id.item_integral_record_score)).getText().toString());
    }

    /** Tapping an address in the list makes it the default; the form takes the first of the list. */
    @Test
    public void deliveryGoesToTheAddressChosenInTheList() {
        row(list, 1).findViewById(R.id.item_integral_shop_btn).performClick();
        IntegralPreviewActivity p = Robolectric.buildActivity(IntegralPreviewActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        TextView area = p.findViewById(R.id.activity_order_preview_area);
        waitFor(() -> area.getText().length() > 0);
        p.findViewById(R.id.activity_info_userType_layout).performClick();
        // Item 0 picks delivery, which needs an address.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        p.findViewById(R.id.activity_order_preview_have).performClick();
        // getNextStartedActivityForResult keeps the request along with the intent, and the same
        // intent is passed to receiveResult below so the request code matches.
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
        ListView rows = addresses.findViewById(R.id.activity_manage_address_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // Position 1 is the second of the two addresses; no row view is needed to trigger the item
        // click.
        rows.performItemClick(null, 1, 1);
        // Polls the server until the tapped address is the default, since making it default is
        // asynchronous.
        waitFor(() -> ApiHttp.http.getAddress(Support.SEED_TOKEN).toBlocking().first().getData().stream()
                .anyMatch(a -> a.getIs_default() == 1 && a.getAddress().equals("城郊工业园3号")));
        addresses.onBackPressed();
        // The two activities are built separately, so the address list's result is delivered to
        // the preview by hand.
        shadowOf(p).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        waitFor(() -> area.getText().toString().equals("城郊工业园3号"));

        // Clears intents queued earlier so the wait below sees only the one started by submitting.
        shadowOf(p).clearNextStartedActivities();
        p.findViewById(R.id.activity_order_preview_submit).performClick();
        waitFor(() -> shadowOf(p).getNextStartedActivity() != null);
        // The exchange the server recorded for the seeded user's phone uses the address chosen in
        // the list.
        assertEquals("城郊工业园3号", Support.SERVER.exchangeAddress("13800000001"));
    }

    @Test
    public void deliveryNeedsAnAddress() {
        // Deletes both seeded addresses, ids 1 and 2, before the form opens.
        ApiHttp.http.deleteAddress("1,2", Support.SEED_TOKEN).toBlocking().first();
        row(list, 2).findViewById(R.id.item_integral_shop_btn).performClick();
        IntegralPreviewActivity p = Robolectric.buildActivity(IntegralPreviewActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        // With no address the area text stays empty, so the money text is the load marker here.
        waitFor(() -> ((TextView) p.findViewById(R.id.activity_order_preview_money)).getText().length() > 0);
        p.findViewById(R.id.activity_info_userType_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Delivery with no address shows the add-address view instead.
        assertEquals(View.VISIBLE, p.findViewById(R.id.activity_order_preview_add).getVisibility());
        p.findViewById(R.id.activity_order_preview_submit).performClick();
        assertEquals("请添加配送地址", ShadowToast.getTextOfLatestToast());
    }
}
