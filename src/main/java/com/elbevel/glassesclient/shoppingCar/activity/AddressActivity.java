/*
 * Lists the user's shipping addresses and returns the tapped one to the caller. onCreate builds
 * the adapter and item listener, then getAddress sends the userId and mark "1" through
 * Global.getAddress. mHandler parses the reply into AddressBean and, on status 1, stores the list
 * in the field and passes the same list to the adapter. A tap returns that entry as the "address"
 * extra with RESULT_OK. The manage button opens AddressEditActivity with type "0". When that
 * screen returns RESULT_OK, this one also finishes with RESULT_OK but carries no address.
 */
package com.elbevel.glassesclient.shoppingCar.activity;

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
import com.elbevel.glassesclient.shoppingCar.bean.AddressBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择收货地址：点选一条地址，以extra "address"返回；"管理"进入地址管理，新增或修改后以RESULT_OK返回
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener {
    private String Tag = "AddressActivity";
    /**
     * Null until the first successful load. The adapter and the item click listener both read it,
     * so mHandler sets the field and calls adapter.setList together to keep them on the same list.
     */
    private List<AddressBean.EntityList> list;
    private AddressAdapter adapter;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS:
                    cancelLD();
                    switch (msg.arg1) {
                        case 22://收货地址
                            AddressBean bean = new Gson().fromJson(msg.obj.toString(), AddressBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            // Only status 1 replaces the rows. Other statuses keep whatever was
                            // shown before and display no message.
                            if (bean.getStatus() == 1) {
                                list = bean.getEntityList();
                                // Without notifyDataSetChanged the ListView would keep drawing the
                                // old rows even though the adapter holds the new list.
                                adapter.setList(list);
                                adapter.notifyDataSetChanged();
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
        setContentView(R.layout.activity_address);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_manage).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.listView);
        // list is still null here; rows appear once mHandler calls setList with the parsed
        // entries.
        adapter = new AddressAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // EntityList implements Serializable, which lets putExtra carry it. position
                // indexes the same list the adapter displays, so the returned entry matches the
                // tapped row.
                setResult(RESULT_OK, new Intent().putExtra("address", list.get(position)));
                finish();
            }
        });
        // Runs after the adapter and listener are in place, so the reply always has an adapter to
        // fill.
        getAddress();
    }

    /**
     * 获取全部收货地址
     */
    public void getAddress() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SharePerfUtil.getUserId());
        params.put("mark", "1");
        showLD("加载中，请稍候……");
        Global.getInstance().getAddress(params, mHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_manage://管理收货地址
                // Request code 0 is not checked in onActivityResult; only the result code matters
                // there.
                startActivityForResult(new Intent(this, AddressEditActivity.class).putExtra("type", "0"), 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from the management screen closes this picker too. The caller then gets
        // RESULT_OK with a null data Intent, unlike a row tap, which carries "address".
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Binds one address per row into R.layout.address_item, which it supplies through
     * itemLayoutRes.
     */
    class AddressAdapter extends MyBaseAdapter {
        public AddressAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.address_item;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
            TextView item_title = holder.obtainView(convertView, R.id.item_title);
            TextView item_text = holder.obtainView(convertView, R.id.item_text);
            AddressBean.EntityList item = (AddressBean.EntityList) getItem(position);
            // Name and phone share the title line, three spaces apart: userName "A" and phone
            // "123" give "A   123". The region goes above the detail address on two lines.
            item_title.setText(item.getUserName() + "   " + item.getContactPhone());
            item_text.setText(item.getMapAddress() + "\n" + item.getAddressDetails());
            return convertView;
        }
    }
}
