/*
 * Shows one product's details inside GoodsDetailsActivity. onCreateView builds the views, reads
 * goodId from the activity's intent and posts a details request, and the reply arrives in mHandler
 * with arg1 7. On a status-1 reply the handler fills the banner pager, the price, sales and
 * comment texts, the host activity's collect button and the comment list. The quantity buttons
 * keep the count in tv_no and copy it to MyApp, and a comment tap switches the host to another tab
 * once comments exist. One instance is shared through newInstance until onDestroy clears it.
 */
package com.elbevel.glassesclient.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseFragment;
import com.elbevel.glassesclient.bean.UserBean;
import com.elbevel.glassesclient.home.activity.GoodsDetailsActivity;
import com.elbevel.glassesclient.home.adapter.CommentAdapter;
import com.elbevel.glassesclient.home.bean.GoodsDetailsBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.picUtils.ImagePagerActivity;
import com.elbevel.utils.view.NoScrollListview;
import com.elbevel.utils.view.cycleviewpager.lib.ADInfo;
import com.elbevel.utils.view.cycleviewpager.lib.CycleViewPager;
import com.elbevel.utils.view.cycleviewpager.lib.ViewFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.afinal.simplecache.ACache;

/**
 * @方法描述 商品详情界面
 */

public class GoodsFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Shared instance returned by newInstance; onDestroy sets it back to null only when it is this
	 * fragment.
	 */
	private static GoodsFragment instance = null;
	private static String LOG_TAG = "GoodsFragment";
	private View root;
	private CycleViewPager cycleViewPager;
	/**
	 * Banner image views in pager order; initBanner adds two more than infos holds, and onDestroy
	 * swaps both lists for empty ones.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private TextView tv_title;
	private TextView tv_price_old;
	private TextView tv_sell_no;
	private TextView tv_comment_no;
	private ScrollView scrollView;
	private NoScrollListview listView;
	private CommentAdapter adapter;
	private List<GoodsDetailsBean.EntityList2> list;
	private TextView tv_plus;// 商品++
	private TextView tv_minus;// 商品--
	public TextView tv_no;// 商品数量
	private View ll_comment;// 评论点击
	/**
	 * Set from the reply's message2 and checked in onClick before a comment tap does anything.
	 */
	private int commentNo = 0;// 评论条数
	/**
	 * Last quantity parsed from tv_no; each click reads tv_no's text again rather than this field.
	 */
	private int no = 1;
	Drawable drawableCollect;
	private String goodId;
	int view_width;
	int view_height;
	private ACache mCache;
	LayoutInflater mInflater;

	//单例模式
	static public GoodsFragment newInstance() {
		// Returns the same object on every call until onDestroy clears instance.
		if (instance == null) {
			instance = new GoodsFragment();
		}
		return instance;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_goods, null);// 关联布局文件
		mInflater = inflater;
		mCache = ACache.get(getActivity());
		// initView must run before the request is sent because the reply handler writes into the
		// views and the list it creates.
		initView();// 初始化控件
		// Without this extra, goodId stays null and is put into the request as is.
		if (getActivity().getIntent().hasExtra("goodId")) {
			goodId = getActivity().getIntent().getStringExtra("goodId");
		}
		getGoodsList();
		return root;
	}

	/**
	 * @方法描述 初始化界面相关控件
	 */

	private void initView() {
		tv_no = (TextView) root.findViewById(R.id.tv_no);// 商品数量
		tv_no.setText("1");
		tv_minus = (TextView) root.findViewById(R.id.tv_minus);// 商品--
		tv_plus = (TextView) root.findViewById(R.id.tv_plus);// 商品++
		tv_minus.setOnClickListener(this);
		tv_plus.setOnClickListener(this);
		ll_comment = root.findViewById(R.id.ll_comment);// 评论点击
		ll_comment.setOnClickListener(this);
		// Replaces the field's list; initBanner later appends to this one.
		views = new ArrayList<>();
		cycleViewPager = (CycleViewPager) getActivity().getFragmentManager().
				findFragmentById(R.id.fragment_cycle_viewpager_details);
		//设置高度与宽度
		View view = root.findViewById(R.id.fragment_cycle_viewpager_details);
		WindowManager wm = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		view_width = wm.getDefaultDisplay().getWidth();
		// Banner height is 16/15 of the screen width in integer math, e.g. a 1080 px wide screen
		// gives 1080*16/15 = 1152 px.
		view_height = (view_width * 16 / 15);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
//获取头部ViewPager控件的布局参数
		linearParams.height = (view_height);
		linearParams.width = (view_width);
//修改头部控件的高度
		view.setLayoutParams(linearParams);
		scrollView = (ScrollView) root.findViewById(R.id.scrollView);// 滑动控件
		scrollView.scrollTo(10, 10);
		tv_title = (TextView) root.findViewById(R.id.tv_title);// 商品名称
		tv_price = (TextView) root.findViewById(R.id.tv_price);// 商品价格
		tv_price_old = (TextView) root.findViewById(R.id.tv_price_old);// 商品原价格
		tv_sell_no = (TextView) root.findViewById(R.id.tv_sell_no);// 商品销售件数
		tv_comment_no = (TextView) root.findViewById(R.id.tv_comment_no);// 商品评论条数
		// The adapter is built on this list, and the handler appends to it and passes it back with
		// setList.
		list = new ArrayList<>();
		adapter = new CommentAdapter(getActivity(), list);// 评论适配器
		listView = (NoScrollListview) root.findViewById(R.id.listView);
		listView.setAdapter(adapter);
	}

	public TextView tv_price;
	/**
	 * @方法描述 点击事件
	 */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_minus:
				// Reads the shown number rather than trusting no; e.g. text "3" becomes 2 and is
				// stored in MyApp, while "1" stays 1.
				no = Integer.parseInt(tv_no.getText().toString());
				if (no > 1) {
					no--;
					MyApp.getInstance().setGooodsNo(no);
					tv_no.setText(no + "");
				} else {
					// toast is never reset in this class, so the minimum-quantity message shows
					// once per fragment.
					if (toast == 0) {
						toast++;
						ToastUtils.disPlayShort(getActivity(), "最低数量为1");
					}
				}
				break;
			case R.id.tv_plus:
				// No upper bound is checked; the new count goes to both tv_no and MyApp.
				no = Integer.parseInt(tv_no.getText().toString());
				no++;
				tv_no.setText(no + "");
				MyApp.getInstance().setGooodsNo(no);
				break;
			case R.id.ll_comment:
				// setChecked(3) is only called once a reply has reported at least one comment.
				if (commentNo > 0) {
					((GoodsDetailsActivity) getActivity()).setChecked(3);
				}

				break;
		}
	}

	/**
	 * @方法描述 初始化轮播图
	 */

	private void initBanner(String[] imageUrls) {
		// An empty array leaves the pager untouched.
		if (imageUrls.length == 0) {
			return;
		}
		for (int i = 0; i < imageUrls.length; i++) {
			ADInfo adInfo = new ADInfo();
			// Backslashes in the returned paths become forward slashes before the server prefix is
			// added.
			adInfo.setUrl("http://203.0.113.10:8176" + imageUrls[i].replace("\\", "/"));
			infos.add(adInfo);
		}
		// For looping, views gets the last image first, then every image, then the first again:
		// three URLs a, b, c give views c, a, b, c, a, which is five views for three infos.
		views.add(ViewFactory.getImageView(getActivity(), infos.get(infos.size() - 1).getUrl()));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageView(getActivity(), infos.get(i).getUrl()));
		}
		views.add(ViewFactory.getImageView(getActivity(), infos.get(0).getUrl()));
		cycleViewPager.setCycle(true);// 循环
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		cycleViewPager.setWheel(true);// 轮播
		cycleViewPager.setTime(2000);
		cycleViewPager.setIndicatorCenter();// 指示器居中
	}

	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// In cycle mode position is reduced by one to match the extra leading view added in
			// initBanner, so the viewer opens at the matching index in infos.
			if (cycleViewPager.isCycle()) {
				position = position - 1;
				imageBrower(position, infos);
			} else {
				imageBrower(position, infos);
			}

		}
	};

	/**
	 * @方法描述 商品详情数据获取
	 */

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Both FAIL and SUCCESS close the loading dialog opened in getGoodsList.
			switch (msg.what) {
				case Global.FAIL:
					cancelLD();// 取消加载进度框
					break;

				case Global.SUCCESS:
					cancelLD();// 取消加载进度框
					// A reply that comes after the screen has closed is dropped.
					if (getActivity() == null) {
						break;
					}
					// arg1 7 is the request code passed to postString in getGoodsList.
					switch (msg.arg1) {
						case 7://获取商品详情
							Log.i("TAG", msg.obj.toString());
							GoodsDetailsBean bean = new Gson().fromJson(msg.obj.toString(), GoodsDetailsBean.class);
							// The parsed reply is stored in MyApp whatever its status.
							MyApp.getInstance().setGoodsDetailsBean(bean);
							// Status 0 and 2 only show the server's prompt text; status 1 fills
							// the screen.
							switch (bean.getStatus()) {
								case 0:
									ToastUtils.disPlayShort(getActivity(), bean.getPromptInfor());
									break;
								case 1:
									if (!TextUtils.isEmpty(bean.getMessage3())) {
										// Only a non-empty message3 replaces the saved balance.
										SharePerfUtil.saveBalance(bean.getMessage3());
									}
									initBanner(bean.getEntityList1().getPhotoSlide());
									tv_title.setText(bean.getEntityList1().getGoodName());
									tv_price.setText("￥" + bean.getEntityList1().getGoodNewPrice());
									tv_price_old.setText("￥" + bean.getEntityList1().getGoodOldPrice());
									tv_price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
									tv_sell_no.setText("已有" + (bean.getEntityList1().getTotalSaleNum()) + "人付款");
									// commentNo gates the comment tap in onClick.
									commentNo = bean.getMessage2();
									tv_comment_no.setText("评论（" + bean.getMessage2() + "）");
									// message1 equal to "1" shows the collect button in its
									// selected colour and icon; any other value, null included,
									// shows the normal one.
									if ("1".equals(bean.getMessage1())) {
										((GoodsDetailsActivity) getActivity()).tv_collect.setTextColor(getResources().getColor(R.color.mainColor));
										drawableCollect = getResources().getDrawable(R.mipmap.buy_collect_selected);
										drawableCollect.setBounds(0, 0, 60, 60);//第一0是距左边距离，第二0是距上边距离，后两个60分别是右、下边界
										((GoodsDetailsActivity) getActivity()).tv_collect.setCompoundDrawables(null, drawableCollect, null, null);
									} else {
										((GoodsDetailsActivity) getActivity()).tv_collect.setTextColor(getResources().getColor(R.color.lab_color));
										drawableCollect = getResources().getDrawable(R.mipmap.buy_collect_normal);
										drawableCollect.setBounds(0, 0, 60, 60);//第一0是距左边距离，第二0是距上边距离，后两个60分别是右、下边界
										((GoodsDetailsActivity) getActivity()).tv_collect.setCompoundDrawables(null, drawableCollect, null, null);
									}

									// The single entityList2 entry is appended to the adapter's
									// list, and the list view is refreshed.
									if (bean.getEntityList2() != null && !"null".equals(bean.getEntityList2())) {
										list.add(bean.getEntityList2());
										adapter.setList(list);
										adapter.notifyDataSetChanged();
									}
									break;
								case 2:
									ToastUtils.disPlayShort(getActivity(), bean.getPromptInfor());
									break;
							}
							break;
					}

					break;

				default:
					break;
			}
		}
	};

	/**
	 * Counts minimum-quantity toasts; see onClick.
	 */
	int toast = 0;

	private void getGoodsList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("goodId", goodId);
		// Without a cached userBean, userId is sent empty.
		if(mCache.getAsObject("userBean")!=null){
			params.put("userId", ((UserBean)mCache.getAsObject("userBean")).getEntityList().getId());
		}else {
			params.put("userId","");
		}
		postString("http://203.0.113.10:8176/App_Areas/GetGood/GetGoodDetails", params,mHandler, 7);
		// The dialog is shown after the post is queued; mHandler's FAIL or SUCCESS branch closes
		// it.
		showLD("数据加载中，请等待……");
	}

	/**
	 * 通过图片集合转化为的URL集合，打开浏览大图Activity
	 *
	 * @param position 当前点击条目
	 * @param infos    图片URL集合
	 */
	protected void imageBrower(int position, List<ADInfo> infos) {
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		// The whole ADInfo list is passed, with position as the starting index.
		intent.putExtra("image_urls", (Serializable) infos);
		intent.putExtra("image_index", position);
		getActivity().startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.logWrite(LOG_TAG, "no:" + no + "tv_no.getText():" + tv_no.getText().toString());
		// A later newInstance makes a new fragment for the next screen.
		if (instance == this) {
			instance = null;
		}
		// Empty lists are pushed to the pager so it drops this screen's images; a later initBanner
		// fills the new lists.
		if (null != cycleViewPager) {
			views = new ArrayList<ImageView>();
			infos = new ArrayList<ADInfo>();
			cycleViewPager.setData(views, infos, mAdCycleViewListener);
		}
	}
}
