/*
 * Keeps process-wide session data in static fields, held only in memory and read or written
 * directly by any caller: the token, the current user, a cart count, home data and the WeChat
 * login results.
 */
package com.alvara.zhenhuan.utils;

import android.content.Context;

import com.alvara.zhenhuan.bean.HomeBean;
import com.alvara.zhenhuan.bean.UserBean;
import com.alvara.zhenhuan.bean.WXInfo2Bean;
import com.alvara.zhenhuan.bean.WXInfoBean;

public class PublicInfoBean {

    public static String token = "";

    public static void setUserBean(UserBean userBean,Context context) {
        // The context argument is unused.
        PublicInfoBean.userBean = userBean;
    }


    public static UserBean getUserBean() {
        return userBean;
    }

    //用户信息
    private static UserBean userBean = null;

    public static int CAR_NUMBER = 0;

    /**
     * 首页数据
     */

    public static HomeBean homeBean = null;

    public static WXInfoBean wxInfoBean = null;

    public static WXInfo2Bean wxInfo2Bean = null;
}
