/*
 * Collects invoice details for orders that the calling screen picked, checks them and posts them
 * to the server. onCreate reads the "checkedList" extra and binds the views. Tapping save runs
 * saveIssueInvoice, which joins the order ids, checks the fields in a fixed order and sends the
 * request tagged 34. mHandler receives the reply, shows its prompt, and on status 2 returns
 * RESULT_OK and closes. onActivityResult fills the city field from a returned MapAddressBean.
 */
package com.elbevel.glassesclient.userCenter.acitivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.shoppingCar.bean.MapAddressBean;
import com.elbevel.glassesclient.userCenter.bean.IssueInvoiceBean;
import com.elbevel.glassesclient.userCenter.bean.IssueInvoiceRequest;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.formUtils.FormUtils;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑发票
 */

public class EditBillActivity extends BaseActivity implements View.OnClickListener {

    private String Tag = "EditBillActivity";
    private ImageView iv_back;
    private TextView tv_save;
    private TextView tv_title;
    private EditText tv_address;
    private EditText edt_bill_header;//发票抬头
    private EditText edt_name;  //收货人姓名
    private EditText edt_phone;   //联系方式
    private EditText edt_address;   //详细地址
    private EditText edt_other; //其他消息
    /**
     * Orders whose ids are joined into the orderIds parameter on save.
     */
    private List<IssueInvoiceBean> checkedList;
    private List<IssueInvoiceRequest> requestList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bill);
        // On KitKat and later the status bar is made translucent and tinted with the app's main
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        // checkedList is set only when the caller supplies this extra, and saveIssueInvoice
        // iterates it on every save.
        if (getIntent().hasExtra("checkedList")) {
            checkedList = (List<IssueInvoiceBean>) getIntent().getSerializableExtra("checkedList");
        }
        initView();
    }


    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_address = (EditText) findViewById(R.id.tv_address);
        tv_address.setOnClickListener(this);
        edt_bill_header = (EditText) findViewById(R.id.edt_bill_header);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_address = (EditText) findViewById(R.id.edt_address);
        edt_other = (EditText) findViewById(R.id.edt_other);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: //返回
                finish();
                break;
            case R.id.tv_save: //保存
                saveIssueInvoice();
                break;
            default:
                break;
        }
    }

    /**
     * 保存发票
     */
    private void saveIssueInvoice() {
        Map<String, String> params = new HashMap<>();
        // Ids are joined with commas and no trailing comma, because the last element is appended
        // without one: ids 5, 8 and 12 give "5,8,12". An empty list leaves the string "".
        String orderIds = "";
        requestList = new ArrayList<IssueInvoiceRequest>();
        for (int i = 0; i < checkedList.size(); i++) {
            if (i == checkedList.size() - 1) {
                orderIds += checkedList.get(i).getId();
            } else {
                orderIds += checkedList.get(i).getId() + ",";
            }
        }
        // Fields are checked in this order: header, name, phone, city, detailed address. Each is
        // checked for emptiness first, then for format. Only the first failing check shows its
        // toast, and nothing is sent. The other-message field is never checked, so it may be
        // empty.
        if (TextUtils.isEmpty(edt_bill_header.getText())) {
            ToastUtils.disPlayShort(EditBillActivity.this, "请将信息填写完整");
        } else if (!FormUtils.isChart(edt_bill_header.getText().toString())) {
            ToastUtils.disPlayShort(EditBillActivity.this, "暂不支持,特殊符号");
        } else if (TextUtils.isEmpty(edt_name.getText())) {
            ToastUtils.disPlayShort(EditBillActivity.this, "请将信息填写完整");
        } else if (!FormUtils.isChart(edt_name.getText().toString())) {
            ToastUtils.disPlayShort(EditBillActivity.this, "暂不支持,特殊符号");
        } else if (TextUtils.isEmpty(edt_phone.getText())) {
            ToastUtils.disPlayShort(EditBillActivity.this, "请将信息填写完整");
        } else if (!FormUtils.isMobile(edt_phone.getText().toString())) {
            ToastUtils.disPlayShort(EditBillActivity.this, "请输入正确的电话格式");
        } else if (TextUtils.isEmpty(tv_address.getText())) {
            ToastUtils.disPlayShort(EditBillActivity.this, "请将信息填写完整");
        } else if (!FormUtils.isChart(tv_address.getText().toString())) {
            ToastUtils.disPlayShort(EditBillActivity.this, "暂不支持,特殊符号");
        } else if (TextUtils.isEmpty(edt_address.getText())) {
            ToastUtils.disPlayShort(EditBillActivity.this, "请将信息填写完整");
        } else if (!FormUtils.isChart(edt_address.getText().toString())) {
            ToastUtils.disPlayShort(EditBillActivity.this, "暂不支持,特殊符号");
        } else {
            // Reached only after every check passes, so each sent field holds validated text,
            // apart from invoiceMessage.
            params.put("userId", SharePerfUtil.getUserId());
            params.put("orderIds", orderIds);
            params.put("invoiceHeader", edt_bill_header.getText().toString());
            params.put("invoiceMessage", edt_other.getText().toString());
            params.put("receiveName", edt_name.getText().toString());
            params.put("contactPhone", edt_phone.getText().toString());
            params.put("cityName", tv_address.getText().toString());
            params.put("addressDetails", edt_address.getText().toString());
            params.put("ameCode", "");
            // The loading dialog stays up until mHandler calls cancelLD on either SUCCESS or FAIL.
            showLD("加载中，请稍候……");
            // The 34 passed here is the code that handleMessage matches in msg.arg1 to route this
            // reply.
            postString("http://203.0.113.10:8176/App_Areas/Order/IssueInvoice", params, mHandler, 34);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries a MapAddressBean changes the city field, and the bean's
        // title replaces the field's text.
        if (resultCode == RESULT_OK) {
            if (data.hasExtra("MapAddressBean")) {
                MapAddressBean bean = (MapAddressBean) data.getSerializableExtra("MapAddressBean");
                tv_address.setText(bean.getTitle());
            }
        }
    }

    /**
     * handler反馈数据
     */
    Handler mHandler = new Handler() {
        // Runs on the thread that created the handler. It first switches on the outcome in
        // msg.what, then, for SUCCESS, on the request code in msg.arg1.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS:
                    cancelLD();
                    switch (msg.arg1) {
                        case 34: //申请开发票
                            // The reply text is parsed as a BaseBean. Its prompt is shown whatever
                            // status comes back.
                            BaseBean bean1 = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            ToastUtils.disPlayShort(EditBillActivity.this, bean1.getPromptInfor());
                            switch (bean1.getStatus()) {
                                // Only status 2 reports RESULT_OK to the caller and closes the
                                // screen. Any other status leaves the form open so the user can
                                // edit it and save again.
                                case 2:
                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                            }
                            break;
                    }

                    break;
                // A failure only dismisses the loading dialog and shows no message, so the form
                // stays as it was.
                case Global.FAIL:
                    cancelLD();
                    break;
            }
        }
    };

}
