/*
 * Binds the message list: the type picks a fixed title and icon, and the title and creation time
 * fill the texts. A dot is shown when the message's creation time is later than a time stored in
 * shared preferences under the key time. The creation time is parsed with the yyyy-MM-dd HH:mm:ss
 * pattern, and this adapter only reads the stored value, never writes it.
 */
package com.alvara.zhenhuan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvara.library.base.ListBaseAdapter;
import com.alvara.library.utils.Utils;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.adapter.holder.MessageHolder;
import com.alvara.zhenhuan.bean.MessageBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageAdapter extends ListBaseAdapter<MessageBean> {

    private Context mContext;
    /**
     * Interprets creation times in the device's default time zone.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);
        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageHolder viewHolder = (MessageHolder) holder;
        MessageBean bean = mDataList.get(position);

        // Types other than 1 and 2 show no title or icon, not those of the recycled holder.
        if (bean.getType() == 1) {
            viewHolder.itemMessageTittle.setText("订单");
            viewHolder.itemMessageIv.setImageResource(R.mipmap.icon_yifahuo);
        } else if (bean.getType() == 2) {
            viewHolder.itemMessageIv.setImageResource(R.mipmap.icon_tongzhi);
            viewHolder.itemMessageTittle.setText("通知");
        } else {
            viewHolder.itemMessageIv.setImageDrawable(null);
            viewHolder.itemMessageTittle.setText("");
        }
        viewHolder.itemMessageContent.setText(bean.getTitle());
        viewHolder.itemMessageDate.setText(bean.getCreate_time());
        // Stays 0 when parsing fails, so a time that can't be parsed never shows the dot as long
        // as the stored time is not negative.
        long time = 0;
        try {
            Date date = simpleDateFormat.parse(bean.getCreate_time());
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Defaults to 0 when nothing is stored, so every message whose time parses then shows the
        // dot. The cast needs the stored value to be a Long.
        long message_time = (Long) Utils.ShareUtil.getParam(mContext, "time", 0L);
        if (message_time < time) {
            viewHolder.item_message_point.setVisibility(View.VISIBLE);
        } else {
            viewHolder.item_message_point.setVisibility(View.GONE);
        }
    }
}
