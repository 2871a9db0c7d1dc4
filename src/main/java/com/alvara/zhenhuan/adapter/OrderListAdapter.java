package com.alvara.zhenhuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvara.library.base.ListBaseAdapter;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.adapter.holder.OrderListHolder;
import com.alvara.zhenhuan.bean.OrderListBean;
import com.alvara.zhenhuan.order.OrderDetailActivity;
import com.alvara.zhenhuan.order.OrderListActivity;
import com.alvara.zhenhuan.order.OrderPayActivity;
import com.alvara.zhenhuan.order.ReturnChangeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Binds one order per row. Each row holds a ListView of the order's goods and a horizontal
 * RecyclerView of action buttons, whose codes come from the order's comma-separated action string.
 */
public class OrderListAdapter extends ListBaseAdapter<OrderListBean> {
    private static final String TAG = "OrderListAdapter";
    /**
     * One pool is shared by every row's button RecyclerView, so button holders created for one
     * order can be reused by another.
     */
    private final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    /**
     * Set in onCreateViewHolder and then read by the nested adapters and click handlers, so they
     * only work after at least one row has been created. The goods click casts it to
     * OrderListActivity, so this adapter must be hosted there.
     */
    private Context mContext;

    /**
     * All three callbacks are optional; doButton skips any that is null.
     */
    private Receive receive;
    private Delete delete;
    private Cancel cancel;

    public void setReceive(Receive receive) {
        this.receive = receive;
    }

    public void setDelete(Delete delete) {
        this.delete = delete;
    }

    public void setCancel(Cancel cancel) {
        this.cancel = cancel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = (LayoutInflater.from(mContext)).inflate(R.layout.item_order, parent, false);
        return new OrderListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderListHolder viewHolder = (OrderListHolder) holder;
        OrderListBean data = mDataList.get(position);

        // Counts goods entries, not quantities. Two entries with quantities 3 and 1 show 共2件商品.
        viewHolder.itemOrderCount.setText("共" + data.getGoods().size() + "件商品");
        viewHolder.itemOrderMoney.setText("￥" + data.getPrice_total());
        viewHolder.itemOrderNumber.setText("订单号：" + data.getPay_number());
        viewHolder.itemOrderState.setText(data.getAction().getStatus_str());

        //每行条目有了个数，这里要设置每一个条目
        viewHolder.itemOrderLRecyclerView.setRecycledViewPool(viewPool);
        // Horizontal with stackFromEnd, so a short row of buttons sits at the end of the row
        // instead of the start.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHolder.itemOrderLRecyclerView.setLayoutManager(linearLayoutManager);
        viewHolder.itemOrderLRecyclerView.setRecycledViewPool(viewPool);

        List<String> actionList = new ArrayList<>();
        String[] split;
        // The action string must not be null, since trim() is called on it. Each comma-separated
        // entry is later passed to Integer.parseInt, so entries must be bare integers with no
        // spaces.
        String action = data.getAction().getAction();
        if (!TextUtils.isEmpty(action.trim())) {
            // "1,8" gives the buttons [1, 8], and "9" gives the single button [9].
            if (action.contains(",")) {
                split = action.split(",");
                Collections.addAll(actionList, split);
            } else {
                actionList.add(action);
            }
            viewHolder.itemOrderLRecyclerView.setVisibility(View.VISIBLE);
        } else {
            // An empty or whitespace-only action hides the button row, and an empty adapter is
            // still attached.
            viewHolder.itemOrderLRecyclerView.setVisibility(View.GONE);
        }
        Log.e(TAG, "onBindViewHolder: " + actionList.size());
        ButtonAdapter buttonAdapter = new ButtonAdapter(actionList, data.getId() + "", data.getPrice_total(), data.getPost_url());
        viewHolder.itemOrderLRecyclerView.setAdapter(buttonAdapter);

        //设置适配器
        viewHolder.itemOrderList.setAdapter(new MyBaseAdapter(data.getGoods()));
        // Any tapped good opens the detail of the whole order. Request code DETAIL reports back to
        // OrderListActivity.
        viewHolder.itemOrderList.setOnItemClickListener((parent, view, position1, id) -> {
            ((OrderListActivity) mContext).startActivityForResult(
                    new Intent(mContext, OrderDetailActivity.class)
                            .putExtra("orderId", data.getId()), OrderListActivity.DETAIL);
        });
    }

    /**
     * ListView adapter over one order's goods. Row views are reused through a GoodHolder stored as
     * the view's tag.
     */
    class MyBaseAdapter extends BaseAdapter {
        private List<OrderListBean.GoodsBean> goodsBeanList;

        public MyBaseAdapter(List<OrderListBean.GoodsBean> goods) {
            goodsBeanList = goods;
        }

