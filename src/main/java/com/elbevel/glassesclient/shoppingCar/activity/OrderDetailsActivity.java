/*
 * Runs the checkout page for a cart: it turns the Intent extras into a merged list of frame rows,
 * each with an optional lens, then totals their count and price. It asks the server for the
 * default address, a coupon and the balance, and lets the user pick one of three payment options.
 * On submit it posts the order, then drives the chosen payment and finally opens the order list.
 * Every server reply comes back through mHandler, which switches on the request code in arg1 (22,
 * 48, 55, 88, 54) and updates the shared fields list, address, youhui, mustfill, payType and
 * orderNum. The steps must run in order: the price sent in getAddress comes from total(), and the
 * pay calls need the orderNum set by the submit reply.
 */
package com.elbevel.glassesclient.shoppingCar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.fragment.ShoppingCarFragment;
import com.elbevel.glassesclient.shoppingCar.bean.AddressBean;
import com.elbevel.glassesclient.shoppingCar.bean.BalancePayBean;
import com.elbevel.glassesclient.shoppingCar.bean.CartGoodsBean;
import com.elbevel.glassesclient.shoppingCar.bean.OrderResultBean;
import com.elbevel.glassesclient.shoppingCar.bean.RelationBean;
import com.elbevel.glassesclient.shoppingCar.request.OrderRequest;
import com.elbevel.glassesclient.userCenter.acitivity.MyOrderActivity;
import com.elbevel.pay.OrderBean;
import com.elbevel.pay.alipay.Alipay;
import com.elbevel.pay.weixinpay.WXPay;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.formUtils.FormUtils;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;
import com.elbevel.utils.view.NoScrollListview;
import com.optimus.edittextfield.EditTextField;

