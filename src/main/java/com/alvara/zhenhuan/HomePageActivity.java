/*
 * Splash screen that loads the saved token into PublicInfoBean, then after two seconds opens
 * HomeActivity and finishes itself.
 */
package com.alvara.zhenhuan;

import android.content.Intent;
import android.os.Bundle;

import com.alvara.library.base.BaseActivity;
import com.alvara.library.utils.Utils;
import com.alvara.zhenhuan.home.HomeActivity;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import java.util.Timer;
import java.util.TimerTask;

public class HomePageActivity extends BaseActivity {

    private int type;
    private String token;
    private Timer timer;

    /**
     * Runs on the timer's background thread, so the screen switch is posted to the UI thread.
     * Cancelling the timer there stops the repeating schedule after its first run.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(() -> {
                startActivity(new Intent(HomePageActivity.this, HomeActivity.class));
                timer.cancel();
                finish();
            });
        }
    };

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // An empty string when no token has been saved.
        token = (String) Utils.ShareUtil.getParam(this, "token", "");
        PublicInfoBean.token = token;
        timer = new Timer();
        // The first run comes after 2000 ms. The 2000 ms period matters only if the UI post has
        // not cancelled the timer yet.
        timer.schedule(timerTask, 2000, 2000);
    }

    @Override
    protected void onDestroy() {
        // Left before the delay ran out: the home screen no longer opens.
        timer.cancel();
        super.onDestroy();
    }

}
