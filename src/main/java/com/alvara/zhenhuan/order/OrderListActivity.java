/*
 * Shows a paged list of orders, filtered by the type given in the launching intent, on top of
 * BaseListActivity, which drives loading through the overridden hooks. getListAdapter wires the
 * adapter's delete, receive and cancel callbacks to showAlert, whose confirm button sends the
 * matching request. Each success shows a toast and calls onRefreshView to reload the list. A
 * returning result with request code DETAIL also reloads it.
 */
package com.alvara.zhenhuan.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.widget.Toast;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.alvara.library.base.BaseListActivity;
import com.alvara.library.base.ListBaseAdapter;
import com.alvara.library.base.ListResponse;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.adapter.OrderListAdapter;
import com.alvara.zhenhuan.bean.OrderListBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import rx.Observable;

public class OrderListActivity extends BaseListActivity<OrderListBean> {


	private static final String TAG ="OrderListActivity";
	private Activity activity;
	private LoadingAlertDialog loadingAlertDialog;
	/**
	 * Order filter sent with each list request; it is 0 if the intent has no extra.
	 */
	private int type = 0;
	@Override
	public Class getLoginClass() {
		return LoginActivity.class;
	}

	private String tittleStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// activity, the loading dialog, the content view, type and title are all set before
		// super.onCreate. That way the overrides that use them already have values if the base
		// class calls them during its own onCreate.
		activity=this;
		loadingAlertDialog =new LoadingAlertDialog(activity);
		setContentView(R.layout.activity_order_list);
		type =getIntent().getIntExtra("type",0);
		tittleStr = getIntent().getStringExtra("tittleStr");
		super.onCreate(savedInstanceState);
		initHeader();
	}

	@Override
	protected void initHeader() {
		super.initHeader();
		tittle.setText(tittleStr);
		back.setOnClickListener((v)->activity.finish());
	}

	@Override
	protected ListBaseAdapter<OrderListBean> getListAdapter() {
		OrderListAdapter adapter = new OrderListAdapter();
		// Each callback gets the order id as a string and only opens a confirmation; the request
		// itself is sent from showAlert.
		adapter.setDelete((orderId)-> showAlert("是否删除订单？", DELETE,orderId));
		adapter.setReceive((orderId)-> showAlert("是否确认收货？", RECEIVE,orderId));
		adapter.setCancel((orderId)-> showAlert("是否取消订单？", CANCEL,orderId));
		return adapter;
	}

	@Override
	protected DividerDecoration getDivider(){
		return new DividerDecoration.Builder(activity)
				.setHeight(R.dimen.dp_10)
				.setColorResource(R.color.bottomLine_db)
				.build();
	}

	@Override
	protected LoadingAlertDialog getLoading() {

		// Returns a fresh dialog on each call, separate from the loadingAlertDialog field used by
		// the order actions.
		return new LoadingAlertDialog(activity);
	}

	@Override
	protected Observable<ListResponse<OrderListBean>> sendRequestData() {
		// page and row come from the base class, and all four values go to the request as strings.
		return ApiHttp.http.getOrderList(PublicInfoBean.token,type+"",page+"",row+"");
	}
	@Override
	protected void initLayoutManager() {
		mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
	}

	/**
	 * Dialog kinds for showAlert, with the same values as in OrderDetailActivity.
	 */
	public static final int RECEIVE =1;
	public static final int DELETE =2;
	public static final int CANCEL =3;
	private void getReceive(String orderId) {
		loadingAlertDialog.show();
		Log.e(TAG, "getReceive: "+orderId );
		AppObservable.bindActivity(this,ApiHttp.http.getOrderReceive(orderId,PublicInfoBean.token)).
				subscribe((successBean)->{
					loadingAlertDialog.dismiss();
					Toast.makeText(activity,"收货成功",Toast.LENGTH_SHORT).show();
					// Reloads the list, so the changed order shows its new state.
					onRefreshView();
				},(throwable)-> dealError(throwable,loadingAlertDialog));
	}
	/**
	 * 删除订单
	 */
	private void deleteOrder(String orderId) {
		loadingAlertDialog.show();
		AppObservable.bindActivity(this,ApiHttp.http.deleteOrder(orderId,PublicInfoBean.token)).subscribe((successBean)->{
			loadingAlertDialog.dismiss();
			Toast.makeText(activity,"删除成功",Toast.LENGTH_SHORT).show();
			onRefreshView();
		},(throwable)-> dealError(throwable,loadingAlertDialog));
	}
	/**
	 * 取消订单
	 */
	private void cancelOrder(String orderId) {
		loadingAlertDialog.show();
		AppObservable.bindActivity(this,ApiHttp.http.getOrderCancel(orderId,PublicInfoBean.token)).subscribe(
				(successBean)->{
					loadingAlertDialog.dismiss();
					Toast.makeText(activity,"取消成功",Toast.LENGTH_SHORT).show();
					onRefreshView();
				},(throwable)-> dealError(throwable,loadingAlertDialog));
	}


	private void showAlert(String content, int type, String orderId) {
		AlertDialog.Builder builder=new AlertDialog.Builder(activity);
		builder.setTitle( "提示");
		builder.setMessage(content);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", (dialogInterface, i) -> {
			switch (type){
				case RECEIVE:
					getReceive(orderId);
					break;
				case DELETE:
					deleteOrder(orderId);
					break;
				case CANCEL:
					cancelOrder(orderId);
					break;
			}
		});
		builder.create().show();
	}

	public static final int DETAIL =100;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return carrying request code DETAIL reloads the list, whatever the result code or
		// data.
		if (requestCode==DETAIL){
			onRefreshView();
		}
	}
}
