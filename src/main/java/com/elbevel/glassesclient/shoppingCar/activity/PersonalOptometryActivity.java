package com.elbevel.glassesclient.shoppingCar.activity;

import com.elbevel.glassesclient.userCenter.acitivity.OptometristInfoActivity;

/**
 * 个人验光数据：与设置里的验光信息相同
 */
public class PersonalOptometryActivity extends OptometristInfoActivity {
}
