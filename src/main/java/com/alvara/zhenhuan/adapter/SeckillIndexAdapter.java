package com.alvara.zhenhuan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.alvara.library.base.ListBaseAdapter;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.adapter.holder.SeckillIndexHolder;
import com.alvara.zhenhuan.bean.SeckillIndexBean;

/**
 * Each row is one flash-sale session: a banner image, up to three goods previews and a countdown
 * to the session end.
 */
public class SeckillIndexAdapter extends ListBaseAdapter<SeckillIndexBean> {
    private Context mContext;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = (LayoutInflater.from(mContext)).inflate(R.layout.item_seckill, parent, false);
        return new SeckillIndexHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SeckillIndexHolder viewHolder = (SeckillIndexHolder) holder;
        SeckillIndexBean data = mDataList.get(position);
        Glide.with(mContext).load(data.getSlide()).asBitmap().centerCrop().into(viewHolder.itemSeckillIv);
        // Goods fill the three fixed slots in list order. Entries beyond the third are not shown,
        // and a slot is VISIBLE only when its entry exists, so a recycled row hides the rest.
        if (data.getGoods().size() >= 1) {
            viewHolder.item_seckill_goods1.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(data.getGoods().get(0).getIcon()).asBitmap().centerCrop().into(viewHolder.itemSeckillGoods1Iv);
            viewHolder.itemSeckillGoods1Tv.setText(data.getGoods().get(0).getTitle());
            viewHolder.itemSeckillGoods1Money.setText("￥" + data.getGoods().get(0).getPrice_current());
        } else {
            viewHolder.item_seckill_goods1.setVisibility(View.GONE);
        }
        if (data.getGoods().size() >= 2) {
            viewHolder.item_seckill_goods2.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(data.getGoods().get(1).getIcon()).asBitmap().centerCrop().into(viewHolder.itemSeckillGoods2Iv);
            viewHolder.itemSeckillGoods2Tv.setText(data.getGoods().get(1).getTitle());
            viewHolder.itemSeckillGoods2Money.setText("￥" + data.getGoods().get(1).getPrice_current());
        } else {
            viewHolder.item_seckill_goods2.setVisibility(View.GONE);
        }
        if (data.getGoods().size() >= 3) {
            viewHolder.item_seckill_goods3.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(data.getGoods().get(2).getIcon()).asBitmap().centerCrop().into(viewHolder.itemSeckillGoods3Iv);
            viewHolder.itemSeckillGoods3Tv.setText(data.getGoods().get(2).getTitle());
            viewHolder.itemSeckillGoods3Money.setText("￥" + data.getGoods().get(2).getPrice_current());
        } else {
            viewHolder.item_seckill_goods3.setVisibility(View.GONE);
        }
        // end time is in seconds; countdown takes remaining milliseconds
        viewHolder.cvCountdownViewTest1.start(data.getTime_end_utc()*1000L-System.currentTimeMillis());
    }
}
