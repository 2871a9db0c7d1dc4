/*
 * Binds goods rows for a list hosted inside a CategoryFragment. Each row loads an image, shows the
 * title and up to two price-per-unit texts, and toggles a discount strip according to the bean's
 * seckill list. The cart button hands the bean to the parent fragment's showBuyView. Each bound
 * row also gets a nested horizontal list of label strings, and every nested list draws holders
 * from one shared pool.
 */
package com.alvara.zhenhuan.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvara.library.base.BaseFragment;
import com.alvara.library.base.ListBaseAdapter;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.adapter.holder.GoodsListHolder;
import com.alvara.zhenhuan.bean.GoodsBean;
import com.alvara.zhenhuan.category.CategoryFragment;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends ListBaseAdapter<GoodsBean> {

    /**
     * Shared by every row's nested label list, so label holders that leave one row can be reused
     * by another.
     */
    private final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    private BaseFragment fragment;
    private CategoryFragment categoryFragment;

    public GoodsListAdapter(BaseFragment fragment) {
        this.fragment = fragment;
        // The given fragment must be nested in a CategoryFragment, or this cast throws
        // ClassCastException.
        categoryFragment = (CategoryFragment) fragment.getParentFragment();
    }

    private Context mContext;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured on each holder creation. ButtonAdapter reads it in its constructor, so building
        // one during binding relies on a holder having been created first.
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_goods, parent, false);
        return new GoodsListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GoodsListHolder viewHolder = (GoodsListHolder) holder;
        GoodsBean bean = mDataList.get(position);
        Glide.with(mContext)
                .load(bean.getIcon())
                .asBitmap()
                .centerCrop()
                .into(viewHolder.itemGoodsIv);

        viewHolder.itemGoodsTittle.setText(bean.getTitle());
        viewHolder.itemGoodsCar.setOnClickListener(view -> categoryFragment.showBuyView(bean));
        // The layout and its companion view both follow the seckill list: both are hidden when the
        // list is empty and shown otherwise.
        if (bean.getSeckill().size() == 0) {
            viewHolder.itemGoodsDiscountLayout.setVisibility(View.GONE);
            viewHolder.item_goods_discount_view.setVisibility(View.GONE);
        } else {
            viewHolder.item_goods_discount_view.setVisibility(View.VISIBLE);
            viewHolder.itemGoodsDiscountLayout.setVisibility(View.VISIBLE);
        }

        // The number of extra price entries picks the layout. None hides both price texts, one
        // shows its price in the second slot only, and two fill both slots in order. INVISIBLE
        // keeps the texts' space in the row.
        switch (bean.getExt_price().size()) {
            case 0:
                viewHolder.itemGoodsStandard1.setVisibility(View.INVISIBLE);
                viewHolder.itemGoodsStandard2.setVisibility(View.INVISIBLE);
                break;
            case 1:
                viewHolder.itemGoodsStandard1.setVisibility(View.INVISIBLE);
                viewHolder.itemGoodsStandard2.setVisibility(View.VISIBLE);
                // Example: price 12 and unit box give the text ￥12/box.
                String standard3 = "￥" + bean.getExt_price().get(0).getPrice() + "/" + bean.getExt_price().get(0).getUnit();
                viewHolder.itemGoodsStandard2.setText(standard3);

                // Binding any row with exactly one extra price also switches the parent fragment's
                // buy-count control to the single-button image. This shared state therefore
                // reflects the last such row bound.
                categoryFragment.layoutBuyCountComplete.setVisibility(View.GONE);
                categoryFragment.layoutBuyCountSingle.setVisibility(View.VISIBLE);
                categoryFragment.layoutBuyCountSingle.setImageResource(R.mipmap.btn_goumai_danjian_o);

                break;
            case 2:
                viewHolder.itemGoodsStandard1.setVisibility(View.VISIBLE);
                viewHolder.itemGoodsStandard2.setVisibility(View.VISIBLE);
                String standard1 = "￥" + bean.getExt_price().get(0).getPrice() + "/" + bean.getExt_price().get(0).getUnit();
                String standard2 = "￥" + bean.getExt_price().get(1).getPrice() + "/" + bean.getExt_price().get(1).getUnit();
                viewHolder.itemGoodsStandard1.setText(standard1);
                viewHolder.itemGoodsStandard2.setText(standard2);
                break;

        }

        // The list holds at most one label: the fixed string is added only when the seckill list
        // is non-empty, so rows without seckill get an empty nested list.
        List<String> list = new ArrayList<>();
        if (bean.getSeckill().size() != 0) {
            list.add("限时抢购");
        }

        viewHolder.itemGoodsDiscount.setRecycledViewPool(viewPool);  //绑定共享缓存池
        // Each bind sets a fresh horizontal layout manager and adapter, so a recycled row never
        // keeps the previous item's labels. Stacking from the end places the items against the end
        // side.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHolder.itemGoodsDiscount.setLayoutManager(linearLayoutManager);
        ButtonAdapter buttonAdapter = new ButtonAdapter(list);
        viewHolder.itemGoodsDiscount.setAdapter(buttonAdapter);


    }

    /**
     * An inner class so that it can use the outer mContext. It shows the given strings, one per
     * item, and has no click handling.
     */
    public class ButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> list;
        private LayoutInflater inflater;

        public ButtonAdapter(List<String> list) {
            this.list = list;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(inflater.inflate(R.layout.item_goods_seckill, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder myHolder = (Holder) holder;
            myHolder.item_goods_seckill_tv.setText(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            private TextView item_goods_seckill_tv;

            public Holder(View itemView) {
                super(itemView);

                item_goods_seckill_tv = itemView.findViewById(R.id.item_goods_seckill_tv);
            }
        }
    }
}
