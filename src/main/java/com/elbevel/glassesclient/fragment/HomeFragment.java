/*
 * Runs the home tab of a goods-shopping client. It loads home data from the server on each resume
 * and on pull-to-refresh, parses the JSON reply with Gson inside mHandler, and fills an
 * auto-scrolling ad banner, one promotion image and up to ten best-goods slots. Taps on those
 * parts, the category entries and the top icons open goods details, goods lists, a city picker, a
 * QR scanner or a customer-service chat. mHandler tells replies apart by msg.arg1: 5 for home data
 * and 80 for support info, the same numbers passed to postString. A support reply registers
 * imHandler with MyApp before asking which service users are online, and imHandler then opens the
 * chat.
 */
package com.elbevel.glassesclient.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.AllActivity;
import com.elbevel.glassesclient.CityListActivity;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseFragment;
import com.elbevel.glassesclient.bean.CustomerServiceBean;
import com.elbevel.glassesclient.bean.HomeDataBean;
import com.elbevel.glassesclient.customerService.activity.MeetingRoomActivity;
import com.elbevel.glassesclient.home.activity.GoodsDetailsActivity;
import com.elbevel.glassesclient.home.activity.GoodsListActivity;
import com.elbevel.glassesclient.home.activity.HuodongActivity;
import com.elbevel.glassesclient.zxingqr.MipcaActivityCapture;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.netUtils.NetCheckUtils;
import com.elbevel.utils.view.PullToRefreshLayout;
import com.elbevel.utils.view.cycleviewpager.lib.ADInfo;
import com.elbevel.utils.view.cycleviewpager.lib.CycleViewPager;
import com.elbevel.utils.view.cycleviewpager.lib.ViewFactory;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Home screen fragment; it is its own click listener, so every tappable view registered in
 * initView and initBestGoods is routed through the one onClick switch by view id.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shared instance handed out by newInstance; once created, the same fragment object is
     * returned on every later call.
     */
    private static HomeFragment instance = null;
    /**
     * Log tag used when mHandler writes the raw reply body.
     */
    private String Tag = "HomeFragment";
    private View root;
    /**
     * Pull-to-refresh container; mHandler reads its refreshing state to end a running refresh when
     * a reply or failure arrives.
     */
    public PullToRefreshLayout mPullToRefreshView;
    /**
     * progressBar, textView, imageView and imgDone are the refresh header's views, bound in
     * createRefreshView and switched by the refresh listener phases.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private ImageView imageView;
    private ImageView imgDone;
    /**
     * Five category entries; onClick maps them to the GoodsListActivity "type" extras 1, 5, 2, 3
     * and 4 in that order, so the layout order and the type number differ.
     */
    private View ll_type1;
    private View ll_type2;
    private View ll_type3;
    private View ll_type4;
    private View ll_type5;
    private ImageView iv_qr;
    private ImageView iv_ads;
    private ImageView iv_message;
    private ImageView iv_city;
    private TextView tv_city;
    LayoutInflater mInflater;
    private CycleViewPager cycleViewPager;
    /**
     * Banner image views handed to cycleViewPager; after setBaner it holds infos.size() + 2
     * entries because of the wrap-around copies.
     */
    private List<ImageView> views = new ArrayList<ImageView>();
    /**
     * Ads built from the home reply's first entity list, cleared and refilled on each successful
     * home load; the banner click listener indexes into it.
     */
    private List<ADInfo> infos = new ArrayList<ADInfo>();

    /**
     * ll_bset_list, titles, prices and imgs are parallel lists filled once by initBestGoods, where
     * index i is slot i + 1; setBest and onClick both rely on that order.
     */
    private List<View> ll_bset_list = new ArrayList<View>();
    private List<TextView> titles = new ArrayList<TextView>();
    private List<TextView> prices = new ArrayList<TextView>();
    private List<ImageView> imgs = new ArrayList<ImageView>();
    private LinearLayout ll_best_goods1;
    private TextView tv_goods_title1;
    private TextView tv_goods_price1;
    private ImageView iv_goods1;
    private LinearLayout ll_best_goods2;
    private TextView tv_goods_title2;
    private TextView tv_goods_price2;
    private ImageView iv_goods2;

    private LinearLayout ll_best_goods3;
    private TextView tv_goods_title3;
    private TextView tv_goods_price3;
    private ImageView iv_goods3;
    private LinearLayout ll_best_goods5;
    private TextView tv_goods_title5;
    private TextView tv_goods_price5;
    private ImageView iv_goods5;
    private LinearLayout ll_best_goods4;
    private TextView tv_goods_title4;
    private TextView tv_goods_price4;
    private ImageView iv_goods4;

    private LinearLayout ll_best_goods7;
    private TextView tv_goods_title7;
    private TextView tv_goods_price7;
    private ImageView iv_goods7;
    private LinearLayout ll_best_goods6;
    private TextView tv_goods_title6;
    private TextView tv_goods_price6;
    private ImageView iv_goods6;

    private LinearLayout ll_best_goods8;
    private TextView tv_goods_title8;
    private TextView tv_goods_price8;
    private ImageView iv_goods8;
    private LinearLayout ll_best_goods9;
    private TextView tv_goods_title9;
    private TextView tv_goods_price9;
    private ImageView iv_goods9;
    private LinearLayout ll_best_goods10;
    private TextView tv_goods_title10;
    private TextView tv_goods_price10;
    private ImageView iv_goods10;
    /**
     * Last list passed to setBest; onClick reads entry i for best slot i + 1.
     */
    List<HomeDataBean.EntityList2> bestlist;
    /**
     * Last parsed support reply; imHandler falls back to its entity list when the online check
     * returns no ids.
     */
    CustomerServiceBean sersviceBean;

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards.
     */
    public static HomeFragment newInstance() {
        if (instance == null) {
            instance = new HomeFragment();
        }
        return instance;
    }

    /**
     * Requests home data: with no network it shows a toast and sends nothing, otherwise the reply
     * comes back to mHandler under code 5.
     */
    private void getHomedata() {
        if (!NetCheckUtils.isOpenNetwork(getActivity())) {
            ToastUtils.disPlayShort(getActivity(), "网络链接失败");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The user id goes into the request only for a logged-in user; otherwise the map is sent
        // empty.
        if (SharePerfUtil.getIsLogin()) {
            params.put("userId", SharePerfUtil.getUserId());
        }
        postString("http://203.0.113.10:8176/App_Areas/GetGood/GetHome", params, mHandler, 5);
    }

    /**
     * 获取客服信息
     */
    private void getSupport() {
        if (!NetCheckUtils.isOpenNetwork(getActivity())) {
            ToastUtils.disPlayShort(getActivity(), "网络链接失败");
            return;
        }
        // Sends no parameters; the reply reaches mHandler under code 80, which stores sersviceBean
        // and starts the online check.
        postString("http://203.0.113.10:8176/App_Areas/App_One/GetSupport", null, mHandler, 80);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_home, null);
        mInflater = inflater;
        // initView must run before the view is returned, since it binds every field that the
        // handlers and listeners later write to.
        initView();
        return root;
    }

    @SuppressLint("NewApi")
    private void initView() {
        mPullToRefreshView = (PullToRefreshLayout) root.findViewById(R.id.pull_to_refresh);
        //add HeaderView下拉头
        createRefreshView();
        // The listener covers three phases: onDragDistanceChange while the user pulls, onRefresh
        // once a refresh starts, and onFinish when it ends.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListenerAdapter() {
            @Override
            public void onRefresh() {
                // Shows the spinner, hides the arrow and the check mark, then reloads; the reply
                // or failure in mHandler stops the refresh.
                textView.setText("正在刷新");
                Log.d("TAG", "onRefresh() called with: ");
                imgDone.setVisibility(View.GONE);
                imageView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                getHomedata();
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onDragDistanceChange(float dragDistance, float percent, float refreshHeight) {
                // A percent of 1 or more switches the header to the release prompt and flips the
                // arrow 180 degrees. Below 1 it shows the pull prompt with the arrow upright.
                if (percent >= 1) {
                    textView.setText("松开刷新");
                    imgDone.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setRotation(180);
                } else {
                    textView.setText("下拉刷新");
                    imgDone.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setRotation(0);
                }
            }

            @Override
            public void onFinish() {
                // Refresh ended: the arrow and spinner go away and the check mark is shown next to
                // the success text.
                textView.setText("刷新成功");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                imgDone.setVisibility(View.VISIBLE);
                Log.d("TAG", "textView.Text: " + textView.getText());
            }
        });
        mPullToRefreshView.setFinishRefreshToPauseDuration(800);
        iv_ads = (ImageView) root.findViewById(R.id.iv_ads);
        iv_ads.setOnClickListener(this);
        iv_qr = (ImageView) root.findViewById(R.id.iv_qr);
        iv_message = (ImageView) root.findViewById(R.id.iv_message);
        iv_city = (ImageView) root.findViewById(R.id.iv_city);
        tv_city = (TextView) root.findViewById(R.id.tv_city);
        ll_type1 = root.findViewById(R.id.ll_type1);
        ll_type2 = root.findViewById(R.id.ll_type2);
        ll_type3 = root.findViewById(R.id.ll_type3);
        ll_type4 = root.findViewById(R.id.ll_type4);
        ll_type5 = root.findViewById(R.id.ll_type5);
        iv_qr.setOnClickListener(this);
        iv_message.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        iv_city.setOnClickListener(this);
        ll_type1.setOnClickListener(this);
        ll_type2.setOnClickListener(this);
        ll_type3.setOnClickListener(this);
        ll_type4.setOnClickListener(this);
        ll_type5.setOnClickListener(this);
        initBestGoods();
        // The banner is looked up through the host activity's fragment manager, not a child
        // manager, so it belongs to the activity; setBaner, onStop and onDestroy all use this
        // reference.
        cycleViewPager = (CycleViewPager) getActivity().getFragmentManager().findFragmentById(
                R.id.fragment_cycle_viewpager_content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, so the banner, promotion image and best goods
        // are refreshed on each return to this screen.
        getHomedata();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the banner's automatic scrolling; it starts again only when the next successful
        // home load calls setBaner, which sets the wheel back on.
        cycleViewPager.setWheel(false);
    }

    /**
     * Installs the pull header and sets its starting state: pull prompt text, down arrow shown,
     * check mark and spinner hidden. It returns the header view.
     */
    private View createRefreshView() {
        View view = mPullToRefreshView.setRefreshView(R.layout.layout_head);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_view);
        textView = (TextView) view.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) view.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.down_arrow);
        imgDone = (ImageView) view.findViewById(R.id.img_done);
        imgDone.setImageResource(R.mipmap.ic_check_circle_black);
        imgDone.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        return view;
    }

    /**
     * Click handler for banner pages; it maps the tapped page back to an entry of infos.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            // In cycle mode page 0 is the padding copy of the last ad, so the page index is one
            // ahead of infos. With ads A, B, C the pages are C, A, B, C, A, and a tap on page 1
            // (A) reads infos.get(0).
            if (cycleViewPager.isCycle()) {
                position = position - 1;
            }
            // A status of "0" only shows a toast; any other status opens the goods details, but
            // only when the ad's id is non-empty.
            if ("0".equals(infos.get(position).getGoodStatus())) {
                ToastUtils.disPlayShort(getActivity(), "该商品已下架");
            } else {
                if (!"".equals(infos.get(position).getId()))
                    startActivity(new Intent(getActivity(), GoodsDetailsActivity.class).putExtra("goodId", infos.get(position).getId()));
            }

        }

    };

    private void setBaner(List<ADInfo> infos) {
        // The banner list is padded with a copy of the last ad in front and a copy of the first ad
        // at the end, so the pager can wrap around. views ends up with infos.size() + 2 entries:
        // with ads A, B, C it holds C, A, B, C, A. With no ads views stays empty.
        if (!infos.isEmpty())
            views.add(ViewFactory.getImageView(getActivity(), infos.get(infos.size() - 1).getUrl()));
        for (int i = 0; i < infos.size(); i++) {
            views.add(ViewFactory.getImageView(getActivity(), infos.get(i).getUrl()));
        }
        if (!infos.isEmpty())
            views.add(ViewFactory.getImageView(getActivity(), infos.get(0).getUrl()));
        // Cycle mode is switched on to match the padding added above; the click listener's minus
        // one depends on it.
        cycleViewPager.setCycle(true);
        // Both lists go to the pager: the padded views for display and the unpadded infos that the
        // click listener receives.
        cycleViewPager.setData(views, infos, mAdCycleViewListener);
        // Turns automatic scrolling on with 2000 as the interval and centres the page indicator.
        cycleViewPager.setWheel(true);
        cycleViewPager.setTime(2000);
        cycleViewPager.setIndicatorCenter();
    }

    /**
     * Hides all ten slots first, then shows slot i + 1 for each entry i whose id is non-empty.
     * With three entries, slots 1 to 3 show and 4 to 10 stay invisible. Title, price and image are
     * set for every entry, even one with an empty id whose slot stays hidden.
     */
    private void setBest(List<HomeDataBean.EntityList2> list) {
        // Kept so onClick can look up the goods behind each slot.
        bestlist = list;
        for (int i = 0; i < ll_bset_list.size(); i++) {
            ll_bset_list.get(i).setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < list.size(); i++) {
            if (!"".equals(list.get(i).getId())) {
                ll_bset_list.get(i).setVisibility(View.VISIBLE);
            }
            titles.get(i).setText(list.get(i).getGoodName());
            // The price is shown with a yuan sign prefix, for example "￥99" for a price of 99.
            prices.get(i).setText("￥" + list.get(i).getGoodNewPrice());
            // The logo path has backslashes turned into slashes and is appended to the server base
            // address; img_goods is shown while loading and if the load fails.
            Picasso.with(getActivity())
                    .load("http://203.0.113.10:8176" + list.get(i).getGoodLogo().replace("\\","/"))
                    .placeholder(R.mipmap.img_goods)
                    .error(R.mipmap.img_goods)
                    .into(imgs.get(i));
        }
    }

    /**
     * Binds the ten best-goods slots and registers this fragment as their click listener, then
     * adds them to the parallel lists in slot order 1 to 10.
     */
    private void initBestGoods() {
        ll_best_goods1 = (LinearLayout) root.findViewById(R.id.ll_best_goods1);
        tv_goods_title1 = (TextView) root.findViewById(R.id.tv_goods_title1);
        tv_goods_price1 = (TextView) root.findViewById(R.id.tv_goods_price1);
        iv_goods1 = (ImageView) root.findViewById(R.id.iv_goods1);
        ll_best_goods2 = (LinearLayout) root.findViewById(R.id.ll_best_goods2);
        tv_goods_title2 = (TextView) root.findViewById(R.id.tv_goods_title2);
        tv_goods_price2 = (TextView) root.findViewById(R.id.tv_goods_price2);
        iv_goods2 = (ImageView) root.findViewById(R.id.iv_goods2);
        ll_best_goods3 = (LinearLayout) root.findViewById(R.id.ll_best_goods3);
        tv_goods_title3 = (TextView) root.findViewById(R.id.tv_goods_title3);
        tv_goods_price3 = (TextView) root.findViewById(R.id.tv_goods_price3);
        iv_goods3 = (ImageView) root.findViewById(R.id.iv_goods3);
        ll_best_goods4 = (LinearLayout) root.findViewById(R.id.ll_best_goods4);
        tv_goods_title4 = (TextView) root.findViewById(R.id.tv_goods_title4);
        tv_goods_price4 = (TextView) root.findViewById(R.id.tv_goods_price4);
        iv_goods4 = (ImageView) root.findViewById(R.id.iv_goods4);
        ll_best_goods5 = (LinearLayout) root.findViewById(R.id.ll_best_goods5);
        tv_goods_title5 = (TextView) root.findViewById(R.id.tv_goods_title5);
        tv_goods_price5 = (TextView) root.findViewById(R.id.tv_goods_price5);
        iv_goods5 = (ImageView) root.findViewById(R.id.iv_goods5);
        ll_best_goods6 = (LinearLayout) root.findViewById(R.id.ll_best_goods6);
        tv_goods_title6 = (TextView) root.findViewById(R.id.tv_goods_title6);
        tv_goods_price6 = (TextView) root.findViewById(R.id.tv_goods_price6);
        iv_goods6 = (ImageView) root.findViewById(R.id.iv_goods6);
        ll_best_goods7 = (LinearLayout) root.findViewById(R.id.ll_best_goods7);
        tv_goods_title7 = (TextView) root.findViewById(R.id.tv_goods_title7);
        tv_goods_price7 = (TextView) root.findViewById(R.id.tv_goods_price7);
        iv_goods7 = (ImageView) root.findViewById(R.id.iv_goods7);
        ll_best_goods8 = (LinearLayout) root.findViewById(R.id.ll_best_goods8);
        tv_goods_title8 = (TextView) root.findViewById(R.id.tv_goods_title8);
        tv_goods_price8 = (TextView) root.findViewById(R.id.tv_goods_price8);
        iv_goods8 = (ImageView) root.findViewById(R.id.iv_goods8);
        ll_best_goods9 = (LinearLayout) root.findViewById(R.id.ll_best_goods9);
        tv_goods_title9 = (TextView) root.findViewById(R.id.tv_goods_title9);
        tv_goods_price9 = (TextView) root.findViewById(R.id.tv_goods_price9);
        iv_goods9 = (ImageView) root.findViewById(R.id.iv_goods9);
        ll_best_goods10 = (LinearLayout) root.findViewById(R.id.ll_best_goods10);
        tv_goods_title10 = (TextView) root.findViewById(R.id.tv_goods_title10);
        tv_goods_price10 = (TextView) root.findViewById(R.id.tv_goods_price10);
        iv_goods10 = (ImageView) root.findViewById(R.id.iv_goods10);
        ll_best_goods1.setOnClickListener(this);
        ll_best_goods2.setOnClickListener(this);
        ll_best_goods3.setOnClickListener(this);
        ll_best_goods4.setOnClickListener(this);
        ll_best_goods5.setOnClickListener(this);
        ll_best_goods6.setOnClickListener(this);
        ll_best_goods7.setOnClickListener(this);
        ll_best_goods8.setOnClickListener(this);
        ll_best_goods9.setOnClickListener(this);
        ll_best_goods10.setOnClickListener(this);
        ll_bset_list.add(ll_best_goods1);
        ll_bset_list.add(ll_best_goods2);
        ll_bset_list.add(ll_best_goods3);
        ll_bset_list.add(ll_best_goods4);
        ll_bset_list.add(ll_best_goods5);
        ll_bset_list.add(ll_best_goods6);
        ll_bset_list.add(ll_best_goods7);
        ll_bset_list.add(ll_best_goods8);
        ll_bset_list.add(ll_best_goods9);
        ll_bset_list.add(ll_best_goods10);

        // Each title, price and image goes in at the same index as its slot container, so index i
        // in all four lists refers to the same slot.
        titles.add(tv_goods_title1);
        prices.add(tv_goods_price1);
        imgs.add(iv_goods1);

        titles.add(tv_goods_title2);
        prices.add(tv_goods_price2);
        imgs.add(iv_goods2);

        titles.add(tv_goods_title3);
        prices.add(tv_goods_price3);
        imgs.add(iv_goods3);

        titles.add(tv_goods_title4);
        prices.add(tv_goods_price4);
        imgs.add(iv_goods4);


        titles.add(tv_goods_title5);
        prices.add(tv_goods_price5);
        imgs.add(iv_goods5);

        titles.add(tv_goods_title6);
        prices.add(tv_goods_price6);
        imgs.add(iv_goods6);

        titles.add(tv_goods_title7);
        prices.add(tv_goods_price7);
        imgs.add(iv_goods7);

        titles.add(tv_goods_title8);
        prices.add(tv_goods_price8);
        imgs.add(iv_goods8);

        titles.add(tv_goods_title9);
        prices.add(tv_goods_price9);
        imgs.add(iv_goods9);

        titles.add(tv_goods_title10);
        prices.add(tv_goods_price10);
        imgs.add(iv_goods10);
    }


    /**
     * Every click, including the city picker and category entries, is blocked with a toast when
     * there is no network.
     */
    @Override
    public void onClick(View v) {
        if (!NetCheckUtils.isOpenNetwork(getActivity())) {
            ToastUtils.disPlayShort(getActivity(), "网络链接失败");
            return;
        }
        switch (v.getId()) {
            // Best slot N reads bestlist entry N - 1. Slots hidden by setBest are INVISIBLE and
            // take no taps. Status "0" shows a removed-goods toast; otherwise the details screen
            // opens with REORDER_TO_FRONT, which brings an existing instance of that activity to
            // the front instead of stacking a new one. The nine cases below repeat this with their
            // own index.
            case R.id.ll_best_goods1:
                if (bestlist.get(0) != null) {
                    if ("0".equals(bestlist.get(0).getGoodStatus())) {
                        ToastUtils.disPlayShort(getActivity(), "该商品已下架");
                    } else {
                        startActivity(new Intent(getActivity(), GoodsDetailsActivity.class).putExtra("goodId", bestlist.get(0).getId()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                }
                break;
            case R.id.ll_best_goods2:
                if (bestlist.get(1) != null) {
                    if ("0".equals(bestlist.get(1).getGoodStatus())) {
                        ToastUtils.disPlayShort(getActivity(), "该商品已下架");
                    } else {
                        startActivity(new Intent(getActivity(), GoodsDetailsActivity.class).putExtra("goodId", bestlist.get(1).getId()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                }
                break;
            case R.id.ll_best_goods3:
                if (bestlist.get(2) != null) {
                    if ("0".equals(bestlist.get(2).getGoodStatus())) {
                        ToastUtils.disPlayShort(getActivity(), "该商品已下架");
                    } else {
                        startActivity(new Intent(getActivity(), GoodsDetailsActivity.class).putExtra("goodId", bestlist.get(2).getId()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                }
                break;
            case R.id.ll_best_goods4:
                if (bestlist.get(3) != null) {
                    if ("0".equals(bestlist.get(3).getGoodStatus())) {
                        ToastUtils.disPlayShort(getActivity(), "该商品已下架");
                    } else {
                        startActivity(new Intent(getActivity(), GoodsDetailsActivity.class).putExtra("goodId", bestlist.get(3).getId()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                }
                break;
            case R.id.ll_best_goods5:
                if (bestlist.get(4) != null) {
                    if ("0".equals(bestlist.get(4).getGoodStatus())) {
                        ToastUtils.disPlayShort(getActivity(), "该商品已下架");
                    } else {
                        startActivity(new Intent(getActivity(), GoodsDetailsActivity.class).putExtra("goodId", bestlist.get(4).getId()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                }
                break;
            case R.id.ll_best_goods6:
                if (bestlist.get(5) != null) {
                    if ("0".equals(bestlist.get(5).getGoodStatus())) {
                        ToastUtils.disPlayShort(getActivity(), "该商品已下架");
                    } else {
                        startActivity(new Intent(getActivity(), GoodsDetailsActivity.class).putExtra("goodId", bestlist.get(5).getId()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                }
                break;
            case R.id.ll_best_goods7:
                if (bestlist.get(6) != null) {
                    if ("0".equals(bestlist.get(6).getGoodStatus())) {
                        ToastUtils.disPlayShort(getActivity(), "该商品已下架");
                    } else {
                        startActivity(new Intent(getActivity(), GoodsDetailsActivity.class).putExtra("goodId", bestlist.get(6).getId()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                }
                break;
            case R.id.ll_best_goods8:
                if (bestlist.get(7) != null) {
                    if ("0".equals(bestlist.get(7).getGoodStatus())) {
                        ToastUtils.disPlayShort(getActivity(), "该商品已下架");
                    } else {
                        startActivity(new Intent(getActivity(), GoodsDetailsActivity.class).putExtra("goodId", bestlist.get(7).getId()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                }
                break;
            case R.id.ll_best_goods9:
                if (bestlist.get(8) != null) {
                    if ("0".equals(bestlist.get(8).getGoodStatus())) {
                        ToastUtils.disPlayShort(getActivity(), "该商品已下架");
                    } else {
                        startActivity(new Intent(getActivity(), GoodsDetailsActivity.class).putExtra("goodId", bestlist.get(8).getId()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                }
                break;
            case R.id.ll_best_goods10:
                if (bestlist.get(9) != null) {
                    if ("0".equals(bestlist.get(9).getGoodStatus())) {
                        ToastUtils.disPlayShort(getActivity(), "该商品已下架");
                    } else {
                        startActivity(new Intent(getActivity(), GoodsDetailsActivity.class).putExtra("goodId", bestlist.get(9).getId()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                }
                break;
            case R.id.iv_qr:
                // Scanning needs a logged-in user; otherwise showLoginAlert offers to go to login.
                if (!SharePerfUtil.getIsLogin()) {
                    showLoginAlert(getActivity(), "登录提示", "您尚未登录您的帐号，是否去登录？");
                } else {
                    // Scanning starts only for a logged-in user, and only when the package manager
                    // reports the camera permission as granted for this package. Otherwise a toast
                    // asks the user to enable it.
                    boolean hasPermission = MyApp.getContext().getPackageManager().checkPermission(
                            "android.permission.CAMERA", "com.elbevel.glassesclient") == PackageManager.PERMISSION_GRANTED;
                    if (hasPermission) {
                        startActivityForResult(new Intent(getActivity(), MipcaActivityCapture.class), 0);
                    } else {
                        //未获得
                        ToastUtils.disPlayShort(getActivity(), "请开启照相机权限");
                    }
                }
                break;
            case R.id.iv_message:
                // Chat needs login. getSupport starts the chain: its code-80 reply registers
                // imHandler and runs the online check, and imHandler then opens
                // MeetingRoomActivity.
                if (!SharePerfUtil.getIsLogin()) {
                    showLoginAlert(getActivity(), "登录提示", "您还尚未登录您的帐号，是否去登录？");
                } else {
                    getSupport();
                }
                break;
            // The city text and the city icon both open the picker; the chosen name returns
            // through onActivityResult as the "city" extra.
            case R.id.tv_city:
            case R.id.iv_city:
                startActivityForResult(new Intent(getActivity(), CityListActivity.class), 0);
                break;
            case R.id.ll_type1:
                // Every screen here is started with request code 0, and onActivityResult acts only
                // on the result code, so any of them can return a "city" extra or 999.
                startActivityForResult(new Intent(getActivity(), GoodsListActivity.class).putExtra("type", 1).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 0);
                break;
            case R.id.ll_type2:
                startActivityForResult(new Intent(getActivity(), GoodsListActivity.class).putExtra("type", 5).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 0);
                break;
            case R.id.ll_type3:
                startActivityForResult(new Intent(getActivity(), GoodsListActivity.class).putExtra("type", 2).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 0);
                break;
            case R.id.ll_type4:
                startActivityForResult(new Intent(getActivity(), GoodsListActivity.class).putExtra("type", 3).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 0);
                break;
            case R.id.ll_type5:
                startActivityForResult(new Intent(getActivity(), GoodsListActivity.class).putExtra("type", 4).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 0);
                break;
            // The promotion image opens the activity screen; its picture comes from the home
            // reply's second message.
            case R.id.iv_ads:
                startActivityForResult(new Intent(getActivity(), HuodongActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 0);
                break;
        }

    }

    /**
     * Hands the pager fresh empty lists so the banner no longer holds this fragment's ad views;
     * the null check covers a fragment whose view was never built.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cycleViewPager != null) {
            views = new ArrayList<ImageView>();
            infos = new ArrayList<ADInfo>();
            cycleViewPager.setData(views, infos, mAdCycleViewListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The city text is replaced only when the result also carries a "city" extra.
        if (resultCode == Activity.RESULT_OK && data.hasExtra("city")) {
            tv_city.setText(data.getStringExtra("city"));
        }
        if (resultCode == 999) {
            AllActivity parent = (AllActivity) getActivity().getParent();
            AllActivity.mTabHost.setCurrentTab(0);
        }

    }

    /**
     * Receives the online-check result that MyApp was given this handler for, and opens a chat
     * with one service id.
     */
    Handler imHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is cast to a list of ids. An empty list falls back to the entity list of
            // sersviceBean, a single id is used directly, and with several ids one is chosen at
            // random. With no ids and no entities nothing is opened.
            List<String> ids = (ArrayList<String>) msg.obj;
            if (ids.size() == 0 && sersviceBean.getEntityList().length > 0) {
                if (sersviceBean.getEntityList().length == 1) {
                    startActivity(new Intent(getActivity(), MeetingRoomActivity.class).putExtra("toid", sersviceBean.getEntityList()[0]));
                } else {
                    // max is the last index, and nextInt(max + 1) returns 0 to max, so with three
                    // service entries s is 0, 1 or 2. The modulo by max + 1 never changes that
                    // value, and min adds nothing.
                    int max = sersviceBean.getEntityList().length - 1;
                    int min = 0;
                    Random random = new Random();
                    int s = random.nextInt(max + 1) % (max - min + 1) + min;
                    LogUtil.logWrite("s", s + "");
                    startActivity(new Intent(getActivity(), MeetingRoomActivity.class).putExtra("toid", sersviceBean.getEntityList()[s]));
                }
            } else if (ids.size() == 1) {
                startActivity(new Intent(getActivity(), MeetingRoomActivity.class).putExtra("toid", ids.get(0)));
            } else if (ids.size() > 1) {
                // In this branch max is the list size, so nextInt(max) returns 0 to max - 1; with
                // four ids s is 0, 1, 2 or 3. The modulo by max + 1 leaves that value unchanged.
                int max = ids.size();
                int min = 0;
                Random random = new Random();
                int s = random.nextInt(max) % (max - min + 1) + min;
                LogUtil.logWrite("s", s + "");
                startActivity(new Intent(getActivity(), MeetingRoomActivity.class).putExtra("toid", ids.get(s)));
            }
        }
    };
    /**
     * Handles replies to postString: FAIL only ends a running refresh, SUCCESS ends it, logs the
     * body and then branches on arg1.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.FAIL:
                    // 取消正在刷新
                    if (mPullToRefreshView.isRefreshing()) {
                        mPullToRefreshView.setRefreshing(false);
                    }
                    break;
                case Global.SUCCESS:
                    if (mPullToRefreshView.isRefreshing()) {
                        mPullToRefreshView.setRefreshing(false);
                    }
                    LogUtil.logWrite(Tag, msg.obj.toString());
                    switch (msg.arg1) {
                        case 5:
                            // Only status 1 is handled; any other status leaves the banner,
                            // promotion image and best goods as they were.
                            HomeDataBean bean = new Gson().fromJson(msg.obj.toString(), HomeDataBean.class);
                            switch (bean.getStatus()) {
                                case 1:
                                    // Both lists are fields that setBaner appends to, so without
                                    // clearing them each reload would add the previous ads again
                                    // and grow the banner.
                                    infos.clear();
                                    views.clear();
                                    // A non-empty first message is stored as the balance, and the
                                    // instance returned by UserCenterFragment.newInstance() is
                                    // told to show it.
                                    if (!TextUtils.isEmpty(bean.getMessage1())) {
                                        SharePerfUtil.saveBalance(bean.getMessage1());
                                        UserCenterFragment.newInstance().setBalance();
                                    }
                                    // The second message is a picture path for the promotion
                                    // image; backslashes become slashes before it is appended to
                                    // the server address, and the ad mipmap covers loading and
                                    // errors.
                                    Picasso.with(getActivity())
                                            .load("http://203.0.113.10:8176" + bean.getMessage2().replace("\\","/"))
                                            .placeholder(R.mipmap.ad)
                                            .error(R.mipmap.ad)
                                            .into(iv_ads);
                                    // Each first-list entry becomes one ADInfo carrying the full
                                    // photo address, name, goods id and status that the banner
                                    // click listener checks.
                                    for (int i = 0; i < bean.getEntityList1().size(); i++) {
                                        ADInfo info = new ADInfo();
                                        info.setUrl("http://203.0.113.10:8176" + bean.getEntityList1().get(i).getPhotoUrl().replace("\\","/"));
                                        info.setName(bean.getEntityList1().get(i).getGoodName());
                                        info.setId(bean.getEntityList1().get(i).getGoodId());
                                        info.setGoodStatus(bean.getEntityList1().get(i).getGoodStatus());
                                        infos.add(info);
                                    }
                                    // The banner is built from the refilled infos first, then the
                                    // best-goods slots from the second list.
                                    setBaner(infos);
                                    setBest(bean.getEntityList2());
                                    break;
                            }
                            break;
                        case 80:
                            // Stored before the status check, so imHandler can fall back to its
                            // entity list later.
                            sersviceBean = new Gson().fromJson(msg.obj.toString(), CustomerServiceBean.class);
                            switch (sersviceBean.getStatus()) {
                                case 1:
                                    // imHandler is registered before the online check starts, so
                                    // the list of online ids is delivered to it.
                                    MyApp.getInstance().setmHandler(imHandler);
                                    MyApp.getInstance().checkUsersOnline(sersviceBean.getEntityList());
                                    break;
                            }
                            break;
                    }
                    break;
            }
        }
    };
}
