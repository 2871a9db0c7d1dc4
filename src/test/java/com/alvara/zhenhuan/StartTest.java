/*
 * Checks the launch path of HomePageActivity under Robolectric. A token is written to shared
 * preferences before the activity is built, so setup must copy it into PublicInfoBean.token. The
 * activity then starts HomeActivity on its own and finishes.
 */
package com.alvara.zhenhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvara.zhenhuan.home.HomeActivity;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;

/**
 * App has set up push (its registration id made); the launcher restores the saved token, then
 * after 2 s opens HomeActivity and finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashRestoresTokenThenOpensHome() {
        App app = (App) org.robolectric.RuntimeEnvironment.getApplication();
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        // The token must be saved before buildActivity, because setup is where it is read back.
        com.alvara.library.utils.Utils.ShareUtil.setParam(app, "token", "saved-token");
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity activity = controller.get();
        assertEquals("saved-token", PublicInfoBean.token);

        Intent[] next = new Intent[1];
        // waitFor runs the paused main looper until the delayed start is queued. The one-element
        // array lets the lambda pass the intent out, since a lambda cannot assign a local
        // variable.
        Support.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
