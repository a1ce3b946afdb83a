/*
 * Loads a list for the stored user id from the GetOptist endpoint and shows each entry's
 * optometrist name and add time. onCreate builds the list and posts request 38, and mHandler
 * replaces the rows from the reply. Tapping a row opens AssessActivity with that entry. When it
 * returns RESULT_OK, the same request runs again and the rows are reloaded.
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

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.userCenter.bean.OptistListBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptometristActivity extends BaseActivity implements View.OnClickListener {
    private ListView lv_optometrist;
    private OptometristAdapter adapter;
    /**
     * Read by the row click listener and replaced or cleared by mHandler, so a clicked position
     * indexes the list the adapter was last handed.
     */
    private List<OptistListBean.EntityList> list;
    private String Tag="OptometristActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optomstrist);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        initView();
        getOptist();
    }

    private void initView() {
        lv_optometrist = (ListView) findViewById(R.id.lv_optometrist);
        list = new ArrayList<>();
        adapter = new OptometristAdapter(this, list);
        lv_optometrist.setAdapter(adapter);
        lv_optometrist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Request code 0 is sent, but onActivityResult does not check it. The entry
                // travels as an intent extra, so EntityList must be Serializable or Parcelable for
                // this call to compile.
                startActivityForResult(new Intent(OptometristActivity.this,AssessActivity.class)
                        .putExtra("item", list.get(position)),0 );
            }
        });
    }

    /**
     * 获取自己的预约信息
     */
    public void getOptist() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SharePerfUtil.getUserId());
        showLD("加载中，请稍候……");
        // Tag 38 is the value mHandler matches in msg.arg1 to pick this reply.
        postString("http://203.0.113.1:8176/App_Areas/Optist/GetOptist", params, mHandler, 38);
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
     * 网络请求结果处理handler
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A failed request only closes the dialog. The current rows stay and no message is
                // shown.
                case Global.FAIL://网络失败
                    cancelLD();
                    break;
                case Global.SUCCESS:
                    cancelLD();
                    switch (msg.arg1) {
                        case 38:
                            // Gson parses the string form of msg.obj into OptistListBean before
                            // its status is checked.
                            OptistListBean bean = new Gson().fromJson(msg.obj.toString(), OptistListBean.class);
                            LogUtil.logWrite(Tag,msg.obj.toString());
                            // Only status 1 changes the rows. Other statuses are ignored once the
                            // dialog is closed.
                            switch (bean.getStatus()) {
                                case 1:
                                    // A null or empty list empties the rows shown.
                                    if (bean.getEntityList() != null && bean.getEntityList().size() > 0) {
                                        // The field is assigned as well as passed to setList, so
                                        // the click listener and the adapter work on the same
                                        // entries.
                                        list = bean.getEntityList();
                                        adapter.setList(list);
                                    } else {
                                        list.clear();
                                    }
                                    adapter.notifyDataSetChanged();
                                    break;
                            }
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded after any child activity returns RESULT_OK, whatever the request
        // code.
        if(resultCode==RESULT_OK){
            getOptist();
        }
    }

    /**
     * Read-only row adapter. Each row shows the entry's optometrist name and its add time as text,
     * with no selection state.
     */
    class OptometristAdapter extends MyBaseAdapter {

        public OptometristAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_optometrist;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
            TextView tv_name = holder.obtainView(convertView, R.id.tv_name);
            TextView tv_data = holder.obtainView(convertView, R.id.tv_data);
            OptistListBean.EntityList item = (OptistListBean.EntityList) this.getItem(position);
            tv_name.setText(item.getOptistName());
            tv_data.setText(item.getAddTime());
            return convertView;
        }
    }
}
