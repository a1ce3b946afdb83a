/*
 * Shows a paged, pull-to-refresh list of goods of one category (goodType 2) and lets the user pick
 * goods for 3D try-on. onCreateView builds the views and asks for page 0. onRefresh resets the
 * page and onLoad advances it, and mHandler takes each reply: on page 0 it replaces the list, on
 * later pages it appends. Page-0 replies re-mark rows already picked in list3d. The add button
 * collects up to four goods into list3d, with the count shown in tv_3d_no, and the 3D button or
 * the wear-3D bar hands a GlassesModel list to Wear3DActivity through its static fields.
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

public class Wear3dFragment2 extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseSwipeRefreshLayout.OnLoadListener {
    private View root;
    private BaseSwipeRefreshLayout srLayout;
    /**
     * One shared object: newInstance creates it on first call and returns the same object
     * afterwards.
     */
    private static Wear3dFragment2 instance;
    /**
     * Rows the adapter shows; page-0 replies swap in a new list, so each swap must be passed to
     * adapter.setList.
     */
    private List<GoodsListBean.EntityList1> list;
    /**
     * Goods picked for multi-item try-on; refreshes keep it and only iv_close empties it.
     */
    private List<GoodsListBean.EntityList1> list3d;
    private Goods3DListAdapter adapter;
    private ListView lv_goods;
    /**
     * Picked-goods count, kept equal to the tv_3d_no label, which the add handler reads back.
     */
    private int no = 0;
    /**
     * Zero-based page index sent in the request; 0 means the reply replaces the list, anything
     * higher means it is appended.
     */
    private int page = 0;
    private ImageView iv_close;
    private TextView tv_3d_no;
    private View ll_3d;

    /**
     * goodType for the request, also handed to Wear3DActivity; values 3 and 4 turn off try-on.
     */
    int type = 2;

    public static Wear3dFragment2 newInstance() {
        // 单例
        if (instance == null) {
            instance = new Wear3dFragment2();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_3d_type2, null);
        // initView must run before the request, since the reply handler uses srLayout and adapter.
        initView();
        getGoodsList(type);
        return root;
    }


    private void initView() {
        lv_goods = (ListView) root.findViewById(R.id.lv_goods);
        srLayout = (BaseSwipeRefreshLayout) root.findViewById(R.id.sr_layout);
        srLayout.setOnLoadListener(this);
        srLayout.setOnRefreshListener(this);
        // Lists, count and page are reset here, so a recreated view starts empty even when
        // newInstance hands back the reused fragment.
        list = new ArrayList<>();
        list3d = new ArrayList<>();
        no = 0;
        page = 0;
        adapter = new Goods3DListAdapter(getActivity(), list);
        lv_goods.setAdapter(adapter);
        lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a network the details screen is not opened and a short toast is shown
                // instead.
                if (!NetCheckUtils.isOpenNetwork(getActivity())) {
                    ToastUtils.disPlayShort(getActivity(), "网络链接失败");
                    return;
                }
                // Request code 0; a result code of 999 from the details screen is handled in
                // onActivityResult.
                startActivityForResult(new Intent(getActivity(), GoodsDetailsActivity.class).putExtra("goodId", list.get(position).getId()), 0);
            }
        });
        adapter.setOnItemBtnClickListener(new OnItemBtnClickListener() {
            @Override
            public void onItemBtnClick(View v, final int position) {
                final GoodsListBean.EntityList1 entityList1 = list.get(position);
                switch (v.getId()) {
                    case R.id.iv_add:
                        // Try-on is refused for goods types 3 and 4 and for items whose model URL
                        // is null or empty.
                        if (type == 3 || type == 4 || TextUtils.isEmpty(entityList1.getModelUrl())) {
                            ToastUtils.disPlayShort(getActivity(), "该商品不支持3D试戴");
                            return;
                        }

                        // The bar is shown before the limit check, so it is visible even when a
                        // fifth add is refused.
                        ll_3d.setVisibility(View.VISIBLE);
                        // Cap of four picks: with no at 4 nothing more is added.
                        if (no == 4) {
                            ToastUtils.disPlayShort(getActivity(), "只能添加4件商品");
                            return;
                        }
                        for (int i = 0; i < list3d.size(); i++) {
                            // This matches by id, so it also sees entries added before a refresh
                            // replaced the rows in `list` with new objects.
                            if (list3d.get(i).getId().equals(list.get(position).getId())) {
                                ToastUtils.disPlayShort(getActivity(), "该商品已添加");
                                return;
                            }
                        }
                        // The row object itself is stored and flagged, so getView draws the
                        // selected icon on the next notify.
                        list3d.add(list.get(position));
                        list.get(position).setIsAdd(true);
                        adapter.notifyDataSetChanged();
                        // The count is re-read from the label, raised by one and written back; a
                        // label of "2" becomes "3" and no becomes 3.
                        no = Integer.parseInt(tv_3d_no.getText().toString());
                        no++;
                        tv_3d_no.setText("" + no);
                        break;
                    case R.id.iv_3d:
                        if (type == 3 || type == 4 || TextUtils.isEmpty(entityList1.getModelUrl())) {
                            ToastUtils.disPlayShort(getActivity(), "该商品不支持3D试戴");
                            return;
                        }

                        // Single-item try-on builds a one-element list and leaves list3d and the
                        // count untouched.
                        models = new ArrayList<GlassesModel>();
                        GlassesModel model = new GlassesModel();
                        model.setUrl(entityList1.getModelUrl());
                        model.setMaterialCount(entityList1.getMaterialCount());
                        models.add(model);
                        // The activity is started first and its static fields are set right after
                        // in the same call; only is true here and false on the multi-item path in
                        // onClick.
                        startActivity(new Intent(getActivity(), Wear3DActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        Wear3DActivity.models = models;
                        Wear3DActivity.type = type;
                        Wear3DActivity.only = true;
                        break;
                }
            }
        });

        ll_3d = root.findViewById(R.id.ll_3d);
        // The selection bar stays hidden until an add gets past the type and model checks.
        ll_3d.setVisibility(View.GONE);
        tv_3d_no = (TextView) root.findViewById(R.id.tv_3d_no);
        iv_close = (ImageView) root.findViewById(R.id.iv_close);
        root.findViewById(R.id.ll_wear_3d).setOnClickListener(this);
        iv_close.setOnClickListener(this);

        // The label starts at "0" to match no, since later code parses it as an int.
        tv_3d_no.setText("" + no);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wear_3d:
                // Multi-item try-on needs at least two picks, counted from the label text.
                if (Integer.parseInt(tv_3d_no.getText().toString()) < 2) {
                    ToastUtils.disPlayShort(getActivity(), "请至少选择俩件商品");
                    return;
                }
                // One model per picked entry, in the order the goods were added.
                models = new ArrayList<GlassesModel>();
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
                break;
            case R.id.iv_close:
                // A new empty list replaces list3d, the count returns to zero and every row loses
                // its selected flag.
                list3d = new ArrayList<>();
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
     * The parameter hides the field of the same name; every caller passes the field.
     */
    private void getGoodsList(int type) {
        Map<String, String> params = new HashMap<>();
        params.put("goodType", "" + type);
        // These filters are sent empty; only goodType and page carry values.
        params.put("goodNewPrice", "");
        params.put("totalSaleNum", "");
        params.put("goodTypeA", "");
        params.put("goodTypeB", "");
        params.put("goodTypeC", "");
        params.put("goodTypeD", "");
        params.put("goodTypeE", "");
        params.put("page", "" + page);
        // The reply comes back through mHandler with arg1 6, matching its goods-list case.
        postString("http://203.0.113.10:8176/App_Areas/GetGood/GetClass", params, mHandler, 6);
        showLD("数据加载中，请等待……");
    }

    @Override
    public void onLoad() {
        // Next page; mHandler steps it back if the request fails or the page comes back empty.
        page++;
        getGoodsList(type);
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 0 and ends any load-more still shown.
        page = 0;
        srLayout.setLoading(false);
        getGoodsList(type);
    }


    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Global.FAIL means the request failed and Global.SUCCESS means it succeeded. Both
            // close the loading dialog and stop the refresh spinner.
            switch (msg.what) {
                case Global.FAIL:
                    cancelLD();
                    if (srLayout.isRefreshing()) {
                        srLayout.setRefreshing(false);
                    }
                    // A failed load-more ends, and its page is asked for again by the next one.
                    srLayout.setLoading(false);
                    // Never goes below 0, so a failed refresh keeps page at 0.
                    if (page > 0) {
                        page--;
                    }
                    break;
                case Global.SUCCESS:
                    if (srLayout.isRefreshing()) {
                        srLayout.setRefreshing(false);
                    }
                    cancelLD();
                    switch (msg.arg1) {
                        case 6:
                            // The reply body is parsed as a GoodsListBean with Gson.
                            GoodsListBean bean = new Gson().fromJson(msg.obj.toString(), GoodsListBean.class);
                            Log.i("TAG", msg.obj.toString());
                            switch (bean.getStatus()) {
                                case 1:
                                    // Page 0 replaces the list, then flags rows whose id is in
                                    // list3d; if list3d holds ids A and C and the reply is A, B,
                                    // C, rows A and C are drawn as selected.
                                    if (page == 0) {
                                        list = bean.getEntityList1();
                                        adapter.setList(list);
                                        for (int i = 0; i < list.size(); i++) {
                                            for (int j = 0; j < list3d.size(); j++) {
                                                if (list.get(i).getId().equals(list3d.get(j).getId())) {
                                                    list.get(i).setIsAdd(true);
                                                }
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        srLayout.setLoading(false);
                                        // Later pages are appended to the current list.
                                        list.addAll(bean.getEntityList1());
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                    break;
                                case 2:
                                    // Status 2 means no goods. On the first page the list is
                                    // emptied; on later pages load-more ends and `page` steps
                                    // back, so the next onLoad asks for the same page again.
                                    if (page == 0) {
                                        list = new ArrayList<GoodsListBean.EntityList1>();
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        page--;
                                        srLayout.setLoading(false);
                                    }
                                    break;
                            }
                            break;
                    }

                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 from the details screen switches the parent AllActivity's tab host to the first tab;
        // the cast needs this screen to be hosted in AllActivity.
        if (resultCode == 999) {
            AllActivity parent = (AllActivity) getActivity().getParent();
            parent.mTabHost.setCurrentTab(0);
        }
    }

    /**
     * Model list last built for Wear3DActivity, replaced on each try-on.
     */
    List<GlassesModel> models;

    /**
     * Binds each goods row and forwards taps on its add and 3D buttons to the listener set by
     * setOnItemBtnClickListener.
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
            // The add icon reflects the item's isAdd flag, which the add, close and page-0 paths
            // set.
            if (item.isAdd()) {
                iv_add.setImageResource(R.mipmap.add_selected);
            } else {
                iv_add.setImageResource(R.mipmap.add_normal);
            }

            // actFlag 0 hides the badge image; any other value shows it.
            if (item.getActFlag() == 0) {
                iv_huodong.setVisibility(View.GONE);
            } else {
                iv_huodong.setVisibility(View.VISIBLE);
            }

            tv_title.setText(item.getGoodName());
            tv_price.setText("￥" + item.getGoodNewPrice());
            tv_sell_no.setText(item.getTotalSaleNum() + "人付款");
            // The logo path has backslashes turned to forward slashes and is appended to the
            // server base; the same image serves as placeholder and error.
            Picasso.with(mContext).load("http://203.0.113.10:8176" + item.getGoodLogo().replace("\\", "/")).placeholder(R.mipmap.img_goods).error(R.mipmap.img_goods).into(iv_goods);
            // Listeners are set again on each bind, so a reused row view reports its current
            // position.
            iv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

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
}
