/*
 * Shows the points shop as a two-column grid of IntegralShopBean items on top of BaseListActivity,
 * which takes the adapter, divider, loading dialog, layout manager and page request from the
 * overrides here. Each page request sends PublicInfoBean.token with the current page and row
 * values as strings. After the base onCreate runs, a header view is added to the list adapter. It
 * shows the stored user's integral and holds the title bar, whose right-hand text opens
 * IntegralRecordActivity.
 */
package com.alvara.zhenhuan.integralShop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.alvara.library.base.BaseListActivity;
import com.alvara.library.base.ListBaseAdapter;
import com.alvara.library.base.ListResponse;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.adapter.IntegralShopAdapter;
import com.alvara.zhenhuan.bean.IntegralShopBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import rx.Observable;

/**
 * 积分商城
 */
public class IntegralShopActivity extends BaseListActivity<IntegralShopBean> {

    private IntegralShopAdapter adapter;

    private LoadingAlertDialog loadingAlertDialog;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_integral_shop);
        super.onCreate(savedInstanceState);

        // The header is added only after super.onCreate has returned, because mRecyclerViewAdapter
        // is a base-class field that is used here for the first time.
        mRecyclerViewAdapter.addHeaderView(getHeaderView());
    }


    @Override
    protected ListBaseAdapter<IntegralShopBean> getListAdapter() {
        // The created adapter is kept in a field as well as being returned to the base class.
        adapter = new IntegralShopAdapter();
        return adapter;
    }

    @Override
    protected DividerDecoration getDivider() {
        return new DividerDecoration.Builder(this)
                .setHeight(R.dimen.dp_066)
                .setColorResource(R.color.bottomLine_db)
                .build();
    }

    @Override
    protected LoadingAlertDialog getLoading() {
        // A new dialog is built on each call, and the field keeps the latest one.
        loadingAlertDialog = new LoadingAlertDialog(this);
        return loadingAlertDialog;
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    @Override
    protected Observable<ListResponse<IntegralShopBean>> sendRequestData() {
        // page and row are turned into strings by concatenation, so page 1 and row 10 are sent as
        // "1" and "10".
        return ApiHttp.http.getIntegralShop(PublicInfoBean.token, "" + page, row + "");
    }


    private View getHeaderView(){
        View view = LayoutInflater.from(this).inflate(R.layout.header_integral_shop, null);
        TextView header_integral_shop_integral = view.findViewById(R.id.header_integral_shop_integral);
        // The integral is concatenated into a string so that setText receives text and not an int
        // resource id.
        header_integral_shop_integral.setText("" + PublicInfoBean.getUserBean().getIntegral());

        // The header view is passed to initHeader before it is returned and attached to the list.
        initHeader(view);

        return view;
    }

    @Override
    protected void initHeader(View view) {
        super.initHeader(view);
        tittle.setText("积分商城");
        back.setOnClickListener(view1 -> finish());
        r_tv.setText("兑换记录");
        // The title bar gets no bottom line, white title and right-hand text, a white back icon
        // and a transparent background.
        header_bottom_line.setVisibility(View.GONE);
        tittle.setTextColor(Color.WHITE);
        r_tv.setTextColor(Color.WHITE);
        l_iv.setImageResource(R.drawable.icon_white_back);
        r_tv.setOnClickListener(view1 -> startActivity(new Intent(IntegralShopActivity.this, IntegralRecordActivity.class)));
        header.setBackgroundColor(Color.TRANSPARENT);
    }

}
