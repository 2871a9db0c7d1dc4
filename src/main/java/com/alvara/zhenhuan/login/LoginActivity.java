/*
 * Logs a user in with an 11-digit phone number and an SMS code, or starts WeChat authorization
 * through IWXAPI. Two text watchers keep can_login in step with the inputs. Each change of that
 * flag plays a two-step scale animation that swaps the phone icon. A successful login stores the
 * token and user in PublicInfoBean and the token in shared preferences. Users of type 0 are then
 * sent to UpdateInfoActivity for a result, and this screen closes once that screen returns
 * RESULT_OK. Other users close this screen at once.
 */
package com.alvara.zhenhuan.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alvara.library.base.BaseActivity;
import com.alvara.library.utils.LoadingAlertDialog;
import com.alvara.library.utils.Utils;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.zhenhuan.App;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
    /**
     * Request code for UpdateInfoActivity; onActivityResult matches on it.
     */
    private static final int UPDATE = 100;

    /**
     * 微信api
     */
    private IWXAPI api;

    private static final String TAG = "LoginActivity";
    /**
     * 手机图标
     */
    private ImageView activity_login_phoneIv;
    private LinearLayout activityLogin;
    /**
     * 电话号
     */
    private EditText activityLoginName;
    /**
     * 验证码
     */
    private EditText activityLoginCode;
    private Button activityLoginSendCode;
    private Button activity_login_btn;
    private ImageView activity_login_weixin;

    /**
     * Shrinks the icon's width from full to zero around its horizontal centre, keeping its height.
     */
    private ScaleAnimation sato0 = new ScaleAnimation(1f, 0f, 1f, 1f,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF,
            0.5f);
    /**
     * Grows the width back from zero to full around the same centre; onAnimationEnd of sato0
     * starts it.
     */
    private ScaleAnimation sato1 = new ScaleAnimation(0f, 1f, 1f, 1f,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF,
            0.5f);
    /**
     * True while the phone has exactly 11 characters and the code has at least 4. It drives only
     * the icon, since login() runs its own checks.
     */
    private boolean can_login = false;
    private Activity context;

    private LoadingAlertDialog loadingAlertDialog;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = this;
        loadingAlertDialog = new LoadingAlertDialog(this);

        // The app is registered with App.APP_ID here, before any click on the WeChat button can
        // reach wxLogin.
        api = WXAPIFactory.createWXAPI(this, App.APP_ID);
        api.registerApp(App.APP_ID);

        initHeader();
        assignViews();
    }


    @Override
    protected void initHeader() {
        super.initHeader();
        status_bar.setBackgroundColor(Color.BLACK);
        tittle.setText("登录");
        back.setVisibility(View.GONE);
    }


    private void assignViews() {

        // Both halves last 100 ms, so one icon swap takes about 200 ms.
        sato0.setDuration(100);
        sato1.setDuration(100);

        activity_login_phoneIv = findViewById(R.id.activity_login_phoneIv);
        activityLogin = findViewById(R.id.activity_login);
        activityLoginName = findViewById(R.id.activity_login_name);
        activityLoginCode = findViewById(R.id.activity_login_code);
        activityLoginSendCode = findViewById(R.id.activity_login_send_code);
        activity_login_btn = findViewById(R.id.activity_login_btn);
        activity_login_weixin = findViewById(R.id.activity_login_weixin);

        activity_login_weixin.setOnClickListener(view -> wxLogin());

        activity_login_btn.setOnClickListener(v -> {
            login();
        });

        activityLoginName.addTextChangedListener(new TextWatcher() {  //文字改变监听

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Flips can_login only on a change, so the animation plays once per transition and not
            // on every keystroke. With code "1234", typing the 11th digit sets it true and
            // animates; typing a 12th digit sets it false and animates again. Nothing happens
            // while the code is shorter than 4.
            @Override
            public void afterTextChanged(Editable s) {

                String code = activityLoginCode.getText().toString();
                if (code.length() >= 4) {
                    if (s.toString().length() == 11 && !can_login) {
                        can_login = true;
                        startTrueAnimation();
                    } else if (s.toString().length() != 11 && can_login) {
                        can_login = false;
                        startTrueAnimation();
                    }
                }
            }
        });
        activityLoginCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // The mirror of the phone watcher. With an 11-digit phone, reaching 4 code characters
            // sets can_login true and shrinking below 4 sets it false. Nothing happens while the
            // phone is not 11 characters long.
            @Override
            public void afterTextChanged(Editable s) {

                String name = activityLoginName.getText().toString();
                if (name.toString().length() == 11) {
                    if (s.toString().length() >= 4 && !can_login) {
                        can_login = true;
                        startTrueAnimation();
                    } else if (s.toString().length() < 4 && can_login) {
                        can_login = false;
                        startTrueAnimation();
                    }
                }
            }
        });

        activityLoginSendCode.setOnClickListener(v -> {
            // downTimerRunning and startDownTime come from BaseActivity. While the countdown runs,
            // taps on the send button are ignored.
            if (!downTimerRunning) {
                code();
            }
        });


        sato0.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon is swapped while its width is zero, then it grows back, so the change
                // is shown between the two halves.
                activity_login_phoneIv.startAnimation(sato1);
                if (can_login) {
                    activity_login_phoneIv.setBackgroundResource(R.mipmap.icon_iphone_succeed);
                } else {
                    activity_login_phoneIv.setBackgroundResource(R.mipmap.icon_iphone);
                }
            }

        });
    }

    /**
     * Builds a SendAuth request with scope snsapi_userinfo and a fixed state string, and passes it
     * to the registered api.
     */
    private void wxLogin() {
        //微信登录
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_微信登录";
        api.sendReq(req);
    }


    private void startTrueAnimation() {
        activity_login_phoneIv.startAnimation(sato0);
    }

    /**
     * Rejects an empty phone, a phone that is not 11 characters, or an empty code, in that order,
     * with a toast each; only the first failing check is reported. Unlike can_login, any non-empty
     * code passes here.
     */
    private void login() {
        String phone = activityLoginName.getText().toString();

        String code = activityLoginCode.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (phone.length() != 11) {
            Toast.makeText(context, "请正确输入手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(code)) {
            Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else {

            loadingAlertDialog.show();
            // The request carries the JPush registration id with the phone and code, and is bound
            // to this activity through AppObservable.bindActivity.
            AppObservable.bindActivity(this,
                    ApiHttp.http.login(phone, code, JPushInterface.getRegistrationID(context)))
                    .subscribe(loginBean -> {
                        loadingAlertDialog.dismiss();

                        PublicInfoBean.token = loginBean.getData().getToken();
                        PublicInfoBean.setUserBean(loginBean.getData().getUser(), context);
                        // The token is written to the in-memory PublicInfoBean and also saved
                        // under the key "token" in shared preferences.
                        Utils.ShareUtil.setParam(context, "token", loginBean.getData().getToken());
                        Log.e(TAG, "login: " + loginBean.getData().getUser().getType());
                        // Type 0 leads to the profile screen for a result; this activity stays
                        // open until onActivityResult sees RESULT_OK for UPDATE.
                        if (loginBean.getData().getUser().getType() == 0) {
                            startActivityForResult(new Intent(context, UpdateInfoActivity.class), UPDATE);
                        } else {
                            finish();
                        }

                    }, throwable -> dealError(throwable, loadingAlertDialog));

        }
    }


    /**
     * Checks the phone the same way login() does, then requests a code with the second argument
     * "1"; UpdateInfoActivity sends "0".
     */
    private void code() {
        String phone = activityLoginName.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (phone.length() != 11) {
            Toast.makeText(context, "请正确输入手机号", Toast.LENGTH_SHORT).show();
        } else {

            loadingAlertDialog.show();
            AppObservable.bindActivity(context, ApiHttp.http.postCode(phone, "1"))
                    .subscribe(sendCodeBean -> {

                        loadingAlertDialog.dismiss();

                        // The countdown starts only after the code request succeeds. Each tick
                        // shows the remaining value followed by " s" on a grey background; the
                        // finish step restores the send label and the orange background.
                        startDownTime(new TimeBtnListener() {
                            @Override
                            public void onTick(long l) {
                                activityLoginSendCode.setText(l + " s");
                                activityLoginSendCode.setBackgroundResource(R.drawable.shape_e1e3e2_13);
                            }

                            @Override
                            public void onFinish() {
                                activityLoginSendCode.setText("发送验证码");
                                activityLoginSendCode.setBackgroundResource(R.drawable.shape_ff7550_13);
                            }
                        });
                    }, throwable -> {
                        dealError(throwable, loadingAlertDialog);
                    });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as backing out of the profile screen, leaves the login screen
        // open.
        if (requestCode == UPDATE && resultCode == RESULT_OK) {
            finish();
        }
    }

}
