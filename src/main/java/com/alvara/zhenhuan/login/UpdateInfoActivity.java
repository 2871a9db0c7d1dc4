/*
 * Lets a user finish their profile: pick merchant or personal, and enter a shop name, a name and,
 * when needed, a phone number with an SMS code. The starting values come from PublicInfoBean's
 * stored user. type holds 0 when unset, 1 for merchant and 2 for personal. The picker dialog is
 * offered only while type is 0, and the shop-name row is shown only for merchants. Saving posts
 * every field with the token, stores the returned user, and finishes with RESULT_OK. LoginActivity
 * waits for that result before it closes too.
 */
package com.alvara.zhenhuan.login;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.library.base.BaseActivity;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

/**
 * 完善个人资料
 */
public class UpdateInfoActivity extends BaseActivity {
    private static final String TAG = "UpdateInfoActivity";

    private LinearLayout activityInfoUserTypeLayout;
    private TextView activityInfoUserType;
    private LinearLayout activityInfoStoreNameLayout;
    private EditText activityInfoStoreName;
    private LinearLayout activityInfoNameLayout;
    private EditText activityInfoName;
    private LinearLayout activityInfoSendCodeLayout;
    private EditText activityInfoPhone;
    private Button activityInfoSendCode;
    private LinearLayout activityInfoCodeLayout;
    private EditText activityInfoCode;
    private Button activityInfoBtn;

    private Context context;

    private LoadingAlertDialog loadingAlertDialog;
    /**
     * 0 means no type chosen yet; showDialog and the stored user set it to 1 (merchant) or 2
     * (personal).
     */
    private int type = 0;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_three_parties);

        context = this;

        assignViews();
        // Creating the dialog after assignViews is enough, because the listeners wired there use
        // it only when clicked.
        loadingAlertDialog = new LoadingAlertDialog(this);

        initHeader();

    }

    private void assignViews() {
        activityInfoUserTypeLayout = findViewById(R.id.activity_info_userType_layout);
        activityInfoUserType = findViewById(R.id.activity_info_userType);
        activityInfoStoreNameLayout = findViewById(R.id.activity_info_storeName_layout);
        activityInfoStoreName = findViewById(R.id.activity_info_storeName);
        activityInfoNameLayout = findViewById(R.id.activity_info_name_layout);
        activityInfoName = findViewById(R.id.activity_info_name);
        activityInfoSendCodeLayout = findViewById(R.id.activity_info_sendCode_layout);
        activityInfoPhone = findViewById(R.id.activity_info_phone);
        activityInfoSendCode = findViewById(R.id.activity_info_send_code);
        activityInfoCodeLayout = findViewById(R.id.activity_info_code_layout);
        activityInfoCode = findViewById(R.id.activity_info_code);
        activityInfoBtn = findViewById(R.id.activity_info_btn);

        // With no stored user, all fields keep their layout defaults and type stays 0, so tapping
        // the type row opens the picker. A stored type other than 1 or 2 leaves the label and shop
        // row untouched but still copies the shop and name.
        if (PublicInfoBean.getUserBean() != null) {
            type = PublicInfoBean.getUserBean().getType();
            if (type == 1) {
                activityInfoUserType.setText("商户");
                activityInfoStoreNameLayout.setVisibility(View.VISIBLE);
            } else if (type == 2) {
                activityInfoUserType.setText("个人");
                activityInfoStoreNameLayout.setVisibility(View.GONE);
            }
            activityInfoStoreName.setText(PublicInfoBean.getUserBean().getShop());
            activityInfoName.setText(PublicInfoBean.getUserBean().getName());
        }

        activityInfoUserTypeLayout.setOnClickListener(view -> {
            // Once a type is set, whether stored or picked, the row no longer responds to taps.
            if (type == 0) {
                showDialog();
            }
        });

        activityInfoBtn.setOnClickListener(view -> postUpdateInfo());
        activityInfoSendCode.setOnClickListener(view -> {
            if (!downTimerRunning) {
                code();
            }
        });

        // Run after the stored user is read, so the phone and code rows start with the right
        // visibility.
        updateUI();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText("完善资料");
        back.setOnClickListener(view -> finish());
    }

    private void updateUI() {
        // The phone and code fields are shown when no user is stored, or when getFrom() is not 1
        // and no telephone is stored.
        if (PublicInfoBean.getUserBean() == null
                || PublicInfoBean.getUserBean().getFrom() != 1 && TextUtils.isEmpty(PublicInfoBean.getUserBean().getTelephone())) {
            activityInfoCodeLayout.setVisibility(View.VISIBLE);
            activityInfoSendCodeLayout.setVisibility(View.VISIBLE);
        } else {
            activityInfoCodeLayout.setVisibility(View.GONE);
            activityInfoSendCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every field is sent, including the shop name when the shop row is hidden and the phone and
     * code when their rows are gone. No input is checked before sending.
     */
    private void postUpdateInfo() {
        String shop = activityInfoStoreName.getText().toString();
        String name = activityInfoName.getText().toString();
        String phone = activityInfoPhone.getText().toString();
        String code = activityInfoCode.getText().toString();
        // Converts the field to a string; for example, 2 is sent as "2". The local name hides the
        // field inside this method.
        String type = this.type + "";

        AppObservable
                .bindActivity(this, ApiHttp.http.postUpdateUserInfo(shop, name, phone, code, type, PublicInfoBean.token))
                .subscribe(authUserBean -> {
                    // The returned user replaces the stored one before RESULT_OK is set, so
                    // LoginActivity's onActivityResult finishes it as well.
                    PublicInfoBean.setUserBean(authUserBean.getData(), context);
                    setResult(RESULT_OK);
                    finish();
                }, throwable -> {
                    dealError(throwable, loadingAlertDialog);
                });
    }

    /**
     * Checks the phone as LoginActivity.code() does, but requests the code with "0" as the second
     * argument. The same BaseActivity countdown drives the send button's label and background.
     */
    private void code() {
        String phone = activityInfoPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (phone.length() != 11) {
            Toast.makeText(context, "请正确输入手机号", Toast.LENGTH_SHORT).show();
        } else {
            loadingAlertDialog.show();
            AppObservable.bindActivity(this, ApiHttp.http.postCode(phone, "0"))
                    .subscribe(sendCodeBean -> {

                        loadingAlertDialog.dismiss();

                        startDownTime(new TimeBtnListener() {
                            @Override
                            public void onTick(long l) {
                                activityInfoSendCode.setText(l + " s");
                                activityInfoSendCode.setBackgroundResource(R.drawable.shape_e1e3e2_13);
                            }

                            @Override
                            public void onFinish() {
                                activityInfoSendCode.setText("发送验证码");
                                activityInfoSendCode.setBackgroundResource(R.drawable.shape_ff7550_13);
                            }
                        });
                    }, throwable -> {
                        dealError(throwable, loadingAlertDialog);
                    });
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // List index 0 maps to type 1 (merchant), which shows the shop row; index 1 maps to type 2
        // (personal), which hides it. Dismissing the dialog leaves type at 0.
        builder.setItems(new String[]{"商户", "个人"}, (dialogInterface, i) -> {
            if (i == 0) {
                type = 1;
                activityInfoUserType.setText("商户");
                activityInfoStoreNameLayout.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                type = 2;
                activityInfoUserType.setText("个人");
                activityInfoStoreNameLayout.setVisibility(View.GONE);
            }
        });
        builder.create().show();
    }
}
