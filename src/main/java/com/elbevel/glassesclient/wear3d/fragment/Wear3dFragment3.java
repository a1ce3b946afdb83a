/*
 * Shows one type of goods as a paged list fetched from a server, and lets the user either try a
 * single item in 3D or gather two to four items for a combined 3D try-on. onCreateView inflates
 * the layout and initView wires the list, adapter, swipe layout and selection tray. getGoodsList
 * then posts a request whose reply reaches mHandler, which replaces or extends the list depending
 * on page. The 3D screen gets its input through static fields set on Wear3DActivity, not through
 * intent extras.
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

public class Wear3dFragment3 extends BaseFragment implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener
        ,BaseSwipeRefreshLayout.OnLoadListener{

    private static Wear3dFragment3 instance;
    private View root;
    private ListView lv_goods;
    private Goods3DListAdapter adapter;
    private View ll_3d;
    private TextView tv_3d_no;
    private ImageView iv_close;
    /**
     * Items picked for the combined try-on, matched by id and held to four entries by the no check
     * in the add handler.
     */
    private List<GoodsListBean.EntityList1> list3d;
    /**
     * The adapter holds this same list object, so setIsAdd on an element changes its row icon
     * after notifyDataSetChanged.
     */
    private List<GoodsListBean.EntityList1> list;
    /**
     * Mirrors the number shown in tv_3d_no; the add handler reads the count back from that text
     * before incrementing.
     */
    private int no = 0;
    private BaseSwipeRefreshLayout srLayout;
    /**
     * Zero-based page sent with each request; onLoad raises it before asking, and the reply
     * handler lowers it when nothing more arrives.
     */
    private int page=0;
    /**
     * Sent as goodType; the values 3 and 4 make both 3D buttons refuse every item.
     */
    int type = 5;
    List<GlassesModel> models;

    public static Wear3dFragment3 newInstance(){

        // Every call returns the same fragment object, so fields such as type outlive each
        // recreated view; initView starts list, list3d, no and page afresh.
        if (instance == null){

            instance = new Wear3dFragment3();
        }

        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_3d_type3,null);
        initView();
        // The first request goes out with the page of 0 that initView just set.
        getGoodsList(type);
        return root;
    }

    private void initView() {

        lv_goods = (ListView) root.findViewById(R.id.lv_goods);
        srLayout = (BaseSwipeRefreshLayout) root.findViewById(R.id.sr_layout);
        srLayout.setOnLoadListener(this);
        srLayout.setOnRefreshListener(this);
        list = new ArrayList<>();
        list3d = new ArrayList<>();
        no = 0;
        page = 0;
        adapter = new Goods3DListAdapter(getActivity(),list);
        lv_goods.setAdapter(adapter);

        lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!NetCheckUtils.isOpenNetwork(getActivity())){
                    ToastUtils.disPlayShort(getActivity(), "网络链接失败");
                }else {
                    // Request code 0; a result code of 999 from the details screen is handled in
                    // onActivityResult.
                    startActivityForResult(new Intent(getActivity(), GoodsDetailsActivity.class)
                            .putExtra("goodId",list.get(position).getId()),0);
                }

            }
        });

        adapter.setOnItemBtnClickListener(new OnItemBtnClickListener() {
            @Override
            public void onItemBtnClick(View v, int position) {

                GoodsListBean.EntityList1 entityList1 = list.get(position);

                switch (v.getId()){
                    case R.id.iv_add:
                        // break leaves the switch, so a refused item changes neither the tray nor
                        // the counter.
                        if(type==3||type==4||TextUtils.isEmpty(entityList1.getModelUrl())){
                            ToastUtils.disPlayShort(getActivity(),"该商品不支持3D试戴");
                            break;
                        }
                        // The tray is shown before the cap check, so a fifth tap still reveals it
                        // while the item is rejected.
                        ll_3d.setVisibility(View.VISIBLE);
                        // With four items added no is 4, and every later add only shows the limit
                        // toast.
                        if (no==4){
                            ToastUtils.disPlayShort(getActivity(),"只能添加4件商品");
                            return;
                        }
                        for (int i = 0; i < list3d.size(); i++) {
                            // Duplicates are found by id, as a refresh brings new objects.
                            if (list3d.get(i).getId().equals(list.get(position).getId()))
                            {
                                ToastUtils.disPlayShort(getActivity(),"该商品已添加");
                                return;
                            }
                        }
                        list3d.add(list.get(position));
                        // The flag makes getView draw add_selected for this row.
                        list.get(position).setIsAdd(true);
                        adapter.notifyDataSetChanged();

                        // The count comes from the text, so "2" on screen becomes 3 and is written
                        // back.
                        no = Integer.parseInt(tv_3d_no.getText().toString());
                        no ++;
                        tv_3d_no.setText(""+no);
                        break;
                    case R.id.iv_3d:
                        if(type==3||type==4||TextUtils.isEmpty(entityList1.getModelUrl())){
                            ToastUtils.disPlayShort(getActivity(),"该商品不支持3D试戴");
                            break;
                        }
                        // Single-item try-on: one model built from this row, marked with only set
                        // to true.
                        models = new ArrayList<>();

                        GlassesModel model = new GlassesModel();
                        model.setUrl(entityList1.getModelUrl());
                        model.setMaterialCount(entityList1.getMaterialCount());
                        models.add(model);

                        // startActivity only schedules the launch, so the static fields set just
                        // below are in place before the new activity's callbacks run on this main
                        // thread.
                        startActivity(new Intent(getActivity(),Wear3DActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        Wear3DActivity.models = models;
                        Wear3DActivity.type = type;
                        Wear3DActivity.only = true;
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

        tv_3d_no.setText(""+no);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_wear_3d:
                // The count is read from the text; with "1" shown the toast appears and nothing
                // launches.
                if(Integer.parseInt(tv_3d_no.getText().toString())<2){
                    ToastUtils.disPlayShort(getActivity()
                            ,"请至少选择俩件商品");
                    break;
                }
                models = new ArrayList<>();
                // Models follow the order in which items were added to list3d.
                for (int i = 0; i < list3d.size(); i++) {

                    GlassesModel model = new GlassesModel();
                    model.setUrl(list3d.get(i).getModelUrl());
                    model.setMaterialCount(list3d.get(i).getMaterialCount());
                    models.add(model);
                }
                startActivity(new Intent(getActivity(),Wear3DActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                Wear3DActivity.models = models;
                Wear3DActivity.type = type;
                Wear3DActivity.only = false;

                break;
            case R.id.iv_close:
                // Closing the tray drops all picks and clears every row's add flag, so the icons
                // return to add_normal.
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
     * Binds each item into an item_goods_list row and sends taps on its add and 3D buttons, with
     * the row position, to the one listener set from initView.
     */
    class Goods3DListAdapter extends MyBaseAdapter<GoodsListBean.EntityList1> {

        private OnItemBtnClickListener onItemBtnClickListener;

        public Goods3DListAdapter(Context context, List<GoodsListBean.EntityList1> list) {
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

            GoodsListBean.EntityList1 item = getItem(position);

            // Rows are recycled, so the icon is set on every bind in both branches rather than
            // only when selected.
            if(item.isAdd()){
                iv_add.setImageResource(R.mipmap.add_selected);
            }else {
                iv_add.setImageResource(R.mipmap.add_normal);
            }
            // An actFlag of 0 hides the badge and any other value shows it.
            if(item.getActFlag() == 0){
                iv_huodong.setVisibility(View.GONE);
            }else {
                iv_huodong.setVisibility(View.VISIBLE);
            }

            tv_title.setText(item.getGoodName());
            tv_price.setText("￥" + item.getGoodNewPrice());
            tv_sell_no.setText("" + item.getTotalSaleNum() + "人付款");

            // The logo path has backslashes turned into forward slashes before it is joined to the
            // host, so "\img\a.jpg" becomes "/img/a.jpg"; the same drawable serves as placeholder
            // and error image.
            Picasso.with(mContext)
                    .load("http://203.0.113.10:8176"+item.getGoodLogo().replace("\\", "/"))
                    .placeholder(R.mipmap.img_goods)
                    .error(R.mipmap.img_goods)
                    .into(iv_goods);

            // Listeners are set again on each bind so the captured position matches the item now
            // shown in a recycled row.
            iv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemBtnClickListener != null){
                        onItemBtnClickListener.onItemBtnClick(v,position);
                    }
                }
            });
            iv_3d.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemBtnClickListener != null){
                        onItemBtnClickListener.onItemBtnClick(v,position);
                    }
                }
            });

            return convertView;
        }

        public void setOnItemBtnClickListener(OnItemBtnClickListener onItemBtnClickListener) {
            this.onItemBtnClickListener = onItemBtnClickListener;
        }
    }

    /**
     * Only goodType and page carry values and the other filters go out empty; the reply is tagged
     * 6 and delivered to mHandler, which also dismisses the loading dialog shown here.
     */
    private void getGoodsList(int type) {

        Map<String, String> params = new HashMap<>();
        params.put("goodType", ""+type);
        params.put("goodNewPrice", "");
        params.put("totalSaleNum", "");
        params.put("goodTypeA", "");
        params.put("goodTypeB", "");
        params.put("goodTypeC", "");
        params.put("goodTypeD", "");
        params.put("goodTypeE", "");
        params.put("page",""+page);
        postString("http://203.0.113.10:8176/App_Areas/GetGood/GetClass",
                params, mHandler, 6);
        showLD("数据加载中，请等待……");
    }

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // what Global.SUCCESS carries a reply to parse and Global.FAIL clears the indicators.
            // arg1 6 is the tag passed to postString in getGoodsList.
            switch (msg.what) {
                case Global.SUCCESS:
                    if (srLayout.isRefreshing()){
                        srLayout.setRefreshing(false);
                    }

                    cancelLD();
                    switch (msg.arg1) {

                        case 6:
                            // msg.obj is turned into a string and parsed as GoodsListBean; a reply
                            // status other than 1, 2 or -1 also falls through with no change.
                            GoodsListBean bean = new Gson().fromJson(msg.obj.toString(), GoodsListBean.class);
                            Log.i("TAG",msg.obj.toString());
                            switch (bean.getStatus()) {

                                case 1:
                                    // Page 0 replaces the list with the reply's list and then
                                    // marks rows already in list3d, so picks survive a refresh.
                                    if (page == 0){
                                        list = bean.getEntityList1();
                                        adapter.setList(list);
                                        //数据改变后 判断是否已被添加 自动选中
                                        for (int i = 0; i < list.size(); i++) {
                                            for (int j = 0; j < list3d.size(); j++) {
                                                if (list.get(i).getId().equals(list3d.get(j).getId())){
                                                    list.get(i).setIsAdd(true);
                                                }
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    }else {
                                        // A later page ends the load-more indicator and appends,
                                        // so rows keep their earlier positions.
                                        srLayout.setLoading(false);
                                        list.addAll(bean.getEntityList1());
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();

                                    }
                                    break;

                                // Status 2 with page 0 empties the list. On a later page it ends
                                // load-more and steps page back, so the next onLoad asks for the
                                // same page again. For example, an empty reply at page 3 leads to
                                // the next request using page 3.
                                case 2:
                                    if (page == 0){
                                        list = new ArrayList<>();
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();
                                    }else {
                                        page --;
                                        srLayout.setLoading(false);
                                    }
                                    break;
                                case -1:
                                    break;
                            }

                            break;
                    }
                    break;
                // A failure clears both the refresh spinner and the loading dialog, whichever
                // request it came from.
                case Global.FAIL:
                    cancelLD();
                    if (srLayout.isRefreshing()){
                        srLayout.setRefreshing(false);
                    }
                    // A failed load-more ends, and its page is asked for again by the next one.
                    srLayout.setLoading(false);
                    if (page > 0){
                        page --;
                    }
                    break;
            }
        }
    };

    @Override
    public void onLoad() {
        // The page is raised before the request, so from page 2 the request asks for page 3.
        page ++;
        getGoodsList(type);
    }
    @Override
    public void onRefresh() {
        // Refresh asks for page 0 again and ends any load-more in progress; list3d is kept, so the
        // reply handler re-marks picked rows.
        page = 0;
        srLayout.setLoading(false);
        getGoodsList(type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On 999 the host screen switches to its first tab through the static mTabHost.
        if (resultCode == 999){
            AllActivity parent = (AllActivity) getActivity().getParent();
            AllActivity.mTabHost.setCurrentTab(0);
        }
    }
}
