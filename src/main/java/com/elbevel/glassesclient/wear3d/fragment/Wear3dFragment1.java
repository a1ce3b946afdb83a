/*
 * Shows a paged, swipe-refreshable list of goods of one type, lets the user collect up to four
 * entries that have a model url into a try-on tray, and launches Wear3DActivity for one row or for
 * the whole tray. getGoodsList posts a request tagged 6, and mHandler parses the reply: it
 * replaces the list on page 0, appends on later pages, and marks entries whose ids are already in
 * list3d. The tray state is split across list3d, the field no and the label tv_3d_no, and iv_close
 * resets all three. Wear3DActivity gets its input through static fields, which are assigned right
 * after startActivity.
 */
package com.elbevel.glassesclient.wear3d.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.AllActivity;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseFragment;
import com.elbevel.glassesclient.base.BaseSwipeRefreshLayout;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.base.OnItemBtnClickListener;
import com.elbevel.glassesclient.home.activity.GoodsDetailsActivity;
import com.elbevel.glassesclient.home.bean.GoodsListBean;
import com.elbevel.glassesclient.wear3d.activity.Wear3DActivity;
import com.elbevel.glassesclient.wear3d.bean.GlassesModel;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.netUtils.NetCheckUtils;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Wear3dFragment1 extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseSwipeRefreshLayout.OnLoadListener {

    /**
     * Inflated layout. initView looks up every view through it, so it must be set before initView
     * runs.
     */
    private View root;
    /**
     * Static, so newInstance hands back the same fragment, with its type, for the life of the
     * process.
     */
    private static Wear3dFragment1 instance;
    private ListView lv_goods;
    private Goods3DListAdapter adapter;
    /**
     * Goods shown by the adapter. A page-0 reply replaces this object, so adapter.setList is
     * called again each time the field is reassigned.
     */
    private List<GoodsListBean.EntityList1> list;
    private BaseSwipeRefreshLayout srLayout;
    private View ll_3d;
    private ImageView iv_close;
    /**
     * Holds the tray count. Its text is parsed back into no before each add and is read by the
     * wear button, so it must always hold a plain integer.
     */
    private TextView tv_3d_no;
    /**
     * what is Global.FAIL on failure and Global.SUCCESS on success; on success arg1 names the
     * request, and 6 is the tag getGoodsList posts with.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.FAIL:
                    //请求失败
                    cancelLD();
                    // A failed load-more ends, and its page is asked for again by the next one.
                    srLayout.setLoading(false);
                    // Keeps page from going below zero when a page-0 request fails.
                    if (page > 0) {
                        page--;
                    }
                    if (srLayout.isRefreshing()) {
                        srLayout.setRefreshing(false);
                    }
                    break;
                case Global.SUCCESS:
                    // The refresh spinner stops before the reply is parsed, whatever the status
                    // turns out to be.
                    if (srLayout.isRefreshing()) {
                        srLayout.setRefreshing(false);
                    }
                    //请求成功
                    cancelLD();
                    switch (msg.arg1) {
                        case 6:
                            //返回商品列表
                            GoodsListBean bean = new Gson().fromJson(msg.obj.toString(), GoodsListBean.class);
                            Log.i("TAG", msg.obj.toString());
                            switch (bean.getStatus()) {
                                case 1:
                                    //成功
                                    if (page == 0) {
                                        list = bean.getEntityList1();
                                        adapter.setList(list);

                                        // Each row is compared with each tray entry. The add path
                                        // keeps the tray at four entries or fewer, so each row
                                        // costs at most four comparisons.
                                        for (int i1 = 0; i1 < list.size(); i1++) {
                                            for (int j = 0; j < list3d.size(); j++) {
                                                if (list.get(i1).getId().equals(list3d.get(j).getId())) {
                                                    list.get(i1).setIsAdd(true);
                                                }
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        srLayout.setLoading(false);
                                        list.addAll(bean.getEntityList1());
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();
                                    }

                                    break;
                                // On page 0 the list is emptied; on a later page, load-more ends
                                // and page steps back, so the next load-more asks for it again.
                                case 2:
                                    if (page == 0) {
                                        list = new ArrayList<>();
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();
                                    }else{
                                        page--;
                                        srLayout.setLoading(false);
                                    }
                                    break;
                                default:
                                    break;
                            }

                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Models for the last 3D launch. They are rebuilt on each launch and handed to Wear3DActivity
     * by reference.
     */
    List<GlassesModel> models;
    /**
     * Tray count, mirrored in tv_3d_no. The add path refuses new entries once it reaches 4.
     */
    private int no = 0;
    /**
     * Zero-based page sent with each request. onLoad raises it before asking, and a failure or a
     * status-2 reply on a later page lowers it again.
     */
    private int page = 0;

    /**
     * Goods type sent as goodType. The click handlers refuse 3D try-on when it is 3 or 4.
     */
    int type=1;
    public static Wear3dFragment1 newInstance() {
        if (instance == null) {
            instance = new Wear3dFragment1();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout params of the root view are not taken from
        // container.
        root = inflater.inflate(R.layout.fragment_3d_type1, null);
        initView();
        // Every new view asks for page 0 again, since initView has just reset page.
        getGoodsList(type);
        return root;
    }

    /**
     * Tray of goods chosen for multi-item try-on. Its entries are the list row objects themselves.
     */
    private List<GoodsListBean.EntityList1> list3d;

    private void initView() {
        lv_goods = ((ListView) root.findViewById(R.id.lv_goods));
        srLayout = (BaseSwipeRefreshLayout) root.findViewById(R.id.sr_layout);
        srLayout.setOnLoadListener(this);
        srLayout.setOnRefreshListener(this);
        // These are reset on each view creation, so a recreated view starts with an empty tray
        // even though newInstance reuses the same fragment object.
        list = new ArrayList<>();
        list3d = new ArrayList<>();
        no = 0;
        page = 0;
        adapter = new Goods3DListAdapter(getActivity(), list);
        lv_goods.setAdapter(adapter);
        lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a network the details page is not opened and only a toast shows.
                if (!NetCheckUtils.isOpenNetwork(getActivity())) {
                    ToastUtils.disPlayShort(getActivity(), "网络链接失败");
                } else {
                    // Request code 0. The result comes back in onActivityResult.
                    startActivityForResult(new Intent(getActivity(), GoodsDetailsActivity.class).putExtra("goodId", list.get(position).getId()),0);
                }
            }
        });
        adapter.setOnItemBtnClickListener(new OnItemBtnClickListener() {
            @Override
            public void onItemBtnClick(View v, int position) {
                // Taken by position from list, the same list the adapter draws, so the row clicked
                // and the entry used match.
                GoodsListBean.EntityList1 entityList1 = list.get(position);
                switch (v.getId()) {
                    case R.id.iv_add:
                        if(type==3||type==4){
                            ToastUtils.disPlayShort(getActivity(),"该商品不支持3D试戴");
                        }else{
                            if(!TextUtils.isEmpty(entityList1.getModelUrl())){
                                //添加
                                ll_3d.setVisibility(View.VISIBLE);
                                if (no == 4) {
                                    ToastUtils.disPlayShort(getActivity(), "只能添加4件商品");
                                } else {
                                    // Duplicates are found by id, as a refresh brings new objects.
                                    for (int i = 0; i < list3d.size(); i++) {
                                        if (list3d.get(i).getId().equals(list.get(position).getId())) {
                                            ToastUtils.disPlayShort(getActivity(), "该商品已添加");
                                            return;
                                        }
                                    }
                                    // The row object itself goes into the tray and is marked
                                    // added, so the adapter draws add_selected for it.
                                    list3d.add(list.get(position));
                                    list.get(position).setIsAdd(true);
                                    adapter.notifyDataSetChanged();
                                    // The count is read from the label rather than from no, then
                                    // raised by one. With the label at "2", no becomes 3 and the
                                    // label shows "3".
                                    no = Integer.parseInt(tv_3d_no.getText().toString());
                                    no++;
                                    tv_3d_no.setText(no + "");
                                }
                            }else{
                                ToastUtils.disPlayShort(getActivity(),"该商品不支持3D试戴");
                            }

                        }
                        break;
                    case R.id.iv_3d:
                        if(type==3||type==4){
                            ToastUtils.disPlayShort(getActivity(),"该商品不支持3D试戴");

                        }else{
                            if(!TextUtils.isEmpty(entityList1.getModelUrl())){
                                //单件商品3D试戴
                                models = new ArrayList<GlassesModel>();
                                GlassesModel model = new GlassesModel();
                                model.setUrl(entityList1.getModelUrl());
                                model.setMaterialCount(entityList1.getMaterialCount());
                                models.add(model);
                                // startActivity only queues the launch. The static fields below
                                // are set in the same main-thread pass, before the launched
                                // activity can run. REORDER_TO_FRONT brings an existing
                                // Wear3DActivity forward instead of creating another one.
                                startActivity(new Intent(getActivity(), Wear3DActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                                Wear3DActivity.models = models;
                                Wear3DActivity.type = type;
                                Wear3DActivity.only = true;
                            }else{
                                ToastUtils.disPlayShort(getActivity(),"该商品不支持3D试戴");
                            }

                        }

                        break;
                    default:
                        break;
                }
            }
        });
        ll_3d = root.findViewById(R.id.ll_3d);
        ll_3d.setVisibility(View.GONE);
        tv_3d_no = (TextView) root.findViewById(R.id.tv_3d_no);
        iv_close = (ImageView) root.findViewById(R.id.iv_close);
        root.findViewById(R.id.ll_wear_3d).setOnClickListener(this);
        iv_close.setOnClickListener(this);

        tv_3d_no.setText(no + "");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wear_3d:
                // The label text decides, not list3d. With "1" the toast shows and nothing
                // launches.
                if (Integer.parseInt(tv_3d_no.getText().toString()) < 2) {
                    ToastUtils.disPlayShort(getActivity(), "请至少选择俩件商品");
                } else {
                    models = new ArrayList<GlassesModel>();
                    // Builds one model per tray entry, in the order the entries were added.
                    for (int i = 0; i < list3d.size(); i++) {
                        GlassesModel model = new GlassesModel();
                        model.setUrl(list3d.get(i).getModelUrl());
                        model.setMaterialCount(list3d.get(i).getMaterialCount());
                        models.add(model);
                    }
                    startActivity(new Intent(getActivity(), Wear3DActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    Wear3DActivity.models = models;
                    Wear3DActivity.type = type;

                    Wear3DActivity.only = false;

                }
                break;
            case R.id.iv_close:
                // Replacing list3d, setting the label to "0" and setting no to 0 must all happen
                // together, because add and wear read different ones of the three.
                list3d = new ArrayList<>();
                tv_3d_no.setText("0");
                no=0;

                ll_3d.setVisibility(View.GONE);
                // Clears every add mark, so no row still shows add_selected once the tray is
                // empty.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setIsAdd(false);
                }
                adapter.setList(list);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
    /**
     * 获取商品列表
     */
    private void getGoodsList(int type) {
        // Every filter except goodType and page is sent as an empty string.
        Map<String, String> params = new HashMap<>();
        params.put("goodType", type + "");
        params.put("goodNewPrice", "");
        params.put("totalSaleNum", "");
        params.put("goodTypeA", "");
        params.put("goodTypeB", "");
        params.put("goodTypeC", "");
        params.put("goodTypeD", "");
        params.put("goodTypeE", "");
        params.put("page", page + "");
        // The reply comes back through mHandler with arg1 set to 6. The loading dialog opens after
        // the post, and both handler branches close it.
        postString("http://203.0.113.10:8176/App_Areas/GetGood/GetClass", params, mHandler, 6);
        showLD("数据加载中，请等待……");
    }
    @Override
    public void onLoad() {
        // The page is raised before the request. A failed or status-2 reply steps it back.
        page++;
        getGoodsList(type);
    }
    @Override
    public void onRefresh() {
        // A refresh returns to page 0 and ends any load-more, so the reply replaces the whole
        // list.
        page = 0;
        srLayout.setLoading(false);
        getGoodsList(type);
    }

    /**
     * Draws one goods row and passes taps on its add and 3D buttons to a single
     * OnItemBtnClickListener, with the button view and the row position.
     */
    class Goods3DListAdapter extends MyBaseAdapter {

        private OnItemBtnClickListener onItemBtnClickListener;

        public Goods3DListAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_goods_list;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent, ViewHolder holder) {
            ImageView iv_add = holder.obtainView(convertView, R.id.iv_add);
            ImageView iv_3d = holder.obtainView(convertView, R.id.iv_3d);
            ImageView iv_huodong = holder.obtainView(convertView, R.id.iv_huodong);
            ImageView iv_goods = holder.obtainView(convertView, R.id.iv_goods);
            TextView tv_title = holder.obtainView(convertView, R.id.tv_title);
            TextView tv_price = holder.obtainView(convertView, R.id.tv_price);
            TextView tv_sell_no = holder.obtainView(convertView, R.id.tv_sell_no);

            GoodsListBean.EntityList1 item = (GoodsListBean.EntityList1) getItem(position);

            // Add icon state comes from the entry's isAdd flag, which the handler and the tray
            // code set.
            if (item.isAdd()) {
                iv_add.setImageResource(R.mipmap.add_selected);
            } else {
                iv_add.setImageResource(R.mipmap.add_normal);
            }
            // The activity badge is hidden only when actFlag is 0. Any other value shows it.
            if (item.getActFlag() == 0) {
                iv_huodong.setVisibility(View.GONE);
            } else {
                iv_huodong.setVisibility(View.VISIBLE);
            }
            tv_title.setText(item.getGoodName());
            tv_price.setText("￥" + item.getGoodNewPrice());
            tv_sell_no.setText(item.getTotalSaleNum() + "人付款");
            Picasso.with(mContext)
                    .load("http://203.0.113.10:8176" + item.getGoodLogo().replace("\\","/"))
                    .placeholder(R.mipmap.img_goods)
                    .error(R.mipmap.img_goods)
                    .into(iv_goods);

            // New listeners are set on every bind, so a recycled row always reports its current
            // position.
            iv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing until setOnItemBtnClickListener has been called.
                    if (onItemBtnClickListener != null) {
                        onItemBtnClickListener.onItemBtnClick(v, position);
                    }
                }
            });
            iv_3d.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemBtnClickListener != null) {
                        onItemBtnClickListener.onItemBtnClick(v, position);
                    }
                }
            });
            return convertView;
        }

        public void setOnItemBtnClickListener(OnItemBtnClickListener onItemBtnClickListener) {
            this.onItemBtnClickListener = onItemBtnClickListener;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On result code 999 the enclosing AllActivity tab host switches to its first tab.
        // getParent() is cast to AllActivity, so this only works when the activity is hosted
        // there.
        if(resultCode==999){
            AllActivity allActivity=(AllActivity)getActivity().getParent();
            allActivity.mTabHost.setCurrentTab(0);
        }
    }
}
