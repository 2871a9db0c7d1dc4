/*
 * Final screen after an order is submitted or paid. The isPay extra picks the paid or submitted
 * image, and the content extra gives the message text. Back is disabled, because the header back
 * button is hidden and onBackPressed is empty, so the user leaves through the order-list button or
 * the home button, which clears the task.
 */
package com.alvara.zhenhuan.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvara.library.base.BaseActivity;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.home.HomeActivity;
import com.alvara.zhenhuan.login.LoginActivity;

/**
 * 订单成功
 **/
public class OrderSucceedActivity extends BaseActivity {
    private ImageView activityOrderSucceedIv;
    private TextView activityOrderSucceedTv;
    private Button activityOrderSucceedOrder;
    private Button activityOrderSucceedHome;
    /**
     * Both defaults are replaced in onCreate by intent extras; content becomes null when the
     * caller sent no content.
     */
    private boolean isPay=false;
    private String content="";
    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_succeed);
        initHeader();
        isPay=getIntent().getBooleanExtra("isPay",false);
        content=getIntent().getStringExtra("content");
        assignViews();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText("订单提交成功");
        back.setOnClickListener(view -> finish());
        back.setVisibility(View.GONE);
    }

    /**
     * Left empty so the system back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    private void assignViews() {
        activityOrderSucceedIv = findViewById(R.id.activity_order_succeed_iv);
        activityOrderSucceedTv = findViewById(R.id.activity_order_succeed_tv);
        activityOrderSucceedOrder = findViewById(R.id.activity_order_succeed_order);
        activityOrderSucceedHome = findViewById(R.id.activity_order_succeed_home);

        activityOrderSucceedOrder.setOnClickListener(view -> {
            // Opens the order list on top of this screen, which stays in the back stack.
            startActivity(new Intent(this, OrderListActivity.class)
                    .putExtra("tittleStr","全部订单"));
        });
        activityOrderSucceedHome.setOnClickListener(view -> {
            // NEW_TASK with CLEAR_TASK removes every activity in the task, so home becomes the
            // only screen.
            startActivity(new Intent(this, HomeActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
        });
        activityOrderSucceedIv.setImageResource(isPay?R.mipmap.img_payment_success:R.mipmap.img_submit_success);
        activityOrderSucceedTv.setText(content);

    }
}
