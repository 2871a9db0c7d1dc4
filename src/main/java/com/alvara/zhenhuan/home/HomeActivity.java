/*
 * Main screen: a footer of four tabs swaps fragments in the frameLayout container, and startup
 * checks for a newer app build and offers to download it. frameIndex records the tab shown (1 to
 * 4), so tapping the current tab does nothing. Each switch resets every tab's icon pair with
 * grayed and then flips the chosen tab to its selected image. Every start asks for phone, camera
 * and storage permissions, and every resume refreshes the cart badge from the user record when a
 * token is present. Back closes the category tab's buy-count panel if it is open; otherwise a
 * second press within three seconds exits.
 */
package com.alvara.zhenhuan.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.library.base.BaseActivity;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.car.CarFragment;
import com.alvara.zhenhuan.category.CategoryFragment;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.mine.MineFragment;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.DownloadManagerUtil;
import com.alvara.zhenhuan.utils.PublicInfoBean;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity {

    private RelativeLayout homeFooterShouye;
    /**
     * Each footer item has two icons: the _1 view is shown while the tab is unselected and the _2
     * view while it is selected.
     */
    private ImageView homeFooterShouye1;
    private ImageView homeFooterShouye2;
    private RelativeLayout homeFooterCar;
    private ImageView homeFooterCar1;
    private ImageView homeFooterCar2;
    private RelativeLayout homeFooterFenlei;
    private ImageView homeFooterFenlei1;
    private ImageView homeFooterFenlei2;
    private RelativeLayout homeFooterWode;
    private ImageView homeFooterWode1;
    private ImageView homeFooterWode2;
    private FrameLayout frameLayout;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    public TextView home_footer_car_number;

    private LinearLayout homeFooterLayout;
    public static int CAI_COUNT = 0;

    /**
     * Tab shown: 1 home, 2 category, 3 car, 4 mine. It starts at 1 to match the fragment that
     * onCreate commits.
     */
    private int frameIndex = 1;

    private DownloadManagerUtil downloadManagerUtil;
    private PackageInfo packInfo;
    private int versionCode;
    private String versionName;

    /**
     * The category and car fragments are kept and reused across switches, while home and mine get
     * a new instance each time; onBackPressed reads categoryFragment's panel.
     */
    private CategoryFragment categoryFragment = new CategoryFragment();
    private CarFragment carFragment = new CarFragment();

    private static final String TAG = "HomeActivity";

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // assignViews must run first, because it binds the footer views that grayed changes and
        // fills versionCode, which the getVersion callback compares.
        assignViews();
        getVersion();
        grayed();

        // Start with the home tab shown as selected, matching frameIndex 1.
        homeFooterShouye1.setVisibility(View.GONE);
        homeFooterShouye2.setVisibility(View.VISIBLE);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, new HomeFragment());
        fragmentTransaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so a revoked permission is requested again when
        // the screen returns.
        getPermission();
    }

    /**
     * volatile because the Timer thread clears it while the main thread reads it on back presses.
     */
    private volatile boolean isQuit = false;
    private Timer timer1;

    @Override
    public void onBackPressed() {
        // The panel check applies only while the category tab is on screen and its buy-count panel
        // is open; that press only hides the panel.
        if (categoryFragment.isVisible() && categoryFragment.layout_buy_count_layout.getVisibility() == View.VISIBLE) {
            categoryFragment.layout_buy_count_layout.setVisibility(View.GONE);
        } else {
            showAlert();
        }
    }

    private void showAlert() {
        // The first press sets isQuit and a 3000 ms timer that clears it, and a press before the
        // timer fires ends the activity and the process. For example, presses at 0 s and 2 s exit,
        // but presses at 0 s and 4 s just show the toast again.
        if (!isQuit) {
            isQuit = true;
            Toast.makeText(HomeActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            timer1 = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // One run only: end the timer's thread.
                    timer1.cancel();
                    isQuit = false;
                }
            };
            timer1.schedule(task, 3000);
        } else {
            finish();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no token the badge is hidden without a request; otherwise the user record is
        // fetched, so the badge is read again on every return to this screen.
        if (TextUtils.isEmpty(PublicInfoBean.token)) {
            home_footer_car_number.setVisibility(View.GONE);
        } else {
            getAuthUser();
        }
    }

    /**
     * Puts all four tabs in their unselected look (_1 shown, _2 hidden); each switch calls it
     * before showing the chosen tab's _2 icon.
     */
    private void grayed() {
        homeFooterShouye1.setVisibility(View.VISIBLE);
        homeFooterShouye2.setVisibility(View.GONE);
        homeFooterCar1.setVisibility(View.VISIBLE);
        homeFooterCar2.setVisibility(View.GONE);
        homeFooterFenlei1.setVisibility(View.VISIBLE);
        homeFooterFenlei2.setVisibility(View.GONE);
        homeFooterWode1.setVisibility(View.VISIBLE);
        homeFooterWode2.setVisibility(View.GONE);
    }

    private void assignViews() {
        frameLayout = findViewById(R.id.frameLayout);
        homeFooterLayout = findViewById(R.id.home_footer_layout);
        homeFooterShouye = findViewById(R.id.home_footer_shouye);
        homeFooterCar = findViewById(R.id.home_footer_car);
        homeFooterFenlei = findViewById(R.id.home_footer_fenlei);
        homeFooterWode = findViewById(R.id.home_footer_wode);
        homeFooterShouye1 = findViewById(R.id.home_footer_shouye_1);
        homeFooterShouye2 = findViewById(R.id.home_footer_shouye_2);
        homeFooterCar1 = findViewById(R.id.home_footer_car_1);
        homeFooterCar2 = findViewById(R.id.home_footer_car_2);
        homeFooterFenlei1 = findViewById(R.id.home_footer_fenlei_1);
        homeFooterFenlei2 = findViewById(R.id.home_footer_fenlei_2);
        homeFooterWode1 = findViewById(R.id.home_footer_wode_1);
        homeFooterWode2 = findViewById(R.id.home_footer_wode_2);
        home_footer_car_number = findViewById(R.id.home_footer_car_number);
        // Each tab handler ignores a tap on the tab already shown. Otherwise it restyles the
        // footer, updates frameIndex and begins a new transaction, since a FragmentTransaction can
        // be committed only once.
        homeFooterShouye.setOnClickListener(view -> {
            if (frameIndex != 1) {
                grayed();
                homeFooterShouye1.setVisibility(View.GONE);
                homeFooterShouye2.setVisibility(View.VISIBLE);
                frameIndex = 1;
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                // Home gets a new HomeFragment on every switch.
                fragmentTransaction.replace(R.id.frameLayout, new HomeFragment());
                fragmentTransaction.commit();
            }
        });

        homeFooterFenlei.setOnClickListener(view -> {
            if (frameIndex != 2) {
                grayed();
                homeFooterFenlei1.setVisibility(View.GONE);
                homeFooterFenlei2.setVisibility(View.VISIBLE);
                frameIndex = 2;
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, categoryFragment);
                fragmentTransaction.commit();
            }
        });

        homeFooterCar.setOnClickListener(view -> {
            // Without a token the car tab opens login instead, and the current tab and frameIndex
            // stay unchanged.
            if (TextUtils.isEmpty(PublicInfoBean.token)) {
                startActivity(new Intent(HomeActivity.this, LoginActivity.class));
            } else {
                if (frameIndex != 3) {
                    grayed();
                    homeFooterCar1.setVisibility(View.GONE);
                    homeFooterCar2.setVisibility(View.VISIBLE);
                    Bundle bundle = new Bundle();
                    // The car fragment receives back=false in its arguments each time it is shown
                    // from the footer.
                    bundle.putBoolean("back", false);
                    carFragment.setArguments(bundle);
                    frameIndex = 3;
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frameLayout, carFragment);
                    fragmentTransaction.commit();
                }
            }

        });

        homeFooterWode.setOnClickListener(view -> {
            if (frameIndex != 4) {
                grayed();
                homeFooterWode1.setVisibility(View.GONE);
                homeFooterWode2.setVisibility(View.VISIBLE);
                frameIndex = 4;
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, new MineFragment());
                fragmentTransaction.commit();
            }
        });

        downloadManagerUtil = new DownloadManagerUtil(this);
        try {
            // Reads the installed package's version data once; versionCode is what getVersion
            // compares with the server's build number.
            packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionCode = packInfo.versionCode;
        versionName = packInfo.versionName;

    }

    /**
     * Stores the fetched user through PublicInfoBean, then shows its cart count on the badge. A
     * count of 0 hides the badge, and a count of 3 shows it with the text 3; errors go to
     * dealError.
     */
    private void getAuthUser() {
        AppObservable.bindActivity(this, ApiHttp.http.getAuthUser(PublicInfoBean.token)).subscribe(authUserBean -> {
            PublicInfoBean.setUserBean(authUserBean.getData(), HomeActivity.this);
            if (PublicInfoBean.getUserBean().getCount_cart() == 0) {
                home_footer_car_number.setVisibility(View.GONE);
            } else {
                home_footer_car_number.setVisibility(View.VISIBLE);
            }
            home_footer_car_number.setText(PublicInfoBean.getUserBean().getCount_cart() + "");
        }, throwable -> dealError(throwable));
    }

    /**
     * Code 100 tags the permission request itself; code 300 tags the system settings dialog opened
     * after a permanent denial.
     */
    public static final int REQUEST_CODE_PERMISSION = 100;
    public static final int REQUEST_CODE_SETTING = 300;
    /**
     * onSucceed does nothing. On failure of request 100 it logs the denied list and shows a toast.
     * For any request code, if a denied permission is marked as always denied, the settings dialog
     * opens with code 300.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION: {
                    Log.e(TAG, "onFailed: " + deniedPermissions.toString());
                    Toast.makeText(HomeActivity.this, "权限开启失败", Toast.LENGTH_SHORT).show();
                    break;
                }
            }

            if (AndPermission.hasAlwaysDeniedPermission(HomeActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(HomeActivity.this, REQUEST_CODE_SETTING).show();
            }
        }
    };

    /**
     * Asks the user before the library continues: the positive button resumes the pending request
     * and the negative one cancels it.
     */
    private RationaleListener rationaleListener = (requestCode, rationale) -> new AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("我们需要一些必要的权限，请授权给我们")
            .setPositiveButton("好的", (dialog, which) -> {
                dialog.cancel();
                rationale.resume();
            })
            .setNegativeButton("就不", (dialog, which) -> {
                dialog.cancel();
                rationale.cancel();
            })
            .show();

    /**
     * Requests the phone, camera and storage groups in one call with code 100, sending results to
     * permissionListener and rationale prompts to rationaleListener.
     */
    private void getPermission() {
        AndPermission.with(this).requestCode(REQUEST_CODE_PERMISSION).permission(Permission.PHONE, Permission.CAMERA, Permission.STORAGE).callback(permissionListener).rationale(rationaleListener).start();
    }

    /**
     * Reads only the first entry the server returns, parses its build as a double and compares it
     * with the installed versionCode. For example, versionCode 12 with build "13" shows the
     * dialog, while build "12" does not. Null or empty data, or an empty build, shows nothing.
     */
    private void getVersion() {
        AppObservable.bindActivity(this, ApiHttp.http.getVersion())
                .subscribe(versionBean -> {
                    Log.e(TAG, "call: " + versionBean.toString());
                    if (versionBean.getData() != null && versionBean.getData().size() != 0 && !TextUtils.isEmpty(versionBean.getData().get(0).getBuild())) {
                        double b = Double.parseDouble(versionBean.getData().get(0).getBuild());
                        if (versionCode < b) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("发现新版本：" + versionBean.getData().get(0).getVersion());
                            builder.setMessage(versionBean.getData().get(0).getContent());
                            builder.setNegativeButton("取消", null);
                            builder.setPositiveButton("确定", (dialogInterface, i) -> {
                                // Before a new download starts, any earlier one started from this
                                // dialog is cleared, so only the latest one is kept.
                                if (downloadId != 0) {
                                    downloadManagerUtil.clearCurrentTask(downloadId);
                                }
                                downloadId = downloadManagerUtil.download(versionBean.getData().get(0).getUrl(), "zhenhuan.apk", versionBean.getData().get(0).getContent());
                            });
                            builder.create().show();
                        }
                    }
                }, throwable -> dealError(throwable));
    }

    /**
     * Id returned by downloadManagerUtil.download; 0 means no download has been started yet.
     */
    long downloadId = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
