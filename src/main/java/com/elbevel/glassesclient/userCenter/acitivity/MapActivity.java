/*
 * Lists experience stores near the device's last known location and opens a store's detail screen
 * on tap. onCreate sets up an empty list and adapter. getExperienceList then reads the location
 * cached in MyApp and posts its latitude and longitude with tag 42. mHandler, on status 1, swaps
 * in the parsed list. Tapping a row passes that store's lat, lng and id to
 * NearStoreDetailActivity. Without a location no request is made; only a toast appears.
 */
package com.elbevel.glassesclient.userCenter.acitivity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.userCenter.bean.ExperienceListBean;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 附近门店
 */
public class MapActivity extends BaseActivity implements View.OnClickListener {
    private String Tag = "MapActivity";
    private ListView lv_store;
    private StoreAdapter adapter;
    /**
     * Shared by the adapter and the click listener. mHandler replaces it and calls adapter.setList
     * with the same object so taps and rows stay aligned.
     */
    private List<ExperienceListBean.EntityList> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        lv_store = (ListView) findViewById(R.id.lv_store);
        // Starts as an empty list rather than null, so the screen shows no rows when the location
        // is missing or the request fails.
        list = new ArrayList<>();
        adapter = new StoreAdapter(this, list);
        lv_store.setAdapter(adapter);
        lv_store.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the field list, which mHandler keeps identical to the adapter's
                // list.
                ExperienceListBean.EntityList item = list.get(position);
                // lat and lng go as double extras and the store id as the string extra "eId".
                startActivity(new Intent(MapActivity.this, NearStoreDetailActivity.class)
                        .putExtra("lat", item.getLat()).putExtra("lng", item.getLng()).putExtra("eId", item.getId()));
            }
        });
        getExperienceList();
    }

    /**
     * 获取离当前定位最近的体验店
     */
    public void getExperienceList() {
        // Read once per call. If it is null the method returns after the toast, and nothing
        // retries.
        AMapLocation location = MyApp.getInstance().getMyLocation();
        if (location == null) {
            ToastUtils.disPlayShort(this, "暂未获取到您的位置，请稍后再试");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Concatenating with "" turns the double into its decimal text, so 30.5 is sent as "30.5".
        params.put("lat", location.getLatitude() + "");
        params.put("lng", location.getLongitude() + "");
        showLD("加载中，请稍候……");
        // 42 is the tag mHandler compares with msg.arg1 to recognise this reply.
        postString("http://203.0.113.1:8176/App_Areas/Optist/GetExperienceList", params, mHandler, 42);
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
     * As a field initializer it is assigned when the activity is constructed, before onCreate, so
     * getExperienceList can pass it although it is declared below.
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
                        case 42:
                            ExperienceListBean bean = new Gson().fromJson(msg.obj.toString(), ExperienceListBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            // Status 1 replaces the rows. Any other status shows the server prompt
                            // and keeps the previous rows.
                            switch (bean.getStatus()) {
                                case 1:
                                    list = bean.getEntityList();
                                    adapter.setList(list);
                                    adapter.notifyDataSetChanged();
                                    break;
                                default:
                                    ToastUtils.disPlayShort(MapActivity.this, bean.getPromptInfor());
                                    break;
                            }
                            break;
                    }
                    break;
            }
        }
    };

    class StoreAdapter extends MyBaseAdapter {
        public StoreAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_map_store;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
            TextView tv_name = holder.obtainView(convertView, R.id.tv_name);
            TextView tv_address = holder.obtainView(convertView, R.id.tv_address);
            TextView tv_distance = holder.obtainView(convertView, R.id.tv_distance);
            ExperienceListBean.EntityList item = (ExperienceListBean.EntityList) this.getItem(position);
            tv_name.setText(item.getStoreName());
            tv_address.setText(item.getAddress());
            // distance is in metres and is divided by 1000 and printed with one decimal: 1234
            // gives 1.234, shown as "1.2km", and 500 gives "0.5km". Locale.ROOT keeps the decimal
            // point as '.' whatever the device locale.
            tv_distance.setText(String.format(Locale.ROOT, "%.1fkm", item.getDistance() / 1000));
            return convertView;
        }
    }
}
