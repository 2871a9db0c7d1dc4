/*
 * Checks HomeActivity under Robolectric: footer tabs swapping fragments and icons, the cart badge
 * driven by the user's cart count, the guest redirect to login from the cart tab, back presses
 * with the category buy panel open, the runtime permission flow through the permission library's
 * activity, and the version check with its download dialog. Each test starts from a reset server
 * with no user logged in, and tests that need a user log in themselves. Startup launches a
 * permission request and a version check, so tests that read started activities or dialogs account
 * for both. After each test a short wait lets pending answers arrive before the next setup.
 */
package com.alvara.zhenhuan.home;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.car.CarFragment;
import com.alvara.zhenhuan.category.CategoryFragment;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.mine.MineFragment;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;
import com.yanzhenjie.permission.PermissionActivity;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** HomeActivity's tabs and badge, version check, permission request. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        Support.reset();
        Support.loggedOut();
    }

    /**
     * An answer still on its way when a test ends (the category tab's first load, say) must not
     * land in the next test's setup, where Robolectric runs it before the app exists.
     */
    @After
    public void letAnswersLand() {
        // Uses waitFor's polling to let 500 ms of wall time pass.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Builds a new activity through its full setup, which starts the permission request and the
     * version check.
     */
    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /**
     * Each footer tab has an on and an off icon; it counts as selected when the on icon is visible
     * and the off icon is GONE.
     */
    private static boolean selected(HomeActivity home, int on, int off) {
        return home.findViewById(on).getVisibility() == View.VISIBLE && home.findViewById(off).getVisibility() == View.GONE;
    }

    @Test
    public void tabsShowTheirFragmentsAndTheCartBadge() {
        Support.loggedIn();
        HomeActivity home = home();
        TextView badge = home.findViewById(R.id.home_footer_car_number);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The seeded cart count of 8 appears on the badge once the user data arrives.
        assertEquals("8", badge.getText().toString());

        home.findViewById(R.id.home_footer_fenlei).performClick();
        waitFor(() -> shown(home) instanceof CategoryFragment);
        assertTrue(selected(home, R.id.home_footer_fenlei_2, R.id.home_footer_fenlei_1));
        // The home tab's icons turn back to the unselected pair when another tab is chosen.
        assertTrue(selected(home, R.id.home_footer_shouye_1, R.id.home_footer_shouye_2)); // back to grey
        home.findViewById(R.id.home_footer_car).performClick();
        waitFor(() -> shown(home) instanceof CarFragment);
        assertTrue(selected(home, R.id.home_footer_car_2, R.id.home_footer_car_1));
        home.findViewById(R.id.home_footer_wode).performClick();
        waitFor(() -> shown(home) instanceof MineFragment);
        assertTrue(selected(home, R.id.home_footer_wode_2, R.id.home_footer_wode_1));
        home.findViewById(R.id.home_footer_shouye).performClick();
        waitFor(() -> shown(home) instanceof HomeFragment);
        assertTrue(selected(home, R.id.home_footer_shouye_2, R.id.home_footer_shouye_1));
    }

    @Test
    public void badgeHiddenForEmptyCartAndGuestsAndCartTabNeedsLogin() {
        Support.loggedIn();
        // Deleting cart items 1 and 2 with the seeded token before startup empties the cart, so
        // once a count of 0 arrives the badge stays hidden.
        ApiHttp.http.deleteCar("1,2", Support.SEED_TOKEN).toBlocking().first();
        HomeActivity home = home();
        TextView badge = home.findViewById(R.id.home_footer_car_number);
        waitFor(() -> PublicInfoBean.getUserBean().getCount_cart() == 0);
        assertEquals(View.GONE, badge.getVisibility());

        Support.loggedOut();
        HomeActivity guest = home();
        assertEquals(View.GONE, ((TextView) guest.findViewById(R.id.home_footer_car_number)).getVisibility());
        // Takes startup's permission request off the queue so that the next started activity read
        // is the login screen.
        shadowOf(guest).getNextStartedActivity(); // the permission request
        guest.findViewById(R.id.home_footer_car).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        // A guest tapping the cart tab gets the login screen, and the home fragment stays in
        // place.
        assertTrue(shown(guest) instanceof HomeFragment);
    }

    @Test
    public void backClosesBuyPanelFirstThenExitsOnSecondPress() {
        HomeActivity home = home();
        home.findViewById(R.id.home_footer_fenlei).performClick();
        waitFor(() -> shown(home) instanceof CategoryFragment);
        CategoryFragment category = (CategoryFragment) shown(home);
        // Opens the buy panel directly. The first back press only closes it and shows no toast.
        category.layout_buy_count_layout.setVisibility(View.VISIBLE);
        home.onBackPressed();
        assertEquals(View.GONE, category.layout_buy_count_layout.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());

        home.onBackPressed();
        // The second press shows the press-again toast without finishing, and the third press
        // exits.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // The second press finishes and ends the process: keep this JVM alive.
        SecurityManager before = System.getSecurityManager();
        // This SecurityManager allows every permission but turns a process exit into a
        // SecurityException. The catch then confirms the activity was finishing, and finally puts
        // the previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            home.onBackPressed();
            fail("no exit");
        } catch (SecurityException e) {
            assertTrue(home.isFinishing());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void permissionRationaleAndRefusal() {
        HomeActivity home = home();
        // The first activity started at launch is the permission library's activity.
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // With the rationale flag set, the library shows an explanation dialog; its negative
        // button ends in one failure toast.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA, true);
        Robolectric.buildActivity(PermissionActivity.class, ask).create();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("我们需要一些必要的权限，请授权给我们", shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "权限开启失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ShadowToast.shownToastCount());

        // On the next start, "好的" asks the system, whose refusal toasts and offers the settings.
        HomeActivity again = home();
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(again).getNextStartedActivity()).create();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA, false);
        PermissionActivity system = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(again).getNextStartedActivity()).create().get();
        // Denying every requested permission gives a second failure toast and the library's
        // failure dialog.
        String[] asked = shadowOf(system).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        system.onRequestPermissionsResult(1, asked, denied);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("权限开启失败", ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(com.yanzhenjie.permission.R.string.permission_title_permission_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void newerBuildShowsDialogWhoseOkDownloads() {
        HomeActivity home = home();
        // The seeded server reports version 1.1.0, which is newer than the installed build, so the
        // update dialog appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本：1.1.0", shadowOf(dialog).getTitle().toString());
        // The positive button enqueues one download, stored by its id on the activity, whose URI
        // ends with the apk file name, and a progress dialog is shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor(() -> shadowOf(dm).getRequestCount() == 1);
        assertTrue(shadowOf(shadowOf(dm).getRequest(home.downloadId)).getUri().toString().endsWith("apk/zhenhuan-1.1.0.apk"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // no size known yet: the first poll leaves the dialog up; a failed download closes it
        waitFor(() -> ShadowLog.getLogsForTag("DownloadManagerUtil").stream().anyMatch(l -> l.msg.startsWith("run: totalSize")));
        assertTrue(progress.isShowing());
        // Marking the request as failed makes a later poll close the progress dialog.
        shadowOf(shadowOf(dm).getRequest(home.downloadId)).setStatus(DownloadManager.STATUS_FAILED);
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void olderBuildShowsNothing() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Sets the installed versionCode to 3, after which the check shows no dialog.
        shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 3;
        home();
        // Waits for HomeActivity's log line starting with "call: " before asserting that no dialog
        // appeared.
        waitFor(() -> ShadowLog.getLogsForTag("HomeActivity").stream().anyMatch(l -> l.msg.startsWith("call: ")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

