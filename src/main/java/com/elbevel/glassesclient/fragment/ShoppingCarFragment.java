/*
 * Shows the signed-in user's cart as a pull-to-refresh list where rows can be ticked, have their
 * count changed, be deleted in bulk or be sent on to ordering. Requests go out through Global or
 * postString, and replies come back into mHandler, which uses arg1 to tell which request replied.
 * On a successful load, mHandler replaces the shown list and the adapter data, then recomputes the
 * totals. checkedList holds the ticked beans and is shared by the row callbacks, the select-all
 * box, total(), submit() and delete(). initView must run before any load, because clear() and the
 * handler use the views it looks up.
 */
package com.elbevel.glassesclient.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.elbevel.glassesclient.AllActivity;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.base.BaseFragment;
import com.elbevel.glassesclient.base.BaseSwipeRefreshLayout;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.base.OnItemBtnClickListener;
import com.elbevel.glassesclient.bean.ShopCartListBean;
import com.elbevel.glassesclient.home.activity.GoodsDetailsActivity;
import com.elbevel.glassesclient.shoppingCar.activity.OrderDetailsActivity;
import com.elbevel.glassesclient.shoppingCar.activity.RelationActivity;
import com.elbevel.glassesclient.shoppingCar.bean.CartGoodsBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.dialog.AlertDialogUtils;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCarFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private View root;
    /**
     * Filled on the first newInstance call and returned by every later call, so the same fragment
     * object is reused for the life of the process.
     */
    private static ShoppingCarFragment instance;

    public static ShoppingCarFragment newInstance() {
        if (instance == null)
            instance = new ShoppingCarFragment();
        return instance;
    }

    private ShoppingCarAdapter adapter;
    /**
     * list holds the shown rows and is replaced on each successful load. checkedList holds the
     * ticked beans from list. jingList and kuangList are rebuilt on every submit from the rows of
     * type "3" and type "2".
     */
    private List<CartGoodsBean> list, checkedList, jingList, kuangList;
    private CheckBox cb_checkall;
    private TextView tv_delete, tv_submit, tv_goods_no, tv_allgoods_price;
    private ListView lv_content;
    private BaseSwipeRefreshLayout srLayout;

    private String Tag = "ShoppingCarFragment";
    /**
     * allNo and allPrice keep the last totals from total(), which adds up only the ticked rows and
     * resets both to zero at the start of each call.
     */
    private int allNo = 0;
    private double allPrice = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the layout_* attributes on the root view of the XML are not
        // applied.
        root = inflater.inflate(R.layout.fragment_shoppingcar, null);

        initView();
        // The cart is fetched here only when the user is signed in; otherwise the list stays empty
        // until a refresh or an activity result calls getShopCart.
        if (SharePerfUtil.getIsLogin()){
            getShopCart();
        }
        return root;
    }

    //初始化控件
    private void initView() {
        srLayout = (BaseSwipeRefreshLayout) root.findViewById(R.id.sr_layout);
        srLayout.setOnRefreshListener(this);

        checkedList = new ArrayList<>();
        tv_delete = (TextView) root.findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);

        tv_goods_no = (TextView) root.findViewById(R.id.tv_goods_no);
        tv_goods_no.setText("共" + allNo + "件");

        tv_allgoods_price = (TextView) root.findViewById(R.id.tv_allgoods_price);
        tv_allgoods_price.setText("￥" + allPrice);

        lv_content = (ListView) root.findViewById(R.id.lv_content);
        list = new ArrayList<>();
        adapter = new ShoppingCarAdapter(getActivity(), list);
        lv_content.setAdapter(adapter);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // On each load, list and the adapter are given the same list object, so the
                // clicked position indexes the row that is shown.
                startActivityForResult(new Intent(getActivity(), GoodsDetailsActivity.class)
                        .putExtra("goodId", list.get(position).getGoodId()), 0);
            }
        });
        // Each row button reports its view and position here; every branch updates the bean, then
        // recomputes the totals and redraws the list.
        adapter.setOnItemBtnClickListener(new OnItemBtnClickListener() {
            @Override
            public void onItemBtnClick(View v, int position) {
                CartGoodsBean bean = list.get(position);
                switch (v.getId()) {
                    case R.id.cb_check:
                        // Ticking adds the bean to checkedList unless select-all is already on,
                        // and turns select-all on once every row is ticked. Example: with 3 rows,
                        // ticking the third gives checkedList size 3 == 3. Unticking turns
                        // select-all off and removes the bean.
                        bean.setIscheck(!bean.ischeck());
                        if (bean.ischeck()) {
                            if (!cb_checkall.isChecked())
                                checkedList.add(bean);
                            if (checkedList.size() == list.size())
                                cb_checkall.setChecked(true);
                        } else {
                            cb_checkall.setChecked(false);
                            checkedList.remove(bean);
                        }
                        break;
                    case R.id.tv_minus:
                        // The count never goes below 1. At 1, the "minimum quantity is 1" toast
                        // shows only while the MyApp toast flag is 0, and setting the flag to 1
                        // stops it from repeating.
                        if (bean.getGoodCount() > 1) {
                            bean.setGoodCount(bean.getGoodCount() - 1);
                        } else {
                            if (MyApp.getInstance().getToast() == 0) {
                                MyApp.getInstance().setToast(1);
                                ToastUtils.disPlayShort(getActivity(), "最低数量为1");
                            }
                            break;
                        }

                        break;
                    case R.id.tv_plus:
                        bean.setGoodCount(bean.getGoodCount() + 1);
                        break;
                }
                // checkedList holds the same bean objects as list, so a count change on a ticked
                // row shows in the totals at once.
                total();
                adapter.notifyDataSetChanged();
            }
        });

        tv_submit = (TextView) root.findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);

        cb_checkall = (CheckBox) root.findViewById(R.id.cb_checkall);
        cb_checkall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked state after the click decides the action: tick every row and copy
                // all rows into checkedList, or untick every row and empty checkedList.
                if (cb_checkall.isChecked()) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setIscheck(true);
                    }
                    checkedList.clear();
                    checkedList.addAll(list);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setIscheck(false);
                    }
                    checkedList.clear();
                }
                total();
                adapter.notifyDataSetChanged();
            }
        });
    }

    //清空购物车列表
    public void clear() {
        // Resets select-all, both lists and the totals, and gives the adapter a new empty list so
        // no stale rows stay on screen.
        cb_checkall.setChecked(false);
        list.clear();
        checkedList.clear();
        total();
        adapter.setList(new ArrayList<CartGoodsBean>());
        adapter.notifyDataSetChanged();
    }

    //获取购物车
    public void getShopCart() {
        // Clears first so that old rows and ticks disappear while the loading dialog shows; the
        // reply is handled by mHandler under case 19.
        clear();
        final Map<String, String> params = new HashMap<>();
        params.put("userId", SharePerfUtil.getUserId());
        showLD("加载中，请稍候……");
        Global.getInstance().getShopCart(params, mHandler);
    }

    //删除购物车商品
    public void delShopCart(String id) {
        // id can be a single id or the comma-joined ids built by delete(); the reply comes back to
        // mHandler tagged 21.
        final Map<String, String> params = new HashMap<>();
        params.put("id", id);
        showLD("加载中，请稍候……");
        postString("http://203.0.113.10:8176/App_Areas/App_Two/DelShopCart", params, mHandler, 21);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Success
     * and failure both close the loading dialog and stop the refresh spinner before anything else
     * is done.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS://请求成功

                    cancelLD();
                    if (srLayout.isRefreshing())
                        srLayout.setRefreshing(false);
                    switch (msg.arg1) {
                        case 19://用户获取购物车API
                            ShopCartListBean bean = new Gson().fromJson(msg.obj.toString(),
                                    ShopCartListBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            // Status 1 is a loaded cart, and a null entity list becomes an empty
                            // list. Status 2 empties the cart and unticks select-all. Any other
                            // status leaves the current list as it is.
                            switch (bean.getStatus()) {
                                case 1:
                                    if (bean.getEntityList() != null) {
                                        list = bean.getEntityList();
                                        adapter.setList(bean.getEntityList());
                                        adapter.notifyDataSetChanged();

                                    } else {
                                        list = new ArrayList<CartGoodsBean>();
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Ticks are dropped because the loaded beans are new objects,
                                    // and older references in checkedList would not match any
                                    // shown row.
                                    checkedList.clear();
                                    total();

                                    break;
                                case 2:
                                    list = new ArrayList<CartGoodsBean>();
                                    adapter.setList(list);
                                    adapter.notifyDataSetChanged();
                                    checkedList.clear();
                                    cb_checkall.setChecked(false);
                                    if (MyApp.getInstance().isShowToast()) {
                                    }
                                    MyApp.getInstance().setShowToast(true);

                                    break;
                            }
                            break;
                        case 21://删除购物车内容API
                            BaseBean delshopcartBean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            // Only status 2 counts as a successful delete. That case clears the
                            // ticks and reloads the cart through getShopCart.
                            switch (delshopcartBean.getStatus()) {
                                case 2:
                                    checkedList.clear();
                                    getShopCart();
                                    total();
                                    break;
                            }
                            break;
                    }
                    break;
                case Global.FAIL://请求失败
                    // A failed request only closes the dialog and the spinner; the list and the
                    // ticks stay unchanged.
                    cancelLD();
                    if (srLayout.isRefreshing())
                        srLayout.setRefreshing(false);
                    break;
            }
        }
    };

    //计算
    private void total() {
        // Sums the checked rows only. Example: counts 2 at 10.5 and 1 at 30 give "共3件" and
        // "￥51.0". The price is rounded to cents.
        allNo = 0;
        allPrice = 0;
        for (int i = 0; i < checkedList.size(); i++) {
            CartGoodsBean bean = checkedList.get(i);
            allNo += bean.getGoodCount();
            allPrice += bean.getGoodCount() * bean.getGoodNewPrice();
        }
        tv_goods_no.setText("共" + allNo + "件");
        // Dividing by 100.0 prints a double, so trailing zeros are dropped: a total of 51.50 shows
        // as "￥51.5".
        tv_allgoods_price.setText("￥" + Math.round(allPrice * 100) / 100.0);
    }

    @Override
    public void onClick(View v) {
        // Both buttons first require a login. Delete also needs at least one ticked row before the
        // confirm dialog opens.
        switch (v.getId()) {
            case R.id.tv_submit:
                if (!SharePerfUtil.getIsLogin()){
                    showLoginAlert(getActivity() , "登录提示" , "您还未登录您的帐号，是否去登录？" );
                }else {
                    submit();
                }

                break;
            case R.id.tv_delete:
                if (!SharePerfUtil.getIsLogin()){
                    showLoginAlert(getActivity() , "登录提示" , "您还未登录您的帐号，是否去登录？" );
                }else {
                    if (checkedList.size() > 0) {
                        showAlert(getActivity() , "提示" , "您确定要删除吗？");
                    } else {
                        ToastUtils.disPlayShort(getActivity(), "请先选择商品");
                    }
                }
                break;
        }
    }
    /**
     * Builds the confirm dialog from alert_layout. The right button runs delete() and then
     * dismisses, the left button only dismisses, and the dialog is shown on getActivity() whatever
     * context is passed in.
     */
    public void showAlert(Context context , String title , String content){
        //初始化自定义对话框
        LinearLayout alertLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.alert_layout, null);
        TextView titleTv = (TextView)alertLayout.findViewById(R.id.alert_title);
        titleTv.setText(title);
        TextView tv_content = (TextView)alertLayout.findViewById(R.id.tv_content);
        tv_content.setText(content);
        TextView sureTv = (TextView)alertLayout.findViewById(R.id.alert_right_button);
        TextView calTv = (TextView)alertLayout.findViewById(R.id.alert_left_button);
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
        AlertDialogUtils.customDialog(alertLayout,getActivity());
    }
    /**
     * Splits the ticked rows by goodType, adding up counts for type "3" (jing) and type "2"
     * (kuang); other types join neither list. With any type "3" rows, their count must not exceed
     * the type "2" count. Example: 2 against 1 shows a toast saying the first kind can't be bought
     * alone and may not outnumber the second, while 1 against 1 opens RelationActivity. With no
     * type "3" rows, the order screen gets checkedList directly.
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

                    // All three lists are passed as Serializable extras, with request code 0, so a
                    // RESULT_OK on return reloads the cart.
                    startActivityForResult(new Intent(getActivity(), RelationActivity.class).
                            putExtra("jingList", (Serializable) jingList).
                            putExtra("kuangList", (Serializable) kuangList).
                            putExtra("checkedList", (Serializable) checkedList), 0);

                } else {
                    ToastUtils.disPlayShort(getActivity(), "由于镜片不可以单独购买，所以选择镜片数量不得大于镜框");

                }
            } else {
                startActivityForResult(new Intent(getActivity(), OrderDetailsActivity.class).
                        putExtra("checkedList", (Serializable) checkedList), 0);
            }

        } else {
            ToastUtils.disPlayShort(getActivity(), "请先选择商品");
        }
    }

    //删除
    private void delete() {
        // Joins the ticked ids with commas and adds no trailing comma after the last one: ids 5
        // and 8 give "5,8".
        String ids = "";
        if (checkedList.size() > 0) {
            for (int i = 0; i < checkedList.size(); i++) {
                if (i == (checkedList.size() - 1)) {
                    ids += checkedList.get(i).getId();
                } else {
                    ids += checkedList.get(i).getId() + ",";
                }
            }
            delShopCart(ids);
        } else {
            ToastUtils.disPlayShort(getActivity(), "请先选择商品");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from any started screen reloads the cart. Result code 999 switches the host's
        // tab host to the first tab, which requires the activity's parent to be an AllActivity, or
        // the cast throws.
        if (resultCode == Activity.RESULT_OK) {
            getShopCart();
        }
        if (resultCode == 999) {
            AllActivity parent = (AllActivity) getActivity().getParent();
            parent.mTabHost.setCurrentTab(0);
        }

    }

    int toast = 0;

    /**
     * MyBaseAdapter supplies the row layout and the view holder; getView binds one bean per row
     * and sends row button clicks to onItemBtnClickListener with the row's position.
     */
    class ShoppingCarAdapter extends MyBaseAdapter {
        private OnItemBtnClickListener onItemBtnClickListener;

        public ShoppingCarAdapter(Context context, List list) {
            super(context, list);
        }


        @Override
        public int itemLayoutRes() {
            return R.layout.item_shoppingcar;
        }

        CartGoodsBean item;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent, ViewHolder holder) {
            TextView tv_title = holder.obtainView(convertView, R.id.tv_title);
            TextView tv_price = holder.obtainView(convertView, R.id.tv_price);
            CheckBox cb_check = holder.obtainView(convertView, R.id.cb_check);
            TextView tv_minus = holder.obtainView(convertView, R.id.tv_minus);
            TextView tv_no = holder.obtainView(convertView, R.id.tv_no);
            TextView tv_plus = holder.obtainView(convertView, R.id.tv_plus);
            ImageView iv_goods = holder.obtainView(convertView, R.id.iv_goods);
            // Listeners are set again on every bind because convertView is reused across rows, so
            // each click reports the position the view currently shows.
            final int p = position;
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

            item = (CartGoodsBean) getItem(position);
            // Backslashes in the logo path become slashes before the path is added after the
            // server root; img_goods shows while the image loads and when loading fails.
            Picasso.with(mContext).load("http://203.0.113.10:8176" + item.getGoodLogo().replace("\\", "/")).
                    placeholder(R.mipmap.img_goods).error(R.mipmap.img_goods).into(iv_goods);

            // Counts below 2 are shown as 1 and written back to the bean, so a count of 0 becomes
            // 1 and the minus button and totals never see less than 1.
            if (1 < item.getGoodCount()) {
                tv_no.setText("" + item.getGoodCount());
            } else {
                item.setGoodCount(1);
                tv_no.setText("1");

            }

            tv_title.setText(item.getGoodName());
            cb_check.setChecked(item.ischeck());
            int start = 0;
			// The span runs from 0 to the full text length, so the currency sign and the price are
			// both drawn in mainColor.
			String priceStr = "￥" + item.getGoodNewPrice();
			int end = priceStr.length();
			SpannableStringBuilder multiWord = new SpannableStringBuilder();
			multiWord.append(priceStr);
			multiWord.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.mainColor)), start,
					end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_price.setText(multiWord);
			return convertView;

        }

        public void setOnItemBtnClickListener(OnItemBtnClickListener onItemBtnClickListener) {
            this.onItemBtnClickListener = onItemBtnClickListener;
        }
    }

    /**
     * Pull-to-refresh reloads the whole cart and clears the ticks; mHandler stops the spinner when
     * the reply arrives.
     */
    public void onRefresh() {
        getShopCart();
    }

    public boolean showToast = true;
}
