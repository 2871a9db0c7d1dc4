/*
 * Looks up four views of one RecyclerView row, an image and three text views, when the holder is
 * created, and keeps them in public fields for the adapter to fill on every bind.
 */
package com.alvara.zhenhuan.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvara.zhenhuan.R;

public class IntegralShopHolder extends RecyclerView.ViewHolder {
    public  ImageView itemIntegralShopIv;
    public TextView itemIntegralShopTittle;
    public  TextView itemIntegralShopMoney;
    public  TextView itemIntegralShopBtn;



    public IntegralShopHolder(View itemView) {
        super(itemView);
        assignViews(itemView);
    }

    private void assignViews(View view) {
        itemIntegralShopIv = view.findViewById(R.id.item_integral_shop_iv);
        itemIntegralShopTittle = view.findViewById(R.id.item_integral_shop_tittle);
        itemIntegralShopMoney = view.findViewById(R.id.item_integral_shop_money);
        // itemIntegralShopBtn is typed as TextView, so a Button under this id also fits, since
        // Button extends TextView.
        itemIntegralShopBtn = view.findViewById(R.id.item_integral_shop_btn);

        
    }
}
