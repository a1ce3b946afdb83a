/*
 * Turns a scanned "shopId-goodId" string into a one-item order and pays for it by WeChat, Alipay
 * or account balance. onCreate splits the string, loads the goods details and fills the price
 * views. The user then sets the quantity and picks a payment type, which sets the shared fields
 * no, allPrice and payType. Submit first asks the server for a matching coupon; popwinHandler,
 * which the coupon popup is given, then submits the order with the coupon id or an empty one.
 * Every server reply comes back through mHandler, keyed by the request code passed to postString,
 * and the order reply stores orderNum and orderId for the payment and result-query requests that
 * follow.
 */
package com.elbevel.glassesclient.zxingqr;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.bean.UserBean;
import com.elbevel.glassesclient.home.bean.GoodsDetailsBean;
import com.elbevel.glassesclient.popwindows.MatchingCouponPopupwindow;
import com.elbevel.glassesclient.shoppingCar.bean.BalancePayBean;
import com.elbevel.glassesclient.shoppingCar.bean.MatchingCouponsBean;
import com.elbevel.glassesclient.shoppingCar.bean.OrderResultBean;
import com.elbevel.glassesclient.userCenter.acitivity.GoodsAssessActivity;
import com.elbevel.glassesclient.userCenter.acitivity.MyOrderActivity;
import com.elbevel.pay.OrderBean;
import com.elbevel.pay.alipay.Alipay;
import com.elbevel.pay.weixinpay.WXPay;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.dialog.AlertDialogUtils;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.afinal.simplecache.ACache;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for confirming and paying a scanned single-item order; it handles its own clicks and
 * receives all server replies on mHandler.
 */
