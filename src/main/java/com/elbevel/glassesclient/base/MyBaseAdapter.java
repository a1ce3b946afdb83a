/*
 * Generic list adapter. It inflates the subclass's item layout only when the ListView offers no
 * recycled row, stores a ViewHolder in the row's tag, and passes both to the subclass's
 * four-argument getView. The holder caches children by id, so each recycled row looks up each
 * child only once.
 */
package com.elbevel.glassesclient.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：子类给出条目布局itemLayoutRes()，在getView(..., holder)中用holder.obtainView取控件
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> myList;

	public MyBaseAdapter(Context context, List<T> list) {
		this.mContext = context;
		this.myList = list;
	}

	public void setList(List<T> list) {
		this.myList = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty. getItem still requires a non-null list.
		return myList == null ? 0 : myList.size();
	}

	@Override
	public T getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false keeps the item's layout params without adding
			// the row to the list itself.
			convertView = LayoutInflater.from(mContext).inflate(itemLayoutRes(), parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return getView(position, convertView, parent, holder);
	}

	/**
	 * 条目布局
	 */
	public abstract int itemLayoutRes();

	/**
	 * 填充条目，返回convertView
	 */
	public abstract View getView(int position, View convertView, ViewGroup parent, ViewHolder holder);

	/**
	 * 缓存条目中已找到的控件
	 */
	public static class ViewHolder {
		private SparseArray<View> views = new SparseArray<View>();

		@SuppressWarnings("unchecked")
		public <V extends View> V obtainView(View convertView, int id) {
			// A null lookup result is stored as null, so an id that is missing from the row is
			// searched again on every call.
			View view = views.get(id);
			if (view == null) {
				view = convertView.findViewById(id);
				views.put(id, view);
			}
			return (V) view;
		}
	}
}
