/*
 * Lets a user pick a recharge amount and a payment channel, submit the recharge, pay through
 * Alipay or WeChat Pay, and then see the confirmed balance. Every server call goes through
 * postString with mHandler and a request code that comes back in arg1: 83 for face values, 84 for
 * submit, 85 for the result query and 86 for WeChat parameters. The handler's switch on that code
 * drives the next step. Face values load in onCreate and fill priceList. The submit reply yields
 * orderNum, which the result query and the WeChat-parameter request both send. A successful
 * payment, or a pending Alipay one, leads to queryResult, whose status 1 or 2 switches the screen
 * to the success layout.
 */
package com.elbevel.glassesclient.userCenter.acitivity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.fragment.UserCenterFragment;
import com.elbevel.glassesclient.userCenter.bean.FaceValueBean;
import com.elbevel.glassesclient.userCenter.bean.RechargeQueryResultBean;
import com.elbevel.glassesclient.userCenter.bean.RechargeSubmitBean;
import com.elbevel.glassesclient.userCenter.view.MyListView;
import com.elbevel.pay.OrderBean;
import com.elbevel.pay.alipay.Alipay;
import com.elbevel.pay.weixinpay.WXPay;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.netUtils.NetCheckUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.afinal.simplecache.ACache;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private TextView recharge_price;
    private TextView recharge_account;
    private TextView tv_submit;
    private View pay_layout;
    private View success_layout;

    private TextView tv_finish;
    private ImageView iv_type;
    /**
     * Display strings for the amount picker, such as "100元". They are appended when the request-83
     * reply arrives, so a picker opened before that reply shows an empty list.
     */
    private List priceList;
    /**
     * The two channel labels; rechargeSubmit matches the chosen label's text to set payType.
     */
    private List payList;
    private ACache mCache;
    PopupWindow popupWindow;
    private View view;
    MyListView lv_list;
    /**
     * Order number from a status-1 submit reply; queryResult and RechargeWxPay both put it in
     * their params, so they rely on that reply having arrived first.
     */
    private String orderNum;
    /**
     * "1" selects Alipay and "2" WeChat; it is set in rechargeSubmit and read when the submit
     * reply comes back to choose the payment path.
     */
    String payType;
    /**
     * Response text with forward slashes and backslashes removed; only the face-value branch
     * parses this copy, while the other branches parse msg.obj directly.
     */
    String res;

    /**
     * Built with the no-argument constructor on the activity's thread, so network replies are
     * handled where views can be touched; msg.what says success or failure and msg.arg1 names the
     * request.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS:
                    cancelLD();
                    Log.i("TAG", msg.obj.toString());
                    res = msg.obj.toString().replace("/", "").replace("//", "").replace("\\", "");
                    switch (msg.arg1) {
                        case 84://提交充值信息
                            Log.i("TAG", msg.obj.toString());
                            RechargeSubmitBean rechargeSubmitBean = new Gson().fromJson(msg.obj.toString(), RechargeSubmitBean.class);
                            switch (rechargeSubmitBean.getStatus()) {
                                // Status 1 means the order was created; any other status is
                                // ignored and the user stays on the pay form.
                                case 1:
                                    orderNum = rechargeSubmitBean.getMessage1();
                                    // Alipay can pay at once from the submit reply, with message1
                                    // as the order number, while WeChat needs a second request for
                                    // its payment parameters.
                                    if ("1".equals(payType)) {
                                        OrderBean orderBean = new OrderBean(rechargeSubmitBean.getMessage4(), rechargeSubmitBean.getMessage5(), rechargeSubmitBean.getMessage2(), rechargeSubmitBean.getMessage3(), rechargeSubmitBean.getMessage1());
                                        doAlipay(orderBean);
                                    } else {
                                        RechargeWxPay();
                                    }
                                    break;
                            }
                            break;
                        case 83://获取面值信息
                            FaceValueBean faceValueBean = new Gson().fromJson(res, FaceValueBean.class);
                            Log.i("TAG", msg.obj.toString());
                            switch (faceValueBean.getStatus()) {
                                case 1:
                                    // Each server face value becomes one picker entry, in the
                                    // server's order.
                                    for (int i = 0; i < faceValueBean.getEntityLists().size(); i++) {
                                        FaceValueBean.EntityList bean = faceValueBean.getEntityLists().get(i);
                                        // Worked example: "100.00" gives a dotIndex of 3 and the
                                        // entry "100元"; "50" gives -1 and the entry "50元".
                                        int dotIndex = bean.getRechargeMoney().lastIndexOf(".");
                                        // 去掉小数部分，没有小数点时取整个金额
                                        String str = dotIndex < 0 ? bean.getRechargeMoney() : bean.getRechargeMoney().substring(0, dotIndex);
                                        // The "元" suffix is what rechargeSubmit later strips to
                                        // recover the number it sends.
                                        priceList.add(str + "元");
                                    }
                                    break;
                            }
                            break;
                        case 85://支付结果查询
                            RechargeQueryResultBean questbean = new Gson().fromJson(msg.obj.toString(), RechargeQueryResultBean.class);
                            LogUtil.logWrite("", msg.obj.toString());
                            // The server prompt is shown for every status, before the status is
                            // checked.
                            ToastUtils.disPlayShort(RechargeActivity.this, questbean.getPromptInfor());
                            // Statuses 1 and 2 both count as success, and message1 is passed on as
                            // the new balance; any other status leaves the pay form in place.
                            switch (questbean.getStatus()) {
                                case 1:
                                    success(questbean.getMessage1());
                                    break;
                                case 2:
                                    success(questbean.getMessage1());
                                    break;
                            }
                            break;
                        // WeChat parameters: the entityList field is passed to WXPay as a raw JSON
                        // string, not parsed here.
                        case 86:
                            try {
                                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                                int status = jsonObject.getInt("status");
                                jsonObject.getString("promptInfor");
                                String entityList = jsonObject.getString("entityList");//支付信息
                                LogUtil.logWrite("", msg.obj.toString());
                                switch (status) {
                                    case 1:
                                        doWXPay(entityList);
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;
                // A failed request only closes the loading dialog; no message is shown and the
                // form stays as it was.
                case Global.FAIL:
                    cancelLD();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        // Cache handle kept for the activity's lifetime.
        mCache = ACache.get(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Tapping the root layout closes an open picker popup.
        findViewById(R.id.ll_parent).setOnClickListener(this);
        // initList must run before any reply can arrive, because the request-83 branch appends to
        // priceList, which initList creates before it calls getFaceValue.
        initList();
        initView();
    }

    private void initList() {
        priceList = new ArrayList();

        getFaceValue();

        payList = new ArrayList();
        payList.add("微信");
        payList.add("支付宝");
    }

    private void initView() {
        recharge_price = (TextView) findViewById(R.id.recharge_price);
        recharge_account = (TextView) findViewById(R.id.recharge_account);
        tv_submit = (TextView) findViewById(R.id.tv_submit);//提交充值

        tv_finish = (TextView) findViewById(R.id.tv_finish);//完成

        recharge_price.setOnClickListener(this);
        recharge_account.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_finish.setOnClickListener(this);

        success_layout = findViewById(R.id.success_layout);
        pay_layout = findViewById(R.id.pay_layout);

        iv_type = (ImageView) findViewById(R.id.iv_type);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_finish:
                finish();
                break;
            case R.id.recharge_price://充值面额
                // The flag tells the popup which field to fill: 2 fills the amount and 1 fills the
                // channel.
                showPopupWindow(recharge_price, priceList, 2);
                break;
            case R.id.recharge_account://充值账户
                showPopupWindow(recharge_account, payList, 1);
                break;
            case R.id.tv_submit://提交充值
                rechargeSubmit();
                break;
            case R.id.ll_parent:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    //提交充值
    private void rechargeSubmit() {
        // Without a network, a toast is shown and nothing is sent.
        if (!NetCheckUtils.isOpenNetwork(this)) {
            ToastUtils.disPlayShort(this, "网络链接失败");
        } else {
            // A field that still shows its prompt text counts as not chosen.
            if ("请选择要充值的金额".equals(recharge_price.getText().toString())) {
                ToastUtils.disPlayShort(this, "请选择要充值的金额");
            } else if ("请选择充值方式".equals(recharge_account.getText().toString())) {
                ToastUtils.disPlayShort(this, "请选择充值方式");
            } else {
                // payType is derived from the label text, so the labels here must match the
                // entries in payList.
                if ("微信".equals(recharge_account.getText().toString())) {
                    payType = "2";
                } else if ("支付宝".equals(recharge_account.getText().toString())) {
                    payType = "1";
                } else {
                    ToastUtils.disPlayShort(this, "请选择充值方式");
                    return;
                }
                Map<String, String> params = new HashMap<>();
                // Sends the bare number, e.g. "100元" becomes "100".
                params.put("rechargeMoney", recharge_price.getText().toString().replace("元", ""));
                params.put("rechargeStyle", payType);
                params.put("userId", SharePerfUtil.getUserId());
                params.put("userPhone", SharePerfUtil.getAccount());
                // The reply comes back to mHandler as request 84.
                postString("http://203.0.113.1:8176/App_Areas/Activity/RechargeSubmit", params, mHandler, 84);
            }
        }
    }

    //获取面值
    private void getFaceValue() {
        // If the network is down when the screen opens, the amount list stays empty and no retry
        // is made.
        if (!NetCheckUtils.isOpenNetwork(this)) {
            ToastUtils.disPlayShort(this, "网络链接失败");
        } else {
            // Takes no params; the reply is handled as request 83.
            postString("http://203.0.113.1:8176/App_Areas/Activity/GetFaceValue", null, mHandler, 83);
        }
    }

    /**
     * Saves the server-reported balance and swaps the pay form for the success view.
     */
    private void success(String balance) {
        SharePerfUtil.saveBalance(balance);//账户余额
        success_layout.setVisibility(View.VISIBLE);
        tv_finish.setVisibility(View.VISIBLE);
        tv_finish.setOnClickListener(this);

        pay_layout.setVisibility(View.GONE);
        tv_submit.setVisibility(View.GONE);
        // 刷新个人中心显示的余额
        UserCenterFragment.newInstance().setInfo();
    }

    private void doWXPay(String pay_param) {
        String wx_appid = "YOUR_WX_APP_ID";
        // WXPay is initialised before getInstance is called on every payment.
        WXPay.init(getApplicationContext(), wx_appid);
        WXPay.getInstance().doPay(pay_param, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {//支付成功
                // Payment success is confirmed with the server through queryResult, not trusted
                // from the client callback alone.
                queryResult();
            }

            @Override
            public void onError(int error_code) {//支付失败
                // Only three codes get a message; any other error code ends silently.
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
            public void onCancel() {//取消支付
                Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * A null order only produces a toast and no payment.
     */
    private void doAlipay(OrderBean orderBean) {
        if (orderBean == null) {
            ToastUtils.disPlayShort(this, "订单不可为空");
        } else {
            new Alipay(this, orderBean, new Alipay.AlipayResultCallBack() {
                @Override
                public void onSuccess() {
                    queryResult();
                }

                @Override
                public void onDealing() {
                    // A pending payment still triggers the server query, which decides through its
                    // status whether the screen switches to success.
                    queryResult();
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
                public void onCancel() {//支付取消
                    Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
                }
            }).doPay();
        }
    }

    /**
     * 支付结果查询
     */
    public void queryResult() {
        // Sends the stored orderNum; the reply is handled as request 85.
        Map<String, String> params = new HashMap<>();
        params.put("orderNum", orderNum);
        // The loading dialog stays up until the handler's success or failure branch closes it.
        showLD("加载中，请稍候……");
        postString("http://203.0.113.1:8176/App_Areas/Activity/RechargeQueryResult", params, mHandler, 85);
    }

    /*获取微信支付参数*/
    public void RechargeWxPay() {
        Map<String, String> params = new HashMap<>();
        params.put("orderNum", orderNum);
        showLD("加载中，请稍候……");
        // The reply is handled as request 86, which passes the payment parameters on to doWXPay.
        postString("http://203.0.113.1:8176/App_Areas/Activity/RechargeWxPay", params, mHandler, 86);
    }

    private void showPopupWindow(View clickView, final List groups, final int flag) {
        // The popup and its list are built once and then reused by both pickers; each call swaps
        // in a new adapter and listener.
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    LAYOUT_INFLATER_SERVICE);
            //获取自定义布局文件pop_list.xml的视图
            view = inflater.inflate(R.layout.pop_list,
                    null, false);
            lv_list = (MyListView) view.findViewById(R.id.lv_list);
            lv_list.setListViewHeight(800);
            // Created non-focusable; it is made focusable below before it is shown.
            popupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }

        GroupAdapter groupAdapter = new GroupAdapter(this, groups);
        lv_list.setAdapter(groupAdapter);

        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置菜单显示的位置
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Anchored below the tapped field, shifted 20 px to the right.
        popupWindow.showAsDropDown(clickView, 20, 0);

        // The listener is replaced on each call, so the flag and groups captured by the latest
        // call decide which field a tap fills.
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (flag) {
                    case 1://充值账号
                        recharge_account.setText(groups.get(i).toString());
                        break;
                    case 2://充值价格
                        recharge_price.setText(groups.get(i).toString());
                        break;
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Renders each entry's toString text in the tv_title view of popwindow_string_item.
     */
    class GroupAdapter extends MyBaseAdapter {
        public GroupAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.popwindow_string_item;
        }

        @Override
        public View getView(int positon, View convertview, ViewGroup parent, ViewHolder holder) {
            TextView tv_title = holder.obtainView(convertview, R.id.tv_title);
            tv_title.setText(getItem(positon).toString());
            return convertview;
        }
    }
}
