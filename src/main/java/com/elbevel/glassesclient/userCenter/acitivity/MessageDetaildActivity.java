/*
 * Shows one message from the list screen and, for a modification request, lets the user accept or
 * refuse it. onCreate reads the intent extras (type, orderStatus, message, and the
 * SystemMessageBean under "msg") before initView switches on type to fill in the title, status
 * icon and text. For type 2 the accept and refuse buttons open a confirmation dialog, and
 * confirming posts the choice with the optist id to the server. A reply with status 2 sets
 * RESULT_OK and closes the screen, which makes the list screen reload.
 */
package com.elbevel.glassesclient.userCenter.acitivity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.userCenter.bean.SystemMessageBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.dialog.AlertDialogUtils;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

public class MessageDetaildActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_title,optometry_info,change_info,tv_off,tv_on;
    private View ll_optometry,ll_change;
    private ImageView iv_type;
    /**
     * Stays 0 when the extra is missing; initView has no case for 0, so the layout keeps its
     * defaults.
     */
    int type;
    String Tag="MessageDetaildActivity";
    /**
     * orderStatus and orderMessage are read only by the type 5 branch.
     */
    int orderStatus;
    String orderMessage;
    /**
     * Read by the type 1, 2 and 3 branches and by confirmMessage, so those paths need the "msg"
     * extra to be present.
     */
    private SystemMessageBean bean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);

        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
            SystemBarTintManager tintManager=new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        // Each hasExtra check leaves the field at its default, 0 or null, when the caller leaves
        // out that key.
        if (getIntent().hasExtra("type")){
            type=getIntent().getIntExtra("type",0);
        }
        if (getIntent().hasExtra("orderStatus")){
            orderStatus=getIntent().getIntExtra("orderStatus",0);
        }
        if (getIntent().hasExtra("message")){
            orderMessage=getIntent().getStringExtra("message");
        }
        if (getIntent().hasExtra("msg")){
            bean= (SystemMessageBean) getIntent().getSerializableExtra("msg");
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Must run after the extras are read, because its switch depends on type, the bean and the
        // order fields.
        initView();
    }

    private void initView() {
        tv_title= (TextView) findViewById(R.id.tv_title);
        ll_optometry=findViewById(R.id.ll_optometry);
        iv_type= (ImageView) findViewById(R.id.iv_type);
        optometry_info= (TextView) findViewById(R.id.optometry_info);
        ll_change=findViewById(R.id.ll_change);
        change_info= (TextView) findViewById(R.id.change_info);
        tv_off= (TextView) findViewById(R.id.tv_off);
        tv_off.setOnClickListener(this);
        tv_on= (TextView) findViewById(R.id.tv_on);
        tv_on.setOnClickListener(this);

        // Types 1, 3, 5 and 10 show the ll_optometry panel with an icon and text. Only type 2
        // shows ll_change, which holds the accept and refuse buttons.
        switch (type){
            case 1:
                tv_title.setText("修改申请");
                ll_optometry.setVisibility(View.VISIBLE);
                ll_change.setVisibility(View.GONE);

                // delFlag picks the waiting, passed or refused icon and its text. Any other value
                // leaves both untouched.
                switch (bean.getDelFlag()){
                    case 1:
                        iv_type.setImageResource(R.mipmap.icon_wait);
                        optometry_info.setText("您修改调查的申请已经受理，请等待通知");
                        break;
                    case 2:
                        iv_type.setImageResource(R.mipmap.icon_pass);
                        optometry_info.setText("您修改调查的申请已通过，请到我的资料问卷调查中重新填写");
                        break;
                    case 3:
                        iv_type.setImageResource(R.mipmap.icon_refuse);
                        optometry_info.setText("您修改调查的申请被拒绝，如有问题请联系客服");
                        break;
                }
                break;
            case 2:
                tv_title.setText("通知");
                ll_optometry.setVisibility(View.GONE);
                ll_change.setVisibility(View.VISIBLE);
                change_info.setText(bean.getOptistName()+"请求修改您的验光信息，是否同意？");
                break;
            case 3:
                tv_title.setText("验光申请");
                ll_optometry.setVisibility(View.VISIBLE);
                ll_change.setVisibility(View.GONE);
                // reserveStatus 0 sets only the waiting icon and leaves optometry_info with its
                // layout text.
                switch (bean.getReserveStatus()){
                    case 0:
                        iv_type.setImageResource(R.mipmap.icon_wait);
                        break;
                    case 1:
                        iv_type.setImageResource(R.mipmap.icon_pass);
                        optometry_info.setText("您预约的验光师“"+bean.getOptistName()+"”已受理您的验光预约");
                        break;
                    case 2:
                        iv_type.setImageResource(R.mipmap.icon_refuse);
                        optometry_info.setText("您预约的验光师“"+bean.getOptistName()+"”已拒绝您的验光预约");
                        break;
                }
                break;
            case 5:
                tv_title.setText("退货通知");
                ll_optometry.setVisibility(View.VISIBLE);
                ll_change.setVisibility(View.GONE);
                // orderStatus chooses only the icon. The text below it is always the "message"
                // extra as given, which is null if that extra was absent.
                switch (orderStatus){
                    case 0:
                        iv_type.setImageResource(R.mipmap.icon_wait);
                        break;
                    case 1:
                        iv_type.setImageResource(R.mipmap.icon_pass);
                        break;
                    case 2:
                        iv_type.setImageResource(R.mipmap.icon_refuse);
                        break;
                }
                optometry_info.setText(orderMessage);
                break;
            // Type 10 always shows the refused icon and fixed text and reads no extras.
            case 10:
                //退货通知
                tv_title.setText("退货通知");
                ll_optometry.setVisibility(View.VISIBLE);
                ll_change.setVisibility(View.GONE);
                iv_type.setImageResource(R.mipmap.icon_refuse);
                optometry_info.setText("扫描未支付");
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_off:
                // The mark passed into the dialog is 0 for refuse and 1 for accept.
                showAlert("提示","您确定要拒绝修改请求吗？",0);
                break;
            case R.id.tv_on:
                showAlert("提示","您确定要同意修改请求吗？",1);
                break;
        }
    }

    /**
     * Builds a custom dialog from alert_layout. Only the right button calls confirmMessage,
     * turning mark into a string (1 becomes "1"); both buttons dismiss the dialog.
     */
    public void showAlert( String title, String content,final int mark) {
        LinearLayout alertLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.alert_layout, null);
        TextView titleTv = (TextView) alertLayout.findViewById(R.id.alert_title);
        titleTv.setText(title);
        TextView tv_content = (TextView) alertLayout.findViewById(R.id.tv_content);
        tv_content.setText(content);
        TextView sureTv = (TextView) alertLayout.findViewById(R.id.alert_right_button);
        TextView calTv = (TextView) alertLayout.findViewById(R.id.alert_left_button);

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmMessage(mark+"");
                AlertDialogUtils.dissmis();
            }
        });
        calTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dissmis();
            }
        });
        AlertDialogUtils.customDialog(alertLayout,mContext);

    }
    /**
     * Sends the user id, the bean's optistId and the mark while a loading dialog is shown. Tag 36
     * is the value mHandler matches in msg.arg1.
     */
    public void confirmMessage(String mark){
        Map<String,String>params=new HashMap<String ,String>();
        params.put("userId", SharePerfUtil.getUserId());
        params.put("optistId",bean.getOptistId());
        params.put("mark",mark);

        showLD("加载中，请稍候……");
        postString("http://203.0.113.10:8176/App_Areas/Optist/ConfirmMessage",params,mHandler,36);

    }
    /**
     * The reply is parsed only as a BaseBean status. Status 2 is the only one acted on; any other
     * status leaves the screen open and shows nothing.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS:
                    cancelLD();
                    switch (msg.arg1){
                        case 36:
                            BaseBean baseBean=new Gson().fromJson(msg.obj.toString(),BaseBean.class);
                            LogUtil.logWrite(Tag,msg.obj.toString());
                            switch (baseBean.getStatus()){
                                case 2:
                                    // setResult must come before finish so that MessageActivity's
                                    // onActivityResult sees RESULT_OK and reloads its list.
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

}
