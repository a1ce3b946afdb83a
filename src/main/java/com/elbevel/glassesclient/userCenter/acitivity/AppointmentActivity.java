/*
 * Displays the activity_appiontment layout; onCreate only calls the base class and sets that
 * content view.
 */
package com.elbevel.glassesclient.userCenter.acitivity;

import android.os.Bundle;

import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;

public class AppointmentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appiontment);

    }
}
