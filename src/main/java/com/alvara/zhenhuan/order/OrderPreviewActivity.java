/*
 * Builds the order-confirmation screen for the cart selection in car_id. It fetches a preview from
 * the server, lists its goods, picks the default address, and lets the user choose delivery (type
 * 1) or pickup (type 2) through a dialog. chooseType recomputes the total and shows or hides the
 * address, shipping and pickup sections whenever the type or address changes. Submitting posts the
 * order with an address id, the type and the note from the edit text. Status 1001 then opens
 * OrderPayActivity with the new order's id and total; otherwise OrderSucceedActivity shows the
 * server message. Returning with RESULT_OK from the address-list or add-address screen reloads the
 * whole preview.
 */
package com.alvara.zhenhuan.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.alvara.library.base.BaseActivity;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.library.view.ListViewForScrollView;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.address.AddAddressActivity;
import com.alvara.zhenhuan.address.AddressListActivity;
import com.alvara.zhenhuan.bean.PreviewBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

public class OrderPreviewActivity extends BaseActivity {
    /**
     * Request code used for both address screens; onActivityResult reloads the preview when either
     * returns with it.
     */
    private static final int ADDRESS = 100;
    private static final String TAG = "OrderPreviewActivity";
    private Activity activity;

    private LinearLayout activityOrderPreviewHave;
    private LinearLayout activityOrderPreviewAddress;
    private TextView activityOrderPreviewName;
    private TextView activityOrderPreviewPhone;
    private TextView activityOrderPreviewArea;
    private ListViewForScrollView activityOrderPreviewGoods;
    private TextView activityOrderPreviewShippingFee;
    private TextView activityOrderPreviewMoney;
    private TextView activityOrderPreviewSubmit;
    private LoadingAlertDialog loadingAlertDialog;
    /**
     * Taken from the launching intent and sent with both the preview and the create requests.
     */
    private String car_id;
    /**
     * Null until the first preview request succeeds; updateUI, chooseType and the adapter all read
     * it.
     */
    private PreviewBean previewBean;
    private TextView activityOrderPreviewAdd;
    private EditText activity_order_preview_et;
    private LinearLayout activity_order_preview_shippingFee_layout;
    private LinearLayout activityOrderPreviewZitiLayout;
    private TextView activityInfoUserType;
    private LinearLayout activityInfoUserTypeLayout;
    private TextView activityOrderPreviewZiti;
    private TextView activityOrderPreviewRemindOut;
    private TextView activity_order_preview_ziti_name;

