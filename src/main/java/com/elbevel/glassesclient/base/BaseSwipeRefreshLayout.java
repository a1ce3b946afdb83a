/*
 * Adds a load-more hook to pull-to-refresh. The hook fires once when a list child stops scrolling
 * at its last row, and it stays blocked until the caller clears the flag. isLoading and
 * isRefreshing together keep a load from starting while another load or a refresh is running.
 */
package com.elbevel.glassesclient.base;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * 下拉刷新 + 上拉加载更多。子控件（列表）滑到底部停下时回调OnLoadListener.onLoad()，
 * 加载完成后由调用者setLoading(false)
 */
public class BaseSwipeRefreshLayout extends SwipeRefreshLayout {

	private OnLoadListener onLoadListener;
	private boolean isLoading = false;

	public BaseSwipeRefreshLayout(Context context) {
		super(context);
	}

	public BaseSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs once after inflation, so only list children present at that point get the listener.
		// It replaces any scroll listener set on them earlier.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				((AbsListView) getChildAt(i)).setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// For example, with 20 rows the load fires when the last visible position
						// is 19. An empty list (count 0) never triggers a load.
						if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
								&& view.getLastVisiblePosition() == view.getCount() - 1) {
							load();
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
				});
			}
		}
	}

	private void load() {
		// If the caller never calls setLoading(false), no later load can fire.
		if (onLoadListener != null && !isLoading && !isRefreshing()) {
			setLoading(true);
			onLoadListener.onLoad();
		}
	}

	public void setLoading(boolean loading) {
		this.isLoading = loading;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/**
	 * 加载更多的回调
	 */
	public interface OnLoadListener {
		void onLoad();
	}
}
