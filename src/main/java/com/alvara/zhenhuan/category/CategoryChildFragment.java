/*
 * Shows the goods of one top-level category, filtered by a sub-category picked in a grid header
 * and ordered by a sort bar. CategoryFragment passes the sub-categories as the serializable "list"
 * argument, and onCreateView reads it and builds the header, which also picks the first
 * sub-category's id as the starting categoryId. The sort listener and the grid listener only
 * change sortType or categoryId and then call onRefreshView; sendRequestData reads both fields
 * when a page is requested. Tapping a goods row opens GoodsDetailsActivity with the goods id.
 */
package com.alvara.zhenhuan.category;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.alvara.library.base.BaseListFragment;
import com.alvara.library.base.ListBaseAdapter;
import com.alvara.library.base.ListResponse;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.view.GridViewForScrollView;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.adapter.GoodsListAdapter;
import com.alvara.zhenhuan.bean.CategoryIndexBean;
import com.alvara.zhenhuan.bean.GoodsBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.shop.GoodsDetailsActivity;
import com.alvara.zhenhuan.utils.ApiHttp;

import java.util.List;

import rx.Observable;

public class CategoryChildFragment extends BaseListFragment<GoodsBean> {
    /**
     * Inflated in onCreateView but added to the list only in onViewCreated, and only when there
     * are sub-categories.
     */
    private View headerView;

    private static final String TAG = "CategoryChildFragment";
    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    private GoodsListAdapter adapter;
    private LoadingAlertDialog loadingAlertDialog;
    private Activity context;

    /**
     * Sent as the category filter. It stays empty when the argument list is empty, as it is for
     * the first top-level entry that CategoryFragment inserts.
     */
    private String categoryId = "";

    private List<CategoryIndexBean.DataBean.ChildBean> list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new GoodsListAdapter(this);
        loadingAlertDialog = new LoadingAlertDialog(getActivity());
        // Must be read before getHeaderView below, which indexes this list to set categoryId.
        list = (List<CategoryIndexBean.DataBean.ChildBean>) getArguments().getSerializable("list");
        context = getActivity();
        headerView = getHeaderView();
        return inflater.inflate(R.layout.fragment_category_child, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        assignViews(view);
        // With no sub-categories the grid would be empty, so the header is skipped and categoryId
        // stays "".
        if (list.size() != 0)
            mRecyclerViewAdapter.addHeaderView(headerView);
    }

    private TextView headerGoodsSortSynthesize;
    private LinearLayout headerGoodsSortPrice;
    private TextView headerGoodsSortPriceTv;
    private ImageView headerGoodsSortPriceUp;
    private ImageView headerGoodsSortPriceDown;
    private TextView headerGoodsSortPriceVolume;

    /**
     * The sort views are looked up in the fragment's own layout, not in headerView. All three
     * share one listener that switches on the view id.
     */
    private void assignViews(View view) {
        headerGoodsSortSynthesize = view.findViewById(R.id.header_goods_sort_synthesize);
        headerGoodsSortPrice = view.findViewById(R.id.header_goods_sort_price);
        headerGoodsSortPriceTv = view.findViewById(R.id.header_goods_sort_price_tv);
        headerGoodsSortPriceUp = view.findViewById(R.id.header_goods_sort_price_up);
        headerGoodsSortPriceDown = view.findViewById(R.id.header_goods_sort_price_down);
        headerGoodsSortPriceVolume = view.findViewById(R.id.header_goods_sort_price_volume);
        headerGoodsSortPrice.setOnClickListener(sortOnClickListener);
        headerGoodsSortSynthesize.setOnClickListener(sortOnClickListener);
        headerGoodsSortPriceVolume.setOnClickListener(sortOnClickListener);
    }

    /**
     * Resets every sort control to its inactive color and plain arrow icons, so the branch below
     * can highlight just the chosen one.
     */
    private void grayed() {
        headerGoodsSortSynthesize.setTextColor(Color.parseColor("#6c6c6c"));
        headerGoodsSortPriceTv.setTextColor(Color.parseColor("#6c6c6c"));
        headerGoodsSortPriceUp.setImageResource(R.mipmap.icon_up);
        headerGoodsSortPriceDown.setImageResource(R.mipmap.icon_down);
        headerGoodsSortPriceVolume.setTextColor(Color.parseColor("#6c6c6c"));
    }

