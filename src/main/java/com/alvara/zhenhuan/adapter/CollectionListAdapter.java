/*
 * Displays the user's collected goods in swipeable rows, each showing title, price per unit and an
 * image. Tapping a row opens GoodsDetailsActivity with the goods id as a string extra. The menu
 * control hands the same id to the OnDelete callback supplied at construction, which leaves the
 * removal itself to the caller.
 */
package com.alvara.zhenhuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.alvara.library.base.ListBaseAdapter;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.adapter.holder.CollectionListHolder;
import com.alvara.zhenhuan.bean.CollectionListBean;
import com.alvara.zhenhuan.shop.GoodsDetailsActivity;

public class CollectionListAdapter extends ListBaseAdapter<CollectionListBean> {

    private final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

    private Context mContext;
    private OnDelete onDelete;

    public CollectionListAdapter(OnDelete onDelete) {
        this.onDelete = onDelete;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent on every holder creation and reused by Glide and
        // the click handlers during binding.
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_swipe_recycler, parent, false);
        return new CollectionListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CollectionListHolder viewHolder = (CollectionListHolder) holder;
        CollectionListBean bean = mDataList.get(position);
        viewHolder.itemCarTittle.setText(bean.getTitle());
        // For price 12.5 and unit box the text reads ￥12.5/box.
        viewHolder.itemCarMoney.setText("￥" + bean.getPrice_current() + "/" + bean.getUnit());
        Glide.with(mContext)
                .load(bean.getIcon())
                .asBitmap()
                .centerCrop()
                .into(viewHolder.itemCarIv);

        viewHolder.main.setOnClickListener(view -> mContext.startActivity(new Intent(mContext, GoodsDetailsActivity.class)
                .putExtra("id", "" + bean.getId())));

        viewHolder.itemCarMenu.setOnClickListener(view -> onDelete.delete("" + bean.getId()));
    }

    /**
     * Implemented by the owner of the list; it receives the id turned into a string by
     * concatenation with an empty string.
     */
    public interface OnDelete {
        void delete(String goods_id);
    }
}
