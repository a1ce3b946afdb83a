/*
 * Shows a goods parameter page for the goodId from the host activity's intent, inside a
 * JavaScript-enabled WebView. A loading dialog closes once page progress reaches 100. If the page
 * fails to load, an error text view replaces the WebView. While the fragment is resumed, MyApp
 * holds this fragment's Handler. When that handler gets what == 1, it reloads the page and shows
 * the WebView again. The bridge client replies to page messages with fixed strings. Its
 * "testObjcCallback" handler parses data into Foo and answers through the callback.
 */
package com.elbevel.glassesclient.home.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseFragment;
import com.elbevel.glassesclient.userCenter.bean.Foo;
import com.elbevel.glassesclient.web.helper.WVJBWebViewClient;
import com.elbevel.utils.logUtils.LogUtil;

public class GoodsDetailsParamsFragment extends BaseFragment {

    /**
     * A cached instance shared by all callers of newInstance.
     */
    private static GoodsDetailsParamsFragment instance;
    private View root;
    private WebView webView;
    private WVJBWebViewClient webViewClient;
    private String goodId;
    private TextView error_page;
    /**
     * Registered with MyApp in onResume. Only what == 1 triggers the reload and the return to the
     * WebView.
     */
    private Handler netConnectionHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                webView.reload();
                webView.setVisibility(View.VISIBLE);
                error_page.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The object is created on the first call only, and later calls return it.
     */
    public static GoodsDetailsParamsFragment newInstance() {
        if (instance == null) {
            instance = new GoodsDetailsParamsFragment();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_goods_params, null);
        // If the extra is missing, goodId stays null, and the URL then ends in "goodId=null".
        if (getActivity().getIntent().hasExtra("goodId")) {
            goodId = getActivity().getIntent().getStringExtra("goodId");
        }
        initView();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume registers the handler again. The last fragment to resume holds the MyApp
        // slot.
        MyApp.getInstance().setNetConnectionHandler(netConnectionHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler is cleared only when the slot still points here. Another screen's handler is
        // left alone.
        if (MyApp.getInstance().getNetConnectionHandler() == netConnectionHandler) {
            MyApp.getInstance().setNetConnectionHandler(null);
        }
    }

    private void initView() {
        // The error view is located and hidden before the page loads. That way it exists before
        // onReceivedError can use it.
        error_page = (TextView) root.findViewById(R.id.error_page);
        error_page.setVisibility(View.GONE);

        webView = (WebView) root.findViewById(R.id.webview);
        // The constructor already enables logging, and the line below enables it again on the
        // field.
        webView.setWebViewClient(webViewClient = new MyWebViewClient(webView));
        webViewClient.enableLogging();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("http://203.0.113.1:8176/App_Areas/App_Web/ShowGoodDetails?goodId=" + goodId);
        // A WebView keeps one chrome client, so this one replaces the plain client set above. It
        // closes the loading dialog only when progress is exactly 100.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    cancelLD();
                }
            }
        });
        // The loading dialog opens after loadUrl, while the page is still loading.
        showLD("页面加载中，请稍等……");
    }

    class MyWebViewClient extends WVJBWebViewClient {

        public MyWebViewClient(WebView webView) {
            super(webView, new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback callback) {
                    // The fallback answer for page messages that carry no registered handler name.
                    callback.callback("Response for message from ObjC!");
                }
            });
            enableLogging();
            registerHandler("testObjcCallback", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback callback) {
                    // The data is parsed as JSON into Foo and logged. Unlike the comment fragment,
                    // this handler replies to the page.
                    String str = data.toString();
                    Foo foo = new Gson().fromJson(str, Foo.class);
                    LogUtil.logWrite("data", data.toString());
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
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The outer webView and error_page fields are used here, not the view parameter. The
            // swap is undone only by the network handler's what == 1 message.
            webView.setVisibility(View.GONE);
            error_page.setVisibility(View.VISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

}
