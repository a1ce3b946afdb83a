/*
 * Shows the signed-in user's eye test record read-only. onCreate binds four text views, then
 * getOptometry posts the userId with tag 43. mHandler, on status 1, writes one line per eye plus
 * pupil distance and test time; any other status shows the server prompt.
 * PersonalOptometryActivity extends this class without overriding anything, so changes here appear
 * on both screens.
 */
package com.elbevel.glassesclient.userCenter.acitivity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.userCenter.bean.OptometryBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 验光信息（只读）；结算页的个人验光数据PersonalOptometryActivity也用这个界面
 */
public class OptometristInfoActivity extends BaseActivity implements View.OnClickListener {
    private String Tag = "OptometristInfoActivity";
    /**
     * Filled only from the server reply; until then they show whatever the layout sets.
     */
    private TextView tv_right, tv_left, tv_pd, tv_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optometrist_info);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_pd = (TextView) findViewById(R.id.tv_pd);
        tv_time = (TextView) findViewById(R.id.tv_time);
        // Called after the views are bound, because mHandler writes into them when the reply
        // arrives.
        getOptometry();
    }

    /**
     * 获取自己的验光数据
     */
    public void getOptometry() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SharePerfUtil.getUserId());
        showLD("加载中，请稍候……");
        // 43 is the tag mHandler checks in msg.arg1.
        postString("http://203.0.113.1:8176/App_Areas/Optist/GetOptometry", params, mHandler, 43);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Assigned at construction as a field initializer, so it exists before onCreate calls
     * getOptometry.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.FAIL:
                    cancelLD();
                    break;
                case Global.SUCCESS:
                    cancelLD();
                    switch (msg.arg1) {
                        case 43:
                            OptometryBean bean = new Gson().fromJson(msg.obj.toString(), OptometryBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            switch (bean.getStatus()) {
                                case 1:
                                    OptometryBean.EntityList o = bean.getEntityList();
                                    // Each eye's values are joined into one line with two spaces
                                    // between items. For example, sph "-2.00", cyl "-0.50" and
                                    // axis "180" give "球镜 -2.00  柱镜 -0.50  轴位 180". A missing
                                    // value prints as "null".
                                    tv_right.setText("球镜 " + o.getRightSph() + "  柱镜 " + o.getRightCyl() + "  轴位 " + o.getRightAxis());
                                    tv_left.setText("球镜 " + o.getLeftSph() + "  柱镜 " + o.getLeftCyl() + "  轴位 " + o.getLeftAxis());
                                    tv_pd.setText(o.getPd());
                                    tv_time.setText(o.getAddTime());
                                    break;
                                default:
                                    ToastUtils.disPlayShort(OptometristInfoActivity.this, bean.getPromptInfor());
                                    break;
                            }
                            break;
                    }
                    break;
            }
        }
    };
}
