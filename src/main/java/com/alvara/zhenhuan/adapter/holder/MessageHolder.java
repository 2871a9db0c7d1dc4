package com.alvara.zhenhuan.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvara.zhenhuan.R;

public class MessageHolder extends RecyclerView.ViewHolder {
    public TextView itemMessageTittle;
    public TextView itemMessageDate;
    public ImageView itemMessageIv;
    public TextView itemMessageContent;
    public  ImageView item_message_point;


    public MessageHolder(View itemView) {
        super(itemView);
        assignViews(itemView);
    }

    /**
     * itemMessageIv and item_message_point are both ImageViews under different ids. Swapping the
     * ids would still compile and run, but each image would show in the other's place.
     */
    private void assignViews(View view) {
        itemMessageTittle = view.findViewById(R.id.item_message_tittle);
        itemMessageDate = view.findViewById(R.id.item_message_date);
        itemMessageIv = view.findViewById(R.id.item_message_iv);
        itemMessageContent = view.findViewById(R.id.item_message_content);
        item_message_point = view.findViewById(R.id.item_message_point);

    }
}
