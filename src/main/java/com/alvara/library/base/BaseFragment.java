/*
 * Fragment counterpart of the activity base: onCreate keeps the host activity and the subclass's
 * login class. The header init methods bind the shared header fields from the fragment's view and
 * size the status bar spacer. dealError turns request failures into a toast or a login redirect.
 * Subclasses call initHeader or initPlusHeader with their root view, after onCreate has run.
 */
package com.alvara.library.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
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

/**
 * BaseFragment
 */
public abstract class BaseFragment extends Fragment implements BaseFragmentInterface, View.OnClickListener {
    protected LinearLayout header, plus_left, plus_right;
    protected View status_bar;
    protected View search_view;
    protected TextView tittle, l_tv, r_tv;
    protected ImageView r_iv, l_iv;
    protected RelativeLayout back, right;
    protected EditText searchHeaderEt;
    protected ImageView searchHeaderMessagePoint, search_header_message_iv, search_header_iv;
    protected RelativeLayout searchHeaderMessage;
    protected LinearLayout searchHeaderLinear;
    protected View header_bottom_line;
    /**
     * Host activity captured in onCreate; dealError needs it, so dealError must not run before
     * onCreate.
     */
    private Activity context;

    public static final int REFRESH = 1;//刷新
    public static final int LOAD = 2;//加载
    public static final int INIT = 3;//初始化
    public static final int CHANGE = 4;//切换

    public int totalPage;

    /**
     * Static and shared by all BaseFragment subclasses: each onCreate overwrites it with that
     * fragment's getLoginClass result, and a null value turns the 403 redirect off.
     */
    private static Class loginClass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        loginClass = getLoginClass();
    }

    public abstract Class getLoginClass();

    /**
     * baseView must contain tittle and layout_navigation, plus status_bar when the height is
     * known, since these are used right away; the header gets bg_header and a black 18sp title.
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
     * Like initHeader, but binds the plus_left and plus_right containers instead of back and
     * right, with the same styling.
     */
    protected void initPlusHeader(View baseView) {
        tittle = baseView.findViewById(R.id.tittle);
        plus_left = baseView.findViewById(R.id.plus_left);
        plus_right = baseView.findViewById(R.id.plus_right);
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
     * Returns the status bar height in pixels, or -1 when the platform has no status_bar_height
     * dimen (getIdentifier gives 0). getResources needs the fragment to be attached.
     */
    private int getStatusHeight() {
        int statusHeight = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View baseView) {

    }

    /**
     * Public here, unlike the protected overload. A 403 opens loginClass as a single-top activity
     * from the host, so a login screen already on top is reused. Other statuses toast the
     * handler's message, and a null bean toasts a generic request-error text.
     */
    public void dealError(Throwable throwable) {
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
     * Dismisses the loading dialog first, when one is given, then handles the error exactly like
     * dealError(Throwable).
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
     * Empty click handler, so subclasses can register the fragment as a listener and override only
     * this.
     */
    @Override
    public void onClick(View v) {

    }

}
