/*
 * Lets the user enter a recipient name, phone number and address, pick one of two types ("1" or
 * "2"), and submit them to the server as a new address or as an edit of an existing one. When the
 * starting Intent carries a serializable "data" extra, the form is filled from it and submit calls
 * change; otherwise submit calls add. The two type images act as a radio pair: grayed unmarks
 * both, then the tapped one is marked and type is set. On success the screen returns RESULT_OK
 * with an empty Intent and finishes; errors go to dealError with the loading dialog.
 */
package com.alvara.zhenhuan.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alvara.library.base.BaseActivity;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.bean.AddressListBean;
import com.alvara.zhenhuan.login.LoginActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

public class AddAddressActivity extends BaseActivity {

    private static final String TAG = "AddAddressActivity";

    private EditText activityAddAddressName;
    private EditText activityAddAddressPhone;
    private ImageView activityAddAddressIn;
    private ImageView activityAddAddressOut;
    private EditText activityAddAddressAddress;
    private Button activityAddAddressSubmit;
    private Activity activity;
    private LoadingAlertDialog loadingAlertDialog;

    /**
     * Null means create mode. It is set once in onCreate and read by initHeader, updateUI and the
     * submit listener to pick the title, the pre-fill and the server call.
     */
    private AddressListBean.DataBean dataBean = null;
    /**
     * Starts as "1", so in create mode a submit made without tapping either image still sends type
     * "1".
     */
    private String type = "1";

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    private static final int LOCATION = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        activity = this;
        loadingAlertDialog = new LoadingAlertDialog(activity);
        // Must be read before initHeader and updateUI, because both branch on whether an existing
        // address was passed in.
        dataBean = (AddressListBean.DataBean) getIntent().getSerializableExtra("data");
        // Runs before updateUI, which writes into the view fields this call assigns.
        assignViews();
        initHeader();
        updateUI();
    }

    private void updateUI() {
        if (dataBean != null) {
            // The stored type replaces the default; if it is neither "1" nor "2", grayed leaves
            // both images unmarked but that value is still sent on submit.
            type = dataBean.getType();
            activityAddAddressName.setText(dataBean.getName());
            activityAddAddressPhone.setText(dataBean.getPhone());
            activityAddAddressAddress.setText(dataBean.getAddress());
            grayed();
            if (type.equals("1")) {
                activityAddAddressIn.setImageResource(R.mipmap.icon_xuanzhong_kuang);
            } else if (type.equals("2")) {
                activityAddAddressOut.setImageResource(R.mipmap.icon_xuanzhong_kuang);
            }
        }
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setVisibility(View.VISIBLE);
        if (dataBean == null) {
            tittle.setText("新增收货地址");
        } else {
            tittle.setText("修改收货地址");
        }
        back.setVisibility(View.VISIBLE);
        l_iv.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> finish());
    }

    private void assignViews() {
        activityAddAddressName = findViewById(R.id.activity_add_address_name);
        activityAddAddressPhone = findViewById(R.id.activity_add_address_phone);
        activityAddAddressIn = findViewById(R.id.activity_add_address_in);
        activityAddAddressOut = findViewById(R.id.activity_add_address_out);
        activityAddAddressAddress = findViewById(R.id.activity_add_address_address);
        activityAddAddressSubmit = findViewById(R.id.activity_add_address_submit);
        activityAddAddressIn.setOnClickListener(view -> {
            grayed();
            activityAddAddressIn.setImageResource(R.mipmap.icon_xuanzhong_kuang);
            type = "1";
        });
        activityAddAddressOut.setOnClickListener(view -> {
            grayed();
            activityAddAddressOut.setImageResource(R.mipmap.icon_xuanzhong_kuang);
            type = "2";
        });
        // The same button either creates or updates, chosen by whether an address was passed in.
        activityAddAddressSubmit.setOnClickListener(view -> {
            if (dataBean == null) {
                add();
            } else {
                change();
            }

        });
    }

    private void grayed() {
        activityAddAddressIn.setImageResource(R.mipmap.icon_unchecked);
        activityAddAddressOut.setImageResource(R.mipmap.icon_unchecked);
    }

    private void add() {
        String name = activityAddAddressName.getText().toString();
        String phone = activityAddAddressPhone.getText().toString();
        String address = activityAddAddressAddress.getText().toString();
        // Only the length is checked: an entry of exactly 11 characters passes, while a
        // 10-character entry shows the toast and sends nothing. Name and address are sent even
        // when empty.
        if (phone.length() != 11) {
            Toast.makeText(this, "请正确填写手机号", Toast.LENGTH_SHORT).show();
        } else {
            // The loading dialog is never shown on this path; it is only handed to dealError on
            // failure.
            AppObservable.bindActivity(activity, ApiHttp.http.postAddAddress(PublicInfoBean.token, name, phone, "" + type, address, "1")).subscribe(addAddressBean -> {
                // AddressListActivity reloads its list when this screen returns RESULT_OK, so no
                // data needs to travel back in the Intent.
                setResult(RESULT_OK, new Intent());
                finish();
            }, throwable -> {
                dealError(throwable, loadingAlertDialog);
            });

        }
    }

    private void change() {
        String name = activityAddAddressName.getText().toString();
        String phone = activityAddAddressPhone.getText().toString();
        String address = activityAddAddressAddress.getText().toString();
        if (phone.length() != 11) {
            Toast.makeText(this, "请正确填写手机号", Toast.LENGTH_SHORT).show();
        } else {
            // Unlike add, the call starts with the existing address id, converted to a string, so
            // the server updates that record.
            AppObservable.bindActivity(activity, ApiHttp.http.changeAddress(dataBean.getId() + "", PublicInfoBean.token, name, phone, type + "", address, "1")).subscribe(addAddressBean -> {
                setResult(RESULT_OK, new Intent());
                finish();
            }, throwable -> {
                dealError(throwable, loadingAlertDialog);
            });

        }
    }

}
