/*
 * Builds an Alipay app-pay order string once in the constructor. doPay then runs the SDK's
 * blocking PayTask on a new thread and posts the returned resultStatus to the main looper. There
 * onResult maps the status to one callback method. The order string is a URL-encoded key=value
 * list.
 */
package com.elbevel.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.elbevel.pay.OrderBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 支付宝支付：由订单生成订单信息，后台线程调起支付，结果在主线程回调
 */
public class Alipay {
    /**
     * Codes passed to onError; onSuccess, onDealing and onCancel carry no code.
     */
    public static final int ERROR_RESULT = 1;// 支付结果解析错误
    public static final int ERROR_PAY = 2;// 支付码支付失败
    public static final int ERROR_NETWORK = 3;// 网络连接错误

    private static final String APP_ID = "YOUR_ALIPAY_APP_ID";// 支付宝AppId

    /**
     * PayTask needs this Activity to show the payment screens.
     */
    private Activity activity;
    private String orderInfo;
    /**
     * Invoked only on the main thread, through the Handler in doPay.
     */
    private AlipayResultCallBack callback;

    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        void onError(int error_code);

        void onCancel();
    }

    public Alipay(Activity activity, OrderBean orderBean, AlipayResultCallBack callback) {
        this.activity = activity;
        this.callback = callback;
        // Built once, timestamp included, so every later doPay call sends the same string.
        this.orderInfo = buildOrderInfo(orderBean);
    }

    /**
     * 订单信息：app_id、biz_content（订单号、金额、名称、商品）、通知地址等，值经URL编码
     */
    private String buildOrderInfo(OrderBean orderBean) {
        // A null value from OrderBean removes that key instead of storing null, so the key is
        // missing from biz_content.
        JSONObject biz = new JSONObject();
        try {
            biz.put("out_trade_no", orderBean.getOrderNum());
            biz.put("total_amount", orderBean.getTotalPrice());
            biz.put("subject", orderBean.getOrderName());
            biz.put("body", orderBean.getGoodsNames());
            biz.put("product_code", "QUICK_MSECURITY_PAY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Local device time; encoding turns the space into + and each colon into %3A.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Keys appear in ascending alphabetical order; charset, method and version are literals
        // that need no encoding.
        return "app_id=" + encode(APP_ID)
                + "&biz_content=" + encode(biz.toString())
                + "&charset=utf-8"
                + "&method=alipay.trade.app.pay"
                + "&notify_url=" + encode(orderBean.getNotifyUrl())
                + "&timestamp=" + encode(timestamp)
                + "&version=1.0";
    }

    /**
     * Null becomes an empty value, so a null notify URL yields notify_url= with nothing after it;
     * UTF-8 is always supported in Java.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public void doPay() {
        // Bound to the main looper, so doPay can be called from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the user leaves the Alipay flow, which is why it runs off the
                // main thread; true asks the SDK to show its loading UI.
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing resultStatus key yields null, which onResult reports as
                        // ERROR_RESULT.
                        onResult(result.get("resultStatus"));
                    }
                });
            }
        }).start();
    }

    /**
     * 9000 成功，8000 处理中，6001 取消，6002 网络错误，其他为支付失败
     */
    private void onResult(String resultStatus) {
        if (TextUtils.isEmpty(resultStatus)) {
            callback.onError(ERROR_RESULT);
            return;
        }
        // Example: "4000" falls to default and reports ERROR_PAY.
        switch (resultStatus) {
            case "9000":
                callback.onSuccess();
                break;
            case "8000":
                callback.onDealing();
                break;
            case "6001":
                callback.onCancel();
                break;
            case "6002":
                callback.onError(ERROR_NETWORK);
                break;
            default:
                callback.onError(ERROR_PAY);
                break;
        }
    }
}