import it.sephiroth.android.library.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rows shown and submitted: each holds a frame and, when present, a lens, with duplicate goods
     * folded into one row by raising their counts. The adapter, total() and submitOrder() all read
     * this same list.
     */
    private List<RelationBean> list;//镜架镜片关联商品

    /**
     * Stays null until the submit reply (code 48) stores message1 here; wxPay, balancePay and
     * queryResult all send it as the order number.
     */
    private String orderNum;//订单号

    private EditTextField tv_ask;//客户留言
    private EditText tv_fanxian;//返现账号

    private TextView tv_youhui;//优惠券
    private ImageView iv_back;
    private TextView tv_submit;
    private TextView tv_goods_no;
    private TextView tv_allgoods_price;
    private NoScrollListview listView;
    private OrderDetailsAdapter adapter;
    private TextView tv_name_phone;
    private View ll_address;
    private TextView tv_address;
    private TextView tv_yanguang;
    private View ll_wechat;
    private ImageView wechat_check;
    private View ll_alipay;
    private ImageView alipay_check;
    private View ll_yue;
    private TextView tv_yue;
    private ImageView yue_check;

    private String Tag = "OrderDetailsActivity";
    /**
     * Empty means no choice yet. Only the three payment click cases set it, to "alipay", "wechat"
     * or "yue", and the switches in submitOrder and in the submit reply match those same literals.
     */
    private String payType = "";
    private int allNo = 0;
    private double allPrice = 0.0;
    private List<CartGoodsBean> checkedList;
    /**
     * Set true only when the address reply carries a coupon (entityList2). While true, submitOrder
     * sends the coupon id, and a payment other than "yue" requires tv_fanxian to be filled.
     */
    private boolean mustfill = false;
    /**
     * A non-empty value sends the order to SubmitOrder2 instead of SubmitOrder.
     */
    private String bay = "";
    /**
     * Null until the address reply has at least one entry or the address picker returns one;
     * submitOrder refuses to post while it is null.
     */
    AddressBean.EntityList address;
    AddressBean.EntityList2 youhui;
    /**
     * The order of calls matters: afterCreate fills list before initView hands it to the adapter,
     * and total() fills allPrice before getAddress sends it as the price.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // The status bar tint is applied only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        afterCreate();
        initView();

        total();
        getAddress();
    }

    /**
     * Builds list in two passes. Each checkedList entry first becomes its own frame-only row,
     * without merging. relationList entries are then merged into those rows or added after them.
     */
    private void afterCreate() {
        list = new ArrayList<>();
        if(getIntent().hasExtra("checkedList") ){
            checkedList = (List<CartGoodsBean>) getIntent().getSerializableExtra("checkedList");
            for(int i=0;i<checkedList.size();i++){
                RelationBean bean = new RelationBean();
                bean.setFrame(checkedList.get(i));
                list.add(bean);
            }
        }
        if(getIntent().hasExtra("bay"))
        {
            bay = getIntent().getStringExtra("bay");
        }
        if (getIntent().hasExtra("relationList")) {
            List<RelationBean> relationList = (List<RelationBean>) getIntent().getSerializableExtra("relationList");
            //对镜片镜架进行处理合并
            for (int i = 0; i < relationList.size(); i++) {
                RelationBean rbean = relationList.get(i);

                // Only entries whose frame has goodType "2" are merged. Every other entry is
                // appended as its own row, even if it repeats an earlier one.
                if ("2".equals(relationList.get(i).getFrame().getGoodType())) {//镜架镜片
                    int flag = 0;
                    for (int j = 0; j < list.size(); j++) {
                        RelationBean lbean = list.get(j);
                        //本次遍历没有单片
                        if (rbean.getFrame().getGoodId().equals(lbean.getFrame().getGoodId()) && rbean.getLens() == null && lbean.getLens() == null) {
                            lbean.getFrame().setGoodCount(lbean.getFrame().getGoodCount() + 1);
                            flag++;
                            break;
                        } else if (rbean.getFrame().getGoodId().equals(lbean.getFrame().getGoodId()) && rbean.getLens() != null && lbean.getLens() != null && rbean.getLens().getGoodId().equals(lbean.getLens().getGoodId())) {
                            lbean.getFrame().setGoodCount(lbean.getFrame().getGoodCount() + 1);
                            lbean.getLens().setGoodCount(lbean.getLens().getGoodCount() + 1);
                            flag++;
                            break;
                        }
                    }
                    //列表中没有相同的商品
                    if (flag == 0) {
                        list.add(rbean);
                    }

                } else {
                    list.add(relationList.get(i));
                }
            }
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_ask = (EditTextField) findViewById(R.id.tv_ask);
        tv_submit= (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        tv_youhui = (TextView) findViewById(R.id.tv_youhui);
        tv_fanxian = (EditText) findViewById(R.id.tv_fanxian);
        tv_goods_no = (TextView) findViewById(R.id.tv_goods_no);
        tv_allgoods_price = (TextView) findViewById(R.id.tv_allgoods_price);
        listView = (NoScrollListview) findViewById(R.id.listView);


        tv_name_phone = (TextView) findViewById(R.id.tv_name_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_yanguang = (TextView) findViewById(R.id.tv_yanguang);
        tv_yanguang.setOnClickListener(this);

        adapter = new OrderDetailsAdapter(this, list);
        listView.setAdapter(adapter);

        //设置地址
        ll_address = findViewById(R.id.ll_address);
        ll_address.setOnClickListener(this);
        //设置支付方式
        //微信
        ll_wechat = findViewById(R.id.ll_wechat);
        ll_wechat.setOnClickListener(this);
        wechat_check = (ImageView) findViewById(R.id.wechat_check);
        //支付宝
        ll_alipay = findViewById(R.id.ll_alipay);
        ll_alipay.setOnClickListener(this);
        alipay_check = (ImageView) findViewById(R.id.alipay_check);
        //余额
        ll_yue = findViewById(R.id.ll_yue);
        tv_yue = (TextView) findViewById(R.id.tv_yue);
        // The stored balance string must parse as a double. The pattern keeps one decimal, so "8"
        // shows as 8.0 and "12.34" as 12.3.
        DecimalFormat df   = new DecimalFormat("######0.0");
        String yue = df.format(Double.parseDouble(SharePerfUtil.getBalance()));
        tv_yue.setText("您的余额剩余￥"+yue);
        ll_yue.setOnClickListener(this);
        yue_check = (ImageView) findViewById(R.id.yue_check);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                // With no payment chosen, the only effect is a toast and nothing is posted.
                if (TextUtils.isEmpty(payType)) {
                    ToastUtils.disPlayShort(this, "请选择支付方式");
                }else{
                    // For any option other than "yue", a coupon (mustfill) requires the
                    // cash-account field. If it is empty, the field takes focus and the keyboard
                    // opens instead of submitting. The "yue" option always goes straight to
                    // submit.
                    if(payType != "yue" )
                    {
                        if(mustfill&&TextUtils.isEmpty(tv_fanxian.getText())){
                            ToastUtils.disPlayShort(this, "请输入返现帐号");
                            tv_fanxian.setFocusable(true);
                            tv_fanxian.setFocusableInTouchMode(true);
                            tv_fanxian.requestFocus();
                            showInput();
                        }else{
                            submit();
                        }
                    }
                    else
                    {
                        submit();
                    }

                }

                break;
            case R.id.tv_yanguang:
                startActivity(new Intent(this, PersonalOptometryActivity.class));
                break;
            case R.id.ll_address:
                // Opens the address picker with request code 0. onActivityResult handles the reply
                // and does not check the code.
                startActivityForResult(new Intent(this, AddressActivity.class), 0);
                break;
            // Each payment option marks its own check image as selected and resets the other two,
            // so at most one shows as selected.
            case R.id.ll_alipay://支付宝
                alipay_check.setImageResource(R.mipmap.optionbutton_selected);
                wechat_check.setImageResource(R.mipmap.optionbutton_normal);
                yue_check.setImageResource(R.mipmap.optionbutton_normal);
                payType = "alipay";
                break;
            case R.id.ll_wechat://微信
                wechat_check.setImageResource(R.mipmap.optionbutton_selected);
                alipay_check.setImageResource(R.mipmap.optionbutton_normal);
                yue_check.setImageResource(R.mipmap.optionbutton_normal);
                payType = "wechat";
                break;
            case R.id.ll_yue://余额
                yue_check.setImageResource(R.mipmap.optionbutton_selected);
                wechat_check.setImageResource(R.mipmap.optionbutton_normal);
                alipay_check.setImageResource(R.mipmap.optionbutton_normal);
                payType = "yue";
                break;
        }
    }

    /**
     * Recounts from scratch. Every row adds the frame count and count times price, plus the same
     * for the lens when one is present. Example: frame 2 × 99.9 plus lens 2 × 50.05 gives 4 items
     * and 299.9, which Math.round(29990)/100.0 shows as ￥299.9. allPrice itself stays unrounded.
     */
    private void total() {
        allNo = 0;
        allPrice = 0;
        for (int i = 0; i < list.size(); i++) {
            RelationBean bean = list.get(i);
            allNo += bean.getFrame().getGoodCount();
            allPrice += bean.getFrame().getGoodCount() * bean.getFrame().getGoodNewPrice();
            if (bean.getLens() != null) {
                allNo += bean.getLens().getGoodCount();
                allPrice += bean.getLens().getGoodCount() * bean.getLens().getGoodNewPrice();
            }
        }
        tv_goods_no.setText("共" + allNo + "件");
        tv_allgoods_price.setText("￥" + Math.round(allPrice * 100) / 100.0);

    }

    /**
     * Only delegates to submitOrder, whose checks decide whether anything is posted.
     */
    private void submit() {
        submitOrder();

    }


    /**
     * 调起微信支付
     */
    private void doWXPay(String pay_param) {
        String wx_appid = "WX_APP_ID_PLACEHOLDER";//微信支付AppId
        WXPay.init(getApplicationContext(), wx_appid);

        WXPay.getInstance().doPay(pay_param, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                //一旦支付成功：
                queryResult();
            }
            @Override
            public void onError(int error_code) {
                switch (error_code) {
                    case WXPay.NO_OR_LOW_WX:
                        Toast.makeText(OrderDetailsActivity.this.getApplication(), "未安装微信或微信版本过低", Toast.LENGTH_SHORT).show();
                        break;
                    case WXPay.ERROR_PAY_PARAM:
                        Toast.makeText(OrderDetailsActivity.this.getApplication(), "参数错误", Toast.LENGTH_SHORT).show();
                        break;
                    case WXPay.ERROR_PAY:
                        Toast.makeText(OrderDetailsActivity.this.getApplication(), "支付失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(OrderDetailsActivity.this.getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(OrderDetailsActivity.this, MyOrderActivity.class).putExtra("mark", "1"));
                setResult(RESULT_OK);
                finish();

            }
        });

    }

    /**
     * 调起支付宝支付
     *
     * @param orderBean
     */
    private void doAlipay(OrderBean orderBean) {
        if (orderBean == null) {//数据异常，不能为空值
            ToastUtils.disPlayShort(this, "订单不可为空");
            return;
        }
        new Alipay(this, orderBean, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                //一旦支付成功：
                queryResult();
            }

            @Override
            public void onDealing() {
                Toast.makeText(OrderDetailsActivity.this.getApplication(), "支付处理中...", Toast.LENGTH_SHORT).show();
                queryResult();
            }

            @Override
            public void onError(int error_code) {
                switch (error_code) {
                    case Alipay.ERROR_RESULT:
                        Toast.makeText(OrderDetailsActivity.this.getApplication(), "支付失败:支付结果解析错误", Toast.LENGTH_SHORT).show();
                        break;
                    case Alipay.ERROR_PAY:
                        Toast.makeText(OrderDetailsActivity.this.getApplication(), "支付错误:支付码支付失败", Toast.LENGTH_SHORT).show();
                        break;
                    case Alipay.ERROR_NETWORK:
                        Toast.makeText(OrderDetailsActivity.this.getApplication(), "支付失败:网络连接错误", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(OrderDetailsActivity.this.getApplication(), "支付错误", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(OrderDetailsActivity.this.getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(OrderDetailsActivity.this, MyOrderActivity.class).putExtra("mark", "1"));
                setResult(RESULT_OK);
                finish();
            }
        }).doPay();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShoppingCarFragment.newInstance().showToast=true;
    }

    /**
     * Binds one row per RelationBean. The frame part is always filled, and the lens block is shown
     * only when the row has a lens.
     */
    class OrderDetailsAdapter extends MyBaseAdapter {
        public OrderDetailsAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_orderdetails_goods;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
            TextView tv_title = holder.obtainView(convertView, R.id.tv_title);
            TextView tv_price = holder.obtainView(convertView, R.id.tv_price);
            TextView tv_no = holder.obtainView(convertView, R.id.tv_no);
            ImageView iv_goods = holder.obtainView(convertView, R.id.iv_goods);

            View ll_lens = holder.obtainView(convertView, R.id.ll_lens);
            TextView tv_lens_title = holder.obtainView(convertView, R.id.tv_lens_title);
            TextView tv_lens_price = holder.obtainView(convertView, R.id.tv_lens_price);
            TextView tv_lens_no = holder.obtainView(convertView, R.id.tv_lens_no);
            ImageView iv_lens = holder.obtainView(convertView, R.id.iv_lens);
            View line = holder.obtainView(convertView, R.id.line);

            RelationBean item = (RelationBean) getItem(position);
            // The image URL is the server base plus goodLogo, with each backslash turned into a
            // forward slash. The same drawable serves as the placeholder and the error image.
            Picasso.with(mContext).load("http://203.0.113.10:8176"+ item.getFrame().getGoodLogo().replace("\\", "/")).placeholder(R.mipmap.img_goods).error(R.mipmap.img_goods).into(iv_goods);
            tv_title.setText(item.getFrame().getGoodName());
            tv_no.setText("数量："+item.getFrame().getGoodCount()+"");

            //价格改变颜色
            int start = 0;
            String priceStr= "￥" + item.getFrame().getGoodNewPrice();
            int end = priceStr.length();
            SpannableStringBuilder multiWord = new SpannableStringBuilder();
            multiWord.append(priceStr);
            multiWord.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.mainColor)), start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_price.setText(multiWord);
            // Both branches set visibility because a recycled convertView may still carry the lens
            // block from another row.
            if (item.getLens() == null) {//不存在单片
                ll_lens.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            } else {
                ll_lens.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                tv_lens_title.setText(item.getLens().getGoodName());
                Picasso.with(mContext).load("http://203.0.113.10:8176"+ item.getLens().getGoodLogo().replace("\\", "/")).placeholder(R.mipmap.img_goods).error(R.mipmap.img_goods).into(iv_lens);
                tv_lens_no.setText("数量："+item.getLens().getGoodCount()+"");
                //价格改变颜色
                int startlens = 0;
                String priceStrLens= "￥" + item.getLens().getGoodNewPrice();
                int endlens = priceStrLens.length();
                SpannableStringBuilder multiWordLens = new SpannableStringBuilder();
                multiWordLens.append(priceStrLens);
                multiWordLens.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.mainColor)), startlens,endlens, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_lens_price.setText(multiWordLens);
            }

            return convertView;
        }
    }

    /**
     * Rebuilt on every submitOrder call, with one request per row of list.
     */
    List<OrderRequest> orderList ;
    /**
     * The reply text with every "/" and "\" stripped out. It is used for logging and for parsing
     * the address reply; the other replies are parsed from the raw msg.obj.
     */
    String res;
    /**
     * Receives every network reply on the main thread. SUCCESS hides the loading dialog and
     * dispatches on arg1, the request code passed with the call. FAIL only hides the dialog, so
     * the user sees no error.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS:
                    cancelLD();
                    Log.i("TAG", msg.obj.toString());
                    res = msg.obj.toString().replace("/", "").replace("//", "").replace("\\", "");
                    switch (msg.arg1) {
                        // Status 1 passes the raw entityList string to doWXPay as the pay
                        // parameters. Any other status, or a JSON parse error, leaves the page as
                        // it is with no message.
                        case 55://微信支付预下单
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(msg.obj.toString());
                                int status = jsonObject.getInt("status");
                                jsonObject.getString("promptInfor");
                                String entityList = jsonObject.getString("entityList");
                                LogUtil.logWrite(Tag, res);
                                switch (status) {
                                    case 1:// 微信预下单成功
                                        //调起微信支付
                                        doWXPay(entityList);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        // A non-empty message1 is saved as the balance. The balance text was
                        // already set in initView, so it does not change on screen here. A
                        // returned coupon is shown, kept in youhui and makes mustfill true;
                        // otherwise mustfill is false. Only status 1 with at least one entry takes
                        // the first entry as the address.
                        case 22://获取默认地址
                            AddressBean bean = new Gson().fromJson(res, AddressBean.class);
                            if(!TextUtils.isEmpty(bean.getMessage1())){
                                SharePerfUtil.saveBalance(bean.getMessage1());

                            }
                            if(bean.getEntityList2()!=null)
                            {
                                tv_youhui.setText(bean.getEntityList2().getCouponName());
                                youhui = bean.getEntityList2();
                                mustfill= true;
                            }
                            else
                            {
                                tv_youhui.setText("无符合条件的优惠券");
                                mustfill= false;
                            }
                            LogUtil.logWrite(Tag, res);
                            switch (bean.getStatus()) {
                                case 1:
                                    if (bean.getEntityList() != null && bean.getEntityList().size() > 0) {
                                        address = bean.getEntityList().get(0);//地址

                                        tv_name_phone.setText(address.getUserName() + "   " + address.getContactPhone());

                                        tv_address.setText(address.getMapAddress() + "\n" + address.getAddressDetails());
                                    }

                                    break;
                                default:
                                    break;
                            }
                            break;
                        // The prompt is shown and orderNum is stored whatever the status. Only
                        // status 1 goes on to payment. The alipay and wechat branches clear and
                        // reload the cart before paying, while the "yue" branch goes straight to
                        // balancePay.
                        case 48://提交订单
                            OrderResultBean result = new Gson().fromJson(msg.obj.toString(), OrderResultBean.class);
                            LogUtil.logWrite(Tag, res);
                            ToastUtils.disPlayShort(OrderDetailsActivity.this, result.getPromptInfor());
                            orderNum = result.getMessage1();
                            switch (result.getStatus()) {
                                case 1:
                                    switch (payType) {
                                        case "alipay":
                                            // Built from message4, message5, message2, message3
                                            // and message1 of the submit reply, in that argument
                                            // order.
                                            OrderBean orderBean = new OrderBean(result.getMessage4(), result.getMessage5(), result.getMessage2(), result.getMessage3(), result.getMessage1());
                                            ShoppingCarFragment.newInstance().clear();
                                            MyApp.getInstance().setShowToast(false);
                                            ShoppingCarFragment.newInstance().getShopCart();
                                            doAlipay(orderBean);
                                            break;
                                        case "wechat":
                                            ShoppingCarFragment.newInstance().clear();
                                            ShoppingCarFragment.newInstance().showToast =false;
                                            MyApp.getInstance().setShowToast(false);
                                            ShoppingCarFragment.newInstance().getShopCart();
                                            wxPay();
                                            break;
                                        case "yue":
                                            balancePay();
                                            break;
                                    }
                                    break;
                            }

                            break;
                        // The returned message1 is always saved as the new balance. Status 1 opens
                        // the order list with mark "1" and status 2 with mark "2"; any other
                        // status keeps the page open.
                        case 88://余额支付提交
                            BalancePayBean balancePayBean = new Gson().fromJson(msg.obj.toString(), BalancePayBean.class);
                            LogUtil.logWrite(Tag, res);
                            ToastUtils.disPlayShort(OrderDetailsActivity.this, balancePayBean.getPromptInfor());
                            SharePerfUtil.saveBalance(balancePayBean.getMessage1());
                            switch (balancePayBean.getStatus()) {
                                case 1://支付成功
                                    startActivity(new Intent(OrderDetailsActivity.this, MyOrderActivity.class).putExtra("mark", "1"));
                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                                case 2://未支付
                                    startActivity(new Intent(OrderDetailsActivity.this, MyOrderActivity.class).putExtra("mark", "2"));
                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                            }
                            break;
                        // Status 1 and status 2 both open the order list with mark "2" and finish.
                        // Any other status only shows the prompt.
                        case 54://向服务器查询支付结果
                            BaseBean questbean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                            LogUtil.logWrite(Tag, res);
                            ToastUtils.disPlayShort(OrderDetailsActivity.this, questbean.getPromptInfor());
                            switch (questbean.getStatus()) {
                                case 1://支付成功
                                    startActivity(new Intent(OrderDetailsActivity.this, MyOrderActivity.class).putExtra("mark", "2"));
                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                                case 2://未支付
                                    startActivity(new Intent(OrderDetailsActivity.this, MyOrderActivity.class).putExtra("mark", "2"));
                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                            }
                            break;

                    }
                    break;
                case Global.FAIL:
                    cancelLD();
                    break;
            }
        }
    };

    /**
     * 提交订单
     */
    public void submitOrder() {
        orderList = new ArrayList<>();
        if(address ==null){
            ToastUtils.disPlayShort(this, "请添加收货地址");
        }else{
            if(!TextUtils.isEmpty(tv_ask.getText())&&!FormUtils.isChart(tv_ask.getText().toString()))
            {
                ToastUtils.disPlayShort(this, "暂不支持,特殊符号");
            }else{
                for (int i = 0; i < list.size(); i++) {
                    RelationBean relationBean = list.get(i);
                    OrderRequest orderRequest = new OrderRequest();
                    orderRequest.setUserId(SharePerfUtil.getUserId());//用户Id
                    orderRequest.setAddressId(address.getId());//地址ID
                    if(TextUtils.isEmpty(tv_ask.getText())){
                        orderRequest.setUserMessage("");//用户留言
                    }else{
                        orderRequest.setUserMessage(tv_ask.getText().toString());//用户留言
                    }
                    // The shop id comes from the frame's getId, not its goodId.
                    orderRequest.setShopId(relationBean.getFrame().getId());

                    // youhui is set together with mustfill in the address reply, so it is present
                    // whenever this branch runs.
                    if(mustfill){
                        orderRequest.setCouponId(youhui.getId());
                    }else{
                    orderRequest.setCouponId("");//优惠券
                    }
                    // Payment style codes sent to the server: wechat "2", alipay "1", and "yue"
                    // "0".
                    switch (payType) {
                        case "wechat"://微信
                            orderRequest.setPaymentStyle("2");
                            break;
                        case "alipay"://支付宝
                            orderRequest.setPaymentStyle("1");
                            break;
                        case "yue"://余额
                            orderRequest.setPaymentStyle("0");
                            break;
                    }
                    orderRequest.setCashAccount(tv_fanxian.getText().toString());//返现帐号

                    // A frame-with-lens row joins ids and names with "+" and sums both counts and
                    // prices. Example: frame "A" 1 × 100 with lens "L" 1 × 50 gives goodId "A+L",
                    // total number 2 and total price 150.
                    if (relationBean.getLens() != null) {
                        orderRequest.setGoodId(relationBean.getFrame().getGoodId() + "+" + relationBean.getLens().getGoodId());//商品id，以加号连接
                        orderRequest.setGoodName(relationBean.getFrame().getGoodName() + "+" + relationBean.getLens().getGoodName());//商品名称
                        orderRequest.setFramesId(relationBean.getFrame().getGoodId());
                        orderRequest.setFramesName(relationBean.getFrame().getGoodName());
                        orderRequest.setLensId(relationBean.getLens().getGoodId());
                        orderRequest.setLensName(relationBean.getLens().getGoodName());
                        orderRequest.setGoodTotalNum(relationBean.getFrame().getGoodCount() + relationBean.getLens().getGoodCount());//单品数量
                        orderRequest.setGoodTotalPrice(relationBean.getFrame().getGoodCount() * relationBean.getFrame().getGoodNewPrice() + relationBean.getLens().getGoodCount() * relationBean.getLens().getGoodNewPrice());//总价
                    } else {
                        orderRequest.setGoodId(relationBean.getFrame().getGoodId());//商品id
                        orderRequest.setGoodName(relationBean.getFrame().getGoodName());//商品名称
                        orderRequest.setGoodTotalNum(relationBean.getFrame().getGoodCount());//单品数量
                        orderRequest.setGoodTotalPrice(relationBean.getFrame().getGoodCount() * relationBean.getFrame().getGoodNewPrice());//总价
                    }
                    orderList.add(orderRequest);
                }
                String request = new Gson().toJson(orderList);
                showLD("提交中，请稍候……");
                if(TextUtils.isEmpty(bay)){
                    postJsonArray("http://203.0.113.10:8176/App_Areas/Order/SubmitOrder", request, mHandler, 48);
                }else{
                    postJsonArray("http://203.0.113.10:8176/App_Areas/Order/SubmitOrder2", request, mHandler, 48);
                }
            }
        }
    }
    /**
     * 获取默认地址，优惠券
     */
    public void getAddress() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SharePerfUtil.getUserId());
        params.put("mark", "0");//优惠券
        params.put("price", allPrice+"");
        showLD("加载中，请稍候……");
        Global.getInstance().getAddress(params, mHandler);
    }

    /**
     * 微信支付预下单，获取签名
     */
    public void wxPay() {
        Map<String, String> params = new HashMap<>();
        params.put("orderNum", orderNum);
        showLD("加载中，请稍候……");
        postString("http://203.0.113.10:8176/App_Areas/Order/WxPay", params, mHandler, 55);
    }
    /**
     * 余额支付提交
     */
    public void balancePay() {
        Map<String, String> params = new HashMap<>();
        params.put("orderNum", orderNum);
        showLD("加载中，请稍候……");
        postString("http://203.0.113.10:8176/App_Areas/Order/BalancePay", params, mHandler, 88);
    }
    /**
     * 向服务器查询支付结果
     */
    public void queryResult() {
        Map<String, String> params = new HashMap<>();
        params.put("orderNum", orderNum);
        showLD("加载中，请稍候……");
        postString("http://203.0.113.10:8176/App_Areas/Order/QueryResult", params, mHandler, 54);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("address")) {
                address = (AddressBean.EntityList) data.getSerializableExtra("address");
                tv_name_phone.setText(address.getUserName() + "   " + address.getContactPhone());
                tv_address.setText(address.getMapAddress() + "\n" + address.getAddressDetails());
            } else {
                getAddress();
            }
        }
    }
}
