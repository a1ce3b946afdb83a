package com.elbevel.glassesclient.shoppingCar.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.shoppingCar.bean.AddressBean;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

/**
 * 添加、编辑收货地址
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
    private String type;// "add" 添加，"edit" 编辑
    private AddressBean.EntityList address;// 编辑时的地址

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
        type = getIntent().getStringExtra("type");
        if ("edit".equals(type)) {
            address = (AddressBean.EntityList) getIntent().getSerializableExtra("address");
            ((TextView) findViewById(R.id.tv_title)).setText("编辑地址");
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
