/*
 * One screen serves three flows: registration, forgotten password and password reset, chosen by
 * the "key" intent extra matched against string resources. initView() sets labels and the mark
 * value from that title, and taps go through onClick, which checks the network before anything but
 * the back button. Requests are posted with a code (1 register, 2 change password, 3 verification
 * code) that returns as msg.arg1 on mHandler. That handler toasts the server's prompt and, on
 * success, finishes with a result or opens the login screen. A successful code request starts a
 * 60-second countdown, driven by a Timer and timeHandler, during which the code button is
 * disabled.
 */
package com.elbevel.glassesclient;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.utils.formUtils.FormUtils;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.netUtils.NetCheckUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册、修改密码、忘记密码
 */
public class RegisteredActivity extends BaseActivity implements View.OnClickListener {
    private EditText edt_account;
    private EditText edt_code;
    private EditText edt_pwd;
    private EditText edt_pwd2;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_getmsg;
    private TextView tv_submit;
    /**
     * Created anew by each countdown(); timeHandler cancels it when the count reaches zero.
     */
    private Timer timer;
    /**
     * Screen title from the "key" extra; initView(), submit() and the password-change reply all
     * compare it with string resources, so it selects the flow.
     */
    private String title;
    /**
     * Sent as the "mark" parameter with the verification-code request: 1 for the registration
     * title, 0 for the forgotten or reset password titles, and it stays -1 if the title matches
     * none of them.
     */
    private int mark = -1;//注册 or 修改密码 1or0 标志
    /**
     * From the "flag" extra; the value "huodong" makes a successful submit open LoginActivity for
     * a result instead of returning to the caller.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        if (getIntent().hasExtra("key")) {
            title = getIntent().getStringExtra("key");
        }
        if (getIntent().hasExtra("flag")) {
            flag = getIntent().getStringExtra("flag");
        }
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        edt_account = (EditText) findViewById(R.id.edt_account);
        edt_code = (EditText) findViewById(R.id.edt_code);
        edt_pwd = (EditText) findViewById(R.id.edt_pwd);
        edt_pwd2 = (EditText) findViewById(R.id.edt_pwd2);
        tv_getmsg = (TextView) findViewById(R.id.tv_getmsg);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        // The three titles are tried in order and only the first match applies; a title matching
        // none leaves the layout's default labels and mark at -1.
        if (title.equals(getResources().getString(R.string.registered_title))) {
            tv_submit.setText("完成注册");
            edt_pwd.setHint("请输入密码");
            edt_pwd2.setHint("请确认密码");
            mark = 1;
        } else if (title.equals(getResources().getString(R.string.losspwd_title))) {
            tv_submit.setText("确定");
            edt_pwd.setHint("请输入新密码");
            edt_pwd2.setHint("请确认新密码");
            mark = 0;
        } else if (title.equals(getResources().getString(R.string.reset_pwd_title))) {
            tv_submit.setText(getResources().getString(R.string.submit));
            edt_pwd.setHint("请输入新密码");
            edt_pwd2.setHint("请确认新密码");
             mark = 0;
        }
        tv_title.setText(title);
        iv_back.setOnClickListener(this);
        tv_getmsg.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The connectivity check is skipped only for the back button, so the screen can be left
        // while offline; any other tap while offline just shows a toast.
        if (!NetCheckUtils.isOpenNetwork(this) && v.getId() != R.id.iv_back) {
            ToastUtils.disPlayShort(this, "网络链接失败");
        } else {
            switch (v.getId()) {
                case R.id.iv_back:
                    // Back returns result code 11, distinct from the RESULT_OK set after a
                    // successful submit.
                    setResult(11);
                    finish();
                    break;
                case R.id.tv_submit:
                    submit();
                    break;
                case R.id.tv_getmsg:
                    // A second availability check through the base class runs here; the phone
                    // number must be non-empty and pass the mobile format check before a code is
                    // requested.
                    if (isNetworkAvailable(this)) {
                        if (TextUtils.isEmpty(edt_account.getText())) {
                            ToastUtils.disPlayShort(this, "请将帐号信息填写完整！");
                        } else if (!FormUtils.isMobile(edt_account.getText().toString())) {
                            ToastUtils.disPlayShort(this, "帐号格式错误！");
                        } else {
                            getMsgCode();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    /**
     * 发送请求获取验证码
     */
    public void getMsgCode() {
        Map<String, String> params = new HashMap<>();
        params.put("phoneNum", edt_account.getText().toString());
        // mark is appended to an empty string, so the server receives "1", "0" or "-1".
        params.put("mark", mark + "");
        postString("http://203.0.113.10:8176/App_Areas/App_One/GetVcode", params, mHandler, 3);
    }

