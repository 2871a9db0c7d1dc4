/*
 * Lists integral-record entries: each row shows the bean's price text as the score, its creation
 * time string, and the goods icon, which Glide loads and crops.
 */
package com.alvara.zhenhuan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.alvara.library.base.ListBaseAdapter;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.adapter.holder.IntegralRecordHolder;
import com.alvara.zhenhuan.bean.IntegralRecordBean;

public class IntegralRecordAdapter extends ListBaseAdapter<IntegralRecordBean> {

    private Context mContext;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured at holder creation and used for Glide when binding.
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_integral_record, parent, false);
        return new IntegralRecordHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IntegralRecordHolder viewHolder = (IntegralRecordHolder) holder;
        IntegralRecordBean bean = mDataList.get(position);
        // Both texts are set straight from the bean's strings, with no parsing or formatting, so
        // they show exactly as they arrive.
        viewHolder.itemIntegralRecordScore.setText(bean.getPrice());
        viewHolder.itemIntegralRecordDate.setText(bean.getCreated_at());
        Glide.with(mContext)
                .load(bean.getGoods_icon())
                .asBitmap()
                .centerCrop()
                .into(viewHolder.itemIntegralIv);
    }
}
