/*
 * WeChat pay helper for the whole process. init creates the single instance and registers the app
 * id; getInstance returns null until then. doPay turns server-supplied JSON into a PayReq and
 * hands it to the WeChat app. The result arrives later through onResp, which notifies the callback
 * stored by doPay and then clears it.
 */
package com.elbevel.pay.weixinpay;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：解析服务器给的支付参数，经微信发起支付；微信的支付结果经wxapi.WXPayEntryActivity交给onResp
 */
public class WXPay {
    public static final int NO_OR_LOW_WX = 1;// 未安装微信或微信版本过低
    public static final int ERROR_PAY_PARAM = 2;// 参数错误
    public static final int ERROR_PAY = 3;// 支付失败

    /**
     * Replaced on every init call.
     */
    private static WXPay mWXPay;
    private IWXAPI mWXApi;
    /**
     * Set by each doPay and cleared after one onResp, so a result reaches at most one callback,
     * and a new doPay replaces a pending one.
     */
    private WXPayResultCallBack mCallback;

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }

    private WXPay(Context context, String wx_appid) {
        // The app id is not given here; registerApp below supplies it.
        mWXApi = WXAPIFactory.createWXAPI(context, null);
        mWXApi.registerApp(wx_appid);
    }

    public static void init(Context context, String wx_appid) {
        mWXPay = new WXPay(context, wx_appid);
    }

    public static WXPay getInstance() {
        return mWXPay;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    /**
     * @param pay_param 支付参数JSON：appid、partnerid、prepayid、package、noncestr、timestamp、sign
     */
    public void doPay(String pay_param, WXPayResultCallBack callback) {
        // Stored before any check, so a call that fails early still leaves this callback pending
        // for onResp.
        mCallback = callback;
        if (!mWXApi.isWXAppInstalled()) {
            callback.onError(NO_OR_LOW_WX);
            return;
        }
        JSONObject param;
        try {
            param = new JSONObject(pay_param);
        } catch (JSONException e) {
            callback.onError(ERROR_PAY_PARAM);
            return;
        }
        PayReq req = new PayReq();
        // optString gives an empty string for a missing key, which the check below rejects: JSON
        // without "sign" leads to ERROR_PAY_PARAM.
        req.appId = param.optString("appid");
        req.partnerId = param.optString("partnerid");
        req.prepayId = param.optString("prepayid");
        req.packageValue = param.optString("package");
        req.nonceStr = param.optString("noncestr");
        req.timeStamp = param.optString("timestamp");
        req.sign = param.optString("sign");
        if (TextUtils.isEmpty(req.appId) || TextUtils.isEmpty(req.partnerId) || TextUtils.isEmpty(req.prepayId)
                || TextUtils.isEmpty(req.packageValue) || TextUtils.isEmpty(req.nonceStr)
                || TextUtils.isEmpty(req.timeStamp) || TextUtils.isEmpty(req.sign)) {
            callback.onError(ERROR_PAY_PARAM);
            return;
        }
        // true only means the request was handed to WeChat; the outcome comes later through
        // onResp.
        if (!mWXApi.sendReq(req)) {
            callback.onError(ERROR_PAY);
        }
    }

    /**
     * 微信的支付结果：0 成功，-2 取消，其他为支付失败
     */
    public void onResp(int error_code) {
        // A result that arrives with no pending doPay is ignored.
        if (mCallback == null) {
            return;
        }
        if (error_code == 0) {
            mCallback.onSuccess();
        } else if (error_code == -2) {
            mCallback.onCancel();
        } else {
            mCallback.onError(ERROR_PAY);
        }
        mCallback = null;
    }
}
