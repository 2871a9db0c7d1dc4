/*
 * Builds the confirmation screen for exchanging one integral-shop item, which is passed in as the
 * serializable "data" extra. After the views are found, the address list is fetched. Each response
 * keeps only the first address, or null, and calls updateUI, which fills in the item and pickup
 * details, wires the listeners and then calls chooseType. type starts at 0, meaning no method is
 * picked yet. The dialog sets it to 1 for delivery or 2 for self pickup, and chooseType then
 * toggles the address or pickup panel. orderCreate checks type and address before posting the
 * exchange and opening OrderSucceedActivity. Returning from AddressListActivity reloads the
 * address list.
 */
package com.alvara.zhenhuan.integralShop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.alvara.library.base.BaseActivity;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.address.AddressListActivity;
import com.alvara.zhenhuan.bean.AddressListBean;
import com.alvara.zhenhuan.bean.IntegralShopBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.order.OrderSucceedActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

public class IntegralPreviewActivity extends BaseActivity {
    /**
     * Request code for AddressListActivity; onActivityResult reloads the addresses when it comes
     * back.
     */
    private static final int ADDRESS = 100;
    private LinearLayout activityInfoUserTypeLayout;
    private TextView activityInfoUserType;
    private LinearLayout activityOrderPreviewZitiLayout;
    private TextView activityOrderPreviewZiti;
    private LinearLayout activityOrderPreviewAddress;
    private LinearLayout activityOrderPreviewHave;
    private TextView activityOrderPreviewName;
    private TextView activityOrderPreviewPhone;
    private TextView activityOrderPreviewArea;
    private TextView activityOrderPreviewAdd;
    private TextView activityOrderPreviewMoney;
    private TextView activityOrderPreviewSubmit;
    private TextView activity_order_preview_ziti_name;
    private TextView activity_car_money;
    private TextView item_car_tittle;
    private RoundedImageView item_car_iv;
    private Activity activity;
    private LoadingAlertDialog loadingAlertDialog;
    /**
     * Delivery method: 0 means none chosen yet, 1 means delivery to an address and 2 means self
     * pickup. Only showDialog changes it.
     */
    private int type = 0;
    private static final String TAG = "IntegralPreviewActivity";
    private AddressListBean addressListBean;
    /**
     * The first address from the latest list response, or null when the list is empty.
     */
    private AddressListBean.DataBean addressBean;
    private IntegralShopBean integralShopBean;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        loadingAlertDialog = new LoadingAlertDialog(this);
        // updateUI and orderCreate read the item's price, title, icon and id from this object.
        integralShopBean = (IntegralShopBean) getIntent().getSerializableExtra("data");
        setContentView(R.layout.activity_integral_previre);
        assignViews();
        initHeader();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText("填写订单");
        back.setOnClickListener(v -> finish());
    }

    private void assignViews() {
        activity_car_money = findViewById(R.id.activity_car_money);
        item_car_tittle = findViewById(R.id.item_car_tittle);
        item_car_iv = findViewById(R.id.item_car_iv);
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

        activityOrderPreviewMoney = findViewById(R.id.activity_order_preview_money);
        activityOrderPreviewSubmit = findViewById(R.id.activity_order_preview_submit);
        // Tapping the method row opens the choice dialog that sets type.
        activityInfoUserTypeLayout.setOnClickListener(v -> showDialog());
        // The address request runs only after every view is found, because its success path calls
        // updateUI, which writes to them.
        getAddressList();
    }

    private void getAddressList() {
        loadingAlertDialog.show();
        AppObservable.bindActivity(this, ApiHttp.http.getAddress(PublicInfoBean.token))
                .subscribe(addressBean -> {
                    loadingAlertDialog.dismiss();
                    // An empty list clears any earlier address, so chooseType shows the add prompt
                    // instead of the address row.
                    if (addressBean.getData().size() == 0) {
                        this.addressBean = null;
                    } else {
                        this.addressBean = addressBean.getData().get(0);
                    }
                    // updateUI runs on every response, including reloads after
                    // AddressListActivity, so the listeners are reassigned each time.
                    updateUI();
                }, throwable -> dealError(throwable,loadingAlertDialog));
    }

    private void updateUI() {
        activity_car_money.setText(integralShopBean.getPrice() + "");
        item_car_tittle.setText(integralShopBean.getTitle());
        Glide.with(this)
                .load(integralShopBean.getIcon())
                .asBitmap()
                .centerCrop()
                .into(item_car_iv);
        // The pickup name and address come from the logged-in user's zt info held in
        // PublicInfoBean.
        activity_order_preview_ziti_name.setText(PublicInfoBean.getUserBean().getZt_info().getName() + "自提");
        activityOrderPreviewZiti.setText(PublicInfoBean.getUserBean().getZt_info().getAddress());
        activityOrderPreviewMoney.setText(integralShopBean.getPrice());
        activityOrderPreviewSubmit.setOnClickListener(v -> orderCreate());
        // Both address rows open AddressListActivity with ADDRESS, so returning from it triggers a
        // reload.
        activityOrderPreviewHave.setOnClickListener(v -> startActivityForResult(new Intent(activity, AddressListActivity.class), ADDRESS));
        activityOrderPreviewAdd.setOnClickListener(v -> {
            Log.e(TAG, "updateUI: ");
            startActivityForResult(new Intent(this, AddressListActivity.class), ADDRESS);
        });
        // The address fields are written only when an address exists; with none, type 1 hides this
        // row and shows the add prompt.
        if (null != addressBean) {
            activityOrderPreviewArea.setText(addressBean.getAddress());
            activityOrderPreviewName.setText(addressBean.getName());
            activityOrderPreviewPhone.setText(addressBean.getPhone());
        }
        // Passing the current type keeps the chosen panel after a reload. For example, with type 1
        // and a new address, the filled address row becomes visible.
        chooseType(addressBean, type);
    }

    /**
     * The parameters shadow the fields of the same name. Type 1 shows the address panel with
     * either the address row or the add prompt, type 2 shows the pickup panel, and any other value
     * hides both.
     */
    private void chooseType(AddressListBean.DataBean addressBean, int type) {
        activityOrderPreviewMoney.setText(integralShopBean.getPrice());
        if (type == 1) {
            activityOrderPreviewAddress.setVisibility(View.VISIBLE);
            activityOrderPreviewZitiLayout.setVisibility(View.GONE);
            if (addressBean == null) {
                activityOrderPreviewHave.setVisibility(View.GONE);
                activityOrderPreviewAdd.setVisibility(View.VISIBLE);
            } else {
                activityOrderPreviewHave.setVisibility(View.VISIBLE);
                activityOrderPreviewAdd.setVisibility(View.GONE);
            }
        } else if (type == 2) {
            activityOrderPreviewAddress.setVisibility(View.GONE);
            activityOrderPreviewZitiLayout.setVisibility(View.VISIBLE);
        } else {
            activityOrderPreviewAddress.setVisibility(View.GONE);
            activityOrderPreviewZitiLayout.setVisibility(View.GONE);
        }
    }

    private void orderCreate() {
        // The checks run in order: first that a method is chosen, then that delivery has an
        // address. Only after both pass is the request sent.
        if (type == 0) {
            Toast.makeText(this, "请选择配送方式", Toast.LENGTH_SHORT).show();
        } else if (type == 1 && addressBean == null) {
            Toast.makeText(this, "请添加配送地址", Toast.LENGTH_SHORT).show();
        } else {
            String addressId = "";
            if (type == 1) {
                // Delivery sends the selected address's id as a string.
                addressId = addressBean.getId() + "";
            }else if(type == 2){
                // self pickup sends no delivery address
                addressId = "-1";
            }
            loadingAlertDialog.show();
            // The token, type, item id and address id are all sent as strings.
            AppObservable.bindActivity(this, ApiHttp.http.postIntegralExchange(PublicInfoBean.token,
                    type + "", integralShopBean.getId() + "", addressId))
                    .subscribe(successBean -> {
                        loadingAlertDialog.dismiss();
                        // The server's message becomes the success screen's content, and isPay is
                        // false for this exchange.
                        startActivity(new Intent(this, OrderSucceedActivity.class)
                                .putExtra("content", successBean.getMessage())
                                .putExtra("isPay", false));
                    }, throwable -> dealError(throwable, loadingAlertDialog));
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择配送方式");
        // The option index maps to type: index 0 sets type 1 (delivery) and index 1 sets type 2
        // (pickup).
        final String[] ss = new String[]{"配送上门", "自提"};
        builder.setItems(ss, (dialog, which) -> {
            if (which == 0) {
                type = 1;
                activityInfoUserType.setText("送货上门");
            } else if (which == 1) {
                type = 2;
                activityInfoUserType.setText("自提");
            }
            // The panels are refreshed immediately, using whatever address is currently loaded.
            chooseType(addressBean, type);
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded whatever the result code, so a cancelled return also refetches it.
        if (requestCode == ADDRESS) {
            getAddressList();
        }
    }
}
