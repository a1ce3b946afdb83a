/*
 * Shows a pull-to-refresh list of goods, filtered by the goodType and goodTypeA extras from the
 * starting intent. onCreate reads the extras, initView binds an adapter over an empty list, and
 * getActList posts the request with mHandler as the reply target. The handler parses the JSON
 * reply with Gson and, when the status is 1, swaps the received rows into both the activity and
 * the adapter. Pulling to refresh repeats the same request, and tapping a row opens
 * GoodsDetailsActivity with that row's id.
 */
package com.elbevel.glassesclient.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseSwipeRefreshLayout;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.base.OnItemBtnClickListener;
import com.elbevel.glassesclient.home.bean.GetActListBean;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private String Tag = "ActListActivity";

	private ImageView iv_back;
	private ListView lv_goods;
	private ActListAdapter adapter;
	/**
	 * Shares its reference with the adapter, so the row-click handler indexes the same data that
	 * is on screen.
	 */
	private List<GetActListBean.EntityList1> list;
	private String goodType;
	private String goodTypeA;
	private BaseSwipeRefreshLayout srLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_list);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.mainColor);
		}
		// Both extras are needed; if either is missing both fields stay null and are sent as null
		// parameters.
		if (getIntent().hasExtra("goodType") && getIntent().hasExtra("goodTypeA")) {
			goodType = getIntent().getStringExtra("goodType");
			goodTypeA = getIntent().getStringExtra("goodTypeA");
		}
		initView();
		getActList();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		srLayout = (BaseSwipeRefreshLayout) findViewById(R.id.sr_layout);
		srLayout.setOnRefreshListener(this);
		// Starts empty, so the list shows no rows until the first successful reply arrives.
		list = new ArrayList<GetActListBean.EntityList1>();
		adapter = new ActListAdapter(ActListActivity.this, list);
		lv_goods = (ListView) findViewById(R.id.lv_goods);
		lv_goods.setAdapter(adapter);
		lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes list, which the handler keeps identical to the
				// adapter's list.
				startActivityForResult(new Intent(ActListActivity.this, GoodsDetailsActivity.class).putExtra("goodId", list.get(position).getId()), 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	public void getActList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("goodType", goodType);
		params.put("goodTypeA", goodTypeA);
		// The loading dialog is closed by cancelLD in both the success and the failure branch of
		// mHandler.
		showLD("加载中，请稍候……");
		// 97 identifies this request in the handler's arg1
		postString("http://203.0.113.10:8176/App_Areas/Activity/GetActList", params, mHandler, 97);
	}

	@Override
	public void onRefresh() {
		// Sends the same request again; mHandler stops the refresh spinner when the reply comes.
		getActList();
	}

	class ActListAdapter extends MyBaseAdapter {
		private OnItemBtnClickListener onItemBtnClickListener;

		public ActListAdapter(Context context, List list) {
			super(context, list);
		}

		@Override
		public int itemLayoutRes() {
			return R.layout.item_goods_list;
		}

		@Override
		public View getView(final int p, View convertView, ViewGroup parent, ViewHolder holder) {
			ImageView iv_add = holder.obtainView(convertView, R.id.iv_add);
			ImageView iv_3d = holder.obtainView(convertView, R.id.iv_3d);
			ImageView iv_huodong = holder.obtainView(convertView, R.id.iv_huodong);
			ImageView iv_goods = holder.obtainView(convertView, R.id.iv_goods);
			TextView tv_title = holder.obtainView(convertView, R.id.tv_title);
			TextView tv_price = holder.obtainView(convertView, R.id.tv_price);
			TextView tv_sell_no = holder.obtainView(convertView, R.id.tv_sell_no);
			// Both buttons are hidden on every row, although click listeners are still attached to
			// them below.
			iv_add.setVisibility(View.GONE);
			iv_3d.setVisibility(View.GONE);
			GetActListBean.EntityList1 item = (GetActListBean.EntityList1) getItem(p);
			// An actFlag of 0 hides the activity badge; any other value shows it.
			if (item.getActFlag() == 0)
				iv_huodong.setVisibility(View.GONE);
			else
				iv_huodong.setVisibility(View.VISIBLE);
			tv_title.setText(item.getGoodName());
			tv_price.setText("￥" + item.getGoodNewPrice());
			tv_sell_no.setText(item.getTotalSaleNum() + "人付款");
			// The server returns a relative logo path; for example "\img\a.png" becomes
			// "/img/a.png" and is appended to the host, and the same default image serves as both
			// placeholder and error image.
			Picasso.with(mContext).load("http://203.0.113.10:8176" + item.getGoodLogo().replace("\\", "/")).placeholder(R.mipmap.img_goods).error(R.mipmap.img_goods)
					.into(iv_goods);
			iv_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Forwards the click with the row position only when a listener has been set.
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

		public void setOnItemBtnClickListener(OnItemBtnClickListener onItemBtnClickListener) {
			this.onItemBtnClickListener = onItemBtnClickListener;
		}
	}

	/**
	 * Holds the text of the most recent successful reply.
	 */
	String res;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// what tells success from failure, while arg1 tells which request the reply belongs
			// to.
			switch (msg.what) {
			case Global.SUCCESS:

				// Stops the pull-to-refresh spinner only when a swipe started this load.
				if (srLayout.isRefreshing())
					srLayout.setRefreshing(false);
				cancelLD();

				Log.i("TAG", msg.obj.toString());
				// The text is parsed as it came; the adapter turns backslashes in the logo path
				// into slashes.
				res = msg.obj.toString();
				switch (msg.arg1) {
				case 97:
					GetActListBean bean = new Gson().fromJson(res, GetActListBean.class);
					LogUtil.logWrite(Tag, msg.obj.toString());
					// Only status 1 changes the rows; any other status, or a null entity list,
					// leaves the current rows in place.
					switch (bean.getStatus()) {
					case 1:
						if (bean.getEntityList1() != null) {
							// The field and the adapter get the same new list so row clicks still
							// match the displayed rows.
							list = bean.getEntityList1();
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						}
						break;
					}
					break;
				}

				break;
			// A failure only clears the spinner and the dialog; the rows already shown are left as
			// they were.
			case Global.FAIL:
				if (srLayout.isRefreshing())
					srLayout.setRefreshing(false);
				cancelLD();

				break;

			}
		}
	};
}
