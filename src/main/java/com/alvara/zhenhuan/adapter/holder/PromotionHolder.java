/*
 * Keeps the image and two text views of one RecyclerView row, found once when the holder is built.
 */
package com.alvara.zhenhuan.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvara.zhenhuan.R;

public class PromotionHolder extends RecyclerView.ViewHolder {
    public ImageView itemOrderIv;
    public TextView itemOrderTittle;
    public  TextView itemOrderMoney;

    public PromotionHolder(View itemView) {
        super(itemView);
        assignViews(itemView);
    }

    private void assignViews(View view) {
        // These ids are item_car_iv, item_car_tittle and activity_car_money, not item_order ids,
        // so the row layout must declare these three.
        itemOrderIv = view.findViewById(R.id.item_car_iv);
        itemOrderTittle = view.findViewById(R.id.item_car_tittle);
        itemOrderMoney = view.findViewById(R.id.activity_car_money);
        
    }
}
