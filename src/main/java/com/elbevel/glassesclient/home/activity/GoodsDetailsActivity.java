/*
 * Shows one product across three fragment pages chosen by a radio-group tab bar, with a bottom bar
 * for customer service, collecting, 3D try-on, adding to the cart and buying. The product id
 * arrives as the "goodId" intent extra, while product data is read from the GoodsDetailsBean held
 * by MyApp when a button is pressed. Replies to collect and cart requests come back through
 * mHandler, told apart by arg1. The support-list reply is also parsed there and handed to MyApp,
 * which reports online contacts back through imHandler to open a chat. Order, cart and login
 * screens return through onActivityResult, which may close this screen and pass the result up.
 */
package com.elbevel.glassesclient.home.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.base.BaseFragment;
import com.elbevel.glassesclient.bean.CustomerServiceBean;
import com.elbevel.glassesclient.bean.UserBean;
import com.elbevel.glassesclient.customerService.activity.MeetingRoomActivity;
import com.elbevel.glassesclient.fragment.ShoppingCarFragment;
import com.elbevel.glassesclient.home.bean.GoodsDetailsBean;
import com.elbevel.glassesclient.home.fragment.GoodsAssessFragment;
import com.elbevel.glassesclient.home.fragment.GoodsDetailsFragment;
import com.elbevel.glassesclient.home.fragment.GoodsFragment;
import com.elbevel.glassesclient.shoppingCar.activity.OrderDetailsActivity;
import com.elbevel.glassesclient.shoppingCar.activity.ShopCartActivity;
import com.elbevel.glassesclient.shoppingCar.bean.CartGoodsBean;
import com.elbevel.glassesclient.wear3d.activity.Wear3DActivity;
import com.elbevel.glassesclient.wear3d.bean.GlassesModel;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.dialog.AlertDialogUtils;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.netUtils.NetCheckUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;
import com.elbevel.utils.view.NoScrollViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.afinal.simplecache.ACache;

/**
 * Acts as its own click listener for the bottom-bar buttons and the cart icon, so each of those
 * clicks passes through the login check in onClick.
 */
