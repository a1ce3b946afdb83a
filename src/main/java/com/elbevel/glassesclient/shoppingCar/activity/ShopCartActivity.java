/*
 * Shows the logged-in user's shopping cart in a swipe-to-refresh list, where the user can tick
 * items, change quantities, delete ticked items or go on to checkout. Server replies arrive on
 * mHandler and are told apart by msg.arg1: 19 is the cart list and 21 is a delete. Each reply
 * replaces the shared list that the adapter and the row callbacks index by position. checkedList
 * holds the ticked beans and is the only input to total(), delete() and submit(), so each path
 * that changes ticks either updates it or clears it and then calls total().
 */
package com.elbevel.glassesclient.shoppingCar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.base.BaseSwipeRefreshLayout;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.base.OnItemBtnClickListener;
import com.elbevel.glassesclient.bean.ShopCartListBean;
import com.elbevel.glassesclient.fragment.ShoppingCarFragment;
import com.elbevel.glassesclient.home.activity.GoodsDetailsActivity;
import com.elbevel.glassesclient.shoppingCar.bean.CartGoodsBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.dialog.AlertDialogUtils;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private BaseSwipeRefreshLayout srLayout;
    private String Tag = "ShopCartActivity";
    private ListView lv_content;
    private CheckBox cb_checkall;
    private TextView tv_delete, tv_goods_no, tv_allgoods_price, tv_submit;
    /**
     * list holds the same data the adapter shows after each reload. checkedList holds the same
     * bean objects taken from list, so checkedList.remove(bean) finds them by equals. jingList and
     * kuangList are rebuilt on every submit().
     */
    private List<CartGoodsBean> list, checkedList, jingList, kuangList;
    private ShoppingCarAdapter adapter;
    /**
     * total() recomputes both values from scratch; the zero starting values fill the footer before
     * the first reply arrives.
     */
    private int allNo = 0;
    private double allPrice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shoppingcar);
        // On API 19 and up the status bar is made translucent and tinted with mainColor; older
        // versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back brings the activity one below this one in MyApp's activity list to the front with
        // REORDER_TO_FRONT, then finishes this one. Using size()-2 requires this activity to be
        // last in that list and at least one other activity to be present.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Class c = MyApp.getInstance().getActivityList()
                    .get(MyApp.getInstance().getActivityList().size() - 2).getClass();
            startActivity(new Intent(this, c).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            this.finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        // The cart is reloaded on every resume, but only while logged in, so returning from the
        // detail or order screens shows fresh server data.
        if (SharePerfUtil.getIsLogin()) {
            getShopCart();
        }
        super.onResume();
    }

    private void initView() {
        srLayout = (BaseSwipeRefreshLayout) findViewById(R.id.sr_layout);
        srLayout.setOnRefreshListener(this);
        // checkedList must exist before any click callback or total() can run.
        checkedList = new ArrayList<CartGoodsBean>();
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);
        tv_goods_no = (TextView) findViewById(R.id.tv_goods_no);
        tv_goods_no.setText("共" + allNo + "件");
        tv_allgoods_price = (TextView) findViewById(R.id.tv_allgoods_price);
        tv_allgoods_price.setText("￥" + allPrice);
        lv_content = (ListView) findViewById(R.id.lv_content);
        list = new ArrayList<CartGoodsBean>();
        // The adapter starts with this empty list. Later replies call adapter.setList and also
        // reassign list, so positions passed to the callbacks match the rows on screen.
        adapter = new ShoppingCarAdapter(this, list);
        lv_content.setAdapter(adapter);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the goods detail for the tapped row with request code 0; its result is
                // handled in onActivityResult.
                startActivityForResult(
                        new Intent(ShopCartActivity.this, GoodsDetailsActivity.class).putExtra("goodId", list.get(position).getGoodId()),
                        0);
            }
        });
        adapter.setOnItemBtnClickListener(new OnItemBtnClickListener() {

            @Override
            public void onItemBtnClick(View v, int index) {

                // index is the row position captured in getView, and it indexes list, which holds
                // the adapter's current data.
                CartGoodsBean bean = list.get(index);
                switch (v.getId()) {
                    case R.id.tv_minus:

                        // The quantity never goes below 1 here. At 1 a hint toast appears, but
                        // toast is raised to 1 on the first such tap, so later taps at 1 show
                        // nothing.
                        if (bean.getGoodCount() > 1) {
                            bean.setGoodCount(bean.getGoodCount() - 1);
                        } else {
                            if (toast == 0) {
                                toast++;
                                ToastUtils.disPlayShort(ShopCartActivity.this, "最低数量为1");
                            }
                        }

                        break;
                    case R.id.cb_check:
                        // 修改list列表里 checkbox的值
                        bean.setIscheck(!bean.ischeck());
                        // A newly ticked item joins checkedList unless select-all is already on.
                        // Once checkedList is as long as list, select-all turns on: with 3 rows
                        // and 2 already ticked, ticking the third gives 3 == 3. Unticking any item
                        // turns select-all off and drops that item.
                        if (bean.ischeck()) {
                            // 判断全选checkbox是否被选中
                            if (!cb_checkall.isChecked()) {
                                // checkbox为未选中状态 添加到list
                                checkedList.add(bean);
                            }
                            if (checkedList.size() == list.size()) {
                                cb_checkall.setChecked(true);
                            }
                        } else {
                            cb_checkall.setChecked(false);
                            checkedList.remove(bean);
                        }
                        break;
                    case R.id.tv_plus:
                        // No upper limit is applied to the quantity.
                        bean.setGoodCount(bean.getGoodCount() + 1);

                        break;
                }
                // Every row button recomputes the totals and redraws. A quantity change on an
                // unticked item leaves the totals unchanged, because total() reads only
                // checkedList.
                total();
                adapter.notifyDataSetChanged();

            }
        });
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        cb_checkall = (CheckBox) findViewById(R.id.cb_checkall);
        cb_checkall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // isChecked already reflects the new state after the tap. Ticking sets every
                // bean's flag and makes checkedList a copy of list in the same order; unticking
                // clears both.
                if (cb_checkall.isChecked()) {
                    for (int i = 0; i < list.size(); i++) {
                        CartGoodsBean bean = list.get(i);
                        bean.setIscheck(true);
                    }
                    checkedList.clear();
                    checkedList.addAll(list);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        CartGoodsBean bean = list.get(i);
                        bean.setIscheck(false);
                    }
                    checkedList.clear();
                }
                total();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Pull-to-refresh calls this before reloading. It empties the adapter's rows and turns
     * select-all off, while list and checkedList keep their contents until the reply replaces or
     * clears them.
     */
    public void clear() {
        cb_checkall.setChecked(false);
        total();
        adapter.setList(new ArrayList<CartGoodsBean>());
        adapter.notifyDataSetChanged();
    }


    /**
     * Requests the cart for the stored user id behind a loading dialog; mHandler handles arg1 19
     * as this reply.
     */
    public void getShopCart() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", SharePerfUtil.getUserId());

        showLD("加载中，请稍候……");
        Global.getInstance().getShopCart(params, mHandler);
    }

    /**
     * id is the comma-joined string built by delete(). The 21 passed here is the code mHandler
     * handles as a delete reply.
     */
    public void delShopCart(String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        showLD("加载中，请稍候……");
        postString("http://203.0.113.1:8176/App_Areas/App_Two/DelShopCart", params, mHandler, 21);
    }

    /**
     * Sums only the ticked items. Example: ticked items of 2 × 19.9 and 1 × 5.5 give allNo 3 and
     * allPrice 45.3.
     */
    private void total() {
        allNo = 0;
        allPrice = 0.00;
        for (int i = 0; i < checkedList.size(); i++) {
            CartGoodsBean bean = checkedList.get(i);
            allNo += bean.getGoodCount();
            allPrice += bean.getGoodCount() * bean.getGoodNewPrice();
        }
        tv_goods_no.setText("共" + allNo + "件");
        // Rounds to cents before display: 45.300000000000004 × 100 rounds to 4530, then / 100.0
        // gives "￥45.3". A trailing zero is not padded.
        tv_allgoods_price.setText("￥" + Math.round(allPrice * 100) / 100.0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Deleting needs a login and at least one ticked item before the confirmation dialog
            // opens; its confirm button calls delete().
            case R.id.tv_delete:
                if (!SharePerfUtil.getIsLogin()) {
                    showLoginAlert("登录提示","您还未登录您的帐号，是否去登录？");
                } else {
                    if (checkedList.size() > 0) {
                        showAlert("提示", "您确定要删除吗？");
                    } else {
                        ToastUtils.disPlayShort(this, "请先选择商品");
                    }
                }
                break;
            case R.id.tv_submit:
                // Checkout needs a login; submit() then checks for ticked items itself.
                if (!SharePerfUtil.getIsLogin()) {
                    showLoginAlert("登录提示","您还未登录您的帐号，是否去登录？");
                } else {
                    submit();
                }
                break;
            default:
                break;
        }

    }

    /**
     * @param title   标题
     * @param content 信息
     */
    public void showAlert(String title, String content) {
        // The dialog is inflated from alert_layout. The right button deletes and then dismisses;
        // the left button only dismisses.
        LinearLayout alertLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.alert_layout, null);
        TextView titleTv = (TextView) alertLayout.findViewById(R.id.alert_title);
        titleTv.setText(title);
        TextView tv_content = (TextView) alertLayout.findViewById(R.id.tv_content);
        tv_content.setText(content);
        TextView sureTv = (TextView) alertLayout.findViewById(R.id.alert_right_button);
        TextView calTv = (TextView) alertLayout.findViewById(R.id.alert_left_button);

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
                AlertDialogUtils.dissmis();
            }
        });
        calTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dissmis();
            }
        });
        AlertDialogUtils.customDialog(alertLayout, this);
    }

    /**
     * Splits the ticked beans by goodType: "3" items are summed into jing and collected in
     * jingList, and "2" items into kuang and kuangList. Other types appear only in checkedList. If
     * any type-"3" item is ticked, its total quantity must not exceed the type-"2" total before
     * RelationActivity opens with all three lists. For example, 2 of type "3" and 1 of type "2"
     * gives 2 > 1, so only the toast appears. With no type-"3" items the order screen opens
     * directly.
     */
    private void submit() {
        jingList = new ArrayList<CartGoodsBean>();
        kuangList = new ArrayList<CartGoodsBean>();
        int jing = 0;
        int kuang = 0;
        if (checkedList.size() > 0) {
            for (int i = 0; i < checkedList.size(); i++) {
                CartGoodsBean bean = checkedList.get(i);
                if ("3".equals(bean.getGoodType())) {
                    jing += bean.getGoodCount();
                    jingList.add(bean);
                } else if ("2".equals(bean.getGoodType())) {
                    kuang += bean.getGoodCount();
                    kuangList.add(bean);
                }
            }
            if (jingList.size() > 0) {
                if (jing <= kuang) {
                    startActivityForResult(new Intent(this, RelationActivity.class)
                            .putExtra("jingList", (Serializable) jingList).putExtra("kuangList", (Serializable) kuangList)
                            .putExtra("checkedList", (Serializable) checkedList), 0);
                } else {
                    ToastUtils.disPlayShort(this, "由于镜片不可以单独购买，所以选择镜片数量不得大于镜框");
                }
            } else {
                startActivityForResult(new Intent(this, OrderDetailsActivity.class)
                        .putExtra("checkedList", (Serializable) checkedList), 0);
            }
        } else {
            ToastUtils.disPlayShort(this, "请先选择商品");
        }
    }

    private void delete() {
        // Joins the ticked ids with commas and no trailing comma, e.g. ids 5 and 8 give "5,8".
        String ids = "";
        if (checkedList.size() > 0) {
            for (int i = 0; i < checkedList.size(); i++) {
                if (i == checkedList.size() - 1) {
                    ids += checkedList.get(i).getId();
                } else {
                    ids += checkedList.get(i).getId() + ",";
                }
            }
            delShopCart(ids);
        } else {
            ToastUtils.disPlayShort(this, "请先选择商品");
        }
        // Rows are redrawn at once, but they leave the list only when the delete reply triggers a
        // reload.
        adapter.notifyDataSetChanged();
    }

    /**
     * Counter that limits the minimum-quantity toast on the minus button.
     */
    int toast = 0;
    /**
     * Created while the activity is built on the main thread, so handleMessage runs on the UI
     * thread and may touch views directly.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case Global.SUCCESS:
                    // Any success hides the loading dialog and stops the refresh spinner before
                    // the body is parsed.
                    cancelLD();
                    if (srLayout.isRefreshing()) {
                        srLayout.setRefreshing(false);
                    }
                    switch (msg.arg1) {
                        case 19:// 获取购物车商品列表
                            ShopCartListBean bean = new Gson().fromJson(msg.obj.toString(), ShopCartListBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            // Status 1 replaces list and the adapter data, and a null entity list
                            // is treated as empty. Both status 1 and status 2 clear the ticks,
                            // turn select-all off and zero the totals, because the old beans in
                            // checkedList no longer belong to the new list. Other statuses leave
                            // the screen unchanged.
                            switch (bean.getStatus()) {
                                case 1:// 数据不为空
                                    if (bean.getEntityList() != null) {
                                        list = bean.getEntityList();
                                        adapter.setList(bean.getEntityList());
                                        adapter.notifyDataSetChanged();

                                    } else {
                                        list = new ArrayList<>();
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                    checkedList.clear();
                                    cb_checkall.setChecked(false);
                                    total();

                                    break;
                                case 2://数据为空
                                    list = new ArrayList<>();
                                    adapter.setList(list);
                                    adapter.notifyDataSetChanged();
                                    checkedList.clear();
                                    cb_checkall.setChecked(false);
                                    total();
                                    ToastUtils.disPlayShort(ShopCartActivity.this, bean.getPromptInfor());
                                    break;
                            }
                            break;

                        case 21:// 删除购物车商品
                            BaseBean delshopcartBean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            // Only status 2 is acted on: ticks are cleared, this cart is reloaded
                            // and ShoppingCarFragment.newInstance() is asked to reload as well.
                            // total() then shows zero until the reload reply arrives.
                            switch (delshopcartBean.getStatus()) {
                                case 2:
                                    checkedList.clear();
                                    getShopCart();
                                    ShoppingCarFragment.newInstance().getShopCart();
                                    total();
                                    break;

                            }
                            break;
                    }

                    break;

                case Global.FAIL:
                    // A failure only hides the loading dialog; the screen keeps its current data.
                    cancelLD();
                    break;
                default:
                    break;
            }
        }

    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK and 999 from any child screen are passed to this activity's caller and close
        // it, so both codes travel back past this screen.
        if (resultCode == RESULT_OK) {
            ShopCartActivity.this.setResult(RESULT_OK);
            ShopCartActivity.this.finish();
        }
        if (resultCode == 999) {
            ShopCartActivity.this.setResult(999);
            ShopCartActivity.this.finish();
        }

    }

    /**
     * Each row's checkbox, minus and plus controls forward (view, position) to the single listener
     * set through setOnItemBtnClickListener, which tells them apart by v.getId().
     */
    class ShoppingCarAdapter extends MyBaseAdapter {

        public ShoppingCarAdapter(Context context, List list) {
            super(context, list);
        }

        CartGoodsBean item;

        @Override
        public int itemLayoutRes() {
            return R.layout.item_shoppingcar;
        }

        private OnItemBtnClickListener onItemBtnClickListener;

        @Override
        public View getView(final int p, View convertView, ViewGroup parent, MyBaseAdapter.ViewHolder holder) {
            TextView tv_title = holder.obtainView(convertView, R.id.tv_title),
                    tv_price = holder.obtainView(convertView, R.id.tv_price);
            CheckBox cb_check = holder.obtainView(convertView, R.id.cb_check);
            TextView tv_minus = holder.obtainView(convertView, R.id.tv_minus),
                    tv_no = holder.obtainView(convertView, R.id.tv_no), tv_plus = holder.obtainView(convertView, R.id.tv_plus);
            ImageView iv_goods = holder.obtainView(convertView, R.id.iv_goods);
            // Listeners are reattached on every bind so that a recycled row reports its current
            // position p rather than an old one.
            cb_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemBtnClickListener != null) {
                        onItemBtnClickListener.onItemBtnClick(v, p);
                    }
                }
            });
            tv_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemBtnClickListener != null) {
                        onItemBtnClickListener.onItemBtnClick(v, p);
                    }
                }
            });
            tv_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemBtnClickListener != null) {
                        onItemBtnClickListener.onItemBtnClick(v, p);
                    }
                }
            });
            item = (CartGoodsBean) getItem(p);
            Picasso.with(mContext)
                    .load("http://203.0.113.1:8176" + item.getGoodLogo().replace("\\", "/"))
                    .placeholder(R.mipmap.img_goods).error(R.mipmap.img_goods).into(iv_goods);
            // A count of 1 or less is shown as 1, and the bean itself is set to 1. Drawing a row
            // can therefore change the data that total() reads on its next run.
            if (1 < item.getGoodCount()) {
                tv_no.setText(item.getGoodCount() + "");
            } else {
                item.setGoodCount(1);
                tv_no.setText("1");
            }
            tv_title.setText(item.getGoodName());

            cb_check.setChecked(item.ischeck());
            int start = 0;
            // The whole price string is coloured mainColor, from 0 to its length; "￥12.5" spans 0
            // to 5.
            String priceStr = "￥" + item.getGoodNewPrice();
            int end = priceStr.length();
            SpannableStringBuilder multiWord = new SpannableStringBuilder();
            multiWord.append(priceStr);
            multiWord.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.mainColor)), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_price.setText(multiWord);
            return convertView;
        }

        public void setOnItemBtnClickListener(OnItemBtnClickListener onItemBtnClickListener) {
            this.onItemBtnClickListener = onItemBtnClickListener;
        }

    }

    /**
     * Clears the rows, then reloads; the reply stops the spinner.
     */
    @Override
    public void onRefresh() {
        clear();
        getShopCart();
    }
}
