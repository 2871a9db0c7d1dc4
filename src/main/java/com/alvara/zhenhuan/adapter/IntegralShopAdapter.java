/*
 * Lists items that can be bought with integral, each row showing image, title and price. The row's
 * button checks the current user's integral against the price. It then either opens
 * IntegralPreviewActivity with the whole bean as the data extra or shows a short toast.
 */
package com.alvara.zhenhuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alvara.library.base.ListBaseAdapter;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.adapter.holder.IntegralShopHolder;
import com.alvara.zhenhuan.bean.IntegralShopBean;
import com.alvara.zhenhuan.integralShop.IntegralPreviewActivity;
import com.alvara.zhenhuan.utils.PublicInfoBean;

public class IntegralShopAdapter extends ListBaseAdapter<IntegralShopBean> {

    private Context mContext;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here and used by Glide, the preview intent and the toast.
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_integral_shop, parent, false);
        return new IntegralShopHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IntegralShopHolder viewHolder = (IntegralShopHolder) holder;
        IntegralShopBean bean = mDataList.get(position);


        Glide.with(mContext)
                .load(bean.getIcon())
                .asBitmap()
                .centerCrop()
                .into(viewHolder.itemIntegralShopIv);

        viewHolder.itemIntegralShopTittle.setText(bean.getTitle());
        viewHolder.itemIntegralShopMoney.setText(bean.getPrice());
        viewHolder.itemIntegralShopBtn.setOnClickListener(view -> {
            // The price string is parsed as a double and compared inclusively. Integral 100
            // against price 100 opens the preview, while integral 99 shows the toast.
            if (PublicInfoBean.getUserBean().getIntegral() >= Double.parseDouble(bean.getPrice())) {
                // The bean is passed as an extra, so IntegralShopBean must be Serializable or
                // Parcelable for this putExtra call to compile.
                mContext.startActivity(new Intent(mContext, IntegralPreviewActivity.class)
                        .putExtra("data", mDataList.get(position)));
            } else {
                Toast.makeText(mContext, "您的积分不足", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
