/*
 * Lets the user enter a new shipping address or change an existing one, then sends it to the
 * server. onCreate reads the "type" extra. For "edit" it also reads the serialized "address" extra
 * and pre-fills the four fields, and that address's id is later sent with the save. The save
 * button runs save(), which checks the input locally and then passes the parameter map and
 * mHandler to Global.editAddress. mHandler parses the reply and, on status 2, returns RESULT_OK to
 * the opener and closes.
 */
package com.elbevel.glassesclient.shoppingCar.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.shoppingCar.bean.AddressBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.formUtils.FormUtils;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加、编辑收货地址
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
    private String Tag = "AddAddressActivity";
    /**
     * Only the value "edit" is tested; any other value, including a missing extra, leaves the form
     * empty and address null.
     */
    private String type;// "add" 添加，"edit" 编辑
    /**
     * Set only in edit mode; save() sends the "id" parameter only while this is non-null.
     */
    private AddressBean.EntityList address;// 编辑时的地址
    private EditText edt_name;//收货人
    private EditText edt_phone;//联系电话
    private EditText tv_address;//所在地区
    private EditText edt_address;//详细地址

    /**
     * Receives the editAddress reply on the main thread. Both SUCCESS and FAIL dismiss the loading
     * dialog opened in save(), so the dialog never outlives the request.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS:
                    cancelLD();
                    switch (msg.arg1) {
                        // Replies tagged 25 are parsed as a save result; any other arg1 only
                        // closes the dialog.
                        case 25://保存地址
                            BaseBean bean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            ToastUtils.disPlayShort(AddAddressActivity.this, bean.getPromptInfor());
                            // The server prompt is shown before this check, so every status gives
                            // the user a message. Only status 2 counts as saved; any other status
                            // leaves the form open so the user can correct it and retry.
                            switch (bean.getStatus()) {
                                case 2:
                                    // The opener receives RESULT_OK in its onActivityResult with
                                    // no data Intent.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        tv_address = (EditText) findViewById(R.id.tv_address);
        edt_address = (EditText) findViewById(R.id.edt_address);
        type = getIntent().getStringExtra("type");
        // The constant comes first so a missing extra (null type) yields false instead of
        // throwing.
        if ("edit".equals(type)) {
            address = (AddressBean.EntityList) getIntent().getSerializableExtra("address");
            ((TextView) findViewById(R.id.tv_title)).setText("编辑地址");
            edt_name.setText(address.getUserName());
            edt_phone.setText(address.getContactPhone());
            tv_address.setText(address.getMapAddress());
            edt_address.setText(address.getAddressDetails());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                save();
                break;
        }
    }

    /**
     * 保存地址：编辑时带地址id
     */
    private void save() {
        // Checks run in order: all four fields must be non-empty, then the phone must pass
        // FormUtils.isMobile. The first check that fails shows its toast and nothing is sent.
        if (TextUtils.isEmpty(edt_name.getText()) || TextUtils.isEmpty(edt_phone.getText())
                || TextUtils.isEmpty(tv_address.getText()) || TextUtils.isEmpty(edt_address.getText())) {
            ToastUtils.disPlayShort(this, "请将信息填写完整");
        } else if (!FormUtils.isMobile(edt_phone.getText().toString())) {
            ToastUtils.disPlayShort(this, "请输入正确的电话格式");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("userId", SharePerfUtil.getUserId());
            // In add mode address is null, so "id" is left out of the map; with an id the save
            // applies to that existing address.
            if (address != null) {
                params.put("id", address.getId());
            }
            params.put("userName", edt_name.getText().toString());
            params.put("contactPhone", edt_phone.getText().toString());
            params.put("mapAddress", tv_address.getText().toString());
            params.put("addressDetails", edt_address.getText().toString());
            // Shown before the call and dismissed in mHandler on either outcome.
            showLD("加载中，请稍候……");
            Global.getInstance().editAddress(params, mHandler);
        }
    }
}
