/*
 * Completes WeChat sign-in and share callbacks: WeChat opens this activity, the handler registered
 * in onCreate or onNewIntent hands the result to onResp, and onReq only logs and closes. A
 * successful sign-in runs three chained requests: getWXInfo exchanges the code for an access token
 * and openid, getWXInfo2 fetches the profile, and login signs in to the app's own server. Each
 * step saves its result in PublicInfoBean before starting the next. Any failure shows a toast and
 * finishes. A share result always returns to InviteFriendActivity.
 */
package com.alvara.zhenhuan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alvara.library.utils.HttpErrorBean;
import com.alvara.library.utils.HttpErrorHandler;
import com.alvara.library.utils.Utils;
import com.alvara.library.utils.operators.AppObservable;
import com.alvara.zhenhuan.App;
import com.alvara.zhenhuan.home.HomeActivity;
import com.alvara.zhenhuan.login.UpdateInfoActivity;
import com.alvara.zhenhuan.share.InviteFriendActivity;
import com.alvara.zhenhuan.utils.ApiHttp;
import com.alvara.zhenhuan.utils.PublicInfoBean;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set in onCreate and reused by onNewIntent, so a new intent arriving at a running instance
     * goes to the same handler.
     */
    private IWXAPI api;
    private static final String TAG = "WXEntryActivity";
    /**
     * Request code for UpdateInfoActivity; onActivityResult acts only on this code.
     */
    private static final int UPDATE = 100;

    // WeChat sign-in server root, a setting so runs can point it at this machine.
    private static final String WX_HOST = System.getProperty("zhenhuan.wx", "https://api.weixin.qq.com/");
    //微信授权
    private String url = WX_HOST + "sns/oauth2/access_token";
    //获取微信的用户信息
    private String url2 = WX_HOST + "sns/userinfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: ");
        // The API object is created and registered before handleIntent, because handleIntent reads
        // the intent WeChat sent and calls back onReq or onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, App.APP_ID);
        api.registerApp(App.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("微信", "BaseReq:" + baseReq.getType());
        // Both known request types are only logged; whatever the type, the activity closes right
        // after.
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                Log.e("", "ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX");
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                Log.e("", "ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX");
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When WeChat delivers to an instance that already exists, onCreate is skipped, so the new
        // intent is handled here instead.
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        // A sign-in response carries the one-time code needed by getWXInfo; share responses are
        // handled in the branch below.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // Cancelled or denied: there is no code to exchange, so back to the login screen.
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                finish();
                return;
            }
            // A response of type COMMAND_SENDAUTH is read as SendAuth.Resp to get its code field.
            SendAuth.Resp resp1 = (SendAuth.Resp) resp;
            String code = resp1.code;
            getWXInfo(App.APP_ID, App.APPSECRET,
                    code);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // Each known result shows its own toast, for example ERR_USER_CANCEL shows "发送关闭"; an
            // unknown code is only logged. Every share result, including a failed one, then
            // returns to the invite screen.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "onResp: 成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this, "发送关闭", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "onResp: 关闭");

                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "onResp: 失败");

                    break;
                default:
                    Log.e(TAG, "onResp: 未知");
                    break;
            }
            //返回最初界面
            startActivity(new Intent(this,InviteFriendActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();

        }
    }

    /**
     * Exchanges the sign-in code for an access token and openid, using the fixed grant type
     * "authorization_code", and on success passes both to getWXInfo2.
     */
    private void getWXInfo(String appId, String appsecret, String code) {
        AppObservable.bindActivity(this, ApiHttp.http.getWXInfo(url, appId, appsecret,
                code, "authorization_code"))
                .subscribe(
                        wxInfoBean -> {

                            PublicInfoBean.wxInfoBean = wxInfoBean;
                            getWXInfo2(wxInfoBean.getAccess_token(),
                                    wxInfoBean.getOpenid());

                        }, throwable -> {
                            // HttpErrorHandler may return null; a generic message is shown then.
                            // Either way the activity closes and the sign-in chain stops.
                            HttpErrorBean error = HttpErrorHandler.handle(throwable);
                            if (null != error) {
                                Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
                                Log.e(this.getClass().getName(), "dealError: " + error.getStatus_code() + error.getMessage());
                            } else {
                                Toast.makeText(this, "请求错误", Toast.LENGTH_SHORT).show();
                            }
                            finish();
                        }
                );
    }

    /**
     * 登陆接口
     */
    private void login(String social_id,String icon,String nickname) {
        // Sends the WeChat unionid as the social id, with avatar, nickname and the fixed value
        // "3"; called only from getWXInfo2 once the profile is loaded.
        AppObservable.bindActivity(this, ApiHttp.http.loginSocial(social_id,icon,nickname, "3"))
                .subscribe(
                        loginBean -> {
                            /**
                             * 保存token
                             */
                            Utils.ShareUtil.setParam(this, "token", loginBean.getData().getToken());
                            // The token is stored twice: in persistent shared preferences for
                            // later launches, and in PublicInfoBean for the current session.
                            PublicInfoBean.token = loginBean.getData().getToken();

                            /* 保存用户信息*/
                            PublicInfoBean.setUserBean(loginBean.getData().getUser(),this);

                            Log.e(TAG, "login: " + loginBean.toString());

                            // A user type of 0 must first complete their profile, so this activity
                            // stays open and waits for a result. Any other type goes straight to
                            // the home screen.
                            if (loginBean.getData().getUser().getType() == 0){
                                startActivityForResult(new Intent(this, UpdateInfoActivity.class), UPDATE);
                            }else {
                                startActivity(new Intent(this, HomeActivity.class));
                                finish();
                            }

                        }, throwable -> {
                            HttpErrorBean error = HttpErrorHandler.handle(throwable);
                            if (null != error) {
                                Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
                                Log.e(this.getClass().getName(), "dealError: " + error.getStatus_code() + error.getMessage());
                            } else {
                                Toast.makeText(this, "请求错误", Toast.LENGTH_SHORT).show();
                            }
                            finish();
                        }
                );
    }

    /**
     * 获取微信用户信息
     */
    private void getWXInfo2(String access_token, String openid) {
        // Needs the token and openid from getWXInfo; the profile it returns feeds login.
        AppObservable.bindActivity(this, ApiHttp.http.getWXInfo2(url2, access_token, openid))
                .subscribe(
                        wxInfo2Bean -> {

                            PublicInfoBean.wxInfo2Bean = wxInfo2Bean;
                            // The unionid, not the openid, becomes the social id sent to login.
                            login(wxInfo2Bean.getUnionid(),wxInfo2Bean.getHeadimgurl(),wxInfo2Bean.getNickname());

                        }, throwable -> {
                            HttpErrorBean error = HttpErrorHandler.handle(throwable);
                            if (null != error) {
                                Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
                                Log.e(this.getClass().getName(), "dealError: " + error.getStatus_code() + error.getMessage());
                            } else {
                                Toast.makeText(this, "请求错误", Toast.LENGTH_SHORT).show();
                            }
                            finish();
                        }
                );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to the UPDATE request moves on to the home screen; any other
        // result leaves this activity open.
        if (requestCode == UPDATE && resultCode == Activity.RESULT_OK) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }
}
