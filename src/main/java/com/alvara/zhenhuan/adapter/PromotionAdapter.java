package com.alvara.zhenhuan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.alvara.library.base.ListBaseAdapter;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.adapter.holder.PromotionHolder;
import com.alvara.zhenhuan.bean.PromotionBean;

/**
 * Shows promotion goods in the item_order_preview layout through PromotionHolder. mContext is set
 * when the first holder is created and is used by Glide while binding.
 */
public class PromotionAdapter extends ListBaseAdapter<PromotionBean> {
    private Context mContext;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = (LayoutInflater.from(mContext)).inflate(R.layout.item_order_preview, parent, false);
        return new PromotionHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PromotionHolder viewHolder = (PromotionHolder) holder;
        PromotionBean data = mDataList.get(position);
        viewHolder.itemOrderMoney.setText(data.getPrice_current());
        viewHolder.itemOrderTittle.setText(data.getTitle());
        Glide.with(mContext).load(data.getIcon()).fitCenter().centerCrop().into(viewHolder.itemOrderIv);
    }
}
