/*
 * Shows one store's name and address, lists its optometrists for single selection, and books one
 * of them at a chosen time. onCreate reads the coordinates and store id from the intent, builds
 * the views, then posts request 40, and mHandler fills the header and list from that reply.
 * Tapping a row stores optistId, the date row opens a picker given tv_data, and submit posts
 * request 41 built from both values. Tapping the address hands the saved coordinates to the AMap
 * app for navigation.
 */
package com.elbevel.glassesclient.userCenter.acitivity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.NaviPara;
import com.amap.api.navi.model.NaviLatLng;
import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.userCenter.bean.GetExperienceBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;
import com.elbevel.utils.view.DateTimePickDialogUtil;
import com.elbevel.utils.view.NoScrollListview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearStoreDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    /**
     * Built from lat and lng only when the address is tapped and both are nonzero; startGaode
     * reads it back.
     */
    NaviLatLng endLatlng;
    /**
     * Both stay 0 when the intent lacks either extra, and a 0 in either one turns address
     * navigation off.
     */
    private double lat, lng;
    private TextView tv_address;
    private String Tag = "NearStoreDetailActivity";
    private TextView tv_shop_name;
    /**
     * Sent as "id" in request 40; it stays null if the intent has no "eId" extra.
     */
    private String eId;
    private NoScrollListview lv_optometrist;
    /**
     * Shared by the row click listener and mHandler. The reply's list replaces it and is also
     * handed to the adapter, so a clicked position indexes the same list the adapter shows.
     */
    private List<GetExperienceBean.EntityList> OptometristList;
    private OptometristAdapter adapter;
    private TextView tv_submit;
    /**
     * Null until a row is tapped, and reserveOptist refuses to submit while it is empty.
     */
    private String optistId;
    private View ll_date;
    private TextView tv_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_store);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        if (getIntent().hasExtra("lat") && getIntent().hasExtra("lng")) {
            lat = getIntent().getDoubleExtra("lat", 0);
            lng = getIntent().getDoubleExtra("lng", 0);
        }
        if (getIntent().hasExtra("eId")) {
            eId = getIntent().getStringExtra("eId");
        }
        initView();
        getExperience();
    }

    /**
     * 获取体验店信息
     */
    public void getExperience() {
        Map<String, String> params = new HashMap<>();
        params.put("id", eId);
        showLD("加载中，请稍候……");
        // The last argument tags the request. mHandler picks this reply by msg.arg1 == 40 and the
        // reservation reply by 41.
        postString("http://203.0.113.1:8176/App_Areas/Optist/GetExperience", params, mHandler, 40);
    }

    /**
     * 预约验光师
     */
    public void reserveOptist() {
        // The checks run in order, so with nothing chosen only the optometrist prompt appears.
        if (TextUtils.isEmpty(optistId)) {
            ToastUtils.disPlayShort(this, "请先选择验光师");
        } else if (TextUtils.isEmpty(tv_data.getText().toString())) {
            ToastUtils.disPlayShort(this, "请先选择预约时间");
        } else {
            // Detaching the listener stops repeat submissions while the request runs. A failed or
            // refused request reattaches it, so each screen makes at most one accepted reservation.
            tv_submit.setOnClickListener(null);
            Map<String, String> params = new HashMap<>();
            params.put("userId", SharePerfUtil.getUserId());
            // The text is sent exactly as it appears in tv_data, in whatever form the date picker
            // put there.
            params.put("reserveTime", tv_data.getText().toString());
            params.put("optistId", optistId);
            showLD("加载中，请稍候……");
            postString("http://203.0.113.1:8176/App_Areas/Optist/ReserveOptist", params, mHandler, 41);
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        lv_optometrist = (NoScrollListview) findViewById(R.id.lv_optometrist);
        OptometristList = new ArrayList<>();
        adapter = new OptometristAdapter(this, OptometristList);
        lv_optometrist.setAdapter(adapter);
        lv_optometrist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is read before any flags change. All flags are then cleared and only the
                // tapped row is set, so exactly one row is checked, and notifyDataSetChanged
                // redraws every radio image.
                optistId = OptometristList.get(position).getId();
                for (int i = 0; i < OptometristList.size(); i++) {
                    OptometristList.get(i).setIscheck(false);//全部状态置为false
                }
                OptometristList.get(position).setIscheck(true);//选中的置为true
                adapter.notifyDataSetChanged();
            }
        });
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        ll_date = findViewById(R.id.ll_date);
        tv_data = (TextView) findViewById(R.id.tv_data);
        tv_submit.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        ll_date.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_address:
                // A zero in either coordinate counts as unset, because the intent defaults are 0,
                // so such a store gets no navigation.
                if (lat != 0 && lng != 0) {
                    endLatlng = new NaviLatLng(lat, lng);
                    if (null != endLatlng) {
                        //根据经纬度启动高德导航
                        startGaode();
                    }
                }
                break;
            case R.id.tv_submit:
                reserveOptist();
                break;
            case R.id.ll_date:
                // The current time, formatted as year, month, day and hour:minute with Chinese
                // separators, is the picker's starting value. The picker is given tv_data, whose
                // text reserveOptist later submits as reserveTime.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
                Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                String dateStr = formatter.format(curDate);
                Log.i("dateStr", dateStr);
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this, dateStr);
                dateTimePicKDialog.dateTimePicKDialog(tv_data);
                break;
        }
    }

    /**
     * 高德导航
     */
    private void startGaode() {
        NaviPara naviPara = new NaviPara();
        LatLng target = new LatLng(endLatlng.getLatitude(), endLatlng.getLongitude());
        naviPara.setTargetPoint(target);
        //设置导航方式
        naviPara.setNaviStyle(4);

        //调起高德导航页
        try {
            AMapUtils.openAMapNavi(naviPara, getApplicationContext());
        } catch (AMapException e) {

            //如果没安装会进入异常，调起下载页面
            AMapUtils.getLatestAMapApp(getApplicationContext());
        }

    }

    /**
     * 网络请求结果处理handler
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply arrives with what set to FAIL or SUCCESS and arg1 set to the request code.
            // The loading dialog is closed in both branches before any parsing.
            switch (msg.what) {
                // On a network failure the loading dialog is closed and the submit button takes
                // taps again. No message is shown.
                case Global.FAIL://网络失败
                    cancelLD();
                    tv_submit.setOnClickListener(NearStoreDetailActivity.this);
                    break;
                case Global.SUCCESS:
                    cancelLD();
                    switch (msg.arg1) {
                        case 40:
                            // Only status 1 is acted on. Any other status leaves the header and
                            // list unchanged once the dialog is closed.
                            GetExperienceBean bean = new Gson().fromJson(msg.obj.toString(), GetExperienceBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            switch (bean.getStatus()) {
                                case 1:
                                    tv_shop_name.setText(bean.getMessage1());
                                    tv_address.setText(bean.getMessage2());
                                    // A status-1 reply with a null or empty list keeps the rows
                                    // already shown, which at first are none.
                                    if (bean.getEntityList() != null && bean.getEntityList().size() > 0) {
                                        OptometristList = bean.getEntityList();
                                        adapter.setList(OptometristList);
                                        adapter.notifyDataSetChanged();
                                    }
                                    break;
                            }
                            break;
                        case 41:
                            BaseBean baseBean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            // The server's prompt is shown for every reservation reply, whether it
                            // is accepted or refused.
                            ToastUtils.disPlayShort(NearStoreDetailActivity.this, baseBean.getPromptInfor());
                            switch (baseBean.getStatus()) {
                                case 1:
                                    break;
                                default:
                                    tv_submit.setOnClickListener(NearStoreDetailActivity.this);
                                    break;
                            }
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Row adapter for the store's optometrists. Each row shows the name and a radio image chosen
     * from the item's ischeck flag, and onItemClick keeps that flag true on only one row.
     */
    class OptometristAdapter extends MyBaseAdapter {
        public OptometristAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_near_store;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
            TextView tv_name = holder.obtainView(convertView, R.id.tv_name);
            GetExperienceBean.EntityList item = (GetExperienceBean.EntityList) this.getItem(position);
            ImageView iv_check = holder.obtainView(convertView, R.id.iv_check);
            if (item.ischeck()) {
                iv_check.setImageResource(R.mipmap.optionbutton_selected);
            } else {
                iv_check.setImageResource(R.mipmap.optionbutton_normal);
            }
            tv_name.setText(item.getOptistName());
            return convertView;
        }
    }
}
