/*
 * Shows a return-request web page in a WebView and acts on JSON messages that the page sends
 * through a WVJB bridge. onCreate reads orderId from the intent, and initView loads the page with
 * userId and orderId as query parameters while a loading dialog stays up until progress reaches
 * 100. A load error swaps the WebView for error_page. netConnectionHandler, registered with MyApp
 * in onResume, reloads the page and restores it when it gets what 1. The handler named
 * "testObjcCallback" opens other screens, finishes with RESULT_OK, or shows one-time toasts,
 * depending on which key the message's JSON holds.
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
import com.elbevel.glassesclient.web.helper.WVJBWebViewClient;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AddReturnOrderActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        //修改系统状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4版本及以上
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);//通知栏所需颜色
        }
        // Without the extra, orderId stays null, and string concatenation puts the text "null"
        // into the page URL.
        if (getIntent().hasExtra("orderId")) {
            orderId = getIntent().getStringExtra("orderId");
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so this screen's handler is the one MyApp holds while it is
        // in front.
        MyApp.getInstance().setNetConnectionHandler(netConnectionHandler);
    }

    private ImageView iv_back;
    private TextView tv_title;
    private WebView webView;
    private TextView error_page;
    private RadioGroup rg_tab;
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("申请退货");
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript must be on for the page's bridge messages to reach MyWebViewClient.
        webView.getSettings().setJavaScriptEnabled(true);
        error_page = (TextView) findViewById(R.id.error_page);
        error_page.setVisibility(View.GONE);
        rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        rg_tab.setVisibility(View.GONE);
        // Closes the loading dialog opened at the end of initView once progress reaches 100.
        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    cancelLD();
                }
            }
        });
        webView.getSettings().setDomStorageEnabled(true);
        // userId comes from SharePerfUtil and orderId from the intent; both are appended unencoded
        // as query parameters.
        webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/ReturnMoney" + "?userId=" + SharePerfUtil.getUserId() + "&orderId=" + orderId);
        webViewClient = new MyWebViewClient(webView);
        webViewClient.enableLogging();
        webView.setWebViewClient(webViewClient);
        // 弹加载页面的dialog
        showLD("页面加载中，请稍等……");
    }
    private String Tag = "AddReturnOrderActivity";
    /**
     * what 1 reverses onReceivedError: it reloads the page, shows the WebView again and hides
     * error_page. Other what values are ignored.
     */
    private Handler netConnectionHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                webView.reload();
                webView.setVisibility(View.VISIBLE);
                error_page.setVisibility(View.GONE);
            }
        }
    };
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back://返回上一界面
                finish();
                break;
        }
    }

    private WVJBWebViewClient webViewClient;
    //自定义webview
    class MyWebViewClient extends WVJBWebViewClient {
        public MyWebViewClient(WebView webView) {
            super(webView, new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback callback) {
                    callback.callback("Response for message from ObjC!");
                }
            });
            enableLogging();
            //通过WVJBHandler接收到网页发送过来的请求
            registerHandler("testObjcCallback", new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback callback) {
                    String message = data.toString();
                    //data是网页发送过来的json字符串对象
                    LogUtil.logWrite("data",data.toString());
                    try {
                        // The parsed message goes into the jsonObject field, which is overwritten
                        // by every later message.
                        jsonObject  = new JSONObject(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Keys are tested in the order foo, confirm, check, complete, and only the
                    // first one present is acted on. For example, {"confirm":1,"check":5} finishes
                    // the activity and ignores check.
                    if(jsonObject.has("foo")){
                        Foo foo = new Gson().fromJson(message, Foo.class);
                        // GoodsAssessActivity opens only when foo's value is non-empty; that value
                        // is passed on as orderId.
                        if(!TextUtils.isEmpty(foo.getFoo())){
                            startActivityForResult(new Intent(AddReturnOrderActivity.this,GoodsAssessActivity.class)
                                    .putExtra("orderId",foo.getFoo()),0);
                        }

                    }

                    else if(jsonObject.has("confirm")){
                        // RESULT_OK tells the caller that the page confirmed the return, and
                        // finish closes this screen.
                        AddReturnOrderActivity.this.setResult(RESULT_OK);
                        AddReturnOrderActivity.this.finish();
                    }else if (jsonObject.has("check")){
                        try {
                            // getInt throws JSONException for a non-numeric value, which is caught
                            // and printed. Values 5 through 9 each open MessageDetaildActivity
                            // with that number as type, so {"check":7} sends type 7; any other
                            // value does nothing.
                            int check = jsonObject.getInt("check");
                            switch (check){
                                case 5:
                                    startActivityForResult(new Intent(AddReturnOrderActivity.this,MessageDetaildActivity.class)
                                            .putExtra("type",check),0);
                                    break;
                                case 6:
                                    startActivityForResult(new Intent(AddReturnOrderActivity.this,MessageDetaildActivity.class)
                                            .putExtra("type",check),0);
                                    break;
                                case 7:
                                    startActivityForResult(new Intent(AddReturnOrderActivity.this,MessageDetaildActivity.class)
                                            .putExtra("type",check),0);
                                    break;
                                case 8:
                                    startActivityForResult(new Intent(AddReturnOrderActivity.this,MessageDetaildActivity.class)
                                            .putExtra("type",check),0);
                                    break;
                                case 9:
                                    startActivityForResult(new Intent(AddReturnOrderActivity.this,MessageDetaildActivity.class)
                                            .putExtra("type",check),0);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }else if (jsonObject.has("complete")){
                        try {
                            int complete = jsonObject.getInt("complete");
                            switch (complete){
                                case 1:
                                    // Each counter starts at 0 and is never reset, so each of the
                                    // three warnings shows at most once per activity instance. A
                                    // second {"complete":1} shows nothing.
                                    if(toast1==0){
                                        toast1++;
                                        ToastUtils.disPlayShort(AddReturnOrderActivity.this,"请填写退货原因");
                                    }
                                    break;
                                case 2:
                                    if(toast2==0){
                                        toast2++;
                                        ToastUtils.disPlayShort(AddReturnOrderActivity.this,"请填写回款方式");
                                    }
                                    break;
                                case 3:
                                    if(toast3==0){
                                        toast3++;
                                        ToastUtils.disPlayShort(AddReturnOrderActivity.this,"请填写回款账号");
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    //调用网页发送过去的处理函数
                    callback.callback("Response from testObjcCallback!");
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
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // The WebView stays hidden and error_page stays shown until netConnectionHandler
            // receives what 1.
            webView.setVisibility(View.GONE);
            error_page.setVisibility(View.VISIBLE);

            super.onReceivedError(view, errorCode, description, failingUrl);

        }

    }
    private String orderId;
    /**
     * Holds the most recent parsed bridge message; it is shared by every call to the registered
     * handler.
     */
    JSONObject jsonObject;
    /**
     * toast1, toast2 and toast3 count how often the complete 1, 2 and 3 warnings have been shown.
     */
    int toast1 = 0;
    int toast2 = 0;
    int toast3 = 0;
}
