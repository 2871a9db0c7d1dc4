/*
 * Shows the signed-in user's collection as a paged list and lets entries be removed. The base list
 * screen drives loading: it asks this class for its adapter, divider, layout manager and loading
 * dialog, then calls sendRequestData for each page using the stored token. A removal starts in the
 * adapter, which calls delete with the entry's id. delete calls the server and, on success,
 * reloads the list through onRefreshView.
 */
package com.alvara.zhenhuan.mine;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.Toast;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.alvara.library.base.BaseListActivity;
import com.alvara.library.base.ListBaseAdapter;
import com.alvara.library.base.ListResponse;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.adapter.CollectionListAdapter;
import com.alvara.zhenhuan.bean.CollectionListBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import rx.Observable;

/**
 * 收藏列表
 */
public class CollectionListActivity extends BaseListActivity<CollectionListBean> {
    private CollectionListAdapter adapter;
    private Activity activity;
    private LoadingAlertDialog loadingAlertDialog;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and the dialog are set up before super.onCreate, so getLoading already
        // returns a built dialog while the base setup runs.
        setContentView(R.layout.activity_list);
        activity = this;
        loadingAlertDialog = new LoadingAlertDialog(this);
        super.onCreate(savedInstanceState);
        initHeader();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText("我的收藏");
        back.setOnClickListener(view -> finish());
    }

    @Override
    protected ListBaseAdapter<CollectionListBean> getListAdapter() {
        // The adapter gets delete as its callback and passes it the id of the entry to remove.
        adapter = new CollectionListAdapter((id) -> delete(id));
        return adapter;
    }

    @Override
    protected DividerDecoration getDivider() {
        return new DividerDecoration.Builder(activity)
                .setHeight(R.dimen.dp_066)
                .setColorResource(R.color.bottomLine_db)
                .build();
    }

    @Override
    protected LoadingAlertDialog getLoading() {
        return loadingAlertDialog;
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(CollectionListActivity.this));
    }

    @Override
    protected Observable<ListResponse<CollectionListBean>> sendRequestData() {
        // page and the page size row are sent as text.
        return ApiHttp.http.getCollectionList(PublicInfoBean.token, page + "", row + "");
    }

    private void delete(String id) {
        // The dialog is shown before the request and dismissed only in the success branch. On
        // failure, the same dialog is handed to dealError.
        loadingAlertDialog.show();
        // The delete request is bound to this activity through AppObservable before subscribing.
        AppObservable.bindActivity(this, ApiHttp.http.deleteCollection(id, PublicInfoBean.token)).subscribe(
                success -> {
                    loadingAlertDialog.dismiss();
                    Toast.makeText(CollectionListActivity.this, "已删除", Toast.LENGTH_SHORT).show();
                    // After a successful delete the list is reloaded from the server, so the
                    // adapter's data is never edited locally.
                    onRefreshView();
                }, throwable -> dealError(throwable, loadingAlertDialog));
    }

}
