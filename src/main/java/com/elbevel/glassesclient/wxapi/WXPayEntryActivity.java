/*
 * Receives WeChat SDK callbacks. Each intent, on create or on reuse, is handed to the shared
 * WXPay's IWXAPI, which calls back onReq or onResp. Pay responses go on to WXPay, and the activity
 * then closes.
 */
package com.elbevel.glassesclient.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elbevel.pay.weixinpay.WXPay;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果回调页：微信把支付结果发到本页，交给WXPay
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current for the reused instance.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // Finishes at once when WXPay was never initialised or the SDK does not recognise the
        // intent.
        if (WXPay.getInstance() == null || !WXPay.getInstance().getWXApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types are not forwarded, but the activity still finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXPay.getInstance().onResp(resp.errCode);
        }
        finish();
    }
}
