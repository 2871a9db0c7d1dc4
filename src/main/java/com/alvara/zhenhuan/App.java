/*
 * Sets up app-wide services when the process starts: keeps the application as a static context,
 * registers the app with the WeChat SDK under APP_ID, and starts JPush in debug mode.
 */
package com.alvara.zhenhuan;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class App  extends Application {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APPSECRET = "YOUR_WECHAT_APP_SECRET";
    /**
     * Null until onCreate runs.
     */
    public static Context appContext;


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.registerApp(APP_ID);

        /*  极光推送 */
        JPushInterface.setDebugMode(true); 	//Set debug
        JPushInterface.init(this);     		//Init jpush sdk
    }
}
