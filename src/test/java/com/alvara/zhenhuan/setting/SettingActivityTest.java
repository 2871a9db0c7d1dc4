/*
 * Checks SettingActivity for a logged-in user. The cache line shows the size of the app cache
 * directory, and clearing it after confirmation empties both the directory and the line. The about
 * row opens a WebActivity. Logout asks first, and only on confirmation clears the token in memory
 * and in shared preferences and drops the stored user. Each test seeds what it needs before
 * building the activity, because the size is already shown right after setup.
 */
package com.alvara.zhenhuan.setting;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.alvara.library.utils.Utils;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.mine.WebActivity;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Settings (cache size and clearing, about page) and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity setting;

    /**
     * Every test starts logged in, so logout has a token and a user to clear.
     */
    @Before
    public void setUp() {
        Support.loggedIn();
    }

    @Test
    public void cacheShownAndClearedAboutPageOpens() throws IOException {
        // 3072 zero bytes are written so the size line reads exactly 3.00KB (3072 / 1024 = 3).
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3072]);
        }
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = setting.findViewById(R.id.activity_setting_cache_tv);
        assertEquals("3.00KB", size.getText().toString());

        setting.findViewById(R.id.activity_setting_cache).performClick();
        // The cache row only asks; nothing is deleted until the positive button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否清除缓存?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing ends with a toast, which the test waits for before reading the size; an empty
        // cache is shown as "0K", not "0.00KB".
        waitFor(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0K", size.getText().toString());
        // The file itself is gone, not only the number shown.
        assertFalse(cached.exists());

        setting.findViewById(R.id.activity_setting_about).performClick();
        // The about intent is replayed into a real WebActivity to check the title that page shows.
        Intent about = shadowOf(setting).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, about).setup().get();
        assertEquals("关于我们", ((TextView) web.findViewById(R.id.tittle)).getText().toString());
    }

    @Test
    public void logoutClearsTokenAndUser() {
        // The token is also stored in shared preferences so the test can see logout change it
        // there.
        Utils.ShareUtil.setParam(RuntimeEnvironment.getApplication(), "token", Support.SEED_TOKEN);
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.activity_setting_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels: the dialog closes and the in-memory token stays.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !confirm.isShowing());
        assertEquals(Support.SEED_TOKEN, PublicInfoBean.token);

        // A second logout, confirmed with the positive button, finishes the screen.
        setting.findViewById(R.id.activity_setting_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(setting::isFinishing);
        assertEquals("", PublicInfoBean.token);
        // With "x" as the default, a missing key would not match, so logout is expected to write
        // an empty token.
        assertEquals("", Utils.ShareUtil.getParam(setting, "token", "x"));
        assertNull(PublicInfoBean.getUserBean());
    }
}
