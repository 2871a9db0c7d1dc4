/*
 * Tests AddressListActivity and AddAddressActivity under Robolectric for the seeded customer,
 * whose server list starts with two addresses. Rows are read after forcing a measure and layout of
 * the ListView. Which address is the default is checked on the server itself through blocking
 * ApiHttp calls. The tests cover choosing a default and returning it on back, delete mode with its
 * follow-on default and empty-list behaviour, and the edit and add forms. Form results are fed
 * back with receiveResult so the list reloads.
 */
package com.alvara.zhenhuan.address;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.bean.AddressListBean;
import com.alvara.zhenhuan.utils.ApiHttp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The address list and the add/edit form. */
@RunWith(RobolectricTestRunner.class)
public class AddressListActivityTest {

    private AddressListActivity a;
    private ListView list;

    @Before
    public void setUp() {
        // Fresh seed data each time, so deletes and adds in one test never change another test's
        // two starting rows.
        Support.reset();
        Support.loggedIn();
        a = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        list = a.findViewById(R.id.activity_manage_address_list);
        // Both seeded addresses must have loaded before any test reads rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    /**
     * A ListView creates child views only during layout. Measuring exactly 1080 by 4000 and laying
     * out makes room for the few rows used here, so getChildAt(i) is row i.
     */
    private View row(int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(i);
    }

    /**
     * Asks the server which address has is_default 1. A result of -1 means none, and asserting 0
     * proves the default is listed first.
     */
    private int defaultIndex() {
        java.util.List<AddressListBean.DataBean> data = ApiHttp.http.getAddress(Support.SEED_TOKEN).toBlocking().first().getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getIs_default() == 1) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void tapSetsDefaultAndLeavingHandsItBack() {
        // At start, the first row is the default, and only it shows the check mark.
        assertEquals("收货地址：滨江路12号", ((TextView) row(0).findViewById(R.id.item_address_area)).getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.item_address_check).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.item_address_check).getVisibility());
        list.performItemClick(row(1), 1, 1);
        // the stand-in lists the default first
        waitFor(() -> ((TextView) row(0).findViewById(R.id.item_address_area)).getText().toString().endsWith("城郊工业园3号"));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.item_address_check).getVisibility());
        assertEquals(0, defaultIndex());
        // Back returns RESULT_OK with the current default as the serializable address extra.
        a.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("城郊工业园3号", ((AddressListBean.DataBean) shadowOf(a).getResultIntent().getSerializableExtra("address")).getAddress());
    }

    @Test
    public void deleteModeDeletesThenFirstLeftIsDefaultAndEmptyOpensAdd() {
        TextView right = a.findViewById(R.id.right_tv);
        TextView button = a.findViewById(R.id.activity_manage_address_add);
        // The right title button enters delete mode and relabels itself and the bottom button.
        a.findViewById(R.id.right).performClick();
        assertEquals("完成", right.getText().toString());
        assertEquals("删除", button.getText().toString());
        row(0).findViewById(R.id.item_address_check).performClick();
        button.performClick();
        // The list reloads with one row, and the right label switching back shows delete mode has
        // ended.
        waitFor(() -> list.getAdapter().getCount() == 1 && "删除".equals(right.getText().toString()));
        // With the old default deleted, the remaining address becomes the default on the server.
        waitFor(() -> row(0).findViewById(R.id.item_address_check).getVisibility() == View.VISIBLE);
        assertEquals(0, defaultIndex());

        // This re-enters delete mode, which the delete had ended.
        a.findViewById(R.id.right).performClick();
        // the deleted address left the selection, so with none chosen the button sends nothing
        button.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        row(0).findViewById(R.id.item_address_check).performClick();
        // Deleting the last address leaves the list empty, and the screen then starts
        // AddAddressActivity by itself.
        button.performClick();
        Intent[] add = new Intent[1];
        waitFor(() -> (add[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(AddAddressActivity.class.getName(), add[0].getComponent().getClassName());
    }

    @Test
    public void editAndAddForms() {
        // The edit icon of the second row opens the form filled with that address.
        row(1).findViewById(R.id.item_address_edit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
        assertEquals("修改收货地址", ((TextView) form.findViewById(R.id.tittle)).getText().toString());
        assertEquals("城郊工业园3号", ((EditText) form.findViewById(R.id.activity_add_address_address)).getText().toString());
        ((EditText) form.findViewById(R.id.activity_add_address_address)).setText("城郊工业园5号");
        form.findViewById(R.id.activity_add_address_submit).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The two activities are built separately, so the form's result is handed over manually.
        // RESULT_OK makes the list reload.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent());
        waitFor(() -> ((TextView) row(0).findViewById(R.id.item_address_area)).getText().toString().endsWith("5号"));

        a.findViewById(R.id.activity_manage_address_add).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        form = Robolectric.buildActivity(AddAddressActivity.class, add).setup().get();
        assertEquals("新增收货地址", ((TextView) form.findViewById(R.id.tittle)).getText().toString());
        ((EditText) form.findViewById(R.id.activity_add_address_name)).setText("李雷");
        ((EditText) form.findViewById(R.id.activity_add_address_phone)).setText("1380000000");
        ((EditText) form.findViewById(R.id.activity_add_address_address)).setText("河西路1号");
        // The out option is chosen before submitting, and the server later returns the new address
        // with type "2".
        form.findViewById(R.id.activity_add_address_out).performClick();
        form.findViewById(R.id.activity_add_address_submit).performClick();
        // The client refuses a ten-digit phone, so the form stays open and nothing is sent.
        assertEquals("请正确填写手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.activity_add_address_phone)).setText("13800000009");
        form.findViewById(R.id.activity_add_address_submit).performClick();
        waitFor(form::isFinishing);
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, new Intent());
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The new address comes first in the server's list, so get(0) reads it.
        AddressListBean.DataBean added = ApiHttp.http.getAddress(Support.SEED_TOKEN).toBlocking().first().getData().get(0);
        assertEquals("2", added.getType());
        assertEquals("13800000009", added.getPhone());
    }
}
