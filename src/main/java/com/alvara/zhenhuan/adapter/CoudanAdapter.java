/*
 * Binds a plain goods list: each row shows the current price text, the title and a cropped image
 * that Glide loads from the bean's icon.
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
import com.alvara.zhenhuan.adapter.holder.CoudanHolder;
import com.alvara.zhenhuan.bean.GoodsBean;

public class CoudanAdapter extends ListBaseAdapter<GoodsBean> {

    private Context mContext;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored here because binding has no parent to read a context from, and Glide needs one on
        // each bind.
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_coudan, parent, false);
        return new CoudanHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CoudanHolder viewHolder = (CoudanHolder) holder;
        GoodsBean bean = mDataList.get(position);
        // The price string is shown as is, with no currency sign or unit added.
        viewHolder.itemGoodsMoney.setText(bean.getPrice_current());
        viewHolder.itemGoodsTittle.setText(bean.getTitle());
        Glide.with(mContext)
                .load(bean.getIcon())
                .fitCenter()
                .centerCrop()
                .into(viewHolder.itemGoodsIv);
    }
}