public class GoodsDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_shoppingcar;
    private TextView tv_buy;
    private ImageView iv_back;
    private ImageView iv_cart;
    /**
     * Static and public, so any class can reach it; each initViews call overwrites it with the
     * newest screen's radio group.
     */
    public static RadioGroup rg_tab;
    public NoScrollViewPager viewPager;
    /**
     * Fixed order: index 0 is GoodsFragment, 1 GoodsDetailsFragment, 2 GoodsAssessFragment. The
     * tab listener, the adapter and addcart rely on these positions.
     */
    private List<BaseFragment> fragmentList;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private TextView tv_customer_service;
    public TextView tv_collect;
    private TextView tv_3d;
    private ACache mCache;
    /**
     * Stays null when the intent has no "goodId" extra, and is then put as null into the collect
     * and cart request parameters.
     */
    private String goodId;
    Drawable drawableService;
    Drawable drawableCollect;
    Drawable drawable3D;
    /**
     * Rebuilt for each collect or cart request and then handed to Global.
     */
    Map<String, String> params;
    private List<CartGoodsBean> checkedList;
    /**
     * Written by mHandler when the support list arrives and read later by imHandler, so imHandler
     * depends on that parse having happened first.
     */
    CustomerServiceBean sersviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_details);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);//通知栏所需颜色
        }
        mCache = ACache.get(this);
        if (getIntent().hasExtra("goodId")) {
            goodId = getIntent().getStringExtra("goodId");
        }
        if (getIntent().hasExtra("from") && "3d".equals(getIntent().getStringExtra("from"))) {//从3D试戴跳过来
        }
        // The fragments must exist before initViews builds the pager adapter, which reads
        // fragmentList.
        initFragment();
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    private void initFragment() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new GoodsFragment());
        fragmentList.add(new GoodsDetailsFragment());
        fragmentList.add(new GoodsAssessFragment());

    }

    /**
     * Maps 1, 2 and 3 to the three tabs; checking a button fires the listener set in initViews,
     * which moves the pager. Any other key does nothing.
     */
    public void setChecked(int key) {
        switch (key) {
            case 1:
                rg_tab.check(R.id.tab_goods);
                break;
            case 2:
                rg_tab.check(R.id.tab_goods_details);

                break;
            case 3:
                rg_tab.check(R.id.goods_assess);

                break;

            default:
                break;
        }
    }

    private void initViews() {
        rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        viewPager = (NoScrollViewPager) findViewById(R.id.pager);
        viewPager.setNoScroll(true);
        tv_customer_service = (TextView) findViewById(R.id.tv_customer_service);
        tv_customer_service.setTextColor(getResources().getColor(R.color.lab_color));
        drawableService = getResources().getDrawable(R.mipmap.buy_service);
        // setCompoundDrawables uses the drawable's own bounds, so each icon gets a fixed 60 by 60
        // pixel box here and wherever it is swapped later.
        drawableService.setBounds(0, 0, 60, 60);
        tv_customer_service.setCompoundDrawables(null, drawableService, null, null);

        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_collect.setTextColor(getResources().getColor(R.color.lab_color));
        drawableCollect = getResources().getDrawable(R.mipmap.buy_collect_normal);
        drawableCollect.setBounds(0, 0, 60, 60);
        tv_collect.setCompoundDrawables(null, drawableCollect, null, null);

        tv_3d = (TextView) findViewById(R.id.tv_3d);
        // The 3D button starts in the main colour with its selected icon, unlike the service and
        // collect buttons.
        tv_3d.setTextColor(getResources().getColor(R.color.mainColor));
        drawable3D = getResources().getDrawable(R.mipmap.index_3d_selected);
        drawable3D.setBounds(0, 0, 60, 60);
        tv_3d.setCompoundDrawables(null, drawable3D, null, null);

        tv_shoppingcar = (TextView) findViewById(R.id.tv_shoppingcar);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        iv_cart = (ImageView) findViewById(R.id.iv_cart);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mSectionsPagerAdapter);

        // A limit of 3 with three pages keeps every fragment alive, so addcart can read
        // GoodsFragment's count view even while another tab is showing.
        viewPager.setOffscreenPageLimit(3);
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_goods:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.tab_goods_details:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.goods_assess:
                        viewPager.setCurrentItem(2);
                        break;
                    // An unknown button id falls back to the first page.
                    default:
                        viewPager.setCurrentItem(0);
                        break;
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the activity just below this one in MyApp's activity list by
                // reordering it to the front; reading index size - 2 needs at least two entries in
                // that list.
                Class c = MyApp.getInstance().getActivityList().get(MyApp.getInstance().getActivityList().size() - 2).getClass();
                startActivity(new Intent(GoodsDetailsActivity.this, c)
                        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                // Clears the id shared with the 3D screen, which the tv_3d branch of onClick sets.
                Wear3DActivity.goodsId_3d = "";
                finish();
            }
        });
        tv_customer_service.setOnClickListener(this);
        tv_collect.setOnClickListener(this);
        tv_3d.setOnClickListener(this);
        tv_shoppingcar.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
        iv_cart.setOnClickListener(this);
    }

    /**
     * 获取客服列表
     */
    private void getSupport() {
        // Without a network only a toast is shown and nothing is sent, so no loading dialog is
        // left to hide.
        if (!NetCheckUtils.isOpenNetwork(this)) {
            ToastUtils.disPlayShort(this, "网络链接失败");
            return;

        } else {
            // The last argument, 80, tags the reply; mHandler parses every successful reply whose
            // arg1 is neither 9 nor 20 as the support list.
            postString("http://203.0.113.10:8176/App_Areas/App_One/GetSupport", null, mHandler, 80);
        }
    }

    /**
     * Created during construction on the main thread, so it uses that thread's looper and may
     * change views directly.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.FAIL:
                    // A failure only hides the loading dialog; no toast is shown.
                    cancelLD();
                    return;
                case Global.SUCCESS:
                    cancelLD();
                    switch (msg.arg1) {
                        // The server's prompt text is shown as a toast before its status is
                        // checked.
                        case 9:
                            Log.i("TAG", msg.obj.toString());
                            BaseBean collectbean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                            ToastUtils.disPlayShort(GoodsDetailsActivity.this, collectbean.getPromptInfor());
                            switch (collectbean.getStatus()) {
                                case 2:
                                    // With status 2 the icon follows the prompt text: exactly
                                    // "收藏成功" gives the selected colour and icon, any other text
                                    // the normal ones. Other statuses leave the icon as it was.
                                    if ("收藏成功".equals(collectbean.getPromptInfor())) {
                                        tv_collect.setTextColor(getResources().getColor(R.color.mainColor));
                                        drawableCollect = getResources().getDrawable(R.mipmap.buy_collect_selected);
                                        drawableCollect.setBounds(0, 0, 60, 60);
                                        tv_collect.setCompoundDrawables(null, drawableCollect, null, null);
                                    } else {
                                        tv_collect.setTextColor(getResources().getColor(R.color.lab_color));
                                        drawableCollect = getResources().getDrawable(R.mipmap.buy_collect_normal);
                                        drawableCollect.setBounds(0, 0, 60, 60);
                                        tv_collect.setCompoundDrawables(null, drawableCollect, null, null);
                                    }
                                    break;
                            }
                            return;
                        case 20://加入购物车
                            Log.i("TAG", msg.obj.toString());
                            BaseBean addCartbean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                            ToastUtils.disPlayShort(GoodsDetailsActivity.this, addCartbean.getPromptInfor());
                            switch (addCartbean.getStatus()) {
                                case 2:
                                    // On status 2, getShopCart is called on the instance returned
                                    // by ShoppingCarFragment.newInstance().
                                    ShoppingCarFragment.newInstance().getShopCart();
                                    break;
                            }
                            return;
                    }
                    break;
                // what is never 80: the customer service reply (arg1 80) goes on from case 1 to the
                // parsing below the switch.
                case 80:
                    break;
                default:
                    return;
            }
            // Reached only for successful replies whose arg1 is neither 9 nor 20.
            sersviceBean = new Gson().fromJson(msg.obj.toString(), CustomerServiceBean.class);
            switch (sersviceBean.getStatus()) {
                case 1:
                    // imHandler is registered before checkUsersOnline runs, so the online ids have
                    // a receiver; any status other than 1 opens no chat.
                    MyApp.getInstance().setmHandler(imHandler);
                    MyApp.getInstance().checkUsersOnline(sersviceBean.getEntityList());
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Every button here, the cart icon included, first requires a login; otherwise only the
        // login prompt appears.
        if (!SharePerfUtil.getIsLogin()) {
            showLoginAlert("登录提示", "您还未登录您的帐号，是否去登录？");
        } else {
            // Read from MyApp, not from this activity; the 3D and buy branches dereference it, so
            // it has to be set before those buttons are pressed.
            GoodsDetailsBean goodsBean = MyApp.getInstance().getGoodsDetailsBean();
            switch (v.getId()) {
                case R.id.iv_cart:
                    // Request 55: if the cart screen returns RESULT_OK, onActivityResult closes
                    // this screen as well.
                    startActivityForResult(new Intent(this, ShopCartActivity.class), 55);
                    break;
                case R.id.tv_customer_service:
                    getSupport();
                    break;
                case R.id.tv_collect:
                    params = new HashMap<>();
                    params.put("goodId", goodId);
                    params.put("userId", SharePerfUtil.getUserId());
                    // mHandler hides this dialog on either SUCCESS or FAIL.
                    showLD("数据加载中，请等待……");
                    Global.getInstance().collectGoods(params, mHandler);
                    break;
                case R.id.tv_3d:
                    // Types "3" and "4", and products with an empty or null model URL, are refused
                    // with a toast.
                    if ("3".equals(goodsBean.getEntityList1().getGoodType()) || "4".equals(goodsBean.getEntityList1().getGoodType()) || TextUtils.isEmpty(goodsBean.getEntityList1().getModelUrl())) {
                        ToastUtils.disPlayShort(this, "该商品不支持3D试戴");
                        return;
                    } else {
                        List<GlassesModel> models = new ArrayList<GlassesModel>();
                        GlassesModel model = new GlassesModel();
                        model.setUrl(goodsBean.getEntityList1().getModelUrl());
                        model.setMaterialCount(goodsBean.getEntityList1().getMaterialCount());
                        models.add(model);
                        startActivity(new Intent(this, Wear3DActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        // These static fields are set just after startActivity; the launch itself
                        // runs later on the main thread, so the 3D screen finds them set. The list
                        // holds this one product's model only.
                        Wear3DActivity.models = models;
                        Wear3DActivity.goodsId_3d = goodId;
                        Wear3DActivity.only = true;
                    }
                    break;
                case R.id.tv_shoppingcar:
                    addcart();
                    break;
                case R.id.tv_buy:
                    // Type "3" cannot be bought alone and is offered for the cart, type "2" asks
                    // for confirmation before buying alone, and any other type goes straight to
                    // the order screen.
                    if ("3".equals(goodsBean.getEntityList1().getGoodType())) {
                        showAlert("提示", "您不能单独购买镜片，是否要加入购物车", goodsBean);
                    } else if ("2".equals(goodsBean.getEntityList1().getGoodType())) {
                        showAlert("提示", "是否单独购买镜架", goodsBean);
                    } else {
                        bay(goodsBean);
                    }

                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same as iv_back. The method returns false for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Class c = MyApp.getInstance().getActivityList().get(MyApp.getInstance().getActivityList().size() - 2).getClass();
            startActivity(new Intent(this, c)
                    .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            Wear3DActivity.goodsId_3d = "";
            finish();
        }
        return false;
    }

    /**
     * The count is the text of GoodsFragment's tv_no at list index 0, sent as a string; the
     * server's reply is handled in mHandler.
     */
    public void addcart() {
        showLD("数据加载中，请等待……");
        params = new HashMap<>();
        params.put("userId", SharePerfUtil.getUserId());
        params.put("goodId", goodId);
        params.put("goodCount", ((GoodsFragment) fragmentList.get(0)).tv_no.getText().toString());
        Global.getInstance().addShopcart(params, mHandler);
    }

    /**
     * Builds a one-item order list for a direct purchase. Unlike addcart, the count comes from
     * MyApp.getGooodsNo(), not from GoodsFragment's view.
     */
    public void bay(GoodsDetailsBean goodsBean) {
        checkedList = new ArrayList<>();
        CartGoodsBean bean = new CartGoodsBean();
        bean.setGoodCount(MyApp.getInstance().getGooodsNo());
        bean.setGoodNewPrice(goodsBean.getEntityList1().getGoodNewPrice());
        bean.setGoodName(goodsBean.getEntityList1().getGoodName());
        bean.setGoodType(goodsBean.getEntityList1().getGoodType());
        // The logo is the first slide photo; with an empty array it is left unset.
        if (goodsBean.getEntityList1().getPhotoSlide().length > 0) {
            bean.setGoodLogo(goodsBean.getEntityList1().getPhotoSlide()[0]);
        }
        bean.setGoodId(goodsBean.getEntityList1().getId());
        checkedList.add(bean);
        // Request 10 with the "bay" extra; RESULT_OK from the order screen closes this screen and
        // passes RESULT_OK up.
        startActivityForResult(new Intent(this, OrderDetailsActivity.class)
                        .putExtra("checkedList", (Serializable) checkedList).putExtra("bay", "bay"),
                10);
    }

    /**
     * Builds a two-button dialog from alert_layout; both buttons close it.
     */
    public void showAlert(String title, String content, final GoodsDetailsBean goodsBean) {


        LinearLayout alertLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.alert_layout, null);
        TextView titleTv = (TextView) alertLayout.findViewById(R.id.alert_title);
        titleTv.setText(title);
        TextView tv_content = (TextView) alertLayout.findViewById(R.id.tv_content);
        tv_content.setText(content);
        // 确认
        TextView sureTv = (TextView) alertLayout.findViewById(R.id.alert_right_button);
        // 取消
        TextView calTv = (TextView) alertLayout.findViewById(R.id.alert_left_button);

        sureTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The confirm button checks the goods type again: "3" adds to the cart, "2" buys
                // directly, and any other type only closes the dialog.
                switch (goodsBean.getEntityList1().getGoodType()) {
                    case "3":
                        addcart();
                        break;
                    case "2":
                        bay(goodsBean);
                        break;
                }
                AlertDialogUtils.dissmis();
            }
        });
        calTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialogUtils.dissmis();
            }
        });
        AlertDialogUtils.customDialog(alertLayout, mContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 10 and 55 close this screen on RESULT_OK and pass that result to the caller.
        switch (requestCode) {
            case 10://订单页
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 55:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 99://登录
                // After login, a cached user whose first-login flag is "0" is shown the age
                // picker.
                UserBean userBean = (UserBean) mCache.getAsObject("userBean");
                if (userBean != null) {
                    if ("0".equals(((UserBean) mCache.getAsObject("userBean")).getEntityList().getIsFirstLogin())) {
                        showAgePicer(GoodsDetailsActivity.this, findViewById(R.id.ll_parent), "");
                    }
                } else {
                    // With no cached user the method returns here, so the 999 check below is
                    // skipped for request 99.
                    return;
                }
                break;
            case 100:
                // Request 100 reopens the age picker filled with the age it returned; with no data
                // nothing happens.
                if (data != null) {
                    String age = data.getStringExtra("age");
                    showAgePicer(GoodsDetailsActivity.this, findViewById(R.id.ll_parent), age);
                }

                break;
        }
        // A result code of 999 from any other request closes this screen and passes 999 up.
        if (resultCode == 999) {
            setResult(999);
            finish();
        }

    }


    /**
     * Pages are served straight from fragmentList, so page index and list index match.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears MyApp's handler only while it is still this screen's imHandler, so a handler set
        // by another screen is kept.
        if (MyApp.getInstance().getmHandler() == imHandler) {
            MyApp.getInstance().setmHandler(null);
        }

    }

    /**
     * Receives the list of online contact ids from MyApp after checkUsersOnline and opens a chat
     * with one of them, passed as the "toid" extra.
     */
    Handler imHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<String> ids = (ArrayList<String>) msg.obj;
            // When nobody is online, a contact is picked from the full support list. With a single
            // entry, that entry is used without drawing a random number. With nobody online and
            // an empty list, no chat is opened.
            if (ids.size() == 0 && sersviceBean.getEntityList().length > 0) {
                if (sersviceBean.getEntityList().length == 1) {
                    GoodsDetailsActivity.this.startActivity(new Intent(GoodsDetailsActivity.this, MeetingRoomActivity.class).putExtra("toid", sersviceBean.getEntityList()[0]));
                } else {
                    int min = 0;
                    int max = sersviceBean.getEntityList().length - 1;
                    Random random = new Random();
                    // Picks an index from 0 to max. With three entries, max is 2 and nextInt(3)
                    // gives 0, 1 or 2; the modulo by max - min + 1 = 3 and the added min = 0
                    // change nothing.
                    int s = random.nextInt(max + 1) % (max - min + 1) + min;
                    GoodsDetailsActivity.this.startActivity(new Intent(GoodsDetailsActivity.this, MeetingRoomActivity.class).putExtra("toid", sersviceBean.getEntityList()[s]));
                }
            } else if (ids.size() > 0) {
                // At least one contact is online: a single one is chosen directly, otherwise one
                // is drawn at random.
                if (ids.size() == 1) {
                    GoodsDetailsActivity.this.startActivity(new Intent(GoodsDetailsActivity.this, MeetingRoomActivity.class).putExtra("toid", ids.get(0)));
                } else {
                    int min = 0;
                    int max = ids.size();
                    Random random = new Random();
                    // Here max is the list size, so nextInt(max) already gives 0 to size - 1. With
                    // four ids, nextInt(4) yields 0 to 3, and the modulo by 5 leaves that
                    // unchanged.
                    int s = random.nextInt(max) % (max - min + 1) + min;
                    GoodsDetailsActivity.this.startActivity(new Intent(GoodsDetailsActivity.this, MeetingRoomActivity.class).putExtra("toid", ids.get(s)));
                }
            }


        }
    };


}