public class QrOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built in initView with popwinHandler, so any message the popup sends leads to submitting the
     * order.
     */
    private MatchingCouponPopupwindow matchingCouponPopupwindow;
    private ImageView iv_back;
    private View ll_alipay;
    private View ll_wechat;
    private ImageView alipay_check;
    private ImageView wechat_check;
    private ImageView yue_check;
    private TextView tv_info;
    private TextView tv_price;
    private EditText edt_fanxian;
    private TextView tv_goods_no;
    private TextView tv_allgoods_price;
    private TextView tv_no;
    private TextView tv_minus;
    private TextView tv_plus;
    private TextView tv_submit;
    private View ll_yue;
    /**
     * Last coupon-match response body after every forward slash and backslash has been removed.
     */
    String res;
    private TextView tv_yue;
    private ACache mCache;
    UserBean userBean;
    private String Tag = "QrOrderActivity";
    private String qrString;
    private String shopId;
    private String goodId;
    private String payType = "";
    private int allNo = 0;
    /**
     * Quantity times the unit price from the loaded details, e.g. 3 × 99.0 = 297.0, shown as
     * "￥297.0"; it is also sent as the coupon-match price and as goodTotalPrice.
     */
    private double allPrice = 0;
    GoodsDetailsBean bean;
    MatchingCouponsBean matchingCouponsBean;
    /**
     * Current quantity, starting at 1; the plus and minus handlers reload it from tv_no's text
     * before changing it.
     */
    private int no = 1;
    /**
     * Reacts to any message the same way, by submitting the order; the coupon id comes from the
     * last successful match result, or is "" when there is no match or no entity.
     */
    Handler popwinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (matchingCouponsBean != null && matchingCouponsBean.getEntityList() != null) {
                scanOrder(matchingCouponsBean.getEntityList().getId());
            } else {
                scanOrder("");
            }
        }
    };
    /**
     * Dispatches first on success or failure, then on arg1, the request code given to postString:
     * 7 details, 50 order, 88 balance pay, 55 WeChat params, 54 result query, 96 coupon match; the
     * loading dialog is dismissed in both branches.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS:
                    cancelLD();
                    switch (msg.arg1) {

                        case 7: // 商品详情
                            Log.i("TAG", msg.obj.toString());
                            bean = new Gson().fromJson(msg.obj.toString(), GoodsDetailsBean.class);
                            // The parsed details are also kept on the application object, where
                            // other screens can read them.
                            MyApp.getInstance().setGoodsDetailsBean(bean);

                            // Only status 1 fills the views; any other status leaves the labels
                            // and allPrice as they were.
                            switch (bean.getStatus()) {
                                case 1:
                                    tv_price.setText("￥" + bean.getEntityList1().getGoodNewPrice());
                                    tv_info.setText(bean.getEntityList1().getGoodName());
                                    tv_goods_no.setText("共" + no + "件");
                                    // Overwrites the count that initView copied from the
                                    // application object with no, which is 1 on first load, so the
                                    // total is one unit's price, e.g. 1 × 99.5 = 99.5.
                                    tv_no.setText("" + no);
                                    allPrice = no * bean.getEntityList1().getGoodNewPrice();
                                    tv_allgoods_price.setText("￥" + allPrice);
                                    break;
                            }
                            break;


                        case 50: // 提交订单
                            Log.i("TAG", msg.obj.toString());
                            OrderResultBean order = new Gson().fromJson(msg.obj.toString(), OrderResultBean.class);
                            ToastUtils.disPlayShort(QrOrderActivity.this, order.getPromptInfor());
                            // orderNum (message1) and orderId (message6) are saved before the
                            // status check, because wxPay, balancePay and queryResult read them
                            // later.
                            orderNum = order.getMessage1();
                            orderId = order.getMessage6();
                            switch (order.getStatus()) {
                                case 1:
                                    // payType cannot be empty here, because submit refuses an
                                    // empty payType before any request is sent.
                                    switch (payType) {
                                        case "wechat":
                                            wxPay();
                                            break;
                                        case "alipay":
                                            // OrderBean takes message4, message5, message2,
                                            // message3 and message1 in that order, so the argument
                                            // positions must match the server's field order.
                                            OrderBean orderBean = new OrderBean(order.getMessage4(), order.getMessage5(), order.getMessage2(), order.getMessage3(), order.getMessage1());
                                            doAlipay(orderBean);
                                            break;
                                        case "yue":
                                            balancePay();
                                            break;
                                    }

                                    break;
                            }

                            break;

                        case 88: // 余额支付
                            BalancePayBean balancePayBean = new Gson().fromJson(msg.obj.toString(), BalancePayBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            ToastUtils.disPlayShort(QrOrderActivity.this, balancePayBean.getPromptInfor());
                            // Status 1 opens the order list with mark "1"; status 2 first saves
                            // the new balance from message1 and opens it with mark "4". Both set
                            // RESULT_OK and close this screen; any other status only shows the
                            // toast.
                            switch (balancePayBean.getStatus()) {
                                case 1:
                                    startActivity(new Intent(QrOrderActivity.this, MyOrderActivity.class)
                                            .putExtra("mark", "1")
                                    );
                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                                case 2:
                                    SharePerfUtil.saveBalance(balancePayBean.getMessage1());
                                    startActivity(new Intent(QrOrderActivity.this, MyOrderActivity.class)
                                            .putExtra("mark", "4")
                                    );
                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                            }
                            break;

                        case 55: // 微信支付参数
                            try {
                                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                                int status = jsonObject.getInt("status");
                                // The value is read and discarded, but getString still throws if
                                // the key is missing, and the catch then skips the payment.
                                jsonObject.getString("promptInfor");
                                // The raw entityList JSON text is passed unchanged to the WeChat
                                // SDK as its payment parameters.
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
                            break;

                        case 54: // 查询支付结果
                            BaseBean questbean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            ToastUtils.disPlayShort(QrOrderActivity.this, questbean.getPromptInfor());
                            // Statuses 1 and 2 both open the review screen for orderId with the
                            // "qr" marker and close this one; any other status only shows the
                            // prompt toast.
                            switch (questbean.getStatus()) {
                                case 1:

                                    startActivity(new Intent(QrOrderActivity.this, GoodsAssessActivity.class)
                                            .putExtra("orderId", orderId)
                                            .putExtra("qr", "qr")
                                    );
                                    finish();
                                    break;
                                case 2:
                                    startActivity(new Intent(QrOrderActivity.this, GoodsAssessActivity.class)
                                            .putExtra("orderId", orderId)
                                            .putExtra("qr", "qr")
                                    );
                                    finish();
                                    break;
                            }
                            break;

                        case 96: // 匹配优惠券
                            // Removes all slashes and backslashes before Gson parses the body.
                            res = msg.obj.toString().replace("/", "").replace("//", "").replace("\\", "");
                            matchingCouponsBean = new Gson().fromJson(res, MatchingCouponsBean.class);

                            LogUtil.logWrite(Tag, msg.obj.toString());
                            switch (matchingCouponsBean.getStatus()) {
                                case 1:
                                    String couponMoney = matchingCouponsBean.getEntityList().getCouponMoney();

                                    // Cuts the amount at its last dot for display, e.g. "5.00"
                                    // becomes "5"; a value without a dot, such as "10", is kept
                                    // whole.
                                    int idx = couponMoney.lastIndexOf(".");
                                    String strNum = idx < 0 ? couponMoney : couponMoney.substring(0, idx);
                                    // Balance payment shows the coupon offer at once; other
                                    // payment types need a cash-back account in edt_fanxian first,
                                    // otherwise an alert asks for it and the order is not
                                    // submitted.
                                    if (payType == "yue") {
                                        matchingCouponPopupwindow.show("本次消费可使用" + strNum + "元优惠券");
                                    } else {
                                        if (TextUtils.isEmpty(edt_fanxian.getText())) {
                                            showAlert("提示", "请输入返现账号");
                                        } else {
                                            matchingCouponPopupwindow.show("本次消费可使用" + strNum + "元优惠券");
                                        }
                                    }
                                    break;
                                case 0:
                                    // With no usable coupon the server prompt is shown in the same
                                    // popup, so the order is still submitted through
                                    // popwinHandler.
                                    matchingCouponPopupwindow.show(matchingCouponsBean.getPromptInfor());
                                    break;
                            }
                            break;

                    }
                    break;
                // A failed request only dismisses the loading dialog; no message is shown.
                case Global.FAIL:
                    cancelLD();
                    break;
            }
        }
    };
    /**
     * Both are filled by the order reply (code 50); they stay null until then.
     */
    private String orderNum;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_submit);

        // From KitKat on, the status bar is made translucent and tinted with the main color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(com.elbevel.glassesclient.R.color.mainColor);
        }

        // Splits on '-', e.g. "12-345" gives shopId "12" and goodId "345"; a string without '-'
        // makes str[1] throw, and without the extra both ids stay null.
        if (getIntent().hasExtra("qrString")) {
            qrString = getIntent().getStringExtra("qrString");
            String[] str = qrString.split("-");
            shopId = str[0];
            goodId = str[1];
        }
        mCache = ACache.get(this);
        // getGoodsList and scanOrder dereference userBean, so a cached user object must exist
        // under "userBean".
        userBean = (UserBean) mCache.getAsObject("userBean");
        initView();
        // Views are bound before the details request, because the reply handler writes to them.
        getGoodsList();
    }

    private void initView() {
        matchingCouponPopupwindow = new MatchingCouponPopupwindow(this, findViewById(R.id.ll_parent), popwinHandler, null);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_price = (TextView) findViewById(R.id.tv_price);
        ll_wechat = findViewById(R.id.ll_wechat);
        ll_wechat.setOnClickListener(this);
        wechat_check = (ImageView) findViewById(R.id.wechat_check);
        edt_fanxian = (EditText) findViewById(R.id.edt_fanxian);
        ll_alipay = findViewById(R.id.ll_alipay);
        ll_alipay.setOnClickListener(this);
        alipay_check = (ImageView) findViewById(R.id.alipay_check);
        ll_yue = findViewById(R.id.ll_yue);
        tv_yue = (TextView) findViewById(R.id.tv_yue);
        // Formats the stored balance to one decimal, e.g. "12.36" shows as "12.4"; parseDouble
        // throws if the stored balance is not numeric.
        DecimalFormat df = new DecimalFormat("######0.0");
        String yue = df.format(Double.parseDouble(SharePerfUtil.getBalance()));
        tv_yue.setText("您的余额剩余￥" + yue);
        ll_yue.setOnClickListener(this);
        yue_check = (ImageView) findViewById(R.id.yue_check);

        tv_goods_no = (TextView) findViewById(R.id.tv_goods_no);
        tv_allgoods_price = (TextView) findViewById(R.id.tv_allgoods_price);
        tv_no = (TextView) findViewById(R.id.tv_no);
        // Initial count taken from the application object; a status-1 details reply replaces it
        // with no.
        tv_no.setText("" + MyApp.getInstance().getGooodsNo());
        tv_minus = (TextView) findViewById(R.id.tv_minus);
        tv_plus = (TextView) findViewById(R.id.tv_plus);
        tv_minus.setOnClickListener(this);
        tv_plus.setOnClickListener(this);

        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setResult(RESULT_OK);
                finish();
                break;
            // With a payment type chosen, the flow starts with a coupon match on allPrice as text,
            // e.g. "297.0"; the order itself is only sent after the popup responds.
            case R.id.tv_submit:
                if (TextUtils.isEmpty(payType)) {
                    ToastUtils.disPlayShort(this, "请选择支付方式");
                } else {
                    matchingCoupons("" + allPrice);
                }
                break;
            case R.id.tv_minus:
                // The displayed count is the source of truth; it never drops below 1, and at 1 a
                // toast is shown instead.
                no = Integer.parseInt(tv_no.getText().toString());
                if (no > 1) {
                    no--;
                    tv_no.setText("" + no);
                    tv_goods_no.setText("共" + no + "件");
                    allNo = no;
                    if (bean != null && bean.getEntityList1() != null) {
                        // The total is recomputed only once details have loaded; before that the
                        // total label keeps its old text.
                        allPrice = no * bean.getEntityList1().getGoodNewPrice();
                        tv_allgoods_price.setText("￥" + allPrice);
                    }
                } else {
                    ToastUtils.disPlayShort(this, "数量不可以小于1");
                }
                break;
            case R.id.tv_plus:
                no = Integer.parseInt(tv_no.getText().toString());
                no++;
                tv_no.setText("" + no);
                tv_goods_no.setText("共" + no + "件");
                allNo = no;
                if (bean != null && bean.getEntityList1() != null) {
                    allPrice = no * bean.getEntityList1().getGoodNewPrice();
                    tv_allgoods_price.setText("￥" + allPrice);
                }
                break;
            // The three payment rows act as a single choice: each click selects its own check
            // image, clears the other two and sets payType, which scanOrder maps to paymentStyle.
            case R.id.ll_alipay:
                alipay_check.setImageResource(R.mipmap.optionbutton_selected);
                wechat_check.setImageResource(R.mipmap.optionbutton_normal);
                yue_check.setImageResource(R.mipmap.optionbutton_normal);
                payType = "alipay";
                break;
            case R.id.ll_wechat:
                wechat_check.setImageResource(R.mipmap.optionbutton_selected);
                alipay_check.setImageResource(R.mipmap.optionbutton_normal);
                yue_check.setImageResource(R.mipmap.optionbutton_normal);
                payType = "wechat";
                break;
            case R.id.ll_yue:
                yue_check.setImageResource(R.mipmap.optionbutton_selected);
                wechat_check.setImageResource(R.mipmap.optionbutton_normal);
                alipay_check.setImageResource(R.mipmap.optionbutton_normal);
                payType = "yue";
                break;
        }
    }

    /**
     * 微信支付
     *
     * @param pay_param
     */
    private void doWXPay(String pay_param) {
        String wx_appid = "YOUR_WX_APP_ID";
        // Registers the app id before calling getInstance().doPay; a successful SDK result still
        // goes through queryResult (code 54), whose server reply decides where the user is sent
        // next.
        WXPay.init(getApplicationContext(), wx_appid);
        WXPay.getInstance().doPay(pay_param, new WXPay.WXPayResultCallBack() {

            @Override
            public void onSuccess() {
                queryResult();
            }

            @Override
            public void onError(int error_code) {
                // Error codes not listed here produce no message.
                switch (error_code) {
                    case WXPay.NO_OR_LOW_WX:
                        Toast.makeText(QrOrderActivity.this.getApplication(), "未安装微信或微信版本过低", Toast.LENGTH_SHORT).show();
                        break;
                    case WXPay.ERROR_PAY_PARAM:
                        Toast.makeText(QrOrderActivity.this.getApplication(), "参数错误", Toast.LENGTH_SHORT).show();
                        break;
                    case WXPay.ERROR_PAY:
                        Toast.makeText(QrOrderActivity.this.getApplication(), "支付失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(QrOrderActivity.this.getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 支付宝支付
     *
     * @param orderBean
     */
    private void doAlipay(OrderBean orderBean) {
        if (orderBean == null) {
            ToastUtils.disPlayShort(this, "订单不可为空");
        } else {
            // Constructing Alipay does not start payment; doPay below does. Success is checked on
            // the server through queryResult.
            Alipay aliPay = new Alipay(this, orderBean, new Alipay.AlipayResultCallBack() {
                @Override
                public void onSuccess() {
                    queryResult();
                }

                @Override
                public void onDealing() {
                    //支付处理中...
                    Toast.makeText(QrOrderActivity.this.getApplication(), "支付处理中...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int error_code) {
                    switch (error_code) {
                        case Alipay.ERROR_RESULT:
                            Toast.makeText(QrOrderActivity.this.getApplication(), "支付失败:支付结果解析错误", Toast.LENGTH_SHORT).show();
                            break;
                        case Alipay.ERROR_PAY:
                            Toast.makeText(QrOrderActivity.this.getApplication(), "支付错误:支付码支付失败", Toast.LENGTH_SHORT).show();
                            break;
                        case Alipay.ERROR_NETWORK:
                            Toast.makeText(QrOrderActivity.this.getApplication(), "支付失败:网络连接错误", Toast.LENGTH_SHORT).show();
                            break;
                        default://其他支付错误
                            Toast.makeText(QrOrderActivity.this.getApplication(), "支付错误", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }

                @Override
                public void onCancel() {
                    Toast.makeText(QrOrderActivity.this.getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
                }
            });
            aliPay.doPay();
        }
    }


    /**
     * 余额支付
     */
    public void balancePay() {
        // Pays the order from the account balance, using the orderNum set by the order reply; the
        // reply arrives as code 88.
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderNum", orderNum);
        showLD("加载中，请稍候……");
        postString("http://203.0.113.10:8176/App_Areas/Order/BalancePay", params, mHandler, 88);

    }

    /**
     * 匹配最佳优惠券
     *
     * @param price
     */
    public void matchingCoupons(String price) {
        // Uses the user id from shared preferences rather than userBean; the reply arrives as code
        // 96.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", SharePerfUtil.getUserId());
        params.put("price", price);
        showLD("加载中，请稍候……");
        postString("http://203.0.113.10:8176/App_Areas/Activity/MatchingCoupons", params, mHandler, 96);
    }

    /**
     * 获取商品详情
     */
    private void getGoodsList() {
        // Guards against a quantity below 1; otherwise it requests the details for goodId and the
        // cached user, with the reply handled as code 7.
        if (no < 1) {
            ToastUtils.disPlayShort(this, "请选择购买数量");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("goodId", goodId);
            params.put("userId", userBean.getEntityList().getId());
            postString("http://203.0.113.10:8176/App_Areas/GetGood/GetGoodDetails", params, mHandler, 7);
            showLD("数据加载中，请等待……");
        }

    }

    /**
     * 提交订单
     */
    private void scanOrder(String couponId) {
        // Name and count are read from the views, so they match what the user saw; allPrice goes
        // as the total, and a missing-details case sends the last computed value.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userBean.getEntityList().getId());
        params.put("goodId", goodId);
        params.put("goodName", tv_info.getText().toString());
        params.put("goodTotalNum", "" + tv_no.getText().toString());
        params.put("experienceId", shopId);
        params.put("goodTotalPrice", "" + allPrice);
        // Maps the payment choice to paymentStyle: wechat "2", alipay "1", yue "0".
        switch (payType) {
            case "wechat":
                params.put("paymentStyle", "2");
                break;
            case "alipay":
                params.put("paymentStyle", "1");
                break;
            case "yue":
                params.put("paymentStyle", "0");
                break;
        }
        // The cash-back account may be empty for balance payment; couponId is "" when no coupon
        // matched.
        params.put("cashAccount", edt_fanxian.getText().toString());
        params.put("couponId", couponId);
        postString("http://203.0.113.10:8176/App_Areas/Order/ScanOrder", params, mHandler, 50);
        showLD("数据加载中，请等待……");
    }

    /**
     * 微信支付
     */
    public void wxPay() {
        // Fetches WeChat payment parameters for orderNum; a status-1 reply (code 55) calls doWXPay
        // with them.
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderNum", orderNum);
        showLD("加载中，请稍候……");
        postString("http://203.0.113.10:8176/App_Areas/Order/WxPay", params, mHandler, 55);

    }

    /**
     * 查询结果
     */
    public void queryResult() {
        // Asks the server for the payment result of orderNum; the code-54 reply opens the review
        // screen on status 1 or 2.
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderNum", orderNum);
        showLD("加载中，请稍候……");
        postString("http://203.0.113.10:8176/App_Areas/Order/QueryResult", params, mHandler, 54);

    }

    /**
     * Shows a single-button dialog, since the cancel button is hidden; confirming closes it,
     * focuses the cash-back field and calls showInput.
     */
    public void showAlert(String title, String content) {
        LinearLayout alertLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.alert_layout, null);
        TextView titleTv = (TextView) alertLayout.findViewById(R.id.alert_title);
        titleTv.setText(title);
        TextView tv_content = (TextView) alertLayout.findViewById(R.id.tv_content);
        tv_content.setText(content);
        TextView sureTv = (TextView) alertLayout.findViewById(R.id.alert_right_button);
        TextView calTv = (TextView) alertLayout.findViewById(R.id.alert_left_button);
        calTv.setVisibility(View.GONE);

        sureTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialogUtils.dissmis();
                edt_fanxian.setFocusable(true);
                edt_fanxian.setFocusableInTouchMode(true);
                edt_fanxian.requestFocus();
                showInput();
            }
        });

        calTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogUtils.dissmis();
            }
        });
        AlertDialogUtils.customDialog(alertLayout, mContext);
    }
}
