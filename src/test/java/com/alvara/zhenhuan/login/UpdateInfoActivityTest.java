/*
 * Drives UpdateInfoActivity for three user states set through PublicInfoBean: a fresh social
 * login, the logged-in seeded user, and no stored user. The phone and code rows show only when a
 * phone must be verified, the type picker opens only while the stored type is 0, and a good submit
 * finishes the activity with RESULT_OK and writes the updated user back to PublicInfoBean. The
 * helpers read views of the activity that open() built last, so open() must run first in each
 * test.
 */
package com.alvara.zhenhuan.login;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.bean.LoginBean;
import com.alvara.zhenhuan.bean.UserBean;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Completing the profile after a first login. */
@RunWith(RobolectricTestRunner.class)
public class UpdateInfoActivityTest {

    private UpdateInfoActivity info;

    @Before
    public void setUp() {
        Support.reset();
        Support.loggedOut();
    }

    @Test
    public void socialUserPicksMerchantAddsPhoneAndSubmits() {
        // A social login is made through the API and its token and user are stored as the app
        // would store them, so the screen opens for a user without a phone.
        LoginBean.DataBean data = ApiHttp.http.loginSocial("u-test", "", "微信用户", "3").toBlocking().first().getData();
        PublicInfoBean.token = data.getToken();
        PublicInfoBean.setUserBean(data.getUser(), null);
        open();
        assertEquals(View.VISIBLE, view(R.id.activity_info_sendCode_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.activity_info_code_layout).getVisibility());

        // Item 0 is the merchant type, which also shows the store-name row.
        pickType(0);
        assertEquals("商户", text(R.id.activity_info_userType));
        assertEquals(View.VISIBLE, view(R.id.activity_info_storeName_layout).getVisibility());
        type(R.id.activity_info_storeName, "小李商店");
        type(R.id.activity_info_name, "李四");
        type(R.id.activity_info_phone, "13922223333");
        TextView send = (TextView) view(R.id.activity_info_send_code);
        send.performClick();
        // A label ending in " s" means the countdown started, so the server accepted the code
        // request.
        waitFor(() -> send.getText().toString().endsWith(" s"));
        // The code is read back from the server for that phone.
        type(R.id.activity_info_code, Support.SERVER.lastCode("13922223333"));
        view(R.id.activity_info_btn).performClick();

        waitFor(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        UserBean user = PublicInfoBean.getUserBean();
        // Type 1 is merchant; type 2, checked in the next test, is personal.
        assertEquals(1, user.getType());
        assertEquals("小李商店", user.getShop());
        assertEquals("李四", user.getName());
        assertEquals("13922223333", user.getTelephone());
    }

    @Test
    public void pickerOnlyWhileTypeZeroAndPhoneRowsOnlyWhenNeeded() {
        Support.loggedIn();
        open();
        assertEquals("商户", text(R.id.activity_info_userType));
        assertEquals("王小明", text(R.id.activity_info_name));
        assertEquals(View.GONE, view(R.id.activity_info_sendCode_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.activity_info_code_layout).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        view(R.id.activity_info_userType_layout).performClick();
        // The same latest dialog means the click opened no picker while the type is already set.
        assertSame(before, ShadowDialog.getLatestDialog());

        // an SMS user without a type: phone known, type to pick; no type is refused by the server
        PublicInfoBean.getUserBean().setType(0);
        // The activity is rebuilt so it reads the type changed on the stored user.
        open();
        assertEquals(View.GONE, view(R.id.activity_info_code_layout).getVisibility());
        view(R.id.activity_info_btn).performClick();
        waitFor(() -> "请选择商户或个人".equals(ShadowToast.getTextOfLatestToast()));
        // The refused submit leaves the activity open.
        assertFalse(info.isFinishing());
        pickType(1);
        assertEquals("个人", text(R.id.activity_info_userType));
        assertEquals(View.GONE, view(R.id.activity_info_storeName_layout).getVisibility());
        view(R.id.activity_info_btn).performClick();
        waitFor(info::isFinishing);
        assertEquals(2, PublicInfoBean.getUserBean().getType());
        // The phone stays the one already stored for the logged-in user.
        assertEquals("13800000001", PublicInfoBean.getUserBean().getTelephone());
    }

    @Test
    public void noStoredUserAsksForPhoneAndCode() {
        open();
        assertEquals(View.VISIBLE, view(R.id.activity_info_sendCode_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.activity_info_code_layout).getVisibility());
    }

    private void open() {
        info = Robolectric.buildActivity(UpdateInfoActivity.class).setup().get();
    }

    private void pickType(int index) {
        // The dialog shown before the click lets assertNotSame prove the click opened a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        view(R.id.activity_info_userType_layout).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(before, picker);
        shadowOf(picker).clickOnItem(index);
    }

    private View view(int id) {
        return info.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }
}
