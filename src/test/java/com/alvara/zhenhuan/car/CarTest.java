/*
 * Exercises the cart both as the Cart tab of HomeActivity and as CarActivity, against the seeded
 * customer's two cart rows on the local ShopServer. Each change the screens make is saved on the
 * server and read back with blocking ApiHttp calls, while Support.waitFor runs the main looper
 * until reloads land. Helpers read row text, read the resource a drawable came from, and simulate
 * a left swipe with raw touch events. A last test checks that a rejected token sends both the cart
 * and the order list to LoginActivity.
 */
package com.alvara.zhenhuan.car;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.bean.CarBean;
import com.alvara.zhenhuan.home.HomeActivity;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.order.OrderListActivity;
import com.alvara.zhenhuan.order.OrderPreviewActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The cart, as HomeActivity's Cart tab and as CarActivity, on the stand-in's cart. */
@RunWith(RobolectricTestRunner.class)
public class CarTest {

    @Before
    public void setUp() {
        // Fresh seed data and the seeded session, so every test starts from the same two cart
        // rows.
        Support.reset();
        Support.loggedIn();
    }

    private static List<CarBean> serverCart() {
        return ApiHttp.http.getCars(Support.SEED_TOKEN).toBlocking().first().getData();
    }

    /**
     * Row indexes are child positions, so they match list positions only while the list is not
     * scrolled.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Robolectric records which resource a drawable was made from, which lets the tests tell the
     * checked and unchecked header icons apart.
     */
    private static int image(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The gesture is one down at x 200, moves to 150, 100 and 60, then up at 60, all at y 45 with
     * one timestamp. That is a 140-pixel drag to the left.
     */
    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 200}, {MotionEvent.ACTION_MOVE, 150},
                {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 60}}) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], e[1], 45, 0));
        }
    }

    @Test
    public void cartTabCountsSelectsSettlesAndDeletes() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_footer_car).performClick();
        waitFor(() -> home.findViewById(R.id.fragment_car_list) != null);
        ListView list = home.findViewById(R.id.fragment_car_list);
        TextView badge = home.findViewById(R.id.home_footer_car_number);
        TextView money = home.findViewById(R.id.fragment_car_money);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("红富士苹果", text(list, 0, R.id.item_car_tittle));
        assertEquals("￥39.90/箱", text(list, 0, R.id.activity_car_money));
        assertEquals("2箱", text(list, 0, R.id.activity_car_num));
        // The badge sums counts across rows: 2 boxes plus 6 bottles gives 8.
        assertEquals("8", badge.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.left).getVisibility());

        // plus and minus: saved on the stand-in, then reloaded
        list.getChildAt(0).findViewById(R.id.activity_car_subract).performClick();
        waitFor(() -> text(list, 0, R.id.activity_car_num).equals("1箱"));
        list.getChildAt(1).findViewById(R.id.activity_car_add).performClick();
        waitFor(() -> text(list, 1, R.id.activity_car_num).equals("7瓶"));
        // Minus and plus leave the sum unchanged, 1 + 7 = 8.
        assertEquals("8", badge.getText().toString());
        assertEquals(7, serverCart().get(1).getNumber());

        // settle with nothing selected opens nothing (the permission screen of onStart drained first)
        while (shadowOf(home).getNextStartedActivity() != null) ;
        home.findViewById(R.id.fragment_car_pay).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        // one row, then both: the header check follows, the total is price x count with two decimals
        list.getChildAt(0).findViewById(R.id.item_car_choose).performClick();
        // Row 0 is one box at 39.90, and the header stays unchecked while only some rows are
        // chosen.
        assertEquals("￥39.90", money.getText().toString());
        assertEquals(R.mipmap.icon_unchecked, image(home, R.id.fragment_car_check));
        list.getChildAt(1).findViewById(R.id.item_car_choose).performClick();
        // Adding seven bottles raises the total by 14.00, so each is 2.00.
        assertEquals("￥53.90", money.getText().toString());
        assertEquals(R.mipmap.icon_xuanzhong_kuang, image(home, R.id.fragment_car_check));

        home.findViewById(R.id.fragment_car_pay).performClick();
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderPreviewActivity.class.getName(), preview.getComponent().getClassName());
        List<CarBean> rows = serverCart();
        // car_id holds the selected row ids joined by commas, in list order.
        assertEquals(rows.get(0).getId() + "," + rows.get(1).getId(), preview.getStringExtra("car_id"));

        // the header check clears all, and selects all
        home.findViewById(R.id.fragment_car_check).performClick();
        // The first header click clears every row to 0.00, and the second selects both again.
        assertEquals("￥0.00", money.getText().toString());
        home.findViewById(R.id.fragment_car_check).performClick();
        assertEquals("￥53.90", money.getText().toString());

        // three of ￥39.90 add up to 119.69999999999999, shown with two decimals
        home.findViewById(R.id.fragment_car_check).performClick();
        list.getChildAt(0).findViewById(R.id.item_car_choose).performClick();
        list.getChildAt(0).findViewById(R.id.activity_car_add).performClick();
        waitFor(() -> text(list, 0, R.id.activity_car_num).equals("2箱"));
        list.getChildAt(0).findViewById(R.id.activity_car_add).performClick();
        waitFor(() -> text(list, 0, R.id.activity_car_num).equals("3箱"));
        // Each plus reloads the row, and the total follows the count of the one selected row.
        assertEquals("￥119.70", money.getText().toString());

        // slide a row open and delete it
        swipeLeft(list.getChildAt(0));
        // A positive scrollX shows the row slid open to expose its delete menu.
        assertTrue(list.getChildAt(0).getScrollX() > 0);
        list.getChildAt(0).findViewById(R.id.item_car_menu).performClick();
        waitFor(() -> list.getCount() == 1);
        assertEquals("天然矿泉水", text(list, 0, R.id.item_car_tittle));
        // Deleting the 3-box row drops the badge from 3 + 7 = 10 to 7.
        assertEquals("7", badge.getText().toString());
        // the selection went with the deleted row: the row that moved up is not selected
        assertEquals("￥0.00", money.getText().toString());

        // an empty cart hides the list and the footer, and the badge
        list.getChildAt(0).findViewById(R.id.item_car_menu).performClick();
        waitFor(() -> list.getVisibility() == View.GONE);
        assertEquals(View.GONE, home.findViewById(R.id.fragment_car_fucker).getVisibility());
        assertEquals(View.GONE, badge.getVisibility());
        // The second delete leaves the server cart empty too.
        assertEquals(0, serverCart().size());
    }

    @Test
    public void carActivityBackMinusFloorAndCouDan() {
        CarBean row = serverCart().get(0);
        // The first row is set to 1 on the server before the screen opens, so the minus button is
        // at its floor.
        ApiHttp.http.upCar(row.getId() + "", Support.SEED_TOKEN, "1").toBlocking().first();
        CarActivity car = Robolectric.buildActivity(CarActivity.class).setup().get();
        ListView list = car.findViewById(R.id.fragment_car_list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("1箱", text(list, 0, R.id.activity_car_num));
        list.getChildAt(0).findViewById(R.id.activity_car_subract).performClick();
        // A condition that is already true just runs the looper once, letting any reaction to the
        // click finish before the asserts.
        waitFor(() -> true);
        assertEquals("1箱", text(list, 0, R.id.activity_car_num));
        // Minus at 1 changes neither the label nor the server's count.
        assertEquals(1, serverCart().get(0).getNumber());

        car.findViewById(R.id.fragment_car_coudan).performClick();
        assertEquals(CouDanActivity.class.getName(), shadowOf(car).getNextStartedActivity().getComponent().getClassName());
        View back = car.findViewById(R.id.left);
        // CarActivity shows the back button, which the cart tab hides, and pressing it finishes
        // the screen.
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(car.isFinishing());
    }

    @Test
    public void staleTokenSendsCartAndOrdersToLogin() {
        // The server does not know this token, so the cart call is rejected and the screen opens
        // LoginActivity.
        PublicInfoBean.token = "stale";
        CarActivity car = Robolectric.buildActivity(CarActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(car).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // The loading dialog is closed on that path too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // OrderListActivity reacts the same way to the rejected token.
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, new Intent().putExtra("type", 0)).setup().get();
        waitFor(() -> (next[0] = shadowOf(orders).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // This puts the seed token back in the shared static field.
        PublicInfoBean.token = Support.SEED_TOKEN;
    }
}
