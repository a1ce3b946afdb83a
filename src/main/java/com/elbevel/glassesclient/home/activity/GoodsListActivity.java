/*
 * Shows one category of glasses goods as a paged list fetched from a server, sorted by sales or
 * price and narrowed by attribute filters chosen in a popup, and lets the user collect items for
 * 3D try-on. Every fetch goes through getGoodsList, which posts the current type, sort fields,
 * goodTypeA to goodTypeE and page; mHandler then replaces or extends list. After the first
 * successful page-0 reply, mHandler also builds the filter groups from the brand list that reply
 * carries. The popup reports choices to popHandler, which rewrites the goodType fields and reloads
 * from page 0. list3d keeps the try-on picks across reloads, each reply is re-marked against it by
 * id, and try-on input reaches Wear3DActivity through its static fields.
 */
package com.elbevel.glassesclient.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseSwipeRefreshLayout;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.base.OnItemBtnClickListener;
import com.elbevel.glassesclient.home.bean.Condition;
import com.elbevel.glassesclient.home.bean.ConditionListItem;
import com.elbevel.glassesclient.home.bean.GoodsListBean;
import com.elbevel.glassesclient.home.popwin.ConditionPopwindow;
import com.elbevel.glassesclient.wear3d.activity.Wear3DActivity;
import com.elbevel.glassesclient.wear3d.bean.GlassesModel;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, pull-to-refresh and load-more listener; srLayout sends a swipe down to
 * onRefresh and a bottom load to onLoad.
 */
public class GoodsListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseSwipeRefreshLayout.OnLoadListener {

    private String TAG = "GoodsListActivity";
    /**
     * Category code from the "type" extra, 0 when absent; it picks the title, the filter groups in
     * initPop, whether rows show try-on buttons, and is sent as goodType.
     */
    private int type;
    private ImageView iv_back;
    private TextView tv_title;
    private ConditionPopwindow pop;
    private BaseSwipeRefreshLayout srLayout;
    private ListView lv_goods;
    /**
     * Goods currently shown; a page-0 reply replaces it and later pages append to it, and row
     * clicks index into it by position.
     */
    private List<GoodsListBean.EntityList1> list;
    /**
     * Items picked for try-on; it survives refreshes and sort or filter changes and is emptied
     * only by iv_close. Entries are matched to list entries by id.
     */
    private List<GoodsListBean.EntityList1> list3d;
    private View ll_3d, ll_wear_3d;
    private TextView tv_3d_no;
    private GoodsListAdapter adapter;
    private TextView tv_sell;
    private TextView tv_price;
    private TextView tv_condition;
    private ImageView iv_close;
    private View ll_condition;
    /**
     * Number of try-on picks, capped at 4; each add re-reads it from tv_3d_no's text before
     * incrementing.
     */
    private int no = 0;
    List<GlassesModel> models;
    /**
     * Price direction toggled on each price tap: true sends goodNewPric 0, false sends 1.
     */
    private boolean priceSort = false;
    /**
     * Filter values sent as goodTypeA to goodTypeE; an empty string means no filter, which is also
     * what a "全部" choice becomes in popHandler.
     */
    private String goodTypeA = "";
    private String goodTypeB = "";
    private String goodTypeC = "";
    private String goodTypeD = "";
    private String goodTypeE = "";

    /**
     * True until initPop has run, so the filter groups come from the first successful page-0 reply
     * and later reloads do not rebuild them.
     */
    private boolean initpop = true;

