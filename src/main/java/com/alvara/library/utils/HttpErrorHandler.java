package com.alvara.library.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.HttpException;

/**
 * Turns a request failure into an HttpErrorBean.
 */
public class HttpErrorHandler {
    private static final String TAG = "HttpErrorHandler";

    /**
     * An HTTP error reads its body; a missing status_code takes the HTTP code, a missing message
     * the HTTP reason. A network failure has status 0.
     */
    public static HttpErrorBean handle(Throwable throwable) {
        Log.e(TAG, "handle: ", throwable);
        if (throwable instanceof HttpException) {
            HttpException e = (HttpException) throwable;
            HttpErrorBean bean = null;
            try {
                ResponseBody body = e.response() == null ? null : e.response().errorBody();
                if (body != null) {
                    bean = new Gson().fromJson(body.string(), HttpErrorBean.class);
                }
            } catch (Exception ignored) {
                // not JSON: fall back to the HTTP code and reason
            }
            int code = bean != null && bean.getStatus_code() != 0 ? bean.getStatus_code() : e.code();
            String message = bean != null && !TextUtils.isEmpty(bean.getMessage()) ? bean.getMessage() : e.message();
            return new HttpErrorBean(TextUtils.isEmpty(message) ? "请求错误" : message, code);
        }
        if (throwable instanceof IOException) {
            return new HttpErrorBean("网络连接失败", 0);
        }
        return new HttpErrorBean("请求错误", 0);
    }
}
