/*
 * Paged list screen: onCreate wires an LRecyclerView to the subclass's adapter, shows the loading
 * dialog and asks for page 1. Each requestData call increments page and subscribes to the
 * observable from sendRequestData. On success the list is replaced for page 1 or appended for
 * later pages, total_pages is recorded, and load-more stops once the last page is reached.
 * Pull-to-refresh resets page to 0, so the next request is page 1 again.
 */
package com.alvara.library.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.alvara.library.R;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.operators.AppObservable;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * BaseListActivity
 */
public abstract class BaseListActivity<T extends Entity> extends BaseActivity implements OnItemClickListener {

    private static final String TAG = "BaseListActivity";
    protected LRecyclerView mRecyclerView;
    protected LRecyclerViewAdapter mRecyclerViewAdapter;
    protected ListBaseAdapter<T> mListAdapter;
    private DividerDecoration dividerDecoration;

    protected int page = 0;
    /**
     * Page size passed to refreshComplete after each response.
     */
    public static final int row = 12;
    protected int totalPage = 0;
    protected ListResponse<T> dataList = null;
    Observable<ListResponse<T>> mObservable;
    Subscription mSubscription;

    protected LoadingAlertDialog loadingAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up right after BaseActivity.onCreate, which sets no layout, so the subclass must
        // have called setContentView with a layout holding lRecyclerView before calling
        // super.onCreate.
        mRecyclerView = findViewById(R.id.lRecyclerView);
        initView(null);
        initData();
        // getLoading must return a dialog: it is shown here and dismissed in the success and error
        // callbacks.
        loadingAlertDialog = getLoading();
        loadingAlertDialog.show();
        requestData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("app", "onDestroyView");
        if (mSubscription != null) {
            Log.e("app", "onDestroyView mSubscription.isUnsubscribed() = " + mSubscription.isUnsubscribed());
        }
    }

    protected abstract ListBaseAdapter<T> getListAdapter();

    protected abstract DividerDecoration getDivider();

    protected abstract void initLayoutManager();

    protected abstract LoadingAlertDialog getLoading();

    public void initView(View baseView) {
        Log.e(TAG, "initView: ");
        dividerDecoration = getDivider();
        if (dividerDecoration != null) {
            mRecyclerView.addItemDecoration(dividerDecoration);
        }

        mRecyclerView.setHasFixedSize(false);
        initLayoutManager();
        mListAdapter = getListAdapter();
        mRecyclerViewAdapter = new LRecyclerViewAdapter(mListAdapter);
        mRecyclerViewAdapter.setOnItemClickListener(this);//自定义adapter，要实现OnItemClickListener接口
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        mRecyclerView.setRefreshProgressStyle(3);

        mRecyclerView.setOnRefreshListener(() -> {
            onRefreshView();
        });

        // Example: with total_pages 3, pages 2 and 3 are requested in turn; when page is 3, 3 < 3
        // fails and the list is marked as having no more.
        mRecyclerView.setOnLoadMoreListener(() -> {
            if (page < totalPage) {
                requestData();
            } else {
                mRecyclerView.setNoMore(true);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    /**
     * Increments page before building the request, so sendRequestData sees the page to fetch.
     * Load-more is re-enabled each time, and the response turns it off again when there is only
     * one page.
     */
    protected void requestData() {
        ++page;
        if (mSubscription != null) {
            Log.e("app", "requestData mSubscription.isUnsubscribed() = " + mSubscription.isUnsubscribed());
        }
        mRecyclerView.setLoadMoreEnabled(true);
        mObservable = sendRequestData();
        if (mObservable != null) {
            toSubscribe(mObservable);
        }
    }

    /**
     * Setting page to 0 makes requestData ask for page 1, which executeOnLoadDataSuccess treats as
     * a replace, not an append.
     */
    protected void onRefreshView() {
        page = 0;
        requestData();
    }

    private void toSubscribe(Observable<ListResponse<T>> observable) {
        AppObservable.bindActivity(this, observable).subscribe(listResponse -> {
            loadingAlertDialog.dismiss();
            dataList = listResponse;
            executeOnLoadDataSuccess(listResponse.getData());
            mRecyclerView.refreshComplete(row);
            // Read after the data is shown; the load-more listener compares page against this
            // value.
            totalPage = listResponse.getMeta().getPagination().getTotal_pages();
            if (totalPage <= 1) {
                mRecyclerView.setLoadMoreEnabled(false);
            }
        }, throwable -> {
            // The failed page was never shown: step back so the next request asks for it again.
            page--;
            mRecyclerView.refreshComplete(row);
            dealError(throwable, loadingAlertDialog);
        });
    }


    /**
     * The default returns null, and then nothing is subscribed; subclasses return the request for
     * the current page.
     */
    protected Observable<ListResponse<T>> sendRequestData() {
        return null;
    }

    protected void executeOnLoadDataSuccess(List<T> mData) {

        Log.e(TAG, "executeOnLoadDataSuccess: ");
        // A null payload becomes an empty list, so page 1 clears the adapter instead of failing.
        if (null == mData) {
            mData = new ArrayList<>();
        }

        if (this.page == 1) {
            mListAdapter.setDataList(mData);
        } else {
            mListAdapter.addAll(mData);
        }

    }

}
