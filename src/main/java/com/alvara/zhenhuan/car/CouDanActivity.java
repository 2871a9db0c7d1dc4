/*
 * Shows a two-column grid of goods on a screen with four tabs. The grid's loading and paging come
 * from BaseListActivity, which asks this class for its adapter, dialog, layout manager and
 * request. The type field records which tab is active and goes straight into sendRequestData. A
 * tab tap greys all four tabs, highlights the tapped one, updates type and then calls
 * onRefreshView. Tapping a grid item opens the goods detail screen for that item's id.
 */
package com.alvara.zhenhuan.car;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.alvara.library.base.BaseListActivity;
import com.alvara.library.base.ListBaseAdapter;
import com.alvara.library.base.ListResponse;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.adapter.CoudanAdapter;
import com.alvara.zhenhuan.bean.GoodsBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.shop.GoodsDetailsActivity;
import com.alvara.zhenhuan.utils.ApiHttp;

import rx.Observable;

public class CouDanActivity extends BaseListActivity<GoodsBean> {
    private LoadingAlertDialog loadingAlertDialog;
    private CoudanAdapter adapter;

    private TextView activityCoudan1Tv;
    private View activityCoudan1View;
    private TextView activityCoudan2Tv;
    private View activityCoudan2View;
    private TextView activityCoudan3Tv;
    private View activityCoudan3View;
    private TextView activityCoudan4Tv;
    private View activityCoudan4View;
    private LinearLayout activityCoudan1;
    private LinearLayout activityCoudan2;
    private LinearLayout activityCoudan3;
    private LinearLayout activityCoudan4;
    private LRecyclerView lRecyclerView;

    /**
     * The active tab, from 1 to 4, starting on the first tab. It is sent as a string, so tab 2
     * requests "2".
     */
    private int type = 1;
    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialog and adapter exist before super.onCreate, so getLoading and getListAdapter
        // return non-null values even if the base class calls them during its own onCreate.
        loadingAlertDialog = new LoadingAlertDialog(this);
        adapter = new CoudanAdapter();

        // The content view is set before super.onCreate, so its views are already in place when
        // the base class's onCreate runs.
        setContentView(R.layout.activity_coudan);
        super.onCreate(savedInstanceState);


        assignViews();
        initHeader();
    }

    private void assignViews() {
        activityCoudan1 = findViewById(R.id.activity_coudan_1);
        activityCoudan1Tv = findViewById(R.id.activity_coudan_1_tv);
        activityCoudan1View = findViewById(R.id.activity_coudan_1_view);

        activityCoudan2 = findViewById(R.id.activity_coudan_2);
        activityCoudan2Tv = findViewById(R.id.activity_coudan_2_tv);
        activityCoudan2View = findViewById(R.id.activity_coudan_2_view);

        activityCoudan3 = findViewById(R.id.activity_coudan_3);
        activityCoudan3Tv = findViewById(R.id.activity_coudan_3_tv);
        activityCoudan3View = findViewById(R.id.activity_coudan_3_view);

        activityCoudan4 = findViewById(R.id.activity_coudan_4);
        activityCoudan4Tv = findViewById(R.id.activity_coudan_4_tv);
        activityCoudan4View = findViewById(R.id.activity_coudan_4_view);

        lRecyclerView = findViewById(R.id.lRecyclerView);

        // All four tabs share one listener, which tells them apart by view id.
        activityCoudan1.setOnClickListener(onClickListener);
        activityCoudan2.setOnClickListener(onClickListener);
        activityCoudan3.setOnClickListener(onClickListener);
        activityCoudan4.setOnClickListener(onClickListener);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText("凑单专区");
        back.setOnClickListener(view -> finish());
    }

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.activity_coudan_1:
                // Tapping the tab that is already active does nothing, so it sends no repeat
                // request. The other three cases follow the same pattern.
                if (type != 1) {
                    grayed();
                    type = 1;
                    activityCoudan1Tv.setTextColor(Color.parseColor("#d62e17"));
                    activityCoudan1View.setVisibility(View.VISIBLE);
                    // type is updated first, so any request this refresh triggers reads the new
                    // tab value.
                    onRefreshView();
                }
                break;
            case R.id.activity_coudan_2:
                if (type != 2) {
                    grayed();
                    type = 2;
                    activityCoudan2Tv.setTextColor(Color.parseColor("#d62e17"));
                    activityCoudan2View.setVisibility(View.VISIBLE);
                    onRefreshView();
                }
                break;
            case R.id.activity_coudan_3:
                if (type != 3) {
                    grayed();
                    type = 3;
                    activityCoudan3Tv.setTextColor(Color.parseColor("#d62e17"));
                    activityCoudan3View.setVisibility(View.VISIBLE);
                    onRefreshView();
                }
                break;
            case R.id.activity_coudan_4:
                if (type != 4) {
                    grayed();
                    type = 4;
                    activityCoudan4Tv.setTextColor(Color.parseColor("#d62e17"));
                    activityCoudan4View.setVisibility(View.VISIBLE);
                    onRefreshView();
                }
                break;
        }
    };

    /**
     * Resets all four tabs to grey. INVISIBLE keeps each underline's layout space, so the tab row
     * does not shift when the highlight moves.
     */
    private void grayed() {
        activityCoudan1Tv.setTextColor(Color.parseColor("#818483"));
        activityCoudan1View.setVisibility(View.INVISIBLE);
        activityCoudan2Tv.setTextColor(Color.parseColor("#818483"));
        activityCoudan2View.setVisibility(View.INVISIBLE);
        activityCoudan3Tv.setTextColor(Color.parseColor("#818483"));
        activityCoudan3View.setVisibility(View.INVISIBLE);
        activityCoudan4Tv.setTextColor(Color.parseColor("#818483"));
        activityCoudan4View.setVisibility(View.INVISIBLE);
    }

    @Override
    protected ListBaseAdapter<GoodsBean> getListAdapter() {
        return adapter;
    }

    @Override
    protected DividerDecoration getDivider() {
        // Returning null adds no divider between grid cells.
        return null;
    }

    @Override
    protected LoadingAlertDialog getLoading() {
        return loadingAlertDialog;
    }

    @Override
    protected void initLayoutManager() {
        // Two items fill each row of the grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    @Override
    protected Observable<ListResponse<GoodsBean>> sendRequestData() {
        // The request is rebuilt from the current type each time it is asked for, so a tab change
        // alters the next load.
        return ApiHttp.http.getCouDan(type+"");
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // The position indexes the adapter's current data list, and the item id is passed as a
        // string under "id".
        startActivity(new Intent(this, GoodsDetailsActivity.class).putExtra("id", "" + adapter.mDataList.get(position).getId()));
    }

}
