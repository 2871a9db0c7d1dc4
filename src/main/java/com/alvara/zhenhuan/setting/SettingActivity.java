/*
 * Settings screen with three actions, each behind a click on its row: an about page opened in
 * WebActivity, cache clearing, and logout. The cache size label is refreshed on every onStart.
 * Clearing runs on a background thread, waits three seconds and measures the cache again; if the
 * size text starts with "0" it signals the main-thread handler, which shows a toast and refreshes
 * the label. Logout wipes the stored token and the in-memory user data, then closes the screen.
 */
package com.alvara.zhenhuan.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.library.base.BaseActivity;
import com.alvara.library.utils.CacheDataManager;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.Utils;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.mine.WebActivity;
import com.alvara.zhenhuan.utils.PublicInfoBean;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {
    private static final String TAG = "SettingActivity";
    private LinearLayout activitySettingAbout;
    private LinearLayout activitySettingCache;
    private Button activitySettingLogout;
    private Context context;
    private LoadingAlertDialog loadingAlertDialog;
    private TextView activity_setting_cache_tv;
    String sd_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ylxf/";
    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context=this;
        loadingAlertDialog=new LoadingAlertDialog(context);
        assignViews();
        initHeader();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText("设置");
        back.setOnClickListener(view -> {
           finish();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // This runs in onStart rather than onCreate, so the size is current whenever the
            // screen becomes visible again; if measuring fails, the label keeps its old text.
            activity_setting_cache_tv.setText(CacheDataManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void assignViews() {
        activitySettingAbout = findViewById(R.id.activity_setting_about);
        activitySettingCache = findViewById(R.id.activity_setting_cache);
        activitySettingLogout = findViewById(R.id.activity_setting_logout);
        activity_setting_cache_tv = findViewById(R.id.activity_setting_cache_tv);

        activitySettingAbout.setOnClickListener(onClickListener);
        activitySettingCache.setOnClickListener(onClickListener);
        activitySettingLogout.setOnClickListener(onClickListener);
    }

    /**
     * One listener is shared by the three rows and dispatches on the view id.
     */
    View.OnClickListener onClickListener=view -> {
        switch (view.getId()){
            case R.id.activity_setting_about:
                startActivity(new Intent(SettingActivity.this, WebActivity.class).putExtra("tittle","关于我们").putExtra("url",""));
                break;
            case R.id.activity_setting_cache:
                showAlert();
                break;
            case R.id.activity_setting_logout:
                showAlertLogout();
                break;
        }
    };
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否清除缓存?");
        builder.setNegativeButton("取消", null);
        // Clearing runs off the UI thread, and the Runnable reports back only through handler.
        builder.setPositiveButton("确定", (dialogInterface, i) -> new Thread(new clearCache()).start());

        builder.create().show();
    }
    private void showAlertLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否退出登录?");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialogInterface, i) ->{
            // Clears the token saved through ShareUtil and the static copy in PublicInfoBean,
            // along with the stored user and both WeChat info objects, before closing.
            Utils.ShareUtil.setParam(context,"token","");
            PublicInfoBean.token="";
            PublicInfoBean.setUserBean(null,this);
            PublicInfoBean.wxInfoBean=null;
            PublicInfoBean.wxInfo2Bean=null;
            finish();
        });

        builder.create().show();
    }
    class clearCache implements Runnable {

        @Override
        public void run() {
            try {
                CacheDataManager.clearAllCache(SettingActivity.this);
                // The three-second pause comes before the size is measured again, and that result
                // decides whether the main thread is notified.
                Thread.sleep(3*1000);
                String cacheSize = CacheDataManager.getTotalCacheSize(SettingActivity.this);
                // Only a size string starting with "0" counts as cleared; for any other value, or
                // any exception, no message is sent and no toast appears.
                if(cacheSize.startsWith("0")){
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {}
        }
    }
    /**
     * Created as a field while the activity is constructed, so it runs messages on that thread,
     * which lets the worker thread update the label through it; message 0 is the only one handled.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(SettingActivity.this, "清理完成", Toast.LENGTH_SHORT).show();
                    try {
                        activity_setting_cache_tv.setText(CacheDataManager.getTotalCacheSize(SettingActivity.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
