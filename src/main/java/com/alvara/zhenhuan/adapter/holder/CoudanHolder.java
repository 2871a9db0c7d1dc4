/*
 * Caches the image and two text views of one RecyclerView row, found once in the constructor, so
 * the adapter can fill them on every bind without searching the row again.
 */
package com.alvara.zhenhuan.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvara.zhenhuan.R;

public class CoudanHolder extends RecyclerView.ViewHolder {
    public ImageView itemGoodsIv;
    public TextView itemGoodsTittle;
    public TextView itemGoodsMoney;





    public CoudanHolder(View itemView) {
        super(itemView);
        assignViews(itemView);
    }

    /**
     * Runs only from the constructor, so each field is set before the holder is returned.
     */
    private void assignViews(View view) {
        itemGoodsIv = view.findViewById(R.id.item_goods_iv);
        itemGoodsTittle = view.findViewById(R.id.item_goods_tittle);
        itemGoodsMoney = view.findViewById(R.id.item_goods_money);
    }
}
