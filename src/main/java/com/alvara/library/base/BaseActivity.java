/*
 * Base for the app's screens: onCreate locks portrait, hides the soft keyboard and, on API 23+,
 * lets content draw under a light status bar. It then records the login screen class that a
 * subclass names in getLoginClass. Subclasses call one of the header init methods after their
 * layout is set. Each binds the shared header fields and sizes a status_bar spacer to the system
 * status bar height. Request failures go through dealError, which turns an HttpErrorBean into a
 * toast or, on status 403, a jump to the login class. A single 60-second CountDownTimer drives a
 * TimeBtnListener and is cancelled in onDestroy.
 */
package com.alvara.library.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.library.R;
import com.alvara.library.utils.HttpErrorBean;
import com.alvara.library.utils.HttpErrorHandler;
import com.alvara.library.utils.LoadingAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseActivity
 */
public abstract class BaseActivity extends FragmentActivity implements BaseFragmentInterface {
    private static final String TAG = "BaseActivity";
    /**
     * Per-instance list: onCreate adds this activity and onDestroy removes it.
     */
    private List<BaseActivity> activityList = new ArrayList<BaseActivity>();
    /**
     * Set to this in onCreate; dealError uses it for logging, toasts and starting the login
     * activity.
     */
    private Activity context;
    protected LinearLayout header;
    protected View status_bar;
    protected TextView tittle, l_tv, r_tv;
    protected ImageView r_iv, l_iv;
    protected RelativeLayout back, right;
    protected LinearLayout plusRight, searchHeaderLinear;
    protected EditText searchHeaderEt;
    protected RelativeLayout searchHeaderMessage;
    protected ImageView searchHeaderMessagePoint;
    protected View header_bottom_line;
    protected ImageView search_header_message_iv, search_header_iv;

    public static final int REFRESH = 1;//刷新
    public static final int LOAD = 2;//加载
    public static final int INIT = 3;//初始化
    public static final int CHANGE = 4;//切换

    /**
     * Static, so it is shared by every BaseActivity subclass and holds whatever getLoginClass
     * returned in the most recently created one; dealError skips the login redirect while it is
     * null.
     */
    private static Class loginClass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityList.add(this);
        context = this;

