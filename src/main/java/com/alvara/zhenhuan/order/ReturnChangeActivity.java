/*
 * Shows a return-or-exchange request form for one order, whose id arrives as the "orderId" intent
 * extra. On creation it fetches the list of service reasons and shows them as a horizontal
 * single-select list. Two buttons set the request type, and the submit button posts the order id,
 * type, chosen reason id and typed text. The fields type and id are the state shared between the
 * click handlers and the submit call, and the reason list must be loaded before the adapter reads
 * it.
 */
package com.alvara.zhenhuan.order;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.library.base.BaseActivity;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.bean.OrderServiceResultBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

/**
 * 退/换货申请
 */
public class ReturnChangeActivity extends BaseActivity {

    private LoadingAlertDialog loadingAlertDialog;
    private RecyclerView activity_return_change_recycler;
    private Activity activity;
    private Button activityReturnBtn;
    private Button activityChangeBtn;
    private EditText activityReturnChangeContent;
    private Button activityReturnChangeSubmit;
    /**
     * Set only by the reason fetch, just before the adapter is attached, so the adapter can read
     * it directly without a copy of its own.
     */
    private OrderServiceResultBean orderServiceResultBean;
    private static final String TAG = "ReturnChangeActivity";
    //类型，1为退货，2为换货
    private int type = 0;
    private String orderId;
    //id（0表示没有）
    private int id = 0;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_change);
        activity = this;
        loadingAlertDialog = new LoadingAlertDialog(this);
        // getStringExtra gives null if the caller supplied no such extra; the value goes unchanged
        // into the submit request.
        orderId = getIntent().getStringExtra("orderId");

        assignViews();
        initHeader();
        // The fetch starts last, after the views exist, because its success callback fills the
        // recycler view.
        getOrderServiceResult();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText("退/换货申请");
        back.setOnClickListener(view -> {
            finish();
        });
    }

    private void assignViews() {
        activity_return_change_recycler = findViewById(R.id.activity_return_change_recycler);
        activityReturnBtn = findViewById(R.id.activity_return_btn);
        activityChangeBtn = findViewById(R.id.activity_change_btn);
        activityReturnChangeContent = findViewById(R.id.activity_return_change_content);
        activityReturnChangeSubmit = findViewById(R.id.activity_return_change_submit);

        //提交退换货申请
        activityReturnChangeSubmit.setOnClickListener(view -> {
            postAfterSale();
        });
        //退货
        activityReturnBtn.setOnClickListener(view -> {
            // Both buttons are reset first so that only the tapped one ends up highlighted; the
            // change handler follows the same order, which keeps the two choices exclusive.
            grayed();
            activityReturnBtn.setBackgroundResource(R.drawable.shape_white_ff353d_4);
            activityReturnBtn.setTextColor(Color.parseColor("#ff353d"));
            // Sent as "1" by the submit call; type stays 0 until one of the two buttons is tapped.
            type = 1;
        });
        //换货
        activityChangeBtn.setOnClickListener(view -> {
            grayed();
            activityChangeBtn.setBackgroundResource(R.drawable.shape_white_ff353d_4);
            activityChangeBtn.setTextColor(Color.parseColor("#ff353d"));
            // Replaces any earlier return choice, since the submit reads only the latest value.
            type = 2;
        });
    }

    /*
    变灰
     */
    private void grayed() {
        activityReturnBtn.setBackgroundResource(R.drawable.shape_b8b8b8_white_4);
        activityReturnBtn.setTextColor(Color.BLACK);

        activityChangeBtn.setBackgroundResource(R.drawable.shape_b8b8b8_white_4);
        activityChangeBtn.setTextColor(Color.BLACK);
    }

    /*
    退换货 商品退货原因/服务详单
     */
    private void getOrderServiceResult() {
        // AppObservable binds the request to this activity; errors go to the base class dealError
        // together with the loading dialog.
        AppObservable.bindActivity(ReturnChangeActivity.this, ApiHttp.http.getOrderServicesResult(PublicInfoBean.token))
                .subscribe(orderServiceResultBean -> {
                    loadingAlertDialog.dismiss();
                    this.orderServiceResultBean = orderServiceResultBean;
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                    linearLayoutManager.setStackFromEnd(true);//列表从底部开始展示
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置 recyclerview 布局方式为横向布局
                    activity_return_change_recycler.setLayoutManager(linearLayoutManager);
                    // The adapter is created only here, after the bean is stored, which is why its
                    // methods may read orderServiceResultBean directly.
                    activity_return_change_recycler.setAdapter(new ButtonAdapter());
                }, throwable -> dealError(throwable, loadingAlertDialog));
    }

    /*
    提交退换货申请
     */
    private void postAfterSale() {
        loadingAlertDialog.show();
        // All numeric fields are sent as strings: with the change button picked and reason 7
        // selected, type + "" gives "2" and id + "" gives "7"; with no reason chosen, id is sent
        // as "0".
        AppObservable.bindActivity(activity, ApiHttp.http.postOrderServicesCreate(PublicInfoBean.token, orderId, type + "", id+"", activityReturnChangeContent.getText().toString()))
                .subscribe(successBean -> {
                    loadingAlertDialog.dismiss();
                    Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
                    // The form closes only after the server accepts it; on error the screen stays
                    // open with the entered text.
                    finish();
                }, throwable -> dealError(throwable, loadingAlertDialog));
    }

    //横向recyclerview
    public class ButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        LayoutInflater inflater;

        public ButtonAdapter() {
            inflater = LayoutInflater.from(ReturnChangeActivity.this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(inflater.inflate(R.layout.item_return_change, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder myHolder = (Holder) holder;
            // Binding and getItemCount both index the same fetched list, so rows and count stay in
            // step.
            myHolder.itemReturnChangeQualityTv.setText(orderServiceResultBean.getData().get(position).getTitle());

            // The match is by reason id, not by position: if the reason ids are 3, 5 and 9 and id
            // is 5, only the second row gets the checked icon.
            if (id == orderServiceResultBean.getData().get(position).getId())
                myHolder.itemReturnChangeQualityIv.setImageResource(R.mipmap.icon_xuanzhong_kuang);
            else
                myHolder.itemReturnChangeQualityIv.setImageResource(R.mipmap.icon_unchecked);

            //单选
            myHolder.itemReturnChangeQuality.setOnClickListener(view -> {
                // Tapping a row stores its reason id in the activity-level field that the submit
                // call reads, then redraws every row so the previously checked one is cleared.
                id = orderServiceResultBean.getData().get(position).getId();
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return orderServiceResultBean.getData().size();
        }
    }

    /**
     * Holds the row container that receives taps, plus the icon and title views bound for each
     * position.
     */
    class Holder extends RecyclerView.ViewHolder {
        private LinearLayout itemReturnChangeQuality;
        private ImageView itemReturnChangeQualityIv;
        private TextView itemReturnChangeQualityTv;

        public Holder(View view) {
            super(view);
            itemReturnChangeQuality = view.findViewById(R.id.item_return_change_quality);
            itemReturnChangeQualityIv = view.findViewById(R.id.item_return_change_quality_iv);
            itemReturnChangeQualityTv = view.findViewById(R.id.item_return_change_quality_tv);
        }
    }
}
