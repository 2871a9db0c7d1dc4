/*
 * Lists the user's messages in pages and opens whatever each message points to. Paging follows the
 * same base list flow as the collection screen, with sendRequestData supplying each page. Tapping
 * a row hides its unread dot and then, depending on the message type, opens an order or a web
 * page. Leaving the screen stores the current time under "time". MineFragment later compares that
 * time with the newest message's creation time to decide whether to show its red dot.
 */
package com.alvara.zhenhuan.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.alvara.library.base.BaseListActivity;
import com.alvara.library.base.ListBaseAdapter;
import com.alvara.library.base.ListResponse;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.Utils;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.adapter.MessageAdapter;
import com.alvara.zhenhuan.bean.MessageBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.order.OrderDetailActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import rx.Observable;

/**
 * 消息列表
 */
public class MessageActivity extends BaseListActivity<MessageBean> {
    private MessageAdapter adapter;
    private LoadingAlertDialog loadingAlertDialog;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialog is created before super.onCreate so getLoading does not return null during
        // the base setup.
        loadingAlertDialog = new LoadingAlertDialog(this);
        setContentView(R.layout.activity_list);
        super.onCreate(savedInstanceState);
        initHeader();
    }

    @Override
    protected ListBaseAdapter<MessageBean> getListAdapter() {
        adapter = new MessageAdapter();
        return adapter;
    }

    @Override
    protected DividerDecoration getDivider() {
        return null;
    }

    @Override
    protected LoadingAlertDialog getLoading() {
        return loadingAlertDialog;
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(MessageActivity.this));
    }

    @Override
    protected Observable<ListResponse<MessageBean>> sendRequestData() {
        // Same page size as the collection list.
        return ApiHttp.http.getMessage(PublicInfoBean.token, page + "", row + "");
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // Only the tapped row's view is changed here; the message data itself is left as it is.
        view.findViewById(R.id.item_message_point).setVisibility(View.GONE);
        // position indexes the adapter's mDataList directly.
        MessageBean messageBean = adapter.mDataList.get(position);
        // Type 1 carries an order id in ext, parsed as an int, so ext "42" opens order 42. Type 2
        // carries a URL, shown under the title 通知. Any other type only hides the dot.
        if (messageBean.getType() == 1) {
            startActivity(new Intent(this, OrderDetailActivity.class).putExtra("orderId", Integer.parseInt(messageBean.getExt())));
        } else if (messageBean.getType() == 2) {
            startActivity(new Intent(this, WebActivity.class).putExtra("tittle", "通知").putExtra("url", messageBean.getExt()));
        }
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText("消息");
        back.setOnClickListener(view -> finish());
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The stamp is written in onStop, in milliseconds, so each exit from this screen counts as
        // having seen every message created up to that moment.
        Utils.ShareUtil.setParam(this, "time", System.currentTimeMillis());
    }
}