    /**
     * Only Global.SUCCESS messages are acted on, and arg1 is the request code passed to
     * postString. Each reply is parsed as a BaseBean and its prompt is toasted whatever the
     * status.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS:
                    switch (msg.arg1) {
                        case 1:
                            Gson gson = new Gson();
                            BaseBean load = gson.fromJson(msg.obj.toString(), BaseBean.class);
                            ToastUtils.disPlayShort(RegisteredActivity.this, load.getPromptInfor());
                            // Status 2 means registration went through; the entered account and
                            // password are added to the intent that started this activity, which
                            // is handed back with RESULT_OK.
                            switch (load.getStatus()) {
                                case 2:
                                    Intent intent = getIntent();
                                    intent.putExtra("account", edt_account.getText().toString());
                                    intent.putExtra("pwd", edt_pwd.getText().toString());
                                    // In the "huodong" flow the screen stays open and
                                    // LoginActivity is started with request code 100 instead of
                                    // finishing.
                                    if ("huodong".equals(flag)) {
                                        startActivityForResult(new Intent(RegisteredActivity.this, LoginActivity.class), 100);
                                    } else {
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                    break;
                            }
                            break;
                        case 2:
                            //修改密码
                            Gson gson1 = new Gson();
                            BaseBean load1 = gson1.fromJson(msg.obj.toString(), BaseBean.class);
                            ToastUtils.disPlayShort(RegisteredActivity.this, load1.getPromptInfor());
                            switch (load1.getStatus()) {
                                case 2:
                                    // For the reset title the current session is logged out and
                                    // LoginActivity is opened, and the result handling below still
                                    // runs afterwards.
                                    if (title.equals(getResources().getString(R.string.reset_pwd_title))) {
                                        MyApp.getInstance().logout();
                                        startActivity(new Intent(RegisteredActivity.this, LoginActivity.class));
                                    }
                                    if ("huodong".equals(flag)) {
                                        startActivityForResult(new Intent(RegisteredActivity.this, LoginActivity.class), 100);
                                    } else {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                    break;
                            }
                            break;
                        case 3:
                            Gson gson2 = new Gson();
                            BaseBean load2 = gson2.fromJson(msg.obj.toString(), BaseBean.class);
                            ToastUtils.disPlayShort(RegisteredActivity.this, load2.getPromptInfor());
                            // Only status 1 on the code request starts the countdown; other
                            // statuses just show the prompt.
                            switch (load2.getStatus()) {
                                case 1:
                                    countdown();//开启倒计时方法
                                    break;

                            }
                            break;
                    }
                    break;
            }
        }
    };

    //计时Handler
    Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what carries the seconds left: positive values update the retry label, and zero
            // cancels the timer and restores the label, the click listener and the white text.
            // Negative values are ignored.
            if (msg.what > 0) {
                tv_getmsg.setText("重新获取(" + msg.what + ")");
            } else if (msg.what == 0) {
                timer.cancel();
                tv_getmsg.setText("获取验证码");
                tv_getmsg.setOnClickListener(RegisteredActivity.this);
                tv_getmsg.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    };

    /**
     * 倒计时60s后可以再次获取
     */
    private void countdown() {
        // Removing the listener disables the code button until timeHandler re-attaches it at zero;
        // the grey text marks it as inactive.
        tv_getmsg.setOnClickListener(null);
        tv_getmsg.setTextColor(Color.parseColor("#E1E1E2"));
        timer = new Timer();
        // 从60秒开始
        TimerTask timerTask = new TimerTask() {
            // Each run sends the current value and then decrements it, so the messages go 60, 59,
            // ... 0; the task runs on the Timer's thread and hands each value to timeHandler,
            // which updates views on the thread that created it.
            int i = 60;

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = i--;
                timeHandler.sendMessage(msg);
            }
        };
        // The first run is immediate, then one every 1000 ms, so the zero arrives about 60 seconds
        // after the code request succeeds, on the 61st run.
        timer.schedule(timerTask, 0, 1000);
    }

    //点击提交
    private void submit() {
        // Checks run in order and stop at the first failure with a single toast: account present,
        // allowed characters and mobile format, then code present, then each password for
        // presence, allowed characters and password format, and finally that the two passwords
        // match.
        if (TextUtils.isEmpty(edt_account.getText())) {
            ToastUtils.disPlayShort(this, "请将帐号信息填写完整！");
        } else if (!FormUtils.isChart(edt_account.getText().toString())) {
            ToastUtils.disPlayShort(this, "暂不支持,特殊符号");

        } else if (!FormUtils.isMobile(edt_account.getText().toString())) {
            ToastUtils.disPlayShort(this, "帐号格式错误！");
        } else if (TextUtils.isEmpty(edt_code.getText())) {
            ToastUtils.disPlayShort(this, "请将信息填写完整！");
        }
        else if (TextUtils.isEmpty(edt_pwd.getText())) {
            ToastUtils.disPlayShort(this, "请将信息填写完整！");
        } else if (!FormUtils.isChart(edt_pwd.getText().toString())) {
            ToastUtils.disPlayShort(this, "暂不支持,特殊符号");
        } else if (!FormUtils.isPassword(edt_pwd.getText().toString())) {
            ToastUtils.disPlayShort(this, "密码格式错误！");
        } else if (TextUtils.isEmpty(edt_pwd2.getText())) {
            ToastUtils.disPlayShort(this, "请将信息填写完整！");
        } else if (!FormUtils.isChart(edt_pwd2.getText().toString())) {
            ToastUtils.disPlayShort(this, "暂不支持,特殊符号");
        } else if (!FormUtils.isPassword(edt_pwd2.getText().toString())) {
            ToastUtils.disPlayShort(this, "密码格式错误！");
        } else if (!edt_pwd.getText().toString().equals(edt_pwd2.getText().toString())) {
            ToastUtils.disPlayShort(this, "两次密码输入不一致！");
        } else {
            // Registration calls registered(); both password titles use the same changePwd()
            // request, and only the reply handling differs by title.
            if (title.equals(getResources().getString(R.string.registered_title))) {
                //注册
                registered();
            } else if (title.equals(getResources().getString(R.string.losspwd_title))) {
                //忘记登录密码
                changePwd();
            } else if (title.equals(getResources().getString(R.string.reset_pwd_title))) {
                //修改密码
                changePwd();
            }
        }
    }

    /**
     * 修改密码请求
     */
    private void changePwd() {

        // The new password is sent with the phone number and the verification code; the reply
        // comes back with arg1 set to 2.
        Map<String, String> params = new HashMap<>();
        params.put("userPhone", edt_account.getText().toString());
        params.put("userPassword", edt_pwd.getText().toString());
        params.put("vCode", edt_code.getText().toString());
        postString("http://203.0.113.10:8176/App_Areas/App_One/ChangePassword", params, mHandler, 2);
    }

    /**
     * 注册请求
     */
    private void registered() {
        // Same fields as changePwd() but sent to the register endpoint with request code 1; the
        // confirmation field is only checked locally and is not sent.
        Map<String, String> params = new HashMap<>();
        params.put("userPhone", edt_account.getText().toString());
        params.put("userPassword", edt_pwd.getText().toString());
        params.put("vCode", edt_code.getText().toString());
        postString("http://203.0.113.10:8176/App_Areas/App_One/Register", params, mHandler, 1);
    }
}
