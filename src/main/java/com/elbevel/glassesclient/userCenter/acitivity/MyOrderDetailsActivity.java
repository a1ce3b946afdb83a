/*
 * Shows one order's details in a WebView. The "mark" extra picks one of six server pages, and the
 * serialized OrderResult extra supplies the order id. The page calls back through the
 * "testObjcCallback" bridge handler, and the key in its JSON decides what happens next: open a
 * pay-type picker, open a follow-up screen, or close with a result code. A chosen pay type flows
 * from popHandler into a WeChat, Alipay or balance request. Server replies reach mHandler tagged
 * by arg1 (55, 54 or 88), and a confirmed payment closes the activity with result 77. orderBean is
 * the shared state: the bridge fills it just before showing the picker, and the payment path reads
 * it.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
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
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Log tag passed to LogUtil when mHandler records raw server replies.
     */
    private String Tag = "MyOrderDetailsActivity";
    private ImageView iv_back;
    private WebView webView;
    private WVJBWebViewClient webViewClient;
    private TextView error_page;
    /**
     * Shared field that the bridge handler overwrites with each incoming message before testing
     * its keys; mHandler declares a local of the same name that hides it.
     */
    JSONObject jsonObject;
    /**
     * Read only in initView to build the page URL, so every mark from "1" to "6" needs it present
     * in the launching intent.
     */
    private OrderResult orderResult;//订单详情的包装类
    // 类型
    private String mark;
    /**
     * Built from the "pay" payload of a bridge message; its order number is later sent to the pay
     * and query endpoints, and the SDK success callbacks read it again.
     */
    private OrderBean orderBean;
    private PayTypePickerPop payTypePickerPop;
    /**
     * Last selection reported by the picker; only "wechat", "alipay" and "yue" trigger a payment.
     */
    private String payType;
    //当前是第几页
    private int webpage = 0;


    /**
     * 网络连接情况Handler，用于网络恢复连接时自动刷新WebView
     */
    private Handler netConnectionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what == 1 arrives once this handler is registered with MyApp in onResume; it reloads
            // the page and swaps the error view back out for the WebView.
            if (msg.what == 1) {
                webView.reload();
                webView.setVisibility(View.VISIBLE);
                error_page.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_details);
         //4.4以上系统状态栏透明
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //透明状态栏
                setTranslucentStatus(true);
                //创建状态栏的管理实例
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                //激活状态栏设置
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintResource(R.color.mainColor);
            }
        // Extras must be read before initView, because initView switches on mark and dereferences
        // orderResult.
        if(getIntent().hasExtra("mark")){
            mark = getIntent().getStringExtra("mark");
        }
        if(getIntent().hasExtra("orderResult")){
            orderResult = (OrderResult) getIntent().getSerializableExtra("orderResult");
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        initView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume, so the app-wide network callback targets this activity
        // while it is in front.
        MyApp.getInstance().setNetConnectionHandler(netConnectionHandler);
    }

    /**
     * initView
     */
    private void initView() {
        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        webView = (WebView)findViewById(R.id.webview);
        //允许支持javaScript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        //布局算法
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        //允许SessionStorage/LocalStorage存储
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();
        webView.getSettings().setLoadWithOverviewMode(true);
        // 设置webview长按监听，长按不弹出选择菜单
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        error_page = (TextView)findViewById(R.id.error_page);
        // Starts hidden; onReceivedError shows it and netConnectionHandler hides it again.
        error_page.setVisibility(View.GONE);
        // mark chooses the page. For example, "1" loads Order1Detail with id, goodTotalNum and
        // goodTotalPrice; "2" to "5" pass only the id; "6" opens the return-order page; any other
        // value loads nothing.
        switch (mark){
        case "1":
            webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/Order1Detail" +"?id="+ orderResult.getOpen().getId()+"&goodTotalNum="+orderResult.getOpen().getGoodTotalNum()+"&goodTotalPrice="+orderResult.getOpen().getGoodTotalPrice());
            break;
        case "2":
            webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/Order2Detail" +"?id="+ orderResult.getOpen().getId());
            break;
        case "3":
            webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/Order3Detail" +"?id="+ orderResult.getOpen().getId());

            break;
        case "4":
            webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/Order4Detail" +"?id="+ orderResult.getOpen().getId());
            break;
        case "5":
            webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/Order5Detail" +"?id="+ orderResult.getOpen().getId());

            break;
        case "6":
            webView.loadUrl("http://203.0.113.10:8176/App_Areas/App_Web/ReturnOrderDetail" +"?id="+ orderResult.getOpen().getId());
            break;

        default:
            break;

        }

        // 拦截进度
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Dismisses the loading dialog opened at the end of initView once the page reports
                // full progress.
                if (newProgress == 100) {
                    cancelLD();
                }
            }
        });

        //用自己重写的WebViewClient来处理网页, 实现ios和android交互
        webViewClient = new MyWebViewClient(webView);
        webViewClient.enableLogging();   //启用调试日志
        webView.setWebViewClient(webViewClient);

        // Opened after loadUrl on the same thread, so it is already showing before any progress
        // callback can run and close it.
        showLD("页面加载中，请稍等……");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                // The back button closes the activity when webpage is zero or below; otherwise it
                // steps the WebView back one page and decrements the counter.
                if(webpage<=0){
                    finish();
                }else {
                    webView.goBack();
                    webpage--;
                }
                break;
        }
    }

    // 余额支付
    public void balancePay(String orderNum) {
        // The loading dialog stays up until mHandler receives FAIL or SUCCESS for this request and
        // cancels it.
        Map<String, String> params = new HashMap<>();
        params.put("orderNum", orderNum);
        showLD("加载中，请稍候……");
        // Tag 88 pairs with the balance-payment case in mHandler, which finishes with 77 only when
        // status is 2.
        postString("http://203.0.113.10:8176/App_Areas/Order/BalancePay", params, mHandler, 88);

    }

    /**
     * wxpay
     *
     * @param pay_param
     */
    private void doWXPay(String pay_param) {
        // weixin appid
        String wx_appid = "YOUR_WX_APP_ID";

        // Initialised on every call, just before paying; pay_param is the entityList string from
        // the WxPay reply.
        WXPay.init(getApplicationContext(), wx_appid);

        // A success reported by the SDK is confirmed through queryResult, whose reply under tag 54
        // closes the activity.
        WXPay.getInstance().doPay(pay_param, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                //支付成功的逻辑代码写在这里
                queryResult(orderBean.getOrderNum());
            }

            @Override
            public void onError(int error_code) {
                // Error codes other than the three listed show no message.
                switch (error_code) {
                    case WXPay.NO_OR_LOW_WX:
                        Toast.makeText(MyOrderDetailsActivity.this.getApplication(), "未安装微信或微信版本过低", Toast.LENGTH_SHORT).show();
                        break;
                    case WXPay.ERROR_PAY_PARAM:
                        Toast.makeText(MyOrderDetailsActivity.this.getApplication(), "参数错误", Toast.LENGTH_SHORT).show();
                        break;
                    case WXPay.ERROR_PAY:
                        Toast.makeText(MyOrderDetailsActivity.this.getApplication(), "支付失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }


            @Override
            public void onCancel() {

                Toast.makeText(MyOrderDetailsActivity.this.getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //微信支付
    public void wxPay(String orderNum) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNum", orderNum);
        showLD("加载中，请稍候……");
        // Tag 55 pairs with the pre-order case in mHandler, which starts the WeChat SDK only when
        // status is 1.
        postString("http://203.0.113.10:8176/App_Areas/Order/WxPay", params, mHandler, 55);

    }

    // 查询支付结果
    public void queryResult(String orderNum) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNum", orderNum);
        showLD("加载中，请稍候……");
        // Tag 54 pairs with the result-query case, which finishes with 77 on status 1 or 2.
        postString("http://203.0.113.10:8176/App_Areas/Order/QueryResult", params, mHandler, 54);

    }

    /**
     * doAlipay
     *
     * @param orderBean orderBean
     */
    private void doAlipay(final OrderBean orderBean) {
        // Guards against a null bean, since Alipay receives the bean itself rather than just an
        // order number.
        if (orderBean == null) {
            ToastUtils.disPlayShort(this, "订单不可为空");
        } else {
            new Alipay(this, orderBean, new Alipay.AlipayResultCallBack() {
                @Override
                public void onSuccess() {
                    //支付成功的逻辑代码写在这里
                    queryResult(orderBean.getOrderNum());
                }

                @Override
                public void onDealing() {
                    Toast.makeText(MyOrderDetailsActivity.this.getApplication(), "支付处理中...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int error_code) {
                    switch (error_code) {
                        case Alipay.ERROR_RESULT:
                            Toast.makeText(MyOrderDetailsActivity.this.getApplication(), "支付失败:支付结果解析错误", Toast.LENGTH_SHORT).show();
                            break;
                        case Alipay.ERROR_PAY:
                            Toast.makeText(MyOrderDetailsActivity.this.getApplication(), "支付错误:支付码支付失败", Toast.LENGTH_SHORT).show();
                            break;
                        case Alipay.ERROR_NETWORK:
                            Toast.makeText(MyOrderDetailsActivity.this.getApplication(), "支付失败:网络连接错误", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(MyOrderDetailsActivity.this.getApplication(), "支付错误", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }

                @Override
                public void onCancel() {
                    Toast.makeText(MyOrderDetailsActivity.this.getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
                    // On cancel, this opens the order list with mark "1", then reports RESULT_OK
                    // to the caller and closes, in that order.
                    startActivity(new Intent(MyOrderDetailsActivity.this,MyOrderActivity.class).putExtra("mark", "1"));
                    setResult(RESULT_OK);
                    finish();

                }
            }).doPay();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the return-order screen started by the bridge; when it returns
        // RESULT_OK, this screen closes with 99. Screens started with code 0 only cause a close
        // when they return 88.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 2:
                    setResult(99);
                    finish();
                    break;
            }
        }
        // A child result of 88 closes this screen with 88, whatever the request code was.
        if(resultCode ==88){
            setResult(88);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**实现ios和android版交互
     *
     */
    class MyWebViewClient extends WVJBWebViewClient {

        public MyWebViewClient(WebView webView) {
            // The default handler answers any bridge message without a registered name with a
            // fixed string.
            super(webView, new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback jsCallback) {
                    jsCallback.callback("Response for message from ObjC!");
                }
            });
            enableLogging();

            // Single named entry point for page actions. Keys are tested in the order pay, foo,
            // check, confirm, returnOrder, and only the first one present is acted on.
            registerHandler("testObjcCallback", new WVJBWebViewClient.WVJBHandler() {

                @Override
                public void request(Object data, WVJBResponseCallback jsCallback) {
                    String json = data.toString();

                    LogUtil.logWrite("data",data.toString());

                    try {
                        // Parsed into the shared field so the key tests below see the current
                        // message.
                        jsonObject = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(jsonObject.has("pay")){
                        // Gson maps the same JSON onto PayBean, so its "pay" object becomes an
                        // AliPayBean. Five of that object's fields feed the OrderBean constructor
                        // in the order shown.
                        PayBean payBean = new Gson().fromJson(json,PayBean.class);
                        orderBean = new OrderBean(
                                payBean.getPay().getOrderName(),
                                payBean.getPay().getTotalPrice(),
                                payBean.getPay().getGatherGoodNam(),
                                payBean.getPay().getNotice(),
                                payBean.getPay().getOrderNumId()
                        );

                        // The popup is anchored to ll_parent and reports the user's choice through
                        // popHandler with arg1 1 and the type string in obj.
                        payTypePickerPop = new PayTypePickerPop(MyOrderDetailsActivity.this, findViewById(R.id.ll_parent), popHandler, null);
                        payTypePickerPop.show();
                    }else if(jsonObject.has("foo")){
                        Foo foo = new Gson().fromJson(json,Foo.class);
                        // An empty or missing value opens nothing.
                        if(!TextUtils.isEmpty(foo.getFoo())){
                            startActivityForResult(new Intent(MyOrderDetailsActivity.this,GoodsAssessActivity.class).putExtra("orderId",foo.getFoo()),0);
                        }
                    }else if(jsonObject.has("check")){
                        try {
                            JSONObject check = jsonObject.getJSONObject("check");
                            // Opens the message screen with type 5 plus the check's orderStatus
                            // and message. getInt or getString throws if either key is missing,
                            // and the catch then skips the launch.
                            startActivityForResult(
                                    new Intent(MyOrderDetailsActivity.this,MessageDetaildActivity.class).putExtra("type",5).putExtra("orderStatus",
                                            check.getInt("orderStatus")).putExtra("message",check.getString("message")),0);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }else if(jsonObject.has("confirm")){
                        try {
                            String  confirm = jsonObject.getString("confirm");

                            // "1" maps to 66 and "2" to 88; anything else, including a
                            // non-string-equal value, maps to 55.
                            if("1".equals(confirm)){
                                setResult(66);
                            }else if("2".equals(confirm)){
                                setResult(88);
                            }else {
                                setResult(55);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even when getString throws; in that case no result code was set
                        // here.
                        finish();

                    }else if(jsonObject.has("returnOrder")){
                        try {
                            // Request code 2 ties this launch to the RESULT_OK branch in
                            // onActivityResult.
                            startActivityForResult(
                                    new Intent(MyOrderDetailsActivity.this,AddReturnOrderActivity.class).putExtra("orderId",
                                            jsonObject.getJSONObject("returnOrder").getString("orderId")),2);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Sent after whichever branch ran, including when no known key matched.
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
            // Swaps the WebView for the error view; a later what == 1 message on
            // netConnectionHandler reverses this.
            webView.setVisibility(View.GONE);
            error_page.setVisibility(View.VISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
    Handler popHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 1 marks a selection from the pay-type popup; obj carries the type string.
            if (msg.arg1 == 1) {
                payType = msg.obj.toString();
                switch (payType) {
                    case "wechat":
                        // WeChat and balance send only the order number to the server, while
                        // Alipay hands the whole bean to the local SDK.
                        wxPay(orderBean.getOrderNum());
                        break;
                    case "alipay":
                        if (orderBean != null)
                            doAlipay(orderBean);
                        break;
                    case "yue":
                        balancePay(orderBean.getOrderNum());
                        break;
                }

            }


        }
    };

    /**
     * Gson target for a bridge payload whose top-level "pay" object is read as an AliPayBean.
     */
    public class PayBean{

        /**
         * Package-private field filled by Gson from the "pay" key.
         */
        AliPayBean pay;

        public AliPayBean getPay() {
            return pay;
        }

        public void setPay(AliPayBean pay) {
            this.pay = pay;
        }
    }

    // 网络请求结果
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // FAIL only dismisses the loading dialog. SUCCESS dismisses it too, then dispatches on
            // the tag carried in arg1.
            switch (msg.what) {
                case Global.FAIL:
                    cancelLD();
                    break;
                case Global.SUCCESS:
                    BaseBean questbean;
                    cancelLD();
                    switch (msg.arg1) {
                        case 55://微信预下单
                            try {
                                // Local parse that hides the field of the same name. A missing
                                // promptInfor or entityList key throws and falls into the catch
                                // before any payment starts.
                                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                                int status = jsonObject.getInt("status");
                                jsonObject.getString("promptInfor");
                                String entityList = jsonObject.getString("entityList");
                                LogUtil.logWrite(Tag, msg.obj.toString());
                                // Only status 1 starts the WeChat SDK; other statuses do nothing
                                // beyond the log.
                                switch (status) {
                                    case 1: //调取微信支付
                                        doWXPay(entityList);
                                        break;

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 54://查询结果
                            questbean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            // The server's prompt is shown for every status; only statuses 1 and 2
                            // then close with 77.
                            ToastUtils.disPlayShort(MyOrderDetailsActivity.this, questbean.getPromptInfor());
                            switch (questbean.getStatus()) {
                                case 1:
                                    setResult(77);
                                    finish();

                                    break;
                                case 2:
                                    setResult(77);
                                    finish();
                                    break;
                            }
                            break;
                        case 88://余额支付
                            // Status 2 closes with 77; other statuses leave the screen open after
                            // showing the prompt.
                            BalancePayBean balancePayBean = new Gson().fromJson(msg.obj.toString(), BalancePayBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            ToastUtils.disPlayShort(MyOrderDetailsActivity.this, balancePayBean.getPromptInfor());
                            switch (balancePayBean.getStatus()) {
                                case 2://支付完成
                                    setResult(77);
                                    finish();
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
