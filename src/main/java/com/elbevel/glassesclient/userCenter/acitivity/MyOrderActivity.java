/*
 * Shows the user's orders as five web pages in a WebView, one per radio tab, and acts on bridge
 * messages sent by those pages to pay for, review, open, return or confirm an order. The "mark"
 * extra chooses the first page and checked tab, and only after a page first reaches full progress
 * do tab changes load other pages. A "pay" message fills orderBean and opens a picker whose choice
 * reaches popHandler, which starts WeChat, Alipay or balance payment. Server replies come back to
 * mHandler keyed by the request tag, and after either payment SDK reports success, queryResult
 * asks the server for the outcome. Results from child screens return through onActivityResult,
 * where result codes select a tab or open BackOrderActivity.
 */
package com.elbevel.glassesclient.userCenter.acitivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.popwindows.PayTypePickerPop;
import com.elbevel.glassesclient.shoppingCar.bean.BalancePayBean;
import com.elbevel.glassesclient.userCenter.bean.AliPayBean;
import com.elbevel.glassesclient.userCenter.bean.Foo;
import com.elbevel.glassesclient.userCenter.bean.OrderResult;
import com.elbevel.glassesclient.web.helper.WVJBWebViewClient;
import com.elbevel.pay.OrderBean;
import com.elbevel.pay.alipay.Alipay;
import com.elbevel.pay.weixinpay.WXPay;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener, but onClick handles only the back image.
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag passed to LogUtil.logWrite for every server reply logged here.
     */
    private String Tag = "MyOrderActivity";
    private RadioButton tab_1, tab_2, tab_3, tab_4, tab_5;
    private TextView error_page;
    private WebView webView;
    private WVJBWebViewClient webViewClient;
    /**
     * Current tab as a string "1" to "5"; set from the intent in onCreate, updated whenever code
     * loads another tab's page, and passed to MyOrderDetailsActivity.
     */
    private String mark;
    private PayTypePickerPop payTypePickerPop;
    /**
     * Filled only by a bridge "pay" message; popHandler and the payment callbacks read its order
     * number.
     */
    private OrderBean orderBean;
    /**
     * Most recent bridge message, parsed inside MyWebViewClient and shared with it through this
     * package-visible field.
     */
    JSONObject jsonObject;
    /**
     * payType holds the last picker choice; url is the page chosen in onCreate, loaded first and
     * loaded again by netConnectionHandler.
     */
    private String payType, url;
    private RadioGroup rg_tab;
    private ImageView iv_back;
    /**
     * Given to MyApp in onResume; a message with what 1 loads url again, shows the WebView and
     * hides the error text that onReceivedError showed.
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

    /**
     * Gets the picker's result: arg1 1 means a choice was made and obj holds its key; keys other
     * than "wechat", "alipay" and "yue" do nothing.
     */
    Handler popHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                payType = msg.obj.toString();
                switch (payType) {
                    case "wechat":
                        wxPay(orderBean.getOrderNum());
                        break;
                    case "alipay":
                        if (orderBean != null) {
                            doAlipay(orderBean);
                        }

                        break;
                    case "yue":
                        balancePay(orderBean.getOrderNum());
                        break;
                }
            }
        }
    };

    /**
     * Receives postString results: what is Global.SUCCESS or Global.FAIL and, on success, arg1 is
     * the tag given to the request (55 WeChat, 54 query, 88 balance). cancelLD runs in both
     * outcomes, closing what the request's showLD opened.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS:
                    cancelLD();
                    switch (msg.arg1) {
                        // WeChat prepay reply: only status 1 hands the entityList string to
                        // doWXPay; any other status is only logged, and a JSON error is printed
                        // and skipped.
                        case 55: {
                            try {
                                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                                int status = jsonObject.getInt("status");
                                jsonObject.getString("promptInfor");
                                String entityList = jsonObject.getString("entityList");

                                LogUtil.logWrite(Tag, msg.obj.toString());

                                switch (status) {
                                    case 1:
                                        doWXPay(entityList);
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                        // Payment query reply: the prompt is always toasted, and status 1 or 2
                        // moves to tab 2; other statuses leave the current page.
                        case 54:
                            BaseBean questbean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            ToastUtils.disPlayShort(MyOrderActivity.this, questbean.getPromptInfor());
                            switch (questbean.getStatus()) {
                                case 1:
                                    mark = "2";
                                    // Once the tab listener exists, checking tab_2 when it was not
                                    // checked also fires it, which calls showLD and loads the same
                                    // Order2 page.
                                    tab_2.setChecked(true);

                                    webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/Order2?userId=" + SharePerfUtil.getUserId());
                                    break;
                                case 2:
                                    mark = "2";
                                    tab_2.setChecked(true);
                                    webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/Order2?userId=" + SharePerfUtil.getUserId());
                                    break;
                            }
                            break;
                        // Balance payment reply: the prompt is toasted and only status 2 moves to
                        // tab 2.
                        case 88:
                            BalancePayBean balancePayBean = new Gson().fromJson(msg.obj.toString(), BalancePayBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            ToastUtils.disPlayShort(MyOrderActivity.this,
                                    balancePayBean.getPromptInfor());
                            switch (balancePayBean.getStatus()) {
                                case 2:
                                    mark = "2";
                                    tab_2.setChecked(true);
                                    webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/Order2?userId=" + SharePerfUtil.getUserId());
                                    break;
                            }

                            break;

                    }
                    break;
                case Global.FAIL:
                    cancelLD();
                    break;
                default:
                    break;
            }


        }
    };

    /**
     * Applies status bar tinting on KitKat and later, then maps mark "1" to "5" onto the matching
     * Order1 to Order5 page with the saved user id; any other mark leaves url unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        if (getIntent().hasExtra("mark")) {
            mark = getIntent().getStringExtra("mark");
            switch (mark) {
                case "1":
                    url = "http://203.0.113.10:8176/App_Areas/App_Web/Order1?userId=" + SharePerfUtil.getUserId();
                    break;
                case "2":
                    url = "http://203.0.113.10:8176/App_Areas/App_Web/Order2?userId=" + SharePerfUtil.getUserId();
                    break;
                case "3":
                    url = "http://203.0.113.10:8176/App_Areas/App_Web/Order3?userId=" + SharePerfUtil.getUserId();
                    break;
                case "4":
                    url = "http://203.0.113.10:8176/App_Areas/App_Web/Order4?userId=" + SharePerfUtil.getUserId();
                    break;
                case "5":
                    url = "http://203.0.113.10:8176/App_Areas/App_Web/Order5?userId=" + SharePerfUtil.getUserId();
                    break;
            }

        }

        findViewById(R.id.iv_back).setOnClickListener(this);
        initView();
    }

    /**
     * Binds the views, checks the tab for mark, configures the WebView, loads url, then attaches
     * the bridge client.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tab_1 = (RadioButton) findViewById(R.id.tab_1);
        tab_2 = (RadioButton) findViewById(R.id.tab_2);
        tab_3 = (RadioButton) findViewById(R.id.tab_3);
        tab_4 = (RadioButton) findViewById(R.id.tab_4);
        tab_5 = (RadioButton) findViewById(R.id.tab_5);
        rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        error_page = (TextView) findViewById(R.id.error_page);
        error_page.setVisibility(View.GONE);
        // The tab is checked here before rg_tab has any listener, so this first check neither
        // calls showLD nor loads a page.
        switch (mark) {
            case "1":
                tab_1.setChecked(true);
                break;
            case "2":
                tab_2.setChecked(true);
                break;
            case "3":
                tab_3.setChecked(true);
                break;
            case "4":
                tab_4.setChecked(true);
                break;
            case "5":
                tab_5.setChecked(true);
                break;
        }
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript and DOM storage must stay enabled for the order pages and their bridge calls
        // to work.
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // tab switching is enabled only once the first page has fully loaded
                if (newProgress == 100) {
                    // Installed on each page that reaches 100; setOnCheckedChangeListener replaces
                    // the previous one, so only one listener is active at a time.
                    rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Left open until the newly loaded page reaches progress 100, where
                            // cancelLD below closes it.
                            showLD("数据加载中，请稍候……");
                            switch (checkedId) {
                                case R.id.tab_1:
                                    mark = "1";
                                    webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/Order1?userId=" + SharePerfUtil.getUserId());
                                    break;
                                case R.id.tab_2:
                                    mark = "2";
                                    webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/Order2?userId=" + SharePerfUtil.getUserId());
                                    break;
                                case R.id.tab_3:
                                    mark = "3";
                                    webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/Order3?userId=" + SharePerfUtil.getUserId());
                                    break;
                                case R.id.tab_4:
                                    mark = "4";
                                    webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/Order4?userId=" + SharePerfUtil.getUserId());
                                    break;
                                case R.id.tab_5:
                                    mark = "5";
                                    webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/Order5?userId=" + SharePerfUtil.getUserId());
                                    break;
                            }
                        }
                    });
                    cancelLD();
                }
            }
        });
        webView.loadUrl(url);

        // Attaches the JavaScript bridge that carries page messages to the handlers inside
        // MyWebViewClient.
        webViewClient = new MyWebViewClient(webView);
        webViewClient.enableLogging();
        webView.setWebViewClient(webViewClient);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so the app's network handler points at the visible instance;
        // onDestroy clears it.
        MyApp.getInstance().setNetConnectionHandler(netConnectionHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Back finishes with RESULT_OK, as the back image does; false is returned for every key, back
     * included.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }

        return false;
    }

    //余额支付
    public void balancePay(String orderNum) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNum", orderNum);
        showLD("加载中，请稍候……");
        postString("http://203.0.113.10:8176/App_Areas/Order/BalancePay", params, mHandler, 88);

    }

    /**
     * pay_param is the entityList string from the tag 55 reply; success queries the server for the
     * order result, the three known error codes each toast a message, and any other code is
     * silent.
     */
    private void doWXPay(String pay_param) {

        String wx_appid = "WECHAT_APP_ID_PLACEHOLDER";
        // WXPay is initialised with the app id before every payment, just before getInstance is
        // used.
        WXPay.init(getApplicationContext(), wx_appid);
        WXPay.getInstance().doPay(pay_param, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                queryResult(orderBean.getOrderNum());
            }

            @Override
            public void onError(int error_code) {
                switch (error_code) {
                    case WXPay.NO_OR_LOW_WX:
                        Toast.makeText(getApplication(), "未安装微信或微信版本过低", Toast.LENGTH_SHORT).show();
                        break;
                    case WXPay.ERROR_PAY_PARAM:
                        Toast.makeText(getApplication(), "参数错误", Toast.LENGTH_SHORT).show();
                        break;
                    case WXPay.ERROR_PAY:
                        Toast.makeText(getApplication(), "支付失败", Toast.LENGTH_SHORT).show();
                        break;
                }

            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //微信支付
    public void wxPay(String orderNum) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNum", orderNum);
        showLD("加载中，请稍候……");
        postString("http://203.0.113.10:8176/App_Areas/Order/WxPay", params, mHandler, 55);

    }

    //查询支付结果
    public void queryResult(String orderNum) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNum", orderNum);
        showLD("加载中，请稍候……");
        postString("http://203.0.113.10:8176/App_Areas/Order/QueryResult", params, mHandler, 54);

    }

    /**
     * The parameter shadows the field, and the callbacks use this parameter; a null order only
     * shows a toast.
     */
    private void doAlipay(final OrderBean orderBean) {

        if (orderBean == null) {
            ToastUtils.disPlayShort(MyOrderActivity.this, "订单不可为空");
        } else {
            Alipay myAlipay = new Alipay(MyOrderActivity.this, orderBean, new Alipay.AlipayResultCallBack() {
                @Override
                public void onSuccess() {
                    queryResult(orderBean.getOrderNum());
                }

                @Override
                public void onDealing() {
                    Toast.makeText(getApplication(), "支付处理中...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int error_code) {
                    switch (error_code) {
                        case Alipay.ERROR_RESULT:
                            Toast.makeText(getApplication(), "支付失败:支付结果解析错误", Toast.LENGTH_SHORT).show();
                            break;
                        case Alipay.ERROR_PAY:
                            Toast.makeText(getApplication(), "支付错误:支付码支付失败", Toast.LENGTH_SHORT).show();
                            break;
                        case Alipay.ERROR_NETWORK:
                            Toast.makeText(getApplication(), "支付失败:网络连接错误", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getApplication(), "支付错误", Toast.LENGTH_SHORT).show();
                            break;
                    }

                }


                @Override
                public void onCancel() {
                    Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
                    // A cancelled Alipay payment opens a new instance on tab 1 and finishes this
                    // one with RESULT_OK.
                    startActivity(new Intent(MyOrderActivity.this, MyOrderActivity.class).putExtra("mark", "1"));
                    setResult(RESULT_OK);
                    finish();
                }
            });
            myAlipay.doPay();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only if MyApp still holds this instance's handler, so a newer instance that
        // registered in its onResume keeps its own; for example, after the Alipay cancel, the new
        // instance resumes before this one is destroyed.
        if (MyApp.getInstance().getNetConnectionHandler() == netConnectionHandler) {
            MyApp.getInstance().setNetConnectionHandler(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    webView.reload();
                    break;
                case 2:
                    startActivityForResult(new Intent(this, BackOrderActivity.class), 0);
                    finish();
                    break;
            }
        }
        // Result code 99 leads to the same BackOrderActivity switch as a RESULT_OK return from
        // request 2.
        if (resultCode == 99) {
            startActivityForResult(new Intent(this, BackOrderActivity.class), 0);
            finish();
        }
        if (resultCode == 88) {
            mark = "5";
            tab_5.setChecked(true);
            webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/Order5?userId=" + SharePerfUtil.getUserId());

        }

        // Each remaining code sets mark first, so a later details screen receives the tab it was
        // opened from: 77 selects tab 2, 66 tab 4, 55 tab 1.
        if (resultCode == 77) {
            mark = "2";
            tab_2.setChecked(true);
            webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/Order2?userId=" + SharePerfUtil.getUserId());
        }

        if (resultCode == 66) {
            webView.reload();
            mark = "4";
            tab_4.setChecked(true);
            webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/Order4?userId=" + SharePerfUtil.getUserId());
        }

        if (resultCode == 55) {
            webView.reload();
            mark = "1";
            tab_1.setChecked(true);
            webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/Order1?userId=" + SharePerfUtil.getUserId());
        }
    }

    /**
     * Bridge client: the default handler given to super replies with a fixed string, while
     * "testObjcCallback" carries all page actions.
     */
    class MyWebViewClient extends WVJBWebViewClient {

        public MyWebViewClient(WebView webView) {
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
                    // The reply is sent after dispatch, once the message has been handled, whether
                    // or not its key is recognised.
                    String str = data.toString();
                    LogUtil.logWrite("data", data.toString());
                    try {
                        jsonObject = new JSONObject(str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Keys are tested in the order pay, foo, open, check, returnOrder, confirm,
                    // and only the first match runs; a message holding both "pay" and "open" is
                    // treated as a payment.
                    if (jsonObject.has("pay")) {
                        PayBean payBean = new Gson().fromJson(str, PayBean.class);
                        // The order is built from the "pay" object's fields; popHandler and the
                        // payment callbacks later read its order number.
                        orderBean = new OrderBean(payBean.getPay().getOrderName(), payBean.getPay().getTotalPrice(), payBean.getPay().getGatherGoodNam(), payBean.getPay().getNotice(), payBean.getPay().getOrderNumId());
                        // The picker is anchored to ll_parent and reports the chosen type to
                        // popHandler.
                        payTypePickerPop = new PayTypePickerPop(MyOrderActivity.this, findViewById(R.id.ll_parent),
                                popHandler, null);
                        payTypePickerPop.show();
                    } else if (jsonObject.has("foo")) {
                        Foo foo = new Gson().fromJson(str, Foo.class);
                        // An empty foo value opens nothing; request code 0 means only the
                        // result-code checks in onActivityResult apply.
                        if (!TextUtils.isEmpty(foo.getFoo()))
                            startActivityForResult(new Intent(MyOrderActivity.this, GoodsAssessActivity.class).putExtra("orderId", foo.getFoo()), 0);
                    } else if (jsonObject.has("open")) {
                        OrderResult orderResult = new Gson().fromJson(str, OrderResult.class);
                        // Request code 1, so a RESULT_OK return reloads the current page.
                        startActivityForResult(new Intent(MyOrderActivity.this, MyOrderDetailsActivity.class).putExtra("mark", mark).putExtra("orderResult", orderResult), 1);
                    } else if (jsonObject.has("check")) {
                        // "check" messages need no action
                    } else if (jsonObject.has("returnOrder")) {
                        try {
                            // Request code 2, so a RESULT_OK return opens BackOrderActivity; a
                            // missing orderId only prints the JSON error.
                            startActivityForResult(new Intent(MyOrderActivity.this, AddReturnOrderActivity.class).putExtra("orderId", jsonObject.getJSONObject("returnOrder").getString("orderId")), 2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (jsonObject.has("confirm")) {
                        // A confirm message moves to tab 4 and loads its page.
                        mark = "4";
                        tab_4.setChecked(true);
                        webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/Order4?userId=" + SharePerfUtil.getUserId());
                    }

                    callback.callback("Response from testObjcCallback!");
                }

            });

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Swaps the WebView for the error text; netConnectionHandler swaps them back when MyApp
         * sends what 1.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            webView.setVisibility(View.GONE);
            error_page.setVisibility(View.VISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Passes every URL to the bridge client's own handling, which may take over bridge URLs.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    /**
     * Gson target for "pay" messages; field pay must match the JSON key for the nested order data
     * to bind.
     */
    public class PayBean {
        AliPayBean pay;

        public AliPayBean getPay() {
            return pay;
        }

        public void setPay(AliPayBean pay) {
            this.pay = pay;
        }
    }

}
