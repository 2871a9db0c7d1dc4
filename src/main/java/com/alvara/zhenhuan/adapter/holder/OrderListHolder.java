/*
 * Caches the views of one order row: a container layout, four text views and two nested list
 * widgets from the project's library. The adapter reaches them through the public fields, and
 * assignViews runs once from the constructor, so every field is set before the holder is handed
 * back.
 */
package com.alvara.zhenhuan.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvara.library.view.ListViewForScrollView;
import com.alvara.library.view.ScrollRecyclerView;
import com.alvara.zhenhuan.R;

public class OrderListHolder extends RecyclerView.ViewHolder {
    public LinearLayout item_order_list_layout;
    public TextView itemOrderNumber;
    public  TextView itemOrderState;
    public ListViewForScrollView itemOrderList;
    public TextView itemOrderCount;
    public  TextView itemOrderMoney;
    public ScrollRecyclerView itemOrderLRecyclerView;



    public OrderListHolder(View itemView) {
        super(itemView);
        assignViews(itemView);
    }

    /**
     * The layout must declare exactly these widget classes under these ids. A plain ListView or
     * RecyclerView there makes the assignment throw when the holder is created.
     */
    private void assignViews(View view) {
        item_order_list_layout = view.findViewById(R.id.item_order_list_layout);
        itemOrderNumber = view.findViewById(R.id.item_order_number);
        itemOrderState = view.findViewById(R.id.item_order_state);
        // This list and the recycler view below come from two separate ids, so the row layout must
        // contain both widgets.
        itemOrderList = view.findViewById(R.id.item_order_list);
        itemOrderCount = view.findViewById(R.id.item_order_count);
        itemOrderMoney = view.findViewById(R.id.item_order_money);
        // The id is item_order_lRecyclerView, which is not the field name in another form, so
        // renaming either one needs the other checked by hand.
        itemOrderLRecyclerView = view.findViewById(R.id.item_order_lRecyclerView);
        
    }
}