    /**
     * 0 means no delivery method chosen yet, 1 delivery, 2 pickup; only showDialog changes it, and
     * orderCreate refuses to submit while it is 0.
     */
    private int type = 0;
    /**
     * The default address from the preview, or null when none has been found.
     */
    private PreviewBean.DataBean.AddressBean addressBean;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        loadingAlertDialog = new LoadingAlertDialog(this);
        car_id = getIntent().getStringExtra("car_id");
        setContentView(R.layout.activity_order_previre);
        getData();
        assignViews();
        initHeader();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText("填写订单");
        back.setOnClickListener(view -> finish());
    }

    private void assignViews() {
        activity_order_preview_et = findViewById(R.id.activity_order_preview_et);
        activity_order_preview_shippingFee_layout = findViewById(R.id.activity_order_preview_shippingFee_layout);
        activity_order_preview_ziti_name = findViewById(R.id.activity_order_preview_ziti_name);
        activityInfoUserTypeLayout = findViewById(R.id.activity_info_userType_layout);
        activityInfoUserType = findViewById(R.id.activity_info_userType);
        activityOrderPreviewZitiLayout = findViewById(R.id.activity_order_preview_ziti_layout);
        activityOrderPreviewZiti = findViewById(R.id.activity_order_preview_ziti);
        activityOrderPreviewAddress = findViewById(R.id.activity_order_preview_address);
        activityOrderPreviewHave = findViewById(R.id.activity_order_preview_have);
        activityOrderPreviewName = findViewById(R.id.activity_order_preview_name);
        activityOrderPreviewPhone = findViewById(R.id.activity_order_preview_phone);
        activityOrderPreviewArea = findViewById(R.id.activity_order_preview_area);
        activityOrderPreviewAdd = findViewById(R.id.activity_order_preview_add);
        activityOrderPreviewGoods = findViewById(R.id.activity_order_preview_goods);
        activityOrderPreviewShippingFee = findViewById(R.id.activity_order_preview_shippingFee);
        activityOrderPreviewRemindOut = findViewById(R.id.activity_order_preview_remind_out);
        activityOrderPreviewMoney = findViewById(R.id.activity_order_preview_money);
        activityOrderPreviewSubmit = findViewById(R.id.activity_order_preview_submit);
        // Only the delivery-type row is wired here; the other listeners are set in updateUI once
        // preview data exists.
        activityInfoUserTypeLayout.setOnClickListener(view -> showDialog());
    }

    /**
     * Runs on create and again after an address screen returns; each success replaces previewBean
     * and reruns updateUI.
     */
    private void getData() {
        loadingAlertDialog.show();
        AppObservable.bindActivity(this, ApiHttp.http.getOrderPreview(PublicInfoBean.token, car_id))
                .subscribe(previewBean -> {
                    loadingAlertDialog.dismiss();
                    this.previewBean = previewBean;
                    updateUI();
                }, throwable -> dealError(throwable, loadingAlertDialog));
    }

    private void updateUI() {
        // The pickup name and address come from the logged-in user's zt_info, not from the preview
        // response.
        activity_order_preview_ziti_name.setText(PublicInfoBean.getUserBean().getZt_info().getName() + "自提");
        activityOrderPreviewZiti.setText(PublicInfoBean.getUserBean().getZt_info().getAddress());
        // For delivery, the total is price_total plus price_distribution, or whichever one is
        // non-empty if the other is empty; e.g. "12.5" and "3" show ￥15.50. For any other type only
        // price_total is shown.
        activityOrderPreviewMoney.setText("￥" + (type == 1 ? TextUtils.isEmpty(previewBean.getData().getPrice_total()) ? previewBean.getData().getPrice_distribution() :
                TextUtils.isEmpty(previewBean.getData().getPrice_distribution()) ? previewBean.getData().getPrice_total() : String.format("%.2f", Double.parseDouble(previewBean.getData().getPrice_total()) + Double.parseDouble(previewBean.getData().getPrice_distribution())) : "" + previewBean.getData().getPrice_total()).toString());
        // The fee is always filled in; chooseType hides its layout for every type except delivery.
        activityOrderPreviewShippingFee.setText("￥" + previewBean.getData().getPrice_distribution());
        activityOrderPreviewSubmit.setOnClickListener(view -> orderCreate());
        activityOrderPreviewHave.setOnClickListener(view -> {
            startActivityForResult(new Intent(activity, AddressListActivity.class), ADDRESS);
        });
        activityOrderPreviewAdd.setOnClickListener(view -> {
            Log.e(TAG, "updateUI: ");
            startActivityForResult(new Intent(this, AddAddressActivity.class), ADDRESS);
        });
        // getCount reads previewBean, so the adapter is attached only here, after previewBean has
        // been assigned.
        activityOrderPreviewGoods.setAdapter(adapter);
        // Takes the first address with is_default equal to 1; if none is default, addressBean
        // keeps its earlier value, which is null on the first load.
        if (previewBean.getData().getAddress() != null && previewBean.getData().getAddress().size() != 0) {
            for (PreviewBean.DataBean.AddressBean addressBean : previewBean.getData().getAddress()) {
                if (addressBean.getIs_default() == 1) {
                    this.addressBean = addressBean;
                    break;
                }
            }
        }
        // With no address, nothing here touches the address views or calls chooseType, so the
        // sections keep their current state.
        if (addressBean != null) {
            activityOrderPreviewArea.setText(addressBean.getAddress());
            activityOrderPreviewName.setText(addressBean.getName());
            activityOrderPreviewPhone.setText(addressBean.getPhone());
            // The remind-out notice appears only for delivery to an address whose type is "2".
            if (type == 1 && addressBean.getType().equals("2")) {
                activityOrderPreviewRemindOut.setVisibility(View.VISIBLE);
            } else {
                activityOrderPreviewRemindOut.setVisibility(View.GONE);
            }
            // Reapplies the total and the section visibility for the current type after a reload.
            chooseType(addressBean, type);
        }
    }

    /**
     * Called from updateUI and from the type dialog. It repeats the total calculation, sets the
     * remind-out notice, then shows only the sections for the type; for example, type 2 hides
     * shipping and address and shows the pickup block.
     */
    private void chooseType(PreviewBean.DataBean.AddressBean addressBean, int type) {
        activityOrderPreviewMoney.setText("￥" + (type == 1 ? TextUtils.isEmpty(previewBean.getData().getPrice_total()) ? previewBean.getData().getPrice_distribution() :
                TextUtils.isEmpty(previewBean.getData().getPrice_distribution()) ? previewBean.getData().getPrice_total() : String.format("%.2f", Double.parseDouble(previewBean.getData().getPrice_total()) + Double.parseDouble(previewBean.getData().getPrice_distribution())) : "" + previewBean.getData().getPrice_total()).toString());
        // addressBean can be null here, because the dialog calls this even when no address exists.
        if (type == 1 && addressBean != null && addressBean.getType().equals("2")) {
            activityOrderPreviewRemindOut.setVisibility(View.VISIBLE);
        } else {
            activityOrderPreviewRemindOut.setVisibility(View.GONE);
        }
        switch (type) {
            case 1:
                activity_order_preview_shippingFee_layout.setVisibility(View.VISIBLE);
                activityOrderPreviewAddress.setVisibility(View.VISIBLE);
                activityOrderPreviewZitiLayout.setVisibility(View.GONE);
                // With delivery chosen but no address, the add-address entry replaces the address
                // card.
                if (addressBean == null) {
                    activityOrderPreviewHave.setVisibility(View.GONE);
                    activityOrderPreviewAdd.setVisibility(View.VISIBLE);
                } else {
                    activityOrderPreviewHave.setVisibility(View.VISIBLE);
                    activityOrderPreviewAdd.setVisibility(View.GONE);
                }
                break;
            case 2://自提
                activity_order_preview_shippingFee_layout.setVisibility(View.GONE);
                activityOrderPreviewAddress.setVisibility(View.GONE);
                activityOrderPreviewZitiLayout.setVisibility(View.VISIBLE);
                break;
            // Type 0, before any choice: all three sections stay hidden.
            default:
                activity_order_preview_shippingFee_layout.setVisibility(View.GONE);
                activityOrderPreviewAddress.setVisibility(View.GONE);
                activityOrderPreviewZitiLayout.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Validates the type and address, then submits; both checks return early with a toast and send
     * no request.
     */
    private void orderCreate() {
        if (type == 0) {
            Toast.makeText(this, "请选择配送方式", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only delivery needs an address; pickup sends none.
        if (type == 1 && addressBean==null) {
            Toast.makeText(this, "请添加配送地址", Toast.LENGTH_SHORT).show();
            return;
        }
        // The empty default is never sent, because type is always 1 or 2 past the checks above;
        // pickup sends "-1" as its marker.
        String address_id = "";
        if (type == 1) {
            address_id = "" + addressBean.getId();
        } else if (type == 2) {
            address_id = "-1";
        }
        loadingAlertDialog.show();
        // type travels as a string, with the free-text note from the edit field.
        AppObservable.bindActivity(this, ApiHttp.http.postOrderCreate(PublicInfoBean.token, car_id, address_id, "" + type, activity_order_preview_et.getText().toString()))
                .subscribe(orderCreateBean -> {
                    loadingAlertDialog.dismiss();
                    // Status 1001 means the new order still needs payment, so the pay screen gets
                    // its id and total; any other status shows the server message as a submitted,
                    // unpaid order.
                    if (orderCreateBean.getData().getStatus() == 1001) {
                        startActivity(new Intent(this, OrderPayActivity.class)
                                .putExtra("orderId", orderCreateBean.getData().getId() + "")
                                .putExtra("money", orderCreateBean.getData().getPrice_total()));
                    } else {
                        startActivity(new Intent(this, OrderSucceedActivity.class)
                                .putExtra("content", orderCreateBean.getMessage())
                                .putExtra("isPay", false));
                    }
                    // Closes the preview in both branches, so going back does not return to an
                    // order that was already submitted.
                    finish();
                }, throwable -> dealError(throwable, loadingAlertDialog));
    }

    /**
     * 选择配送方式
     */
    private void showDialog() {
        // List index 0 maps to type 1 (delivery) and index 1 to type 2 (pickup).
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择配送方式");
        final String[] items = {"配送上门", "自提"};
        //items为字符型数组
        builder.setItems(items, (dialogInterface, i) -> {
            if (i == 0) {
                type = 1;
                activityInfoUserType.setText("送货上门");
            } else if (i == 1) {
                type = 2;
                activityInfoUserType.setText("自提");
            }
            // Runs after every pick, so the total and the sections follow the chosen type at once.
            chooseType(addressBean, type);
        });
        builder.create().show();
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return previewBean.getData().getGoods().size();
        }

        @Override
        public Object getItem(int position) {
            return previewBean.getData().getGoods().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Inflates and looks up the row's views only when no recycled view is supplied, then
            // caches them in the tag for reuse.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_order_preview, null);
                holder.itemCarParent = convertView.findViewById(R.id.item_car_parent);
                holder.itemCarIv = convertView.findViewById(R.id.item_car_iv);
                holder.itemCarTittle = convertView.findViewById(R.id.item_car_tittle);
                holder.activityCarMoney = convertView.findViewById(R.id.activity_car_money);
                holder.activityCarCount = convertView.findViewById(R.id.activity_car_count);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Each row shows the title, the quantity as "x" plus the number, and the price as
            // "￥price/unit", with the icon loaded by Glide.
            PreviewBean.DataBean.GoodsBean goodsBean = previewBean.getData().getGoods().get(position);
            holder.itemCarTittle.setText(goodsBean.getGoods_title());
            holder.activityCarCount.setText("x" + goodsBean.getNumber());
            holder.activityCarMoney.setText("￥" + goodsBean.getGoods_price_current() + "/" + goodsBean.getGoods_unit());
            Glide.with(activity).load(goodsBean.getGoods_icon())
                    .asBitmap()
                    .into(holder.itemCarIv);

            return convertView;
        }
    };


    /**
     * Caches a row's views so getView does not call findViewById again on recycled rows.
     */
    class Holder {
        private LinearLayout itemCarParent;
        private RoundedImageView itemCarIv;
        private TextView itemCarTittle;
        private TextView activityCarMoney;

        private TextView activityCarCount;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return with the ADDRESS code triggers a reload; a canceled address
        // screen leaves the preview as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADDRESS:
                    getData();
                    break;
            }
        }
    }
}