    /**
     * Price sort sent to the server; -1 means no price sort and is sent as an empty value.
     */
    private int goodNewPric = -1;
    /**
     * Sales sort; starting at 0 makes the first load sales-sorted, matching tv_sell's highlight in
     * initView, and -1 is sent as an empty value.
     */
    private int totalSaleNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        // On KitKat and later the status bar is made translucent and tinted with the main color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }

        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }

        // type has to be read before this, since initTitle and initView both branch on it.
        initTitle();

        initView();

        // initView must come first because the reply handler uses srLayout, adapter, list, list3d
        // and pop.
        getGoodsList(type);
    }

    /**
     * Sends every current sort and filter field plus page on each call, so a reload always
     * reflects the full screen state rather than only the last change. Example: after one price
     * tap, goodNewPrice is "0", totalSaleNum is "" (it is -1), and the filters are whatever
     * popHandler last set.
     */
    private void getGoodsList(int paramType) {

        Map<String, String> params = new HashMap<>();
        params.put("goodType", "" + paramType);
        params.put("goodNewPrice", goodNewPric >= 0 ? goodNewPric + "" : "");//0高到底  1低到高
        params.put("totalSaleNum", totalSaleNum >= 0 ? totalSaleNum + "" : "");//0销量从高到低
        params.put("goodTypeA", goodTypeA);
        params.put("goodTypeB", goodTypeB);
        params.put("goodTypeC", goodTypeC);
        params.put("goodTypeD", goodTypeD);
        params.put("goodTypeE", goodTypeE);
        params.put("page", page + "");

        // Logs each request parameter before sending.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            LogUtil.logWrite(TAG, "Key = " + entry.getKey() + ", Value = " + entry.getValue());
        }

        // The 6 passed here is the value mHandler checks in msg.arg1 before parsing a reply.
        postString("http://203.0.113.10:8176/App_Areas/GetGood/GetClass", params, mHandler, 6);
        // The loading dialog shown here is closed by cancelLD in mHandler on both success and
        // failure.
        showLD("数据加载中，请等待……");

    }

    /**
     * Titles exist for types 1 to 6; type 0 or any other value leaves the layout's title text.
     */
    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        switch (type) {
            case 1:
                tv_title.setText("太阳镜");
                break;
            case 2:
                tv_title.setText("光学镜架");
                break;
            case 3:
                tv_title.setText("光学镜片");
                break;
            case 4:
                tv_title.setText("眼镜配件");
                break;
            case 5:
                tv_title.setText("成品镜");
                break;
            case 6:
                tv_title.setText("活动");
                break;
        }
    }

    /**
     * Receives the popup's groups in msg.obj, and msg.what chooses which group title feeds which
     * goodType field. Within a group the loop keeps the last checked condition it meets, and "全部"
     * becomes "" (no filter). A field whose group is absent from the list keeps its earlier value.
     */
    Handler popHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replaces the groups built by initPop with the list the popup hands back.
            conditionListItemList = (List<ConditionListItem>) msg.obj;
            switch (msg.what) {
                // Mapping for 1: 性别 to goodTypeB, 脸型 to goodTypeC, 风格 to goodTypeD, 品牌 to
                // goodTypeA.
                case 1:

                    // "品牌", "性别", "脸型", "风格"

                    for (int j = 0; j < conditionListItemList.size(); j++) {
                        ConditionListItem item = conditionListItemList.get(j);
                        if ("性别".equals(item.getTitle())) {
                            for (int i = 0; i < item.getList().size(); i++) {
                                Condition c = item.getList().get(i);
                                if (c.isCheck())
                                    goodTypeB = "全部".equals(c.getTypeName()) ? "" : c.getTypeName();
                            }
                        }
                        if ("脸型".equals(item.getTitle())) {
                            for (int i = 0; i < item.getList().size(); i++) {
                                Condition c = item.getList().get(i);
                                if (c.isCheck())
                                    goodTypeC = "全部".equals(c.getTypeName()) ? "" : c.getTypeName();
                            }
                        }
                        if ("风格".equals(item.getTitle())) {
                            for (int i = 0; i < item.getList().size(); i++) {
                                Condition c = item.getList().get(i);
                                if (c.isCheck())
                                    goodTypeD = "全部".equals(c.getTypeName()) ? "" : c.getTypeName();
                            }
                        }
                        if ("品牌".equals(item.getTitle())) {
                            for (int i = 0; i < item.getList().size(); i++) {
                                Condition c = item.getList().get(i);
                                if (c.isCheck())
                                    goodTypeA = "全部".equals(c.getTypeName()) ? "" : c.getTypeName();
                            }
                        }
                    }


                    break;
                // Mapping for 2: 人群 to goodTypeB, 类型 to goodTypeC, 材质 to goodTypeD, 风格 to
                // goodTypeE, 品牌 to goodTypeA.
                case 2:

                    //"品牌", "人群", "类型", "风格","材质",

                    for (int j = 0; j < conditionListItemList.size(); j++) {
                        ConditionListItem item = conditionListItemList.get(j);
                        if ("人群".equals(item.getTitle())) {
                            for (int i = 0; i < item.getList().size(); i++) {
                                Condition c = item.getList().get(i);
                                if (c.isCheck())
                                    goodTypeB = "全部".equals(c.getTypeName()) ? "" : c.getTypeName();
                            }
                        }
                        if ("类型".equals(item.getTitle())) {
                            for (int i = 0; i < item.getList().size(); i++) {
                                Condition c = item.getList().get(i);
                                if (c.isCheck())
                                    goodTypeC = "全部".equals(c.getTypeName()) ? "" : c.getTypeName();
                            }
                        }
                        if ("材质".equals(item.getTitle())) {
                            for (int i = 0; i < item.getList().size(); i++) {
                                Condition c = item.getList().get(i);
                                if (c.isCheck())
                                    goodTypeD = "全部".equals(c.getTypeName()) ? "" : c.getTypeName();
                            }
                        }
                        if ("风格".equals(item.getTitle())) {
                            for (int i = 0; i < item.getList().size(); i++) {
                                Condition c = item.getList().get(i);
                                if (c.isCheck())
                                    goodTypeE = "全部".equals(c.getTypeName()) ? "" : c.getTypeName();
                            }
                        }
                        if ("品牌".equals(item.getTitle())) {
                            for (int i = 0; i < item.getList().size(); i++) {
                                Condition c = item.getList().get(i);
                                if (c.isCheck())
                                    goodTypeA = "全部".equals(c.getTypeName()) ? "" : c.getTypeName();
                            }
                        }
                    }

                    break;
                // Mapping for 3: 合适度数 to goodTypeB, 材质 to goodTypeC, 折射率 to goodTypeD, 品牌 to
                // goodTypeA.
                case 3:

                    //  "品牌", "合适度数", "材质", "折射率",

                    for (int j = 0; j < conditionListItemList.size(); j++) {
                        ConditionListItem item = conditionListItemList.get(j);
                        if ("合适度数".equals(item.getTitle())) {
                            for (int i = 0; i < item.getList().size(); i++) {
                                Condition c = item.getList().get(i);
                                if (c.isCheck())
                                    goodTypeB = "全部".equals(c.getTypeName()) ? "" : c.getTypeName();
                            }
                        }
                        if ("材质".equals(item.getTitle())) {
                            for (int i = 0; i < item.getList().size(); i++) {
                                Condition c = item.getList().get(i);
                                if (c.isCheck())
                                    goodTypeC = "全部".equals(c.getTypeName()) ? "" : c.getTypeName();
                            }
                        }
                        if ("折射率".equals(item.getTitle())) {
                            for (int i = 0; i < item.getList().size(); i++) {
                                Condition c = item.getList().get(i);
                                if (c.isCheck())
                                    goodTypeD = "全部".equals(c.getTypeName()) ? "" : c.getTypeName();
                            }
                        }
                        if ("品牌".equals(item.getTitle())) {
                            for (int i = 0; i < item.getList().size(); i++) {
                                Condition c = item.getList().get(i);
                                if (c.isCheck())
                                    goodTypeA = "全部".equals(c.getTypeName()) ? "" : c.getTypeName();
                            }
                        }
                    }

                    break;
                // Mapping for 4 reads only the 分类 group, into goodTypeA.
                case 4:
                    for (int j = 0; j < conditionListItemList.size(); j++) {
                        ConditionListItem item = conditionListItemList.get(j);
                        if ("分类".equals(item.getTitle())) {
                            for (int i = 0; i < item.getList().size(); i++) {
                                Condition c = item.getList().get(i);
                                if (c.isCheck())
                                    goodTypeA = "全部".equals(c.getTypeName()) ? "" : c.getTypeName();
                            }
                        }
                    }

                    break;
                // Mapping for 5 also resets the title, then sends 分类 to goodTypeB and 品牌 to
                // goodTypeA.
                case 5:
                    tv_title.setText("成品镜");
                    for (int j = 0; j < conditionListItemList.size(); j++) {
                        ConditionListItem item = conditionListItemList.get(j);
                        if ("分类".equals(item.getTitle())) {
                            for (int i = 0; i < item.getList().size(); i++) {
                                Condition c = item.getList().get(i);
                                if (c.isCheck())
                                    goodTypeB = "全部".equals(c.getTypeName()) ? "" : c.getTypeName();
                            }
                        }
                        if ("品牌".equals(item.getTitle())) {
                            for (int i = 0; i < item.getList().size(); i++) {
                                Condition c = item.getList().get(i);
                                if (c.isCheck())
                                    goodTypeA = "全部".equals(c.getTypeName()) ? "" : c.getTypeName();
                            }
                        }
                    }
                    break;
            }

            // Runs for any what value, listed or not: back to the first page so the filtered list
            // is fetched from the top and replaces the current one.
            page = 0;
            getGoodsList(type);
            super.handleMessage(msg);
        }
    };

    /**
     * Filter groups shared by initPop, which builds them, and popHandler, which overwrites them
     * with the popup's returned list.
     */
    private List<ConditionListItem> conditionListItemList;

    /**
     * A null brand list becomes empty, so the initTypeN size check then leaves out the 品牌 group
     * instead of failing.
     */
    private void initPop(List<Condition> list) {
        if (list == null)
            list = new ArrayList<Condition>();

        // Starts from a fresh list so groups are never appended twice.
        conditionListItemList = new ArrayList<>();
        // Each type N is built by initTypeN. Type 6 and unknown types get no groups, and
        // pop.setList is not called.
        switch (type) {
            case 1:
                // "品牌", "性别", "脸型", "风格"
                initType1(list);
                break;
            case 2:
                //"品牌", "人群", "类型", "风格","材质",
                initType2(list);
                break;
            case 3:// "品牌", "合适度数", "材质", "折射率",
                initType3(list);
                break;
            case 4://品牌，分类
                initType4(list);
                break;
            case 5://品牌，分类
                initType5(list);
                break;
        }
    }

    /**
     * Appends the fixed groups 人群, 类型, 材质, 风格, each led by a checked "全部", then the brand group.
     * The titles must match the strings in popHandler case 2 exactly, or a choice in that group is
     * never read.
     */
    private void initType2(List brandList) {
        List<Condition> conditionList1 = new ArrayList<>();
        conditionList1.add(new Condition("全部", true));
        conditionList1.add(new Condition("男性"));
        conditionList1.add(new Condition("女性"));
        conditionList1.add(new Condition("儿童"));
        conditionListItemList.add(new ConditionListItem("人群", conditionList1));
        List<Condition> conditionList2 = new ArrayList<>();
        conditionList2.add(new Condition("全部", true));
        conditionList2.add(new Condition("全框"));
        conditionList2.add(new Condition("半框"));
        conditionList2.add(new Condition("无框"));
        conditionList2.add(new Condition("眉线框"));
        conditionList2.add(new Condition("多功能框"));

        conditionListItemList.add(new ConditionListItem("类型", conditionList2));
        List<Condition> conditionList3 = new ArrayList<>();
        conditionList3.add(new Condition("全部", true));
        conditionList3.add(new Condition("纯钛"));
        conditionList3.add(new Condition("合金"));
        conditionList3.add(new Condition("TR90"));
        conditionList3.add(new Condition("板材"));
        conditionList3.add(new Condition("记忆镜架"));
        conditionList3.add(new Condition("K金眼镜"));
        conditionList3.add(new Condition("钛合金"));
        conditionListItemList.add(new ConditionListItem("材质", conditionList3));
        List<Condition> conditionList4 = new ArrayList<>();
        conditionList4.add(new Condition("全部", true));
        conditionList4.add(new Condition("大脸眼镜"));
        conditionList4.add(new Condition("小清新"));
        conditionList4.add(new Condition("个性"));
        conditionList4.add(new Condition("潮流"));
        conditionList4.add(new Condition("原宿风"));
        conditionList4.add(new Condition("复古"));
        conditionListItemList.add(new ConditionListItem("风格", conditionList4));

        // The brand group is added only when the server sent brands. Inserting "全部" at index 0
        // changes the passed list itself, and the raw List type lets a Condition go in without a
        // type check.
        if (brandList != null && brandList.size() > 0) {
            brandList.add(0, new Condition("全部", true));
            conditionListItemList.add(new ConditionListItem("品牌", brandList));
        }
        // Hands the finished groups to the popup; only the initTypeN methods call this.
        pop.setList(conditionListItemList);
    }

    /**
     * Accessories get a single 分类 group plus brands; popHandler case 4 reads only 分类, into
     * goodTypeA.
     */
    private void initType4(List brandList) {

        List<Condition> conditionList1 = new ArrayList<>();
        conditionList1.add(new Condition("全部", true));
        conditionList1.add(new Condition("眼镜盒"));
        conditionList1.add(new Condition("眼镜布"));
        conditionList1.add(new Condition("防滑套耳托"));
        conditionList1.add(new Condition("鼻托防滑垫"));
        conditionList1.add(new Condition("套装工具"));
        conditionList1.add(new Condition("护理剂"));
        conditionListItemList.add(new ConditionListItem("分类", conditionList1));

        if (brandList != null && brandList.size() > 0) {
            brandList.add(0, new Condition("全部", true));
            conditionListItemList.add(new ConditionListItem("品牌", brandList));
        }
        pop.setList(conditionListItemList);
    }


    /**
     * Lens groups are 合适度数, 材质 and 折射率, each led by a checked "全部", then brands; popHandler case 3
     * reads the same titles.
     */
    private void initType3(List brandList) {

        List<Condition> conditionList1 = new ArrayList<>();
        conditionList1.add(new Condition("全部", true));
        conditionList1.add(new Condition("800度以上"));
        conditionList1.add(new Condition("600-800"));
        conditionList1.add(new Condition("300-600"));
        conditionList1.add(new Condition("0-300"));
        conditionListItemList.add(new ConditionListItem("合适度数", conditionList1));
        List<Condition> conditionList2 = new ArrayList<>();
        conditionList2.add(new Condition("全部", true));
        conditionList2.add(new Condition("天然材质"));
        conditionList2.add(new Condition("玻璃"));
        conditionList2.add(new Condition("PC"));
        conditionList2.add(new Condition("树脂"));
        conditionListItemList.add(new ConditionListItem("材质", conditionList2));
        List<Condition> conditionList3 = new ArrayList<>();
        conditionList3.add(new Condition("全部", true));
        conditionList3.add(new Condition("1.50(普通)"));
        conditionList3.add(new Condition("1.56(较薄)"));
        conditionList3.add(new Condition("1.61(薄)"));
        conditionList3.add(new Condition("1.67(超薄)"));
        conditionList3.add(new Condition("1.74(特超薄)"));
        conditionListItemList.add(new ConditionListItem("折射率", conditionList3));

        if (brandList != null && brandList.size() > 0) {
            brandList.add(0, new Condition("全部", true));
            conditionListItemList.add(new ConditionListItem("品牌", brandList));
        }
        pop.setList(conditionListItemList);
    }

    /**
     * Two groups only: 分类 and, when the server sent any, 品牌.
     */
    private void initType5(List brandList) {

        //"品牌", "分类"
        List<Condition> conditionList1 = new ArrayList<>();
        conditionList1.add(new Condition("全部", true));
        conditionList1.add(new Condition("电脑护目镜"));
        conditionList1.add(new Condition("老花镜"));
        conditionListItemList.add(new ConditionListItem("分类", conditionList1));

        if (brandList != null && brandList.size() > 0) {
            brandList.add(0, new Condition("全部", true));
            conditionListItemList.add(new ConditionListItem("品牌", brandList));
        }
        pop.setList(conditionListItemList);
    }

    /**
     * Groups 性别, 脸型, 风格, each led by a checked "全部", then brands; popHandler case 1 reads the same
     * titles.
     */
    private void initType1(List brandList) {
        // "品牌", "性别", "脸型", "风格"
        List<Condition> conditionList1 = new ArrayList<>();
        conditionList1.add(new Condition("全部", true));
        conditionList1.add(new Condition("男性"));
        conditionList1.add(new Condition("女性"));
        conditionListItemList.add(new ConditionListItem("性别", conditionList1));
        List<Condition> conditionList2 = new ArrayList<>();
        conditionList2.add(new Condition("全部", true));
        conditionList2.add(new Condition("圆脸"));
        conditionList2.add(new Condition("长脸"));
        conditionList2.add(new Condition("方脸"));
        conditionList2.add(new Condition("椭圆形脸"));
        conditionListItemList.add(new ConditionListItem("脸型", conditionList2));
        List<Condition> conditionList3 = new ArrayList<>();
        conditionList3.add(new Condition("全部", true));
        conditionList3.add(new Condition("舒适"));
        conditionList3.add(new Condition("个性"));
        conditionList3.add(new Condition("前卫"));
        conditionList3.add(new Condition("简约"));
        conditionList3.add(new Condition("运动"));
        conditionList3.add(new Condition("古典"));
        conditionListItemList.add(new ConditionListItem("风格", conditionList3));
        if (brandList != null && brandList.size() > 0) {
            brandList.add(0, new Condition("全部", true));
            conditionListItemList.add(new ConditionListItem("品牌", brandList));
        }
        pop.setList(conditionListItemList);
    }

    /**
     * Handles every getGoodsList reply; page tells whether a reply replaces the list (page 0) or
     * extends it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Any success first stops the refresh spinner and the loading dialog, whatever the
                // payload holds.
                case Global.SUCCESS:
                    if (srLayout.isRefreshing())
                        srLayout.setRefreshing(false);
                    cancelLD();
                    switch (msg.arg1) {
                        case 6:
                            // msg.obj holds the JSON body; it is parsed whole into GoodsListBean.
                            GoodsListBean bean = new Gson().fromJson(msg.obj.toString(), GoodsListBean.class);
                            Log.i("TAG", msg.obj.toString());
                            // Only status 1 (data) and 2 (no data) are handled; any other status
                            // changes nothing past the spinner and dialog.
                            switch (bean.getStatus()) {
                                case 1:
                                    // Page 0 means first load, refresh, sort or filter change, so
                                    // the reply replaces list outright.
                                    if (page == 0) {
                                        list = bean.getEntityList1();
                                        adapter.setList(list);

                                        // Re-marks picks by id, because a reload brings new
                                        // objects. Example: list3d holds an item with id X; after
                                        // a refresh the new entry with id X gets isAdd true, so
                                        // its add icon stays selected. list3d has at most 4
                                        // entries, which keeps this nested loop short.
                                        for (int i = 0; i < list.size(); i++) {
                                            for (int j = 0; j < list3d.size(); j++) {
                                                if (list.get(i).getId().equals(list3d.get(j).getId()))
                                                    list.get(i).setIsAdd(true);
                                            }
                                        }

                                        // The adapter was given the same list object, so the marks
                                        // set above show after this notify.
                                        adapter.notifyDataSetChanged();
                                        // Filter groups are built only once, from entityList2 of
                                        // the first page-0 data reply.
                                        if (initpop) {
                                            initPop(bean.getEntityList2());
                                            initpop = false;
                                        }
                                    } else {
                                        // Ends the load-more indicator so the next bottom load can
                                        // fire.
                                        srLayout.setLoading(false);
                                        // Marks the new page against list3d before it is appended,
                                        // so appended rows show the right add icon.
                                        for (GoodsListBean.EntityList1 e : bean.getEntityList1()) {
                                            for (GoodsListBean.EntityList1 added : list3d) {
                                                if (e.getId().equals(added.getId()))
                                                    e.setIsAdd(true);
                                            }
                                        }
                                        // Appends to the existing list, so earlier pages and their
                                        // marks stay.
                                        list.addAll(bean.getEntityList1());
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                    break;
                                // Status 2 is treated as no data. On page 0 the list is emptied.
                                // On a later page nothing is appended, load-more ends and page
                                // steps back, so the next load-more asks for the same page again.
                                case 2:
                                    if (page == 0) {
                                        list = new ArrayList<GoodsListBean.EntityList1>();
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        srLayout.setLoading(false);
                                        page--;
                                    }
                                    break;
                            }
                            break;
                    }
                    break;
                // A failed request stops the refresh spinner and the loading dialog; the current
                // list stays as it is. A failed load-more also ends and steps page back.
                case Global.FAIL:
                    if (srLayout.isRefreshing())
                        srLayout.setRefreshing(false);
                    cancelLD();
                    // page above 0 means the failed request was a load-more; a failed page-0
                    // request leaves page at 0.
                    if (page > 0) {
                        srLayout.setLoading(false);
                        page--;
                    }
                    break;
            }
        }
    };
    /**
     * Zero-based page index sent with each request. onLoad raises it before asking; a no-data or
     * failed later page lowers it again. Example: page 1 loads, load-more asks for 2 and fails,
     * page returns to 1, and the next load-more asks for 2 again.
     */
    private int page = 0;

    /**
     * Wires views and listeners; list and list3d are created here, before the adapter and before
     * any reply can arrive.
     */
    private void initView() {
        // The popup is anchored to the header and posts its choices to popHandler.
        pop = new ConditionPopwindow(this, findViewById(R.id.rl_header), popHandler, null);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        srLayout = (BaseSwipeRefreshLayout) findViewById(R.id.sr_layout);
        srLayout.setOnLoadListener(this);
        srLayout.setOnRefreshListener(this);

        list = new ArrayList<>();
        list3d = new ArrayList<>();

        adapter = new GoodsListAdapter(this, list);
        lv_goods = (ListView) findViewById(R.id.lv_goods);
        lv_goods.setAdapter(adapter);
        // Opens the detail screen for the tapped entry's id with request code 0; onActivityResult
        // closes this screen when the detail screen returns RESULT_OK.
        lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivityForResult(new Intent(GoodsListActivity.this, GoodsDetailsActivity.class)
                        .putExtra("goodId", list.get(position).getId()),0);
            }
        });

        tv_sell = (TextView) findViewById(R.id.tv_sell);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_condition = (TextView) findViewById(R.id.tv_condition);

        // setCompoundDrawables draws using the drawable's own bounds, so they are set here to 40
        // by 40 pixels before it is attached.
        Drawable drawable1 = getResources().getDrawable(R.mipmap.list_sort);
        drawable1.setBounds(0, 0, 40, 40);

        ll_condition = findViewById(R.id.ll_condition);

        // Type 6 gets no sort or filter bar; initPop builds no groups for it either.
        if (type == 6)
            ll_condition.setVisibility(View.GONE);

        tv_condition.setCompoundDrawables(null, null, drawable1, null);

        iv_back.setOnClickListener(this);

        // Sales starts highlighted because totalSaleNum starts at 0.
        tv_sell.setTextColor(getResources().getColor(R.color.mainColor));
        tv_sell.setOnClickListener(this);
        tv_price.setOnClickListener(this);
        tv_condition.setOnClickListener(this);
        // Handles the add and 3D buttons inside rows; position indexes list as bound by the
        // adapter.
        adapter.setOnItemBtnClickListener(new OnItemBtnClickListener() {
            @Override
            public void onItemBtnClick(View v, int position) {

                GoodsListBean.EntityList1 entityList1 = list.get(position);
                switch (v.getId()) {
                    case R.id.iv_add:// 添加到试戴的操作

                        // Try-on is refused for types 3 and 4 and for entries without a model URL;
                        // the 3D button below repeats this check.
                        if (type == 3 || type == 4 || TextUtils.isEmpty(entityList1.getModelUrl())) {
                            ToastUtils.disPlayShort(GoodsListActivity.this, "该商品不支持3D试戴");
                            return;
                        }

                        // The pick bar is shown before the cap check, so a tap at the cap still
                        // reveals the bar.
                        ll_3d.setVisibility(View.VISIBLE);
                        // At 4 picks further adds are refused.
                        if (no == 4) {
                            ToastUtils.disPlayShort(GoodsListActivity.this, "只能添加4件商品");
                            return;
                        }

                        for (int i = 0; i < list3d.size(); i++) {
                            // Duplicates are found by id, as a refresh brings new entries.
                            if (list3d.get(i).getId().equals(list.get(position).getId())) {
                                ToastUtils.disPlayShort(GoodsListActivity.this, "该商品已添加");
                                return;
                            }
                        }
                        // Marks the row, refreshes the list, then records the pick; list3d keeps
                        // the same object list holds.
                        list.get(position).setIsAdd(true);
                        adapter.notifyDataSetChanged();
                        list3d.add(list.get(position));

                        // Counter is taken from the label text and incremented. Example: label "3"
                        // gives no 4 and shows "4"; the next add hits the cap above.
                        no = Integer.parseInt(tv_3d_no.getText().toString());
                        no++;
                        tv_3d_no.setText(no + "");

                        break;
                    case R.id.iv_3d:
                        if (type == 3 || type == 4 || TextUtils.isEmpty(entityList1.getModelUrl())) {
                            ToastUtils.disPlayShort(GoodsListActivity.this, "该商品不支持3D试戴");
                            return;
                        }

                        // A one-item model list for trying on just this entry.
                        models = new ArrayList<GlassesModel>();
                        GlassesModel model = new GlassesModel();
                        model.setUrl(entityList1.getModelUrl());
                        model.setMaterialCount(entityList1.getMaterialCount());
                        models.add(model);

                        // Wear3DActivity takes its models, type and only flag from static fields
                        // rather than intent extras; only is true for a single item.
                        startActivity(new Intent(GoodsListActivity.this, Wear3DActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        Wear3DActivity.models = models;
                        Wear3DActivity.type = type;
                        Wear3DActivity.only = true;
                        break;
                }

            }
        });

        ll_3d = findViewById(R.id.ll_3d);
        // The pick bar starts hidden and appears on the first add.
        ll_3d.setVisibility(View.GONE);
        ll_wear_3d = findViewById(R.id.ll_wear_3d);
        tv_3d_no = (TextView) findViewById(R.id.tv_3d_no);
        iv_close = (ImageView) findViewById(R.id.iv_close);

        iv_close.setOnClickListener(this);
        ll_wear_3d.setOnClickListener(this);
        // The label must stay numeric, as add and group try-on parse it with Integer.parseInt.
        tv_3d_no.setText(no + "");
    }

    /**
     * Asks for the next page; mHandler appends it, or steps page back on no data or failure.
     */
    @Override
    public void onLoad() {
        page++;
        getGoodsList(type);
    }

    /**
     * Returns to the first page and ends any load-more in progress, so the reply replaces the
     * list.
     */
    @Override
    public void onRefresh() {
        page = 0;
        srLayout.setLoading(false);
        getGoodsList(type);
    }

    /**
     * On the back key, brings the activity one before the end of MyApp's activity list to the
     * front, resets Wear3DActivity.type to -1 and finishes; that list must hold at least two
     * entries. It returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Class mCls = MyApp.getInstance().getActivityList().get(MyApp.getInstance().getActivityList().size() - 2).getClass();
            startActivity(new Intent(GoodsListActivity.this, mCls).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            Wear3DActivity.type = -1;
            finish();
        }
        return false;
    }

    /**
     * Back, sort, filter and try-on bar actions; each sort change reloads from page 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                Class mCls = MyApp.getInstance().getActivityList().get(MyApp.getInstance().getActivityList().size() - 2).getClass();
                startActivity(new Intent(GoodsListActivity.this, mCls).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                Wear3DActivity.type = -1;
                finish();
                break;
            // Switching to price sort clears the sales sort. Example: from the start priceSort is
            // false, so the first tap makes it true, sends goodNewPric 0 and shows "价格由高到低".
            case R.id.tv_price:
                totalSaleNum = -1;
                priceSort = !priceSort;
                if (priceSort) {
                    goodNewPric = 0;
                    tv_price.setText("价格由高到低");
                } else {
                    goodNewPric = 1;
                    tv_price.setText("价格由低到高");
                }
                tv_price.setTextColor(getResources().getColor(R.color.mainColor));
                tv_sell.setTextColor(getResources().getColor(R.color.lab_color));

                // A highlighted down or up arrow shows the chosen direction.
                if (priceSort) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.list_down_selected);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_price.setCompoundDrawables(null, null, drawable, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.mipmap.list_up_selecte);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_price.setCompoundDrawables(null, null, drawable, null);
                }
                page = 0;
                getGoodsList(type);
                break;
            // A tap while already sorted by sales does nothing; otherwise the price sort is
            // cleared and sales sort restored.
            case R.id.tv_sell:
                if (totalSaleNum == 0)
                    return;
                totalSaleNum = 0;
                goodNewPric = -1;

                tv_price.setTextColor(getResources().getColor(R.color.lab_color));
                tv_sell.setTextColor(getResources().getColor(R.color.mainColor));

                // The price arrow turns grey but keeps the direction last chosen.
                if (priceSort) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.list_down_normal);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_price.setCompoundDrawables(null, null, drawable, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.mipmap.list_up_normal);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_price.setCompoundDrawables(null, null, drawable, null);
                }

                // Flipping here makes the next price tap choose the same direction again. Example:
                // priceSort true (high to low), a sales tap sets it false, the next price tap sets
                // it true, high to low again.
                priceSort = !priceSort;
                page = 0;
                getGoodsList(type);
                break;
            case R.id.tv_condition:
                // type tells the popup which category it is filtering; its choices come back
                // through popHandler.
                pop.show(type);
                break;
            // Trying on picks together needs at least two, counted from the label, and is refused
            // for types 3 and 4.
            case R.id.ll_wear_3d:
                if (type == 3 || type == 4) {
                    ToastUtils.disPlayShort(GoodsListActivity.this, "该商品不支持3D试戴");
                    return;
                }
                if (Integer.parseInt(tv_3d_no.getText().toString()) < 2) {
                    ToastUtils.disPlayShort(GoodsListActivity.this, "请至少选择俩件商品");
                    return;
                }

                // One model per pick, in the order picked; only is false for this multi-item view.
                models = new ArrayList<GlassesModel>();
                for (int i = 0; i < list3d.size(); i++) {
                    GlassesModel model = new GlassesModel();
                    model.setUrl(list3d.get(i).getModelUrl());
                    model.setMaterialCount(list3d.get(i).getMaterialCount());
                    models.add(model);
                }
                startActivity(new Intent(GoodsListActivity.this, Wear3DActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                Wear3DActivity.models = models;
                Wear3DActivity.type = type;
                Wear3DActivity.only = false;
                break;
            // Clears all picks, resets the counter and label, hides the bar and removes every add
            // mark in list.
            case R.id.iv_close:
                list3d = new ArrayList<GoodsListBean.EntityList1>();
                tv_3d_no.setText("0");
                no = 0;
                ll_3d.setVisibility(View.GONE);
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setIsAdd(false);
                }
                adapter.setList(list);
                adapter.notifyDataSetChanged();
                break;

        }
    }

    /**
     * Any started activity that returns RESULT_OK closes this list too; the only one started for a
     * result here is the detail screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * Row adapter over list; rows forward their add and 3D button taps to onItemBtnClickListener.
     */
    class GoodsListAdapter extends MyBaseAdapter {

        private OnItemBtnClickListener onItemBtnClickListener;

        public GoodsListAdapter(Context mContext, List mList) {
            super(mContext, mList);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_goods_list;
        }


        /**
         * Binds one row through holder.obtainView; click listeners are set again on each bind, so
         * a recycled row reports its current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent, ViewHolder holder) {

            ImageView iv_add = holder.obtainView(convertView, R.id.iv_add);
            ImageView iv_3d = holder.obtainView(convertView, R.id.iv_3d);
            ImageView iv_huodong = holder.obtainView(convertView, R.id.iv_huodong);
            ImageView iv_goods = holder.obtainView(convertView, R.id.iv_goods);
            TextView tv_title = holder.obtainView(convertView, R.id.tv_title);
            TextView tv_price = holder.obtainView(convertView, R.id.tv_price);
            TextView tv_sell_no = holder.obtainView(convertView, R.id.tv_sell_no);


            // Types 3, 4 and 6 hide both try-on buttons; other types show them, which matters
            // because a recycled row may carry another state.
            if (type == 3 || type == 4 || type == 6) {
                iv_add.setVisibility(View.GONE);
                iv_3d.setVisibility(View.GONE);
            } else {
                iv_add.setVisibility(View.VISIBLE);
                iv_3d.setVisibility(View.VISIBLE);
            }

            GoodsListBean.EntityList1 item = (GoodsListBean.EntityList1) getItem(position);
            // actFlag 0 hides the activity badge; any other value shows it.
            if (item.getActFlag() == 0) {
                iv_huodong.setVisibility(View.GONE);
            } else {
                iv_huodong.setVisibility(View.VISIBLE);
            }
            // The add icon follows isAdd, set by mHandler's re-marking and by the add button.
            if (item.isAdd())
                iv_add.setImageResource(R.mipmap.add_selected);
            else
                iv_add.setImageResource(R.mipmap.add_normal);


            tv_title.setText(item.getGoodName());
            tv_price.setText("￥" + item.getGoodNewPrice());

            tv_sell_no.setText(item.getTotalSaleNum() + "人付款");

            // The logo path has backslashes turned into forward slashes and the server host put in
            // front; img_goods shows while loading and on error.
            Picasso.with(mContext).load("http://203.0.113.10:8176" + item.getGoodLogo().replace("\\", "/"))
                    .placeholder(R.mipmap.img_goods)
                    .error(R.mipmap.img_goods).into(iv_goods);

            final int p = position;
            iv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemBtnClickListener != null)
                        onItemBtnClickListener.onItemBtnClick(v, p);
                }
            });
            iv_3d.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemBtnClickListener != null)
                        onItemBtnClickListener.onItemBtnClick(v, p);
                }
            });

            return convertView;
        }


        /**
         * May stay unset; both button listeners check for null before calling it.
         */
        public void setOnItemBtnClickListener(OnItemBtnClickListener onItemBtnClickListener) {
            this.onItemBtnClickListener = onItemBtnClickListener;
        }
    }
}
