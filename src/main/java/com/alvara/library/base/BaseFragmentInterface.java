package com.alvara.library.base;

import android.view.View;

/**
 * Set-up steps shared by BaseActivity and BaseFragment.
 */
public interface BaseFragmentInterface {

    void initView(View view);

    void initData();
}
