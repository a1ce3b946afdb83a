/*
 * Shows a full-screen filter popup of condition groups, each a title over a grid of selectable
 * conditions, and reports the selection through a Handler. The constructor inflates the layout and
 * wires the close and submit buttons. setList then fills the outer list, and each of its rows
 * builds an inner grid adapter. Tapping a condition marks it checked in its own group's data.
 * Submit sends the whole list, check flags included, tagged with the type given to show.
 */
package com.elbevel.glassesclient.home.popwin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.home.bean.Condition;
import com.elbevel.glassesclient.home.bean.ConditionListItem;
import com.elbevel.utils.view.NoscrollGridView;

import java.util.ArrayList;
import java.util.List;

public class ConditionPopwindow extends PopupWindow implements View.OnClickListener{
	private ImageView iv_off;
	private TextView tv_submit;
	private View ll_parent;
	private ListView lv_list;
	private int type;
	private List<ConditionListItem> list;
	
	private MyListAdapter myListAdapter;
	private View root;
	private Handler myHandler;
	private Context context;
	private View parentView;

	

	/**
	 * Must run after the constructor, because it looks up lv_list inside root. Each call builds a
	 * fresh outer adapter over the given groups.
	 */
	public void setList(List<ConditionListItem> list) {
		if (list == null) {
			this.list = new ArrayList<>();
		}else {
			this.list = list;
		}
		
			lv_list = (ListView) root.findViewById(R.id.lv_list);
			myListAdapter = new MyListAdapter(context, list);
			lv_list.setAdapter(myListAdapter);

		
	}

	public ConditionPopwindow(Context context, View parentView,Handler myHandler, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.parentView = parentView;
		this.myHandler = myHandler;
		this.context = context;
		this.parentView = parentView;
		setTouchable(true);
		setOutsideTouchable(true);
		root = LayoutInflater.from(context).inflate(R.layout.layout_condition, null);
		initView();
		// 设置LayoutView
		setContentView(root);
		initLayout();
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x7dc0c0c0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setClippingEnabled(true);
	}

	private void initView() {
		if (list == null) {
			list = new ArrayList<>();
		}
		iv_off = (ImageView) root.findViewById(R.id.iv_off);
		iv_off.setOnClickListener(this);
		
		tv_submit = (TextView) root.findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);

	}

	private void initLayout() {
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

	}

	/**
	 * type is stored only to tag the submitted message. The popup drops below parentView with no
	 * offset.
	 */
	public void show(int type) {
		this.type = type;
		showAsDropDown(parentView, 0, 0, android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			 submit();
			 dismiss();
			break;
		case R.id.iv_off:
			dismiss();
			break;
		default:
			dismiss();
			break;
		}
	}

	/**
	 * msg.what carries the type from show, and msg.obj carries the same list the grids edited. The
	 * receiver therefore reads the chosen conditions from each Condition's check flag, not from a
	 * separate result.
	 */
	private void submit(){
		if (myHandler!=null) {
			Message msg = myHandler.obtainMessage();
			msg.what = type;
			msg.obj = list;
			myHandler.sendMessage(msg);
		}
		dismiss();
	}
	
	
	

	/**
	 * Adapter for one group's grid; its list is that group's Condition items.
	 */
	class ConditionAdapter extends MyBaseAdapter {
		Condition item;

		public ConditionAdapter(Context context, List list) {
			super(context, list);

		}

		@Override
		public int itemLayoutRes() {
			return R.layout.item_condition;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent, ViewHolder holder) {

			TextView tv_condition = holder.obtainView(convertView, R.id.tv_condition);
			item = (Condition) getItem(position);
			tv_condition.setText(item.getTypeName());
			final int p = position;
			// 单选：只选中被点击的条件
			tv_condition.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Single choice within one group: a click on position 1 of three leaves items
					// 0 and 2 unchecked and item 1 checked. Other groups have their own adapter
					// and list, so they keep their choice.
					for (int i = 0; i < myList.size(); i++) {
						Condition	c = (Condition)myList.get(i);
						if (i == p) {
							c.setCheck(true);
						}else{
							c.setCheck(false);
						}
					}
					notifyDataSetChanged();
				}
			});
			// Background and text color are set in both branches, so a row never keeps the look of
			// the other state.
			if (item.isCheck()) {
				tv_condition.setBackground(context.getResources().getDrawable(R.drawable.condition_bg_sel));
				tv_condition.setTextColor(context.getResources().getColor(R.color.mainColor));
			}else{
				tv_condition.setBackground(context.getResources().getDrawable(R.drawable.condition_bg_nor));
				tv_condition.setTextColor(Color.parseColor("#646464"));
			}
			
			return convertView;
		}

	}
	
	
	public class MyListAdapter extends MyBaseAdapter {
		ConditionAdapter adapter;
		ConditionListItem item;

		public MyListAdapter(Context context, List list) {
			super(context, list);

		}

		@Override
		public int itemLayoutRes() {
			return R.layout.item_condition_pop;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
			TextView tv_title = holder.obtainView(convertView, R.id.tv_title);
			NoscrollGridView gv_info = holder.obtainView(convertView, R.id.gv_info);
			item = (ConditionListItem) getItem(position);
			tv_title.setText(item.getTitle());
			// A new grid adapter is made on every bind, so the selection lives in the Condition
			// objects, not in the adapter.
			adapter = new ConditionAdapter(mContext, item.getList());
			gv_info.setAdapter(adapter);
			return convertView;
		}

	
	}

}
