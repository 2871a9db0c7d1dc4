package com.alvara.zhenhuan.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.alvara.library.view.ScrollRecyclerView;
import com.alvara.zhenhuan.R;

/**
 * One goods row. The discount area is kept as two fields: its LinearLayout container and the
 * nested ScrollRecyclerView inside it.
 */
public class GoodsListHolder extends RecyclerView.ViewHolder {

    public RoundedImageView itemGoodsIv;
    public TextView itemGoodsTittle;
    public TextView itemGoodsStandard1;
    public TextView itemGoodsStandard2;
    public ImageView itemGoodsCar;
    public LinearLayout itemGoodsDiscountLayout;
    public ScrollRecyclerView itemGoodsDiscount;
    public View item_goods_discount_view;




    public GoodsListHolder(View itemView) {
        super(itemView);
        assignViews(itemView);
    }

    /**
     * The field types fix which widget classes the layout must declare. A different class under one
     * of these ids throws ClassCastException here, when the holder is created, not when it is bound.
     */
    private void assignViews(View view) {
        itemGoodsIv = view.findViewById(R.id.item_goods_iv);
        itemGoodsTittle = view.findViewById(R.id.item_goods_tittle);
        itemGoodsStandard1 = view.findViewById(R.id.item_goods_standard1);
        itemGoodsStandard2 = view.findViewById(R.id.item_goods_standard2);
        itemGoodsCar = view.findViewById(R.id.item_goods_car);
        itemGoodsDiscountLayout = view.findViewById(R.id.item_goods_discount_layout);
        itemGoodsDiscount = view.findViewById(R.id.item_goods_discount);
        // Kept as a plain View, so any widget class under this id is accepted.
        item_goods_discount_view = view.findViewById(R.id.item_goods_discount_view);
    }
}
