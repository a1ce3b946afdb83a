/*
 * Launch screen that decides how the app starts: if an account and password are already stored, it
 * re-submits them to the login endpoint and waits for the reply on mHandler; otherwise it goes
 * straight to next(). A login reply tagged 4, or a failed request, also ends in next(), which
 * opens HomeActivity and closes this screen. A failed or rejected auto-login therefore still
 * reaches the home screen, just without the user data being stored again.
 */
package com.elbevel.glassesclient;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.bean.UserBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;
import com.panxsoft.license.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.afinal.simplecache.ACache;

public class MainActivity extends BaseActivity {
    /**
     * Credentials read in login() and kept here so the reply handler saves exactly the values that
     * were sent.
     */
    private String account;
    private ACache mCache;
    private String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Util.initLicense(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.noColor);
        }
        mCache = ACache.get(this);
        initView();
        // Both stored values must be non-empty to attempt a silent login; if either is missing the
        // user goes on to the home screen without one.
        if (!TextUtils.isEmpty(SharePerfUtil.getAccount())
                && !TextUtils.isEmpty(SharePerfUtil.getPwd())) {
            login();
        } else {
            next();
        }
    }

    /**
     * The task runs with zero delay on the Timer's own background thread, not the UI thread; it
     * starts HomeActivity, finishes this activity and cancels the timer so its thread ends after
     * this single run.
     */
    public void next() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
                timer.cancel();
            }
        }, 0);
    }

    private void initView() {

    }

    /**
     * The Handler is built during field initialisation, so its callbacks run on the thread that
     * created the activity; msg.arg1 carries the request code given to postString, and 4 is the
     * login call.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS://post请求
                    switch (msg.arg1) {
                        case 4:
                            Gson gson = new Gson();
                            UserBean load = gson.fromJson(msg.obj.toString(), UserBean.class);
                            // Only status 1 stores the user id, first-login flag, credentials and
                            // balance, starts the IM session and caches the UserBean; any other
                            // status skips all of that but still continues to next().
                            switch (load.getStatus()) {
                                case 1:
                                    SharePerfUtil.saveUserId(load.getEntityList().getId());
                                    // Stores true when the server's isFirstLogin field is the
                                    // string "0", and false for any other value, including null.
                                    SharePerfUtil.saveFirstLogin("0".equals(load.getEntityList().getIsFirstLogin()));
                                    SharePerfUtil.saveAccount(account);
                                    SharePerfUtil.savePwd(pwd);
                                    SharePerfUtil.saveUserId(load.getEntityList().getId());
                                    SharePerfUtil.saveBalance(load.getMessage2());
                                    MyApp.getInstance().initIM(account);//登陆IM
                                    SharePerfUtil.saveIsLogin(true);
                                    mCache.put("userBean", load);//保存用户信息
                                    break;
                            }
                            next();
                            break;
                    }
                    break;
                case Global.FAIL://失败
                    next();
                    break;
            }
        }
    };

    private void login() {
        Map<String, String> params = new HashMap<>();
        account = SharePerfUtil.getAccount();
        pwd = SharePerfUtil.getPwd();
        params.put("userPhone", account);
        params.put("userPassword", pwd);
        // Request code 4 comes back in msg.arg1 so mHandler can tell this reply apart from other
        // requests.
        postString("http://203.0.113.10:8176/App_Areas/App_One/CheckLogin", params, mHandler, 4);
    }
}
