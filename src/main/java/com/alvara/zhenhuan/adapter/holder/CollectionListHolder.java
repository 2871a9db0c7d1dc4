package com.alvara.zhenhuan.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.alvara.zhenhuan.R;

/**
 * Caches the views of one row so a recycled row reuses these references instead of searching the
 * view tree again on every bind.
 */
public class CollectionListHolder extends RecyclerView.ViewHolder {
    public LinearLayout main;
    public RoundedImageView itemCarIv;
    public TextView itemCarTittle;
    public  TextView itemCarMoney;
    public  TextView activityCarCount;
    public  TextView itemCarMenu;


    public CollectionListHolder(View itemView) {
        super(itemView);
        assignViews(itemView);
    }

    /**
     * Every id must exist in the inflated row layout. A missing id leaves its field null, the
     * assignment still passes, and the failure only appears when the adapter uses the field.
     */
    private void assignViews(View view) {
        main = view.findViewById(R.id.main);
        itemCarIv = view.findViewById(R.id.item_car_iv);
        itemCarTittle = view.findViewById(R.id.item_car_tittle);
        itemCarMoney = view.findViewById(R.id.item_car_money);
        activityCarCount = view.findViewById(R.id.activity_car_count);
        itemCarMenu = view.findViewById(R.id.item_car_menu);
        
        
    }
}
