/*
 * Shows the coupon rule web page in a WebView with JavaScript on, keeping a loading dialog up
 * until progress reaches 100. A load error hides the WebView and shows error_page; when the
 * app-wide network handler, set again on each onResume, receives message 1, the same url is
 * reloaded and the WebView shown again. A bridge client answers page messages: the registered
 * "testObjcCallback" handler reads a foo value from the JSON payload and either shows a toast or
 * closes the screen.
 */
package com.elbevel.glassesclient.userCenter.acitivity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.bean.UserBean;
import com.elbevel.glassesclient.userCenter.bean.Foo;
import com.elbevel.glassesclient.web.helper.WVJBWebViewClient;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import org.afinal.simplecache.ACache;

/***
 * webView页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class CouponRuleActivity extends BaseActivity {

    private WebView webView;
    private WebSettings settings;
    private TextView tv_change,  error_page;
    private TextView tv_title;
    private ACache mCache;
    private String Tag = "ActivityWebView";
    String url;
    private WVJBWebViewClient webViewClient;
    private String ageName;
    UserBean userBean;
    /**
     * Installed into MyApp in onResume; only message 1 acts, reloading url and swapping error_page
     * back to the WebView.
     */
    private Handler netConnectionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                webView.loadUrl(url);
                webView.setVisibility(View.VISIBLE);
                error_page.setVisibility(View.GONE);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 创建状态栏的管理实例
            // 激活状态栏设置
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);//通知栏所需颜色
        }
        mCache = ACache.get(this);
        tv_change = (TextView) findViewById(R.id.tv_change);
        error_page = (TextView) findViewById(R.id.error_page);
        error_page.setVisibility(View.GONE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("优惠券使用规则");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Also used by netConnectionHandler for reloads, so it must be set before onResume
        // installs that handler.
        url = "http://203.0.113.10:8176/App_Areas/App_Web/CouponRuleView";
        tv_change.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.webview);
        webView.setVisibility(View.VISIBLE);

        webView.setOnLongClickListener(null);
        webView.getSettings().setJavaScriptEnabled(true);
        // Closes the loading dialog once progress reaches 100.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    cancelLD();
                }
            }
        });
        webView.loadUrl(url);
        webViewClient = new MyWebViewClient(webView);
        webViewClient.enableLogging();
        webView.setWebViewClient(webViewClient);
        // Shown after the load starts; the chrome client above closes it at full progress.
        showLD("页面加载中，请稍等……");

    }

    class MyWebViewClient extends  WVJBWebViewClient {

        public MyWebViewClient(WebView webView) {
            // The handler given to the base class replies with a fixed string to each message it
            // receives.
            super(webView, new WVJBHandler() {
                @Override

                public void request(Object data, WVJBResponseCallback callback) {
                    callback.callback("Response for message from ObjC!");
                }
            });
            enableLogging();

            registerHandler("testObjcCallback", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback callback) {
                    // The payload is parsed as JSON into Foo; foo "1" shows a "please complete all
                    // fields" toast, "2" closes the screen, "0" and "3" do nothing, and each case
                    // still sends the reply below.
                    Foo foo = new Gson().fromJson(data.toString(),  Foo.class);
                    LogUtil.logWrite("data", data.toString());
                    switch (foo.getFoo()) {
                        case "0":
                            break;
                        case "1":
                            ToastUtils.disPlayShortCenter(CouponRuleActivity.this, "请将信息填写完整！", 1);
                            break;
                        case "2":
                            finish();
                            break;
                        case "3":
                            break;
                    }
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
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Swaps the WebView for the error text; a message 1 on netConnectionHandler reverses
            // this.
            webView.setVisibility(View.GONE);
            error_page.setVisibility(View.VISIBLE);

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume so network-change messages reach this screen while it is in front.
        MyApp.getInstance().setNetConnectionHandler(netConnectionHandler);

    }
}
