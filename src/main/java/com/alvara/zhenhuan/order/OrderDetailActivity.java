/*
 * Shows one order, fetched from the server by the id passed in the launching intent, and offers
 * the actions the server lists for it. onCreate binds the views, then getOrderDetail loads the
 * order and hands it to update. update fills the header texts, feeds the goods to MyBaseAdapter
 * and turns the comma-separated action codes into buttons through ButtonAdapter. A button either
 * opens another screen or asks for confirmation through showAlert, which then calls getReceive,
 * deleteOrder or cancelOrder. Receiving and cancelling reload the order through getOrderDetail,
 * while deleting closes the screen. The orderDetailsBean field holds the latest response and is
 * read again when the pay button builds its intent.
 */
package com.alvara.zhenhuan.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alvara.library.base.BaseActivity;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.library.view.ListViewForScrollView;
import com.alvara.library.view.ScrollRecyclerView;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.bean.OrderDetailsBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderDetailActivity extends BaseActivity {
	
	/**
	 * Dialog kinds that showAlert uses to pick which request to send. They are a separate number
	 * space from the server's action codes: action 7 maps to DELETE (2), while action 2 means
	 * return/exchange.
	 */
	public static final int RECEIVE =1;
	public static final int DELETE =2;
	public static final int CANCEL =3;
	private Activity activity;
	private TextView activity_order_detail_sendWay;
	private TextView activity_order_number;
	private TextView activity_order_state;
	private TextView activity_order_date;
	private LinearLayout activityOrderConfirmHaveAdd;
	private TextView activityOrderConfirmName;
	private TextView activityOrderConfirmPhone;
	private TextView activityOrderConfirmArea;
	private ListViewForScrollView activityOrderConfirmList;
	private TextView activityOrderDetailShippingFee;
	private ScrollRecyclerView activityOrderLRecyclerView;
	private TextView activity_order_money;
	private TextView activity_order_detail_count;
	/**
	 * Latest order response. It is null until the first load succeeds, and both update and
	 * doButton read it.
	 */
	private OrderDetailsBean orderDetailsBean;
	private LoadingAlertDialog loadingAlertDialog;
	/**
	 * Order id from the intent extra. It stays 0 if the extra is absent, and 0 is then sent as the
	 * id.
	 */
	private int orderId =0;
	private int type = 0;
	private static final String TAG ="OrderDetailActivity";

	@Override
	public Class getLoginClass() {
		return LoginActivity.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		assignViews();
		this.activity=this;
		loadingAlertDialog =new LoadingAlertDialog(this);
		orderId =getIntent().getIntExtra("orderId",0);
		// The views, activity and loading dialog must exist before this call, because the success
		// path runs update, which writes to the views and passes activity to the layout manager
		// and adapters.
		getOrderDetail();
		initHeader();
	}
	@Override
	protected void initHeader() {
		super.initHeader();
		tittle.setText("订单详情");
		back.setOnClickListener((v)->OrderDetailActivity.this.finish());
	}

	/**
	 * 初始化
	 */
	private void assignViews() {
		activity_order_detail_sendWay=findViewById(R.id.activity_order_detail_sendWay);
		activity_order_number=findViewById(R.id.activity_order_number);
		activity_order_state=findViewById(R.id.activity_order_state);
		activity_order_date=findViewById(R.id.activity_order_date);
		activityOrderConfirmHaveAdd=findViewById(R.id.activity_order_confirm_haveAdd);
		activityOrderConfirmName=findViewById(R.id.activity_order_confirm_name);
		activityOrderConfirmPhone=findViewById(R.id.activity_order_confirm_phone);
		activityOrderConfirmArea=findViewById(R.id.activity_order_confirm_area);
		activityOrderConfirmList=findViewById(R.id.activity_order_confirm_list);
		activityOrderDetailShippingFee=findViewById(R.id.activity_order_detail_shippingFee);
		activityOrderLRecyclerView=findViewById(R.id.activity_order_lRecyclerView);
		activity_order_money=findViewById(R.id.activity_order_money);
		activity_order_detail_count=findViewById(R.id.activity_order_detail_count);

	}
	/**
	 * 获取订单详情
	 */
	private void getOrderDetail() {
		loadingAlertDialog.show();
		// The id travels as a string together with the shared token. On success the dialog is
		// closed and the response is stored before update reads it; on failure the error and the
		// dialog go to dealError.
		AppObservable.bindActivity(this,ApiHttp.http.getOrderDetails(orderId+"", PublicInfoBean.token))
				.subscribe((orderDetailsBean)->{
					loadingAlertDialog.dismiss();
					this.orderDetailsBean =orderDetailsBean;
					update();
				},(throwable)->dealError(throwable,loadingAlertDialog));
	}
	
	/**
	 * Runs after every successful load, so it builds a new goods adapter, layout manager and
	 * button adapter each time rather than updating the old ones.
	 */
	private void update() {
		// Distribution type 1 shows home delivery; any other value shows self pickup.
		activity_order_detail_sendWay.setText(orderDetailsBean.getData().getDistribution_type()==1?"送货上门":"自提");
		activity_order_number.setText("订单号："+orderDetailsBean.getData().getPay_number());
		activity_order_state.setText(orderDetailsBean.getData().getAction().getStatus_str());
		activity_order_date.setText("订单日期："+orderDetailsBean.getData().getCreate_time());
		activityOrderConfirmName.setText("收货人："+orderDetailsBean.getData().getAddress().getName());
		activityOrderConfirmPhone.setText(orderDetailsBean.getData().getAddress().getPhone());
		activityOrderConfirmArea.setText(orderDetailsBean.getData().getAddress().getAddress());
		activityOrderConfirmList.setAdapter(new MyBaseAdapter(orderDetailsBean.getData().getGoods()));
		activity_order_money.setText("￥"+orderDetailsBean.getData().getPrice_total());
		activityOrderDetailShippingFee.setText("￥"+orderDetailsBean.getData().getPrice_distribution());
		// Counts goods entries, not units: two entries with numbers 3 and 1 give 共2件商品.
		activity_order_detail_count.setText("共"+orderDetailsBean.getData().getGoods().size()+"件商品");

		// 可用操作以逗号分隔的编号给出
		List<String> list = new ArrayList<>();
		String action =orderDetailsBean.getData().getAction().getAction();
		// A blank action string hides the button row, and an empty ButtonAdapter is still attached
		// below. Otherwise "1,7" becomes ["1","7"] and a lone "9" becomes ["9"].
		if (!TextUtils.isEmpty(action.trim())) {
			if (action.contains(",")) {
				String[] actions = action.split(",");
				Collections.addAll(list, actions);
			} else {
				list.add(action);
			}

			activityOrderLRecyclerView.setVisibility(View.VISIBLE);
			Log.e("OrderDetailActivity", "update: " + action);
		}else {
			activityOrderLRecyclerView.setVisibility(View.GONE);
		}
		LinearLayoutManager linearLayoutManager =new LinearLayoutManager(activity);
		// Stacking from the end in a horizontal layout pushes a short row of buttons toward the
		// trailing edge.
		linearLayoutManager.setStackFromEnd(true);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		activityOrderLRecyclerView.setLayoutManager(linearLayoutManager);
		activityOrderLRecyclerView.setAdapter(new ButtonAdapter(list));

	}

	/**
	 * 订单中的商品列表
	 */
	class MyBaseAdapter extends BaseAdapter {

		private List<OrderDetailsBean.DataBean.GoodsBean> goodsBeanList;

		public MyBaseAdapter(List<OrderDetailsBean.DataBean.GoodsBean> goodsBeanList) {
			this.goodsBeanList = goodsBeanList;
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
			// Ids simply follow the row position.
			return position;
		}

		/**
		 * Reuses the holder stored as the row's tag, so view lookups run only once per inflated
		 * row. Rows are inflated without a parent.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoodHolder goodHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_order_preview, null);
				goodHolder = new GoodHolder();
				assignViews(goodHolder, convertView);
				convertView.setTag(goodHolder);
			} else {
				goodHolder = (GoodHolder) convertView.getTag();
			}

			OrderDetailsBean.DataBean.GoodsBean bean = goodsBeanList.get(position);
			goodHolder.itemOrderTittle.setText(bean.getGoods_title());
			goodHolder.itemOrderCount.setText("x" + bean.getNumber());
			goodHolder.itemOrderMoney.setText(bean.getGoods_price_current());

			//加载图片
			Glide.with(activity).load(bean.getGoods_icon()).asBitmap().into(goodHolder.itemOrderIv);

			return convertView;
		}
	}

	/**
	 * Caches the four views of one goods row; the two-argument assignViews fills it.
	 */
	class GoodHolder {
		private ImageView itemOrderIv;
		private TextView itemOrderTittle;
		private TextView itemOrderMoney;
		private TextView itemOrderCount;
	}
	/**
	 * Looks up the row views by ids from item_order_preview. This overload is separate from the
	 * no-argument assignViews used for the screen.
	 */
	private void assignViews(GoodHolder goodHolder, View convertView) {
		goodHolder.itemOrderIv = convertView.findViewById(R.id.item_car_iv);
		goodHolder.itemOrderTittle = convertView.findViewById(R.id.item_car_tittle);
		goodHolder.itemOrderMoney = convertView.findViewById(R.id.activity_car_money);
		goodHolder.itemOrderCount = convertView.findViewById(R.id.activity_car_count);
	}


	/**
	 * Shows one button per action code string. Each entry must be a plain integer string, since
	 * both the label and the click go through Integer.parseInt.
	 */
	public class ButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private LayoutInflater inflater;
		private List<String> list;
		public ButtonAdapter(List<String> list) {
			this.list =list;
			Log.e(TAG, "ButtonAdapter: "+list.size() );
			this.inflater = LayoutInflater.from(activity);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new Holder(inflater.inflate(R.layout.item_order_button, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			Holder holder1 = (Holder) holder;
			Log.e(TAG, "onBindViewHolder: "+getButtonText(Integer.parseInt(list.get(position))));
			holder1.item_order_button.setText(getButtonText(Integer.parseInt(list.get(position))));
			// The click reads the list again at the captured position and passes that code to
			// doButton.
			holder1.item_order_button.setOnClickListener((v)->{
				doButton(Integer.parseInt(list.get(position)));
			});

		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		/**
		 * Code 1 opens payment with the id and the total price. Codes 2 and 6 both open
		 * ReturnChangeActivity with only the id. Codes 7, 8 and 9 ask for confirmation first, and
		 * any other code does nothing on click.
		 */
		private void doButton(int s) {
			switch (s) {
				case 1:
					//付款
					startActivity(new Intent(activity, OrderPayActivity.class).putExtra("orderId", orderId + "")
							.putExtra("money", orderDetailsBean.getData().getPrice_total()));
					break;
				case 2:
					//退/换货
					startActivity(new Intent(activity, ReturnChangeActivity.class).putExtra("orderId", orderId + ""));

					break;
				case 6:
					//申请售后
					startActivity(new Intent(activity, ReturnChangeActivity.class).putExtra("orderId", orderId + ""));
					break;
				case 7:
					//删除订单
					showAlert("是否删除订单？", DELETE,orderId+"");
					break;
				case 8:
					//取消订单
					showAlert("是否取消订单？", CANCEL,orderId+"");
					break;
				case 9:
					//确认收货
					showAlert("是否确认收货？", RECEIVE,orderId+"");

					break;
				default:
					break;
			}
		}


		/**
		 * Maps a code to its label. A code outside 1 to 9 yields an empty string, so its button
		 * shows no text.
		 */
		private String getButtonText(int i) {
			String s = "";
			switch (i) {
				case 1:
					s = "付款";
					break;
				case 2:
					s = "退/换货";

					break;
				case 3:
					s = "提醒发货";
					break;
				case 4:
					s = "查看物流";
					break;
				case 5:
					s = "评价";
					break;
				case 6:
					s = "申请售后";

					break;
				case 7:
					s = "删除订单";
					break;
				case 8:
					s = "取消订单";

					break;
				case 9:
					s = "确认收货";

					break;
				default:
					break;
			}
			return s;
		}

		class Holder extends RecyclerView.ViewHolder {
			public TextView item_order_button;

			public Holder(View itemView) {
				super(itemView);
				item_order_button = itemView.findViewById(R.id.item_order_button);
			}
		}
	}


	/**
	 * Confirms receipt, then reloads the order so the state text and the buttons follow the
	 * server's new action list.
	 */
	private void getReceive(String orderId) {
		loadingAlertDialog.show();
		Log.e(TAG, "getReceive: "+orderId );
		AppObservable.bindActivity(this,ApiHttp.http.getOrderReceive(orderId,PublicInfoBean.token)).
				subscribe((successBean)->{
					loadingAlertDialog.dismiss();
					Toast.makeText(activity,"收货成功",Toast.LENGTH_SHORT).show();
					getOrderDetail();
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
					// Unlike receive and cancel, success closes this screen instead of reloading
					// the order.
					finish();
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
					// Reloads the order, so the cancelled state and its new actions are shown.
					getOrderDetail();
				},(throwable)-> dealError(throwable,loadingAlertDialog));
	}


	/**
	 * The type parameter shadows the field of the same name. Only the positive button sends a
	 * request, chosen by RECEIVE, DELETE or CANCEL; any other type does nothing. The negative
	 * button has a null listener and just dismisses the dialog.
	 */
	private void showAlert(String content, int type,String orderId) {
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
	
}