    /**
     * 0 is the default order, 1 and 2 are the two price directions, and 3 is volume. The value is
     * sent to the server as a string.
     */
    private int sortType = 0;
    View.OnClickListener sortOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.header_goods_sort_synthesize:
                // This check is keyed on the text color rather than sortType. If this option is
                // already highlighted, the tap returns before any reload.
                if (headerGoodsSortSynthesize.getCurrentTextColor() != Color.parseColor("#ff353d")) {
                    grayed();
                    sortType = 0;
                    headerGoodsSortSynthesize.setTextColor(Color.parseColor("#ff353d"));
                } else return;

                break;
            case R.id.header_goods_sort_price:
                grayed();
                // Price always reloads and toggles between 1 and 2. From 0 or 3 the first tap
                // gives 1 (down arrow lit), the next gives 2 (up arrow lit), and the next gives 1
                // again.
                if (sortType != 1) {
                    sortType = 1;
                } else {
                    sortType = 2;
                }
                headerGoodsSortPriceTv.setTextColor(Color.parseColor("#ff353d"));
                if (sortType == 2) {
                    headerGoodsSortPriceUp.setImageResource(R.mipmap.icon_up_o);
                } else {
                    headerGoodsSortPriceDown.setImageResource(R.mipmap.icon_down_o);
                }
                break;
            case R.id.header_goods_sort_price_volume:
                // A repeated tap on volume returns without a reload.
                if (sortType != 3) {
                    grayed();
                    sortType = 3;
                    headerGoodsSortPriceVolume.setTextColor(Color.parseColor("#ff353d"));
                } else return;
                break;
        }
        // Reached only when the order changed, or on any price tap.
        onRefreshView();
    };

    @Override
    protected ListBaseAdapter<GoodsBean> getListAdapter() {
        return adapter;
    }

    @Override
    protected DividerDecoration getDivider() {
        return new DividerDecoration.Builder(getActivity())
                .setHeight(R.dimen.default_divider_height)
                .setColorResource(R.color.bottomLine_db)
                .build();
    }

    @Override
    protected LoadingAlertDialog getLoading() {
        return loadingAlertDialog;
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected Observable<ListResponse<GoodsBean>> sendRequestData() {
        // The keyword is empty. sortType and categoryId are read at call time: for example,
        // sortType 2 and categoryId 15 send "2" and "15" along with the base class's page and row.
        return ApiHttp.http.getGoodsIndex("", sortType + "", categoryId, page + "", row + "");
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // The goods id is passed as a string extra named "id".
        startActivity(new Intent(getActivity(), GoodsDetailsActivity.class).putExtra("id", adapter.mDataList.get(position).getId() + ""));
    }

    private View getHeaderView() {
        // Inflated without a parent, since it is later handed to the list adapter as a header.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.header_category_child, null);
        GridViewForScrollView gridViewForScrollView = view.findViewById(R.id.header_category_child_grid);
        if (list.size() != 0) {
            // Preselects the first sub-category, so the first request is already filtered and the
            // grid highlights item 0.
            categoryId = list.get(0).getId() + "";
        } else categoryId = "";
        gridViewForScrollView.setAdapter(baseAdapter);
        gridViewForScrollView.setOnItemClickListener((adapterView, view1, i, l) -> {
            // Tapping a cell selects its sub-category, redraws the grid to move the highlight, and
            // reloads the goods; sortType is kept.
            categoryId = list.get(i).getId() + "";
            baseAdapter.notifyDataSetChanged();
            onRefreshView();
        });
        return view;
    }

    /**
     * Grid adapter over list. A cell is drawn as selected when its id, converted to a string,
     * equals categoryId.
     */
    BaseAdapter baseAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            // Recycled cells reuse the Holder stored in their tag, so findViewById runs only when
            // a cell is first inflated.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_category_child_header, null);
                holder = new Holder();
                holder.itemCategoryChildIv = view.findViewById(R.id.item_category_child_iv);
                holder.itemCategoryChildTv = view.findViewById(R.id.item_category_child_tv);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            holder.itemCategoryChildTv.setText(list.get(i).getTitle());

            // Both branches set the text color and the image visibility, so a recycled cell never
            // keeps the previous item's selection.
            if (categoryId.equals(list.get(i).getId() + "")) {
                holder.itemCategoryChildTv.setTextColor(Color.parseColor("#ff611b"));
                holder.itemCategoryChildIv.setVisibility(View.VISIBLE);
            } else {
                holder.itemCategoryChildIv.setVisibility(View.GONE);
                holder.itemCategoryChildTv.setTextColor(Color.parseColor("#4d4d4d"));
            }

            return view;
        }
    };


    class Holder {
        private TextView itemCategoryChildTv;
        private ImageView itemCategoryChildIv;
    }

}
