/*
 * Shows the user's return orders as a web page in a WebView and lets that page open native screens
 * through a JavaScript bridge. initView loads a URL carrying the stored user id and attaches
 * MyWebViewClient. Each bridge message is parsed once into jsonObject, and the keys "foo", "open"
 * and "check" are tested in that order to pick the screen to start. A load error swaps the WebView
 * for an error view. The app-wide handler registered in onResume swaps them back and reloads when
 * it receives message 1.
 */
package com.elbevel.glassesclient.userCenter.acitivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.userCenter.bean.Foo;
import com.elbevel.glassesclient.userCenter.bean.OrderResult;
import com.elbevel.glassesclient.web.helper.WVJBWebViewClient;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BackOrderActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private String Tag = "BackOrderActivity";
    private WebView webView;
    private WVJBWebViewClient webViewClient;
    private RadioGroup rg_tab;
    private TextView error_page;
    private int webpage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 创建状态栏的管理实例
            tintManager.setStatusBarTintEnabled(true);
            // 激活状态栏设置
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("退货订单");
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        // The layout is shared with the order screen, so its tab group and error view are hidden
        // here.
        rg_tab.setVisibility(View.GONE);
        error_page = (TextView) findViewById(R.id.error_page);
        error_page.setVisibility(View.GONE);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Progress 100 closes the loading dialog that initView opens at the end.
                if (progress == 100) {
                    cancelLD();
                }
            }
        });
        // 开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        //开启 database storage API 功能
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The page is selected by the user id from SharePerfUtil, so the list depends on the
        // stored login.
        webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/ReturnOrder?userId=" + SharePerfUtil.getUserId());
        webViewClient = new MyWebViewClient(webView);
        webViewClient.enableLogging();
        webView.setWebViewClient(webViewClient);
        // Stays up until onProgressChanged reports 100.
        showLD("页面加载中，请稍等……");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so the app's network-connection events are sent to whichever
        // screen resumed last.
        MyApp.getInstance().setNetConnectionHandler(netConnectionHandler);
    }


    private Handler netConnectionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 reloads the page and reverses what onReceivedError did: WebView shown,
                // error view hidden.
                case 1:
                    webView.reload();
                    webView.setVisibility(View.VISIBLE);
                    error_page.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Holds the payload of the latest testObjcCallback message. It is shared between the parsing
     * step and the key checks that follow.
     */
    JSONObject jsonObject;

    class MyWebViewClient extends WVJBWebViewClient {
        public MyWebViewClient(WebView webView) {
            // This handler goes to the superclass and replies with a fixed string to any message
            // it receives.
            super(webView, new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback jsCallback) {
                    jsCallback.callback("Response for message from ObjC!");
                }
            });
            enableLogging();
            // Handles messages the page sends under the name "testObjcCallback". The payload text
            // is parsed both as a JSONObject for the key tests and with Gson for the beans.
            registerHandler("testObjcCallback", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback jsCallback) {
                    String json = data.toString();
                    LogUtil.logWrite("data", data.toString());
                    try {
                        jsonObject = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // "foo" takes precedence. A non-empty foo value opens GoodsAssessActivity with
                    // that value as orderId, using request code 0.
                    if (jsonObject.has("foo")) {
                        Gson gson = new Gson();
                        Foo foo = gson.fromJson(json, Foo.class);
                        if (!TextUtils.isEmpty(foo.getFoo())) {
                            startActivityForResult(new Intent(BackOrderActivity.this, GoodsAssessActivity.class).putExtra("orderId", foo.getFoo()), 0);
                        }
                    } else if (jsonObject.has("open")) {
                        OrderResult orderResult = new Gson().fromJson(json, OrderResult.class);
                        startActivityForResult(new Intent(BackOrderActivity.this, MyOrderDetailsActivity.class)
                                .putExtra("mark", "6")
                                .putExtra("orderResult", orderResult), 1);
                    } else if (jsonObject.has("check")) {
                        try {
                            JSONObject jsob = jsonObject.getJSONObject("check");
                            String message = jsob.getString("message");
                            // One exact incoming message string is replaced with readable display
                            // text. Any other message is forwarded unchanged.
                            switch (message) {
                                case "u5E73u53F0u5DF2u53D7u7406u60A8u7684u9000u8D27u7533u8BF7uFF0Cu8BF7u53CAu65F6u5C06u5546u54C1u53D1u56DE":
                                    message = "平台已受理您的退货申请,请及时将商品发回";
                                    break;
                            }
                            startActivityForResult(new Intent(BackOrderActivity.this, MessageDetaildActivity.class)
                                    .putExtra("type", 5)
                                    .putExtra("orderStatus", jsob.getInt("orderStatus"))
                                    .putExtra("message", message), 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The page always gets this reply, whichever branch ran, including when no key
                    // matched.
                    jsCallback.callback("Response from testObjcCallback!");
                }
            });
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error view stays up until netConnectionHandler gets message 1 and reloads.
            webView.setVisibility(View.GONE);
            error_page.setVisibility(View.VISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }


}
