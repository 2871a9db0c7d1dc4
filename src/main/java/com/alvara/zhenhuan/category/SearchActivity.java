/*
 * Searches goods by keyword and lists the results through the shared list base activity. The
 * keyword is copied from the header edit text when the keyboard's search action fires or the right
 * text view is tapped, and then onRefreshView reloads. sendRequestData sends only that keyword,
 * leaving sort and category empty. Tapping a result opens GoodsDetailsActivity with its id.
 */
package com.alvara.zhenhuan.category;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.alvara.library.base.BaseListActivity;
import com.alvara.library.base.ListBaseAdapter;
import com.alvara.library.base.ListResponse;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.adapter.SearchAdapter;
import com.alvara.zhenhuan.bean.GoodsBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.shop.GoodsDetailsActivity;
import com.alvara.zhenhuan.utils.ApiHttp;

import rx.Observable;

public class SearchActivity extends BaseListActivity<GoodsBean> {
    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    private SearchAdapter adapter;
    private LoadingAlertDialog loadingAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_search);
        super.onCreate(savedInstanceState);
        initSearchHeader();
    }

    /**
     * Until a search is submitted, requests carry an empty keyword.
     */
    private String keyword = "";

    @Override
    protected void initSearchHeader() {
        super.initSearchHeader();
        searchHeaderEt.setHintTextColor(Color.parseColor("#a3a3a3"));
        searchHeaderEt.setOnEditorActionListener((textView, i, keyEvent) -> {
            // Only the search action is consumed; returning false leaves other editor actions to
            // their default handling.
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                keyword = searchHeaderEt.getText().toString();
                onRefreshView();
                return true;
            }
            return false;
        });
        search_header_iv.setImageResource(R.drawable.icon_search_gray);
        r_tv.setVisibility(View.VISIBLE);
        l_iv.setVisibility(View.VISIBLE);
        searchHeaderMessagePoint.setVisibility(View.GONE);
        search_header_message_iv.setVisibility(View.GONE);
        r_tv.setOnClickListener(v -> {
            keyword = searchHeaderEt.getText().toString();
            onRefreshView();
        });
        // The left icon acts as back and closes the screen.
        l_iv.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    protected ListBaseAdapter<GoodsBean> getListAdapter() {
        // Creates and stores the adapter, because onItemClick reads its mDataList through this
        // field.
        adapter = new SearchAdapter();
        return adapter;
    }

    @Override
    protected DividerDecoration getDivider() {
        return new DividerDecoration.Builder(this)
                .setHeight(R.dimen.default_divider_height)
                .setColorResource(R.color.bottomLine_db)
                .build();
    }

    @Override
    protected LoadingAlertDialog getLoading() {
        loadingAlertDialog = new LoadingAlertDialog(this);
        return loadingAlertDialog;
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected Observable<ListResponse<GoodsBean>> sendRequestData() {
        // Sends the keyword plus page and row from the base class; sort and category are sent
        // empty.
        return ApiHttp.http.getGoodsIndex(keyword, "", "", page + "", row + "");
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        startActivity(new Intent(SearchActivity.this, GoodsDetailsActivity.class).putExtra("id", adapter.mDataList.get(position).getId() + ""));
    }
}
