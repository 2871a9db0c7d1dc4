/*
 * Shows the user's exchange records as a paged list through BaseListActivity. onCreate sets the
 * layout, runs the base setup and then sets up the header. Each page request sends the token with
 * page and row from the base class. Rows are separated by a thin divider, and getLoading supplies
 * the loading dialog whenever it is called.
 */
package com.alvara.zhenhuan.integralShop;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.alvara.library.base.BaseListActivity;
import com.alvara.library.base.ListBaseAdapter;
import com.alvara.library.base.ListResponse;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.adapter.IntegralRecordAdapter;
import com.alvara.zhenhuan.bean.IntegralRecordBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import rx.Observable;

public class IntegralRecordActivity extends BaseListActivity<IntegralRecordBean> {
    private LoadingAlertDialog loadingAlertDialog;
    private IntegralRecordAdapter adapter;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs the base list setup.
        setContentView(R.layout.activity_list);
        super.onCreate(savedInstanceState);
        initHeader();
    }

    @Override
    protected ListBaseAdapter<IntegralRecordBean> getListAdapter() {
        adapter = new IntegralRecordAdapter();
        return adapter;
    }

    @Override
    protected DividerDecoration getDivider() {
        // The divider uses the dp_066 height and bottomLine_db colour resources, the same as the
        // seckill goods list.
        return new DividerDecoration.Builder(this)
                .setHeight(R.dimen.dp_066)
                .setColorResource(R.color.bottomLine_db)
                .build();
    }

    @Override
    protected LoadingAlertDialog getLoading() {
        // Each call builds a new dialog and replaces the one in the field.
        loadingAlertDialog = new LoadingAlertDialog(this);
        return loadingAlertDialog;
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected Observable<ListResponse<IntegralRecordBean>> sendRequestData() {
        // page and row are converted to strings for the request.
        return ApiHttp.http.getIntegralRecord(PublicInfoBean.token,page + "", row + "");
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText("兑换记录");
        back.setOnClickListener(v -> finish());
    }
}
