package com.elbevel.glassesclient.customerService.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

/**
 * 客服聊天
 */
public class MeetingRoomActivity extends BaseActivity implements View.OnClickListener {
    private String toid;// 客服的IM账号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        toid = getIntent().getStringExtra("toid");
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