        @Override
        public int getCount() {
            return goodsBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return goodsBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across changes to the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GoodHolder goodHolder;
            if (convertView == null) {
                convertView = (LayoutInflater.from(mContext)).inflate(R.layout.item_order_preview, null);
                goodHolder = new GoodHolder();
                assignViews(goodHolder, convertView);
                convertView.setTag(goodHolder);
            } else {
                goodHolder = (GoodHolder) convertView.getTag();
            }

            OrderListBean.GoodsBean goodBean = goodsBeanList.get(position);
            goodHolder.itemOrderTittle.setText(goodBean.getGoods_title());
            goodHolder.itemOrderCount.setText("x" + goodBean.getNumber());
            goodHolder.itemOrderMoney.setText(goodBean.getGoods_price_current() + "");
            Glide.with(mContext).load(goodBean.getGoods_icon()).asBitmap().into(goodHolder.itemOrderIv);

            return convertView;
        }
    }
    /**
     * These ids must exist in item_order_preview. If one is missing, its field stays null and
     * getView throws when it sets text.
     */
    private void assignViews(GoodHolder holder, View view) {
        holder.itemOrderIv = view.findViewById(R.id.item_car_iv);
        holder.itemOrderTittle = view.findViewById(R.id.item_car_tittle);
        holder.itemOrderMoney = view.findViewById(R.id.activity_car_money);
        holder.itemOrderCount = view.findViewById(R.id.activity_car_count);
    }

    class GoodHolder {
        private ImageView itemOrderIv;
        private TextView itemOrderTittle;
        private TextView itemOrderCount;
        private TextView itemOrderMoney;
    }

    /**
     * One button per action code, carrying this order's id and total price to the screen or
     * callback the code leads to.
     */
    public class ButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private List<String> list;
        private String orderId = "";
        private String money = "";
        private String url="";

        public ButtonAdapter(List<String> list, String orderId, String money,String url) {
            this.list = list;
            this.orderId = orderId;
            this.money = money;
            this.url = url;
            // Uses the outer mContext as it is at construction time.
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(inflater.inflate(R.layout.item_order_button, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder myHolder = (Holder) holder;
            // A non-numeric code throws NumberFormatException, and a numeric code outside 1–9 gets
            // an empty label.
            myHolder.item_order_button.setText(getButtonText(Integer.parseInt(list.get(position))));
            myHolder.item_order_button.setOnClickListener(view -> {
                int action = Integer.parseInt(list.get(position));
                doButton(action);
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            private TextView item_order_button;

            public Holder(View itemView) {
                super(itemView);
                item_order_button = itemView.findViewById(R.id.item_order_button);
            }
        }

        /**
         * Only codes 1, 2, 6, 7, 8 and 9 act; any other code is ignored. Codes 2 and 6 both open
         * ReturnChangeActivity.
         */
        private void doButton(int status) {
            switch (status) {
                case 1://立即付款
                    mContext.startActivity(new Intent(mContext, OrderPayActivity.class)
                            .putExtra("orderId", orderId)
                            .putExtra("money", money));
                    break;
                case 2://退货
                    mContext.startActivity(new Intent(mContext, ReturnChangeActivity.class)
                            .putExtra("orderId",orderId));
                    break;
                case 6://退货
                    mContext.startActivity(new Intent(mContext, ReturnChangeActivity.class)
                            .putExtra("orderId",orderId));
                    break;
                case 7://删除订单
                    if (delete != null)
                        delete.onDelete(orderId);
                    break;
                case 8://取消订单
                    if (cancel != null)
                        cancel.onCancel(orderId);
                    break;
                case 9://确认收货
                    if (receive != null)
                        receive.onReceived(orderId);
                    break;

            }
        }

        /**
         * Maps an action code to its button label, returning "" for any code not listed.
         */
        private String getButtonText(int status) {
            String tittle = "";
            switch (status) {
                case 1:
                    tittle = "付款";
                    break;
                case 2:
                    tittle = "退/换货";
                    break;
                case 3:
                    tittle = "提醒发货";
                    break;
                case 4:
                    tittle = "查看物流";
                    break;
                case 5:
                    tittle = "评价";
                    break;
                case 6:
                    tittle = "申请售后";
                    break;
                case 7:
                    tittle = "删除订单";
                    break;
                case 8:
                    tittle = "取消订单";
                    break;
                case 9:
                    tittle = "确认收货";
                    break;
            }
            return tittle;
        }
    }

    public interface Receive {
        void onReceived(String orderId);

    }

    public interface Delete {
        void onDelete(String orderId);

    }

    public interface Cancel {
        void onCancel(String orderId);

    }
}
