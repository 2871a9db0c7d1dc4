/*
 * Shows a web page in a WebView. It takes the address from the "url" extra and the header text
 * from the "tittle" extra, the same keys MineFragment and MessageActivity send. onCreate reads
 * both extras before initWebView and initHeader, since those methods use them. Each link followed
 * inside the page is logged and then loaded by the default handling.
 */
package com.alvara.zhenhuan.mine;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvara.library.base.BaseActivity;
import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.login.LoginActivity;

/**
 * 网页展示
 */
public class WebActivity extends BaseActivity {
    private static final String TAG = "WebActivity";
    private Context context;
    private WebView activity_questionnaire_wv;
    private String url, title;

    @Override
    public Class getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the list screens, this one calls super.onCreate before setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        context = this;
        activity_questionnaire_wv = findViewById(R.id.activity_questionnaire_wv);
        url = getIntent().getStringExtra("url");

        // The key is spelled "tittle" to match what the callers put in the intent.
        title = getIntent().getStringExtra("tittle");

        initWebView();
        initHeader();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        tittle.setText(title);
        back.setOnClickListener(view -> finish());
    }

    private void initWebView() {
        Log.e(TAG, "initWebView: " + url);
        WebSettings ws = activity_questionnaire_wv.getSettings();
        // Wide viewport plus overview mode fits a wide page to the screen zoomed out, and the
        // built-in controls allow zooming back in.
        ws.setBuiltInZoomControls(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setLoadWithOverviewMode(true);

        ws.setJavaScriptEnabled(true); //允许使用js
        ws.setNeedInitialFocus(true);
        ws.setUseWideViewPort(true); //使用宽视口

        // Setting a WebViewClient whose shouldOverrideUrlLoading returns the default false keeps
        // link clicks inside this WebView rather than handing them to another app.
        activity_questionnaire_wv.setWebViewClient(new MyWebViewClient());
        activity_questionnaire_wv.setWebChromeClient(new MyWebChromeClient());

        activity_questionnaire_wv.loadUrl(url);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e(TAG, "shouldOverrideUrlLoading: " + url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * This empty chrome client keeps all default behaviour.
     */
    private class MyWebChromeClient extends WebChromeClient {
    }
}
