/*
 * Holds two text views and one RoundedImageView of a RecyclerView row, looked up once when the
 * holder is created so the adapter can set them on each bind.
 */
package com.alvara.zhenhuan.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.alvara.zhenhuan.R;

public class IntegralRecordHolder extends RecyclerView.ViewHolder {
    public TextView itemIntegralRecordScore;
    public TextView itemIntegralRecordDate;
    public  RoundedImageView itemIntegralIv;



    public IntegralRecordHolder(View itemView) {
        super(itemView);
        assignViews(itemView);
    }

    private void assignViews(View view) {
        itemIntegralRecordScore = view.findViewById(R.id.item_integral_record_score);
        itemIntegralRecordDate = view.findViewById(R.id.item_integral_record_date);
        // The field is a RoundedImageView, so the layout must declare that class under
        // item_integral_iv or creation throws ClassCastException.
        itemIntegralIv = view.findViewById(R.id.item_integral_iv);

        
    }
}