        loginClass = getLoginClass();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 on; with LAYOUT_FULLSCREEN the layout
        // starts behind the status bar, which is why the header methods give the status_bar view
        // the status bar's height.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        activityList.remove(this);
        // Stops pending ticks so timeBtnListener is not called after the activity is destroyed.
        downTimer.cancel();
        super.onDestroy();
    }

    /**
     * Activity class that dealError opens on a 403; returning null turns that redirect off.
     */
    public abstract Class getLoginClass();

    /**
     * Call after setContentView: views are looked up in the activity's layout, and header and
     * tittle are used right away (status_bar too when the height is known), so the layout must
     * contain those ids. The header gets the bg_header colour and a black 18sp title.
     */
    protected void initHeader() {
        tittle = findViewById(R.id.tittle);
        back = findViewById(R.id.left);
        right = findViewById(R.id.right);
        r_iv = findViewById(R.id.right_iv);
        r_tv = findViewById(R.id.right_tv);
        l_iv = findViewById(R.id.left_iv);
        l_tv = findViewById(R.id.left_tv);
        header_bottom_line = findViewById(R.id.header_bottom_line);
        header = findViewById(R.id.layout_navigation);
        status_bar = findViewById(R.id.status_bar);

        header.setBackgroundResource(R.color.bg_header);
        tittle.setTextColor(Color.BLACK);
        tittle.setTextSize(18);
        if (getStatusHeight() == -1) {//无法获取状态栏高度，隐藏头部
            header.setVisibility(View.GONE);
        } else {
            // Height in pixels from getStatusHeight, e.g. 72 px on a device whose
            // status_bar_height is 24dp at density 3, so the spacer covers exactly the area under
            // the status bar.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getStatusHeight());
            status_bar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Same binding and styling as initHeader(), but searches inside baseView, for a header that
     * lives in an inflated view rather than in the activity content.
     */
    protected void initHeader(View baseView) {
        tittle = baseView.findViewById(R.id.tittle);
        back = baseView.findViewById(R.id.left);
        right = baseView.findViewById(R.id.right);
        r_iv = baseView.findViewById(R.id.right_iv);
        r_tv = baseView.findViewById(R.id.right_tv);
        l_iv = baseView.findViewById(R.id.left_iv);
        l_tv = baseView.findViewById(R.id.left_tv);
        header_bottom_line = baseView.findViewById(R.id.header_bottom_line);
        header = baseView.findViewById(R.id.layout_navigation);
        status_bar = baseView.findViewById(R.id.status_bar);

        header.setBackgroundResource(R.color.bg_header);
        tittle.setTextColor(Color.BLACK);
        tittle.setTextSize(18);
        if (getStatusHeight() == -1) {//无法获取状态栏高度，隐藏头部
            header.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getStatusHeight());
            status_bar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Variant for headers with a plus_right container: binds plusRight instead of right, leaves
     * header_bottom_line unbound and uses a white title instead of a black one.
     */
    protected void initPlusRightHeader() {
        tittle = findViewById(R.id.tittle);
        back = findViewById(R.id.left);
        plusRight = findViewById(R.id.plus_right);
        r_iv = findViewById(R.id.right_iv);
        r_tv = findViewById(R.id.right_tv);
        l_iv = findViewById(R.id.left_iv);
        l_tv = findViewById(R.id.left_tv);
        header = findViewById(R.id.layout_navigation);
        status_bar = findViewById(R.id.status_bar);

        tittle.setTextColor(Color.WHITE);
        tittle.setTextSize(18);
        header.setBackgroundResource(R.color.bg_header);
        if (getStatusHeight() == -1) {//无法获取状态栏高度，隐藏头部
            header.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getStatusHeight());
            status_bar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Binds the search-style header plus the left icon and right text, but does not restyle the
     * header or title; only the status bar spacer is sized.
     */
    protected void initSearchHeader() {
        searchHeaderLinear = findViewById(R.id.search_header_linear);
        searchHeaderEt = findViewById(R.id.search_header_et);
        searchHeaderMessage = findViewById(R.id.search_header_message);
        searchHeaderMessagePoint = findViewById(R.id.search_header_message_point);
        search_header_message_iv = findViewById(R.id.search_header_message_iv);
        search_header_iv = findViewById(R.id.search_header_iv);
        header_bottom_line = findViewById(R.id.header_bottom_line);
        l_iv = findViewById(R.id.left_iv);
        r_tv = findViewById(R.id.right_tv);
        header = findViewById(R.id.layout_navigation);
        status_bar = findViewById(R.id.status_bar);

        if (getStatusHeight() == -1) {//无法获取状态栏高度，隐藏头部
            header.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getStatusHeight());
            status_bar.setLayoutParams(layoutParams);
        }
    }


    /**
     * Looks up the platform dimen status_bar_height; getIdentifier returns 0 when no such resource
     * exists, so -1 is the "unknown" result that the header methods test for.
     */
    private int getStatusHeight() {
        int statusHeight = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    /**
     * HttpErrorHandler.handle maps the throwable to an HttpErrorBean or null. Status 403 opens
     * loginClass with FLAG_ACTIVITY_SINGLE_TOP, so a login activity already on top of the stack is
     * reused rather than stacked again. Any other status shows the bean's message, and a null bean
     * shows a generic request-error toast.
     */
    protected void dealError(Throwable throwable) {
        HttpErrorBean errorBean = HttpErrorHandler.handle(throwable);
        if (errorBean != null) {
            Log.e(context.getClass().getName(), "dealError: " + errorBean.getStatus_code() + errorBean.getMessage());
            if (errorBean.getStatus_code() == 403) {
                if (loginClass != null) {
                    Log.e(TAG, "dealError: " + loginClass.getName());
                    Intent intent = new Intent(context, loginClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }
            } else {
                Toast.makeText(context, errorBean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same handling as dealError(Throwable), after first dismissing the loading dialog when one is
     * given, so a failed request does not leave the spinner up.
     */
    protected void dealError(Throwable throwable, LoadingAlertDialog loadingAlertDialog) {
        if (loadingAlertDialog != null) {
            loadingAlertDialog.dismiss();
        }

        HttpErrorBean errorBean = HttpErrorHandler.handle(throwable);
        if (errorBean != null) {
            Log.e(context.getClass().getName(), "dealError: " + errorBean.getStatus_code() + errorBean.getMessage());
            if (errorBean.getStatus_code() == 403) {
                if (loginClass != null) {
                    Intent intent = new Intent(context, loginClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }
            } else {
                Toast.makeText(context, errorBean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True from the first tick until onFinish; cancel in onDestroy does not reset it, because
     * cancel does not call onFinish.
     */
    protected boolean downTimerRunning = false;

    /**
     * One timer per activity, 60 000 ms in total with a tick every 1000 ms; it is created with the
     * instance and shared by every startDownTime call.
     */
    private CountDownTimer downTimer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            downTimerRunning = true;
            // Passes the whole seconds left, truncated: 59 400 ms becomes 59.
            timeBtnListener.onTick(millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            downTimerRunning = false;
            timeBtnListener.onFinish();
        }
    };

    private TimeBtnListener timeBtnListener;

    /**
     * Replaces the listener before starting, so ticks go to the most recent caller; the listener
     * must be non-null, since onTick and onFinish call it directly.
     */
    protected void startDownTime(TimeBtnListener bntListener) {
        this.timeBtnListener = bntListener;
        downTimer.start();
    }

    /**
     * Callbacks for a countdown: onTick receives the remaining seconds and onFinish fires once the
     * 60 seconds are up.
     */
    public interface TimeBtnListener {
        void onTick(long l);

        void onFinish();
    }

    /**
     * Empty defaults for BaseFragmentInterface, so subclasses override only what they use.
     */
    @Override
    public void initView(View view) {

    }

    @Override
    public void initData() {

    }
}
