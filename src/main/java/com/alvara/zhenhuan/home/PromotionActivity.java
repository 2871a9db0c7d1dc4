/*
 * Lists the goods of one promotion in a linear RecyclerView, with a full-width image header and
 * the promotion title in the top bar. HomeFragment supplies the "id", "icon" and "tittle" extras;
 * id selects the promotion in each page request. Tapping a row opens GoodsDetailsActivity for that
 * row's goods. Paging, loading and the item click callback come from BaseListActivity, which this
 * class feeds through its overridden hooks.
 */
package com.alvara.zhenhuan.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.alvara.zhenhuan.adapter.PromotionAdapter;
import com.alvara.zhenhuan.bean.PromotionBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.shop.GoodsDetailsActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import rx.Observable;

public class PromotionActivity extends BaseListActivity<PromotionBean> {


    private PromotionAdapter adapter;
    private LoadingAlertDialog loadingAlertDialog;
    /**
     * Overwritten in onCreate by the Intent extras, and getStringExtra returns null when an extra
     * is absent.
     */
    private String id = "";
    private String icon = "";
    private String title = "";
    private ImageView header_promotion_iv;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        loadingAlertDialog = new LoadingAlertDialog(this);
        setContentView(R.layout.activity_list);
        // The extras and the dialog are set before super.onCreate, so id and loadingAlertDialog
        // already hold their values when the base class starts its work.
        id = getIntent().getStringExtra("id");
        icon = getIntent().getStringExtra("icon");
        title = getIntent().getStringExtra("tittle");


        super.onCreate(savedInstanceState);
        // mRecyclerViewAdapter comes from the base class, so the header is added only after
        // super.onCreate.
        mRecyclerViewAdapter.addHeaderView(getHeaderView());
        initHeader();
    }

    private View getHeaderView() {
        View view = LayoutInflater.from(this).inflate(R.layout.header_promotion, null);
        header_promotion_iv = view.findViewById(R.id.header_promotion_iv);
        // Full width and 100 dp tall, filled with the icon extra cropped to fit.
        header_promotion_iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 100)));
        Glide.with(this).load(icon).asBitmap().centerCrop().into(header_promotion_iv);
        return view;
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText(title);
        back.setOnClickListener(view ->
                finish()
        );
    }


    @Override
    protected ListBaseAdapter<PromotionBean> getListAdapter() {
        adapter = new PromotionAdapter();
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
    protected Observable<ListResponse<PromotionBean>> sendRequestData() {
        // page and row are base-class fields, sent as strings along with the token and the
        // promotion id.
        return ApiHttp.http.getPromotionIndex(PublicInfoBean.token, id, page + "", row + "");
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // The goods id is read from the adapter's current data by position and passed as a string.
        startActivity(new Intent(this, GoodsDetailsActivity.class).putExtra("id", "" + adapter.mDataList.get(position).getId()));

    }
}
