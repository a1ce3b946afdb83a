/*
 * Fetches the user's coupons when the screen opens and lists each coupon's amount and minimum
 * spend, and opens the coupon rules page from tv_guize. The request posts the userId and its reply
 * arrives on mHandler tagged 87 in arg1. Each successful reply builds a new adapter and attaches
 * it to the ListView, so no list state is kept between loads.
 */
package com.elbevel.glassesclient.userCenter.acitivity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.userCenter.bean.CouponBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    private ImageView iv_back;
    private ListView lv_coupon;
    private TextView tv_guize;
    private CouponAdapter adapter;
    /**
     * Holds the last reply text after slashes and backslashes are stripped.
     */
    String res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 创建状态栏的管理实例
            // 激活状态栏设置
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);//通知栏所需颜色
        }
        initView();
        getCoupon();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_guize = (TextView) findViewById(R.id.tv_guize);
        tv_guize.setOnClickListener(this);
        lv_coupon = (ListView) findViewById(R.id.lv_coupon);
        lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    public void getCoupon() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", SharePerfUtil.getUserId());
        showLD("加载中，请稍候……");
        postString("http://203.0.113.10:8176/App_Areas/Activity/GetCouponList", params, mHandler, 87);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS:
                    cancelLD();
                    Log.i("TAG", msg.obj.toString());
                    // Every "/" is removed first, then every backslash; for example the JSON text
                    // "\/img\/a.png" becomes "imga.png", so path separators inside values are
                    // lost.
                    res = msg.obj.toString().replace("/", "").replace("//", "").replace("\\", "");
                    switch (msg.arg1) {
                        //获取优惠券
                        case 87:
                            CouponBean couponBean = new Gson().fromJson(res, CouponBean.class);
                            Log.i("TAG", msg.obj.toString());
                            // Status 1 shows entityList1; status 0 shows the server's promptInfor
                            // as a toast; any other status changes nothing on screen.
                            switch (couponBean.getStatus()) {
                                case 1://1：成功
                                    adapter = new CouponAdapter(CouponActivity.this, couponBean.getEntityList1());
                                    lv_coupon.setAdapter(adapter);
                                    break;
                                case 0://0：失败
                                    ToastUtils.disPlayShort(CouponActivity.this, couponBean.getPromptInfor());
                                    break;
                            }
                            break;
                    }

                    break;
                // On failure only the loading dialog is closed; whatever list was shown stays.
                case Global.FAIL:
                    cancelLD();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Opens the coupon rules web page.
            case R.id.tv_guize:
                startActivity(new Intent(CouponActivity.this, CouponRuleActivity.class));
                break;
        }
    }

    class CouponAdapter extends MyBaseAdapter {

        public CouponAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_coupon;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
            TextView  tv_price = holder.obtainView(convertView, R.id.tv_price);
            TextView  tv_info = holder.obtainView(convertView, R.id.tv_info);
            CouponBean.EntityList1 item = (CouponBean.EntityList1) getItem(position);
            // Pattern "######0" prints whole numbers only, rounding half to even: "20.00" gives
            // "20", "98.5" gives "98".
            DecimalFormat df = new DecimalFormat("######0");
            // parseDouble throws on a non-numeric amount and on null, so both fields must hold
            // numbers.
            Double money = Double.parseDouble(item.getCouponMoney());
            String jine = df.format(money);
            tv_price.setText(jine);
            Double min = Double.parseDouble(item.getMinMoney());
            String minMoney = df.format(min);
            // Reads as "usable when spending at least N yuan".
            tv_info.setText("满" + minMoney + "元可用");
            return convertView;
        }
    }
}
