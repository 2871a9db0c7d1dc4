/*
 * Full-screen host for the cart fragment. onCreate inflates the activity layout, marks the
 * fragment's arguments with back set to true, and then places the fragment into the frame
 * container in a single committed transaction. The fragment reads that flag in its header setup,
 * which shows a back button that finishes this activity.
 */
package com.alvara.zhenhuan.car;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.alvara.library.base.BaseActivity;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.login.LoginActivity;

public class CarActivity extends BaseActivity {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Created with the activity, but it only gets its arguments and its container inside onCreate.
     */
    private CarFragment carFragment = new CarFragment();
    private FrameLayout frameLayout;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car);
        frameLayout = findViewById(R.id.frameLayout);
        // The arguments must be set before the transaction commits, because the fragment reads
        // "back" while building its header.
        Bundle bundle = new Bundle();
        bundle.putBoolean("back", true);
        carFragment.setArguments(bundle);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, carFragment);
        fragmentTransaction.commit();
    }
}
