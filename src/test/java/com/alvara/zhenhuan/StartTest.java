package com.alvara.zhenhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alvara.zhenhuan.home.HomeActivity;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the launcher restores the saved token, then after 2 s opens HomeActivity and finishes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashRestoresTokenThenOpensHome() throws Exception {
        App app = (App) org.robolectric.RuntimeEnvironment.getApplication();
        com.alvara.library.utils.Utils.ShareUtil.setParam(app, "token", "saved-token");
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity activity = controller.get();
        assertEquals("saved-token", PublicInfoBean.token);

        long end = System.currentTimeMillis() + 6000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
