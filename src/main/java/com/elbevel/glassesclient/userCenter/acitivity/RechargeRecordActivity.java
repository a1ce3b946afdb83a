/*
 * Shows the signed-in user's recharge history. onCreate sets up the list with an empty adapter and
 * then posts the stored user id, using request code 98. When the reply has status 1 and a
 * non-empty entity list, the handler hands that list to the adapter. RecordAdapter shows each
 * entry's amount without its decimal part, followed by "元", and its add time.
 */
package com.elbevel.glassesclient.userCenter.acitivity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.userCenter.bean.ChongzhiBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值记录
 */
public class RechargeRecordActivity extends BaseActivity implements View.OnClickListener {
    private ListView lv_his;
    private ImageView iv_back;
    private RecordAdapter adapter;//充值记录的适配器
    /**
     * Starts as an empty list and is replaced by the server's list when one arrives.
     */
    private List<ChongzhiBean.EntityList> list;
    private String Tag = "RechargeRecordActivity";
    /**
     * Handles only request 98; a failed request just closes the loading dialog.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS:
                    cancelLD();
                    switch (msg.arg1) {
                        case 98://请求充值记录
                            ChongzhiBean bean = new Gson().fromJson(msg.obj.toString(), ChongzhiBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            switch (bean.getStatus()) {
                                case 1://成功
                                    // A null or empty entity list keeps the initial empty list on
                                    // screen.
                                    if(bean.getEntityList()!=null&&bean.getEntityList().size()>0){
                                        list=bean.getEntityList();
                                        // The adapter gets the new list, then notifyDataSetChanged
                                        // makes the ListView redraw with it.
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();
                                    }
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chongzhi_jilu);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        initView();
        // initView must run first because the reply handler uses adapter.
        getchongzhiList();
    }

    private void initView() {
        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        lv_his = (ListView) findViewById(R.id.lv_his);
        // The adapter is attached to an empty list so the ListView has one before the reply
        // arrives.
        list=new ArrayList<ChongzhiBean.EntityList>();
        adapter=new RecordAdapter(this,list);
        lv_his.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 请求充值记录
     */
    private void getchongzhiList() {
        Map<String,String> params=new HashMap<String, String>();
        params.put("userId", SharePerfUtil.getUserId());
        showLD("加载中，请稍候……");
        // The reply is handled by mHandler as request 98.
        postString("http://203.0.113.1:8176/App_Areas/Activity/RechargeRecord", params, mHandler, 98);
    }

    public class RecordAdapter extends MyBaseAdapter{

        public RecordAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_chongzhi;
        }

        @Override
        public View getView(int positon, View convertview, ViewGroup parent, ViewHolder holder) {
            TextView price = holder.obtainView(convertview, R.id.price);
            TextView time = holder.obtainView(convertview, R.id.time);
            // The cast holds because the adapter only ever gets lists of ChongzhiBean.EntityList.
            ChongzhiBean.EntityList item = (ChongzhiBean.EntityList) getItem(positon);

            // Worked example: "30.50" gives a dotIndex of 2, so the text becomes "30元"; "30" gives
            // -1 and keeps the whole value.
            int dotIndex = item.getRechargeMoney().lastIndexOf(".");
            // 去掉小数部分，没有小数点时取整个金额
            String str = dotIndex < 0 ? item.getRechargeMoney() : item.getRechargeMoney().substring(0,dotIndex);
            price.setText(str+"元");
            time.setText(item.getAddTime());
            return convertview;
        }
    }
}
