/*
 * A pull-to-refresh container that shifts its own scroll position, not its children, to reveal a
 * header laid out above its top edge. The touch hooks decide when a downward pull takes over from
 * the content child, track the pull at half the finger distance, and on release either lock the
 * header fully open and call onRefresh or snap back. Callers end a refresh with
 * setRefreshing(false), which calls onFinish and closes the header after the set pause. Pulling
 * needs setRefreshView first, because every touch path checks headerView for null.
 */
package com.elbevel.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新布局：在布局中包裹唯一的内容子View，内容已在顶部时下拉露出setRefreshView设置的头部，
 * 拉过头部高度后松手开始刷新（onRefresh），setRefreshing(false)结束刷新（onFinish），
 * 停留setFinishRefreshToPauseDuration毫秒后收起头部
 */
public class PullToRefreshLayout extends ViewGroup {
    /** 手指移动距离与头部移动距离之比 */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Taken as child 0 after XML inflation; onMeasure and onLayout use it directly, so the layout
     * must be inflated with its content child.
     */
    private View contentView;
    private View headerView;
    private OnRefreshListenerAdapter listener;
    private boolean refreshing = false;
    private int finishPauseDuration = 0;
    private int touchSlop;
    private float downY;
    /**
     * Pull distance in pixels after DRAG_RATE; the release test compares it with the header
     * height, and it is reset to 0 on every release.
     */
    private float dragDistance;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Minimum finger travel before a move counts as a pull, so small jitters stay with the
        // content.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 刷新回调，按需重写
     */
    public static class OnRefreshListenerAdapter {
        public void onRefresh() {
        }

        /**
         * @param dragDistance 头部已拉出的距离
         * @param percent      拉出距离与头部高度之比，>=1 时松手即刷新
         * @param refreshHeight 头部高度
         */
        public void onDragDistanceChange(float dragDistance, float percent, float refreshHeight) {
        }

        public void onFinish() {
        }
    }

    public void setOnRefreshListener(OnRefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setFinishRefreshToPauseDuration(int duration) {
        this.finishPauseDuration = duration;
    }

    /**
     * 设置下拉头部布局，返回头部View
     */
    public View setRefreshView(int layoutRes) {
        if (headerView != null) {
            removeView(headerView);
        }
        // Inflated with this layout as parent to get its LayoutParams but not attached; addView
        // then appends it after the content, so index 0 stays the content.
        headerView = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(headerView);
        return headerView;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        // A repeated call with the same value does nothing, so onFinish fires once per refresh.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            // A negative scroll Y moves the window up onto the header, which sits at a negative
            // top; the header must already be laid out for its height to be non-zero.
            scrollTo(0, -headerView.getHeight());
        } else {
            if (listener != null) {
                listener.onFinish();
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the delayed task runs, so a refresh restarted during the
                    // pause keeps the header open.
                    if (!PullToRefreshLayout.this.refreshing) {
                        scrollTo(0, 0);
                    }
                }
            }, finishPauseDuration);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure only sets this layout's own size; a plain ViewGroup does not measure
        // children, so both are measured here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // 头部按自身内容测量高度
            measureChild(headerView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // The content fills the whole layout whatever its measured size.
        contentView.layout(0, 0, width, b - t);
        if (headerView != null) {
            // 头部放在内容上方，通过scrollTo拉出
            headerView.layout(0, -headerView.getMeasuredHeight(), width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 内容已在顶部且向下拉时接管触摸
                if (!refreshing && headerView != null && ev.getY() - downY > touchSlop
                        && !contentView.canScrollVertically(-1)) {
                    // downY moves to the takeover point so the header grows from zero instead of
                    // jumping by the slop already travelled.
                    downY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, touches are not consumed, so the header stays open until
        // setRefreshing(false).
        if (refreshing || headerView == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Returning true on down keeps the later move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Half the finger travel, never negative, so pushing back up closes the header but
                // cannot scroll past the top. Example: 240 px down gives 120 px; with a 100 px
                // header the percent is 1.2, so releasing now refreshes.
                dragDistance = Math.max(0, (ev.getY() - downY) * DRAG_RATE);
                scrollTo(0, (int) -dragDistance);
                if (listener != null) {
                    listener.onDragDistanceChange(dragDistance, dragDistance / headerView.getHeight(), headerView.getHeight());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released at or beyond the header height locks it fully open; otherwise it snaps
                // closed. onRefresh is called only from this path; setRefreshing(true) opens the
                // header without it.
                if (dragDistance >= headerView.getHeight()) {
                    refreshing = true;
                    scrollTo(0, -headerView.getHeight());
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    scrollTo(0, 0);
                }
                // Reset so a later tap without movement cannot reuse the old distance.
                dragDistance = 0;
                return true;
        }
        return false;
    }
}
