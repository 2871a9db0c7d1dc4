/*
 * Shows the goods of one seckill entry as a paged list built by BaseListActivity. The entry's id
 * and banner image URL arrive as intent extras, which SeckillIndexActivity supplies. The id goes
 * into every page request together with page and row from the base class. The image is loaded with
 * Glide into a header view added above the list, and tapping an item opens GoodsDetailsActivity
 * with that item's id.
 */
package com.alvara.zhenhuan.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.alvara.library.base.BaseListActivity;
import com.alvara.library.base.ListBaseAdapter;
import com.alvara.library.base.ListResponse;
import com.alvara.library.utils.DensityUtil;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.adapter.SeckillGoodsAdapter;
import com.alvara.zhenhuan.bean.SeckillGoodsBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.shop.GoodsDetailsActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import rx.Observable;

public class SeckillGoodsActivity extends BaseListActivity<SeckillGoodsBean> {
    private static final String TAG = "SeckillGoodsActivity";
    private LoadingAlertDialog loadingAlertDialog;
    private SeckillGoodsAdapter adapter;
    /**
     * Replaced in onCreate by the "id" extra, which is null if the intent lacks it.
     */
    private String id = "";
    private String icon = "";
    private ImageView header_promotion_iv;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialog is built before super.onCreate, so getLoading returns this instance whenever
        // it is asked.
        loadingAlertDialog = new LoadingAlertDialog(this);
        setContentView(R.layout.activity_list);
        // Both extras are read before super.onCreate, so id and icon are already set when the base
        // setup and sendRequestData run.
        id = getIntent().getStringExtra("id");
        icon = getIntent().getStringExtra("icon");
        super.onCreate(savedInstanceState);
        // mRecyclerViewAdapter is used only after super.onCreate; the banner header sits above the
        // goods rows.
        mRecyclerViewAdapter.addHeaderView(getHeaderView());
        initHeader();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText("秒杀");
        back.setOnClickListener(v -> finish());
    }

    private View getHeaderView() {
        Log.e(TAG, "getHeaderView: " + icon);
        // Inflating with a null parent drops the root's XML layout params, which is why explicit
        // params are set below.
        View view = LayoutInflater.from(this)
                .inflate(R.layout.header_promotion, null);
        header_promotion_iv = view.findViewById(R.id.header_promotion_iv);
        // The banner is full width and 100dp high, and the image is centre-cropped into it.
        header_promotion_iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 100)));
        Glide.with(this)
                .load(icon)
                .asBitmap()
                .centerCrop()
                .into(header_promotion_iv);
        return view;
    }

    @Override
    protected ListBaseAdapter<SeckillGoodsBean> getListAdapter() {
        // Kept in a field so onItemClick can read the tapped item from mDataList.
        adapter = new SeckillGoodsAdapter();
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
        return loadingAlertDialog;
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected Observable<ListResponse<SeckillGoodsBean>> sendRequestData() {
        // page and row come from the base class and are sent as strings alongside the entry id.
        return ApiHttp.http.getSeckillGoods(PublicInfoBean.token, id, page + "", row + "");
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // The item id is converted to a string and passed under the "id" key.
        startActivity(new Intent(this, GoodsDetailsActivity.class)
                .putExtra("id", adapter.mDataList.get(position).getId() + ""));
    }
}
