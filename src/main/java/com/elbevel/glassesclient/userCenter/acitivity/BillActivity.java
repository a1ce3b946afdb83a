/*
 * Lists the user's invoiceable order items and lets them pick some for an invoice. getIssueInvoice
 * posts the user id, and mHandler replaces the rows and resets the selection. Row checkboxes and
 * the check-all box keep each bean's isCheck flag and the checkedList subset in step. total()
 * recomputes the item count and price labels from checkedList. "Next" sends checkedList to
 * EditBillActivity, and a RESULT_OK from that screen triggers a fresh fetch.
 */
package com.elbevel.glassesclient.userCenter.acitivity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.base.OnItemBtnClickListener;
import com.elbevel.glassesclient.userCenter.bean.IssueInvoiceBean;
import com.elbevel.glassesclient.userCenter.bean.IssueInvoiceListBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发票列表
 */
public class BillActivity extends BaseActivity implements View.OnClickListener {
    private String Tag = "BillActivity";
    /**
     * Reassigned on each non-empty reply, and always the same object the adapter holds, so
     * position lookups in the click listener match the drawn rows.
     */
    private List<IssueInvoiceBean> list;
    private ListView listView;
    private BillAdapter adapter;
    private TextView tv_goods_no;
    private TextView tv_allgoods_price;
    private TextView tv_next;
    private CheckBox cb_checkall;
    /**
     * Beans whose isCheck is true. total() and the next button read only this list.
     */
    private List<IssueInvoiceBean> checkedList;
    /**
     * 商品总数量
     */
    private int allNo = 0;
    /**
     * 商品总价
     */
    private double allPrice = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_list);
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
        initView();
        getIssueInvoice();
    }

    private void initView() {
        checkedList = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listView);
        list = new ArrayList<>();
        adapter = new BillAdapter(this, list);
        listView.setAdapter(adapter);

        adapter.setOnItemBtnClickListener(new OnItemBtnClickListener() {
            @Override
            public void onItemBtnClick(View v, int position) {
                // Flips the tapped row. When checking, the row is added only while check-all is
                // off. If that makes every row checked, check-all turns on. For example, with
                // three rows and two checked, checking the third makes the sizes 3 and 3 and ticks
                // the box. Unchecking any row clears check-all.
                IssueInvoiceBean iib = list.get(position);
                iib.setIsCheck(!iib.isCheck());
                if (iib.isCheck()) {
                    if (!cb_checkall.isChecked()) {
                        checkedList.add(iib);
                    }
                    if (checkedList.size() == list.size()) {
                        cb_checkall.setChecked(true);
                    }
                } else {
                    cb_checkall.setChecked(false);
                    checkedList.remove(iib);
                }
                total();
                adapter.notifyDataSetChanged();
            }
        });
        tv_goods_no = (TextView) findViewById(R.id.tv_goods_no);
        // Both totals start at zero until rows are checked.
        tv_goods_no.setText("共" + allNo + "件");
        tv_allgoods_price = (TextView) findViewById(R.id.tv_allgoods_price);
        tv_allgoods_price.setText("￥" + allPrice);
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);
        cb_checkall = (CheckBox) findViewById(R.id.cb_checkall);
        cb_checkall.setOnClickListener(this);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.FAIL:
                    cancelLD();
                    break;
                case Global.SUCCESS:
                    cancelLD();
                    switch (msg.arg1) {
                        case 33:
                            // Reply to getIssueInvoice (33). Status 1 clears the totals, selection
                            // and check-all before replacing rows, so a refetch starts with
                            // nothing selected.
                            IssueInvoiceListBean bean = new Gson().fromJson(msg.obj.toString(), IssueInvoiceListBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            switch (bean.getStatus()) {
                                case 1:
                                    allNo = 0;
                                    allPrice = 0;
                                    checkedList.clear();
                                    cb_checkall.setChecked(false);
                                    // Clears the list object the adapter currently holds, so an
                                    // empty reply leaves the adapter with no rows.
                                    list.clear();
                                    if (bean.getEntityList() != null && bean.getEntityList().size() > 0) {
                                        // The bean's list replaces the field and is handed to the
                                        // adapter, so both keep referring to one object.
                                        list = bean.getEntityList();
                                        adapter.setList(list);
                                    }
                                    adapter.notifyDataSetChanged();
                                    total();
                                    break;
                                default:
                                    break;
                            }
                            break;
                    }
                    break;
            }
        }
    };

    public void getIssueInvoice() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SharePerfUtil.getUserId());
        showLD("加载中，请稍候……");
        postString("http://203.0.113.10:8176/App_Areas/Order/GetIssueInvoice", params, mHandler, 33);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A successful return from EditBillActivity refetches, which also resets the
            // selection.
            getIssueInvoice();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.cb_checkall:
                // The click has already toggled the box, so isChecked gives the new state.
                // Checking copies every row into checkedList and flags each one.
                if (cb_checkall.isChecked()) {
                    checkedList.clear();
                    checkedList.addAll(list);
                    for (int i = 0; i < checkedList.size(); i++) {
                        checkedList.get(i).setIsCheck(true);
                    }
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        IssueInvoiceBean issueInvoiceBean = list.get(i);
                        issueInvoiceBean.setIsCheck(false);
                    }
                    checkedList.clear();
                }
                total();
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_next:
                // Requires at least one checked row. checkedList is an ArrayList, so the cast to
                // Serializable holds for the extra.
                if (checkedList.size() > 0)
                    startActivityForResult(new Intent(this, EditBillActivity.class).putExtra("checkedList",
                            (Serializable) checkedList), 0);
                else
                    ToastUtils.disPlayShort(this, "请选择发票");
                break;
        }
    }

    /**
     * Sums quantity and price over the checked rows only. For example, rows of 2 items at 30.0 and
     * 1 item at 15.5 show "共3件" and "￥45.5". The price label prints the raw double.
     */
    private void total() {
        allNo = 0;
        allPrice = 0;
        for (int i = 0; i < checkedList.size(); i++) {
            allNo += checkedList.get(i).getGoodTotalNum();
            allPrice += checkedList.get(i).getGoodTotalPrice();
        }
        tv_goods_no.setText("共" + allNo + "件");
        tv_allgoods_price.setText("￥" + allPrice);
    }

    class BillAdapter extends MyBaseAdapter {
        private OnItemBtnClickListener onItemBtnClickListener;

        public BillAdapter(Context context, List<?> list) {
            super(context, list);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_mybill;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent, ViewHolder vh) {
            final TextView tv_title = vh.obtainView(convertView, R.id.tv_title);
            final TextView tv_price = vh.obtainView(convertView, R.id.tv_price);
            final CheckBox cb_check = vh.obtainView(convertView, R.id.cb_check);
            final TextView tv_no = vh.obtainView(convertView, R.id.tv_no);
            final TextView tv_date = vh.obtainView(convertView, R.id.tv_date);

            // The listener is reattached on every bind so a recycled row reports its current
            // position.
            cb_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemBtnClickListener != null)
                        onItemBtnClickListener.onItemBtnClick(v, position);
                }
            });

            // The label takes the first ten characters of addTime, so addTime must be at least ten
            // characters long.
            IssueInvoiceBean bill = (IssueInvoiceBean) getItem(position);
            tv_title.setText(bill.getGoodName());
            tv_date.setText(bill.getAddTime().substring(0, 10));
            // Quantities of 1 or less are shown as 1 and written back to the bean. For example, 0
            // becomes 1, and total() then counts that row as one item.
            if (1 < bill.getGoodTotalNum())
                tv_no.setText("数量:" + bill.getGoodTotalNum());
            else {
                bill.setGoodTotalNum(1);
                tv_no.setText("数量:1");
            }
            // The whole price string, from 0 to its length, is colored mainColor.
            String str = "￥" + bill.getGoodTotalPrice();
            int start = 0;
            int end = str.length();
            SpannableStringBuilder multiWord = new SpannableStringBuilder();
            multiWord.append(str);
            multiWord.setSpan(new ForegroundColorSpan(mContext.getResources().
                    getColor(R.color.mainColor)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_price.setText(multiWord);

            // Restores the checkbox from the bean, because a recycled view still shows the last
            // row's state.
            cb_check.setChecked(bill.isCheck());
            return convertView;
        }

        public void setOnItemBtnClickListener(OnItemBtnClickListener onItemBtnClickListener) {
            this.onItemBtnClickListener = onItemBtnClickListener;
        }
    }
}
