/*
 * Lists seckill entries page by page through BaseListActivity. Each page is requested with the
 * token plus page and row from the base class. No divider is used. Tapping an entry forwards its
 * slide image and id to SeckillGoodsActivity, which uses them as its header banner and as its
 * request filter.
 */
package com.alvara.zhenhuan.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.alvara.library.base.BaseListActivity;
import com.alvara.library.base.ListBaseAdapter;
import com.alvara.library.base.ListResponse;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.adapter.SeckillIndexAdapter;
import com.alvara.zhenhuan.bean.SeckillIndexBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import rx.Observable;

public class SeckillIndexActivity extends BaseListActivity<SeckillIndexBean> {
    private LoadingAlertDialog loadingAlertDialog;
    private SeckillIndexAdapter adapter;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs the base list setup.
        setContentView(R.layout.activity_seckill);
        super.onCreate(savedInstanceState);
        initHeader();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText("秒杀列表");
        back.setOnClickListener(v -> finish());
    }

    @Override
    protected ListBaseAdapter<SeckillIndexBean> getListAdapter() {
        adapter = new SeckillIndexAdapter();
        return adapter;
    }

    @Override
    protected DividerDecoration getDivider() {
        // Returning null requests no divider decoration.
        return null;
    }

    @Override
    protected LoadingAlertDialog getLoading() {
        // Each call builds a new dialog and stores it in the field.
        loadingAlertDialog = new LoadingAlertDialog(this);
        return loadingAlertDialog;
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected Observable<ListResponse<SeckillIndexBean>> sendRequestData() {
        return ApiHttp.http.getSeckillIndex(PublicInfoBean.token, page + "", row + "");
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // "icon" and "id" are the keys SeckillGoodsActivity reads in its onCreate.
        startActivity(new Intent(this, SeckillGoodsActivity.class)
                .putExtra("icon", adapter.mDataList.get(position).getSlide())
                .putExtra("id", adapter.mDataList.get(position).getId() + ""));
    }
}
