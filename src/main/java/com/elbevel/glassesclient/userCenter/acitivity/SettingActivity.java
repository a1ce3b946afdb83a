/*
 * Settings screen that sends each row tap to another screen and handles logout. onCreate tints the
 * status bar and loads the ACache that holds the cached "userBean". It then wires every clickable
 * view to the one onClick dispatcher, which reads the cached user on each tap before switching on
 * the view id. Results come back through onActivityResult. Logout runs through a confirm dialog
 * that clears stored login data and the cart, then opens the login screen and closes this one.
 */
package com.elbevel.glassesclient.userCenter.acitivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbevel.glassesclient.LoginActivity;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.RegisteredActivity;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.bean.UserBean;
import com.elbevel.glassesclient.fragment.ShoppingCarFragment;
import com.elbevel.glassesclient.shoppingCar.activity.AddressEditActivity;
import com.elbevel.glassesclient.web.acitvity.ActivityWebView;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.dialog.AlertDialogUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import org.afinal.simplecache.ACache;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements OnClickListener {

    /**
     * Rows are kept as plain View because only click listeners are set on them; only the logout
     * item needs the TextView cast.
     */
    private View ll_setting_pwd, ll_setting_address, ll_setting_optometry_info, ll_setting_questionnaire, ll_setting_assess;
    private TextView tv_logout;
    /**
     * Read in onClick for "userBean" and emptied of it on logout, so it must be assigned before
     * any listener can fire.
     */
    private ACache mCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Status bar tinting runs only on API 19 and above; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        // The cache is assigned before initView registers the listeners, so onClick never runs
        // with mCache still null.
        mCache = ACache.get(this);
        // The back arrow shares the activity's onClick dispatcher; only its id is needed, so it
        // has no field.
        findViewById(R.id.iv_back).setOnClickListener(this);
        initView();
    }


    private void initView() {
        ll_setting_pwd = findViewById(R.id.ll_setting_pwd);
        ll_setting_address = findViewById(R.id.ll_setting_address);
        ll_setting_optometry_info = findViewById(R.id.ll_setting_optometry_info);
        ll_setting_questionnaire = findViewById(R.id.ll_setting_questionnaire);
        ll_setting_assess = findViewById(R.id.ll_setting_assess);
        tv_logout = (TextView) findViewById(R.id.tv_logout);
        ll_setting_pwd.setOnClickListener(this);
        ll_setting_address.setOnClickListener(this);
        ll_setting_optometry_info.setOnClickListener(this);
        ll_setting_questionnaire.setOnClickListener(this);
        ll_setting_assess.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 10 comes from the password row; a RESULT_OK from that screen closes settings
            // as well.
            case 10:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            case 100:
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK the "age" string from the result intent is passed to
                    // showAgePicer, anchored on ll_parent, so the picker reopens with that value.
                    String age = data.getStringExtra("age");
                    showAgePicer(SettingActivity.this, findViewById(R.id.ll_parent), age);
                }

                break;

            default:
                break;
        }
    }

    /**
     * 退出登录确认框
     */
    public void showLogoutAlert(String title, String content) {
        // Inflated with a null parent, so the root's layout params are not applied; the whole view
        // is handed to AlertDialogUtils.customDialog.
        LinearLayout alertLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.alert_layout, null);
        TextView titleTv = (TextView) alertLayout.findViewById(R.id.alert_title);
        titleTv.setText(title);
        TextView tv_content = (TextView) alertLayout.findViewById(R.id.tv_content);
        tv_content.setText(content);
        TextView sureTv = (TextView) alertLayout.findViewById(R.id.alert_right_button);
        TextView calTv = (TextView) alertLayout.findViewById(R.id.alert_left_button);
        // The confirm button's text is forced to black.
        sureTv.setTextColor(Color.parseColor("#000000"));
        sureTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login data is cleared in order: preferences, the cached "userBean", the app-wide
                // login state, then the cart. Only after that is the login screen started, the
                // dialog dismissed and this activity finished.
                SharePerfUtil.logout();
                mCache.remove("userBean");
                MyApp.getInstance().logout();
                ShoppingCarFragment.newInstance().clear();
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                AlertDialogUtils.dissmis();
                finish();
            }
        });
        calTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and changes no state.
                AlertDialogUtils.dissmis();
            }
        });
        // The dialog is shown only after both buttons have listeners.
        AlertDialogUtils.customDialog(alertLayout, mContext);
    }

    @Override
    public void onClick(View v) {
        // The user is loaded from the cache on every tap; only the questionnaire branch reads it.
        UserBean userBean = (UserBean) mCache.getAsObject("userBean");
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_setting_pwd:
                // The registration screen is reused for changing the password, selected by the
                // "key" extra; request code 10 lets onActivityResult finish this screen on
                // success.
                startActivityForResult(new Intent(this, RegisteredActivity.class).putExtra("key", "修改密码"), 10);
                break;
            case R.id.ll_setting_address:
                // Request code 0 falls to the default branch of onActivityResult, so results from
                // these screens are ignored.
                startActivityForResult(new Intent(this, AddressEditActivity.class).putExtra("type", "1"), 0);
                break;
            case R.id.ll_setting_optometry_info:
                startActivityForResult(new Intent(this, OptometristInfoActivity.class), 0);
                break;
            case R.id.ll_setting_questionnaire:
                // getMessage1() equal to "0" opens the age picker with an empty age. Any other
                // value, including null, opens the web view in "look" mode. "0".equals never
                // throws on a null message.
                if ("0".equals(userBean.getMessage1())) {
                    showAgePicer(SettingActivity.this, findViewById(R.id.ll_parent), "");
                } else {
                    startActivityForResult(new Intent(this, ActivityWebView.class).putExtra("type", "look"), 0);
                }
                break;
            case R.id.ll_setting_assess:
                // Started without a request code, so no result comes back.
                startActivity(new Intent(this, OptometristActivity.class));
                break;
            case R.id.tv_logout:
                // The confirm text asks whether the user really wants to log out.
                showLogoutAlert("提示", "您确定要退出登录吗？");
                break;
        }
    }
}
