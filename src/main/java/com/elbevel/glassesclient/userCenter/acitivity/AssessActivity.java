/*
 * Shows one optometrist from the "item" extra with a star bar and a text box, in one of two modes
 * chosen in onCreate. If the item's isEvaluate is "1", the screen is read-only and loads the
 * stored review. Otherwise the user fills it in and saveAssess posts it. Both requests go through
 * postString with the shared mHandler; the number passed with each request comes back as msg.arg1,
 * and the handler uses it to pick how to parse the JSON reply.
 */
package com.elbevel.glassesclient.userCenter.acitivity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.userCenter.bean.OptistListBean;
import com.elbevel.utils.formUtils.FormUtils;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 验光师评价
 */
public class AssessActivity extends BaseActivity implements View.OnClickListener {
    private String Tag = "AssessActivity";
    private TextView tv_save;
    private EditText edt_info;
    private TextView tv_name;
    private RatingBar rb_xing;
    /**
     * Set only from the "item" extra. Its id keys both requests, and its isEvaluate flag selects
     * read-only mode.
     */
    private OptistListBean.EntityList item;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 创建状态栏的管理实例
            tintManager.setStatusBarTintEnabled(true);
            // 激活状态栏设置
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Must run before initView, because initView writes item's optist name into tv_name.
        if (getIntent().hasExtra("item"))
            item = (OptistListBean.EntityList) getIntent().getSerializableExtra("item");
        initView();

        // Runs after initView so the views are bound. "1" disables editing, hides the save button
        // and fetches the existing review to fill the form.
        if (item != null && "1".equals(item.getIsEvaluate())) {
            tv_title.setText("查看评论");
            tv_save.setVisibility(View.GONE);
            edt_info.setFocusable(false);
            edt_info.setFocusableInTouchMode(false);
            // An indicator RatingBar ignores touches, so the loaded star count cannot be changed.
            rb_xing.setIsIndicator(true);
            getOptistEvaluate();
        }
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(item.getOptistName());
        rb_xing = (RatingBar) findViewById(R.id.rb_xing);
        rb_xing.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Dragging the stars down to zero snaps them back to one, so a user-set rating
                // stays at one or more.
                if (rating == 0)
                    rb_xing.setRating(1);
            }
        });
        edt_info = (EditText) findViewById(R.id.edt_info);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
    }

    /**
     * Created while the activity is constructed on the main thread, so replies are handled there
     * and may touch views directly.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both outcomes dismiss the loading dialog that saveAssess opens before posting.
                case Global.FAIL:
                    cancelLD();
                    break;
                case Global.SUCCESS:
                    cancelLD();
                    switch (msg.arg1) {
                        case 39:
                            // Reply to saveAssess (39). The server's prompt is shown for every
                            // status. Only status 2 returns RESULT_OK and closes, so the caller
                            // can react.
                            BaseBean bean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            ToastUtils.disPlayShort(AssessActivity.this, bean.getPromptInfor());
                            switch (bean.getStatus()) {
                                case 2:
                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 81:
                            Gson gson = new Gson();
                            // Reply to getOptistEvaluate (81). message1 is written as progress,
                            // the same unit saveAssess sends as starNum. message2 is the review
                            // text.
                            OptistEvaluate optistEvaluate = gson.fromJson(msg.obj.toString(), OptistEvaluate.class);
                            rb_xing.setProgress(optistEvaluate.getMessage1());
                            edt_info.setTextColor(getResources().getColor(R.color.text_color));
                            edt_info.setText(optistEvaluate.getMessage2());
                            break;
                    }
                    break;
            }
        }
    };

    public void getOptistEvaluate() {
        Map<String, String> params = new HashMap<>();
        params.put("id", item.getId());
        // 81 is the arg1 case under which mHandler parses this reply into OptistEvaluate.
        postString("http://203.0.113.10:8176/App_Areas/Optist/GetOptistEvaluate", params, mHandler, 81);
    }

    /**
     * Checks run in order: empty text, then FormUtils.isChart on the text, then a zero rating.
     * Only input that passes all three is posted, under tag 39.
     */
    public void saveAssess() {
        if (TextUtils.isEmpty(edt_info.getText())) {
            ToastUtils.disPlayShort(this, "请填写评价内容");
        } else if (!FormUtils.isChart(edt_info.getText().toString())) {
            ToastUtils.disPlayShort(this, "暂不支持,特殊符号");
        } else if (rb_xing.getRating() == 0) {
            ToastUtils.disPlayShort(this, "请选择星级评分");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("id", item.getId());
            // Sends the bar's integer progress rather than its float rating, matching what the 81
            // reply restores through setProgress.
            params.put("starNum", rb_xing.getProgress() + "");
            params.put("evaluateContent", edt_info.getText().toString());
            showLD("加载中，请稍候……");
            postString("http://203.0.113.10:8176/App_Areas/Optist/OptistEvaluate", params, mHandler, 39);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                saveAssess();
                break;
        }
    }

    /**
     * Reply shape for request 81. It extends BaseBean, so the status fields come with it, and Gson
     * fills message1 and message2 by field name.
     */
    public class OptistEvaluate extends BaseBean {
        private int message1;
        private String message2;

        public int getMessage1() {
            return message1;
        }

        public void setMessage1(int message1) {
            this.message1 = message1;
        }

        public String getMessage2() {
            return message2;
        }

        public void setMessage2(String message2) {
            this.message2 = message2;
        }

//        Message1： 星数
//        Message2： 评论内容
    }
}
