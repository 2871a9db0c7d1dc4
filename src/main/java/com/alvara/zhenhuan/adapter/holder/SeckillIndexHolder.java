package com.alvara.zhenhuan.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.alvara.zhenhuan.R;

/**
 * A fixed three-slot layout. Each goods slot has a container, image, name text and price text,
 * numbered 1 to 3 in both the field names and the ids.
 */
public class SeckillIndexHolder extends RecyclerView.ViewHolder {
    public ImageView itemSeckillIv;
    public CountdownView cvCountdownViewTest1;
    public  ImageView itemSeckillGoods1Iv;
    public TextView itemSeckillGoods1Tv;
    public TextView itemSeckillGoods1Money;
    public ImageView itemSeckillGoods2Iv;
    public TextView itemSeckillGoods2Tv;
    public  TextView itemSeckillGoods2Money;
    public  ImageView itemSeckillGoods3Iv;
    public  TextView itemSeckillGoods3Tv;
    public TextView itemSeckillGoods3Money;
    public LinearLayout item_seckill_goods1;
    public  LinearLayout item_seckill_goods2;
    public  LinearLayout item_seckill_goods3;






    public SeckillIndexHolder(View itemView) {
        super(itemView);
        assignViews(itemView);
    }

    /**
     * The number in each id must match the number in its field. Mixing them up still compiles and
     * runs, but puts one slot's data into another slot's views.
     */
    private void assignViews(View view) {
        itemSeckillIv = view.findViewById(R.id.item_seckill_iv);
        // The field needs a cn.iwgang CountdownView under this id in the layout; any other widget
        // class throws here.
        cvCountdownViewTest1 = view.findViewById(R.id.cv_countdownViewTest1);
        itemSeckillGoods1Iv = view.findViewById(R.id.item_seckill_goods1_iv);
        itemSeckillGoods1Tv = view.findViewById(R.id.item_seckill_goods1_tv);
        itemSeckillGoods1Money = view.findViewById(R.id.item_seckill_goods1_money);
        itemSeckillGoods2Iv = view.findViewById(R.id.item_seckill_goods2_iv);
        itemSeckillGoods2Tv = view.findViewById(R.id.item_seckill_goods2_tv);
        itemSeckillGoods2Money = view.findViewById(R.id.item_seckill_goods2_money);
        itemSeckillGoods3Iv = view.findViewById(R.id.item_seckill_goods3_iv);
        itemSeckillGoods3Tv = view.findViewById(R.id.item_seckill_goods3_tv);
        itemSeckillGoods3Money = view.findViewById(R.id.item_seckill_goods3_money);
        item_seckill_goods1 = view.findViewById(R.id.item_seckill_goods1);
        item_seckill_goods2 = view.findViewById(R.id.item_seckill_goods2);
        item_seckill_goods3 = view.findViewById(R.id.item_seckill_goods3);

        
    }
}
