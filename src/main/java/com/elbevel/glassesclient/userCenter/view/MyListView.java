/*
 * ListView that measures against its own AT_MOST height cap instead of the parent's height
 * constraint, so it can grow to fit its rows up to a settable limit.
 */
package com.elbevel.glassesclient.userCenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 按内容显示全部条目的ListView，setListViewHeight设置最大高度（像素）
 */
public class MyListView extends ListView {
    /**
     * MAX_VALUE shifted right by 2 fits in MeasureSpec's 30 size bits, so makeMeasureSpec leaves
     * the mode bits intact.
     */
    private int listViewHeight = Integer.MAX_VALUE >> 2;

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect on the next measure pass; no relayout is requested here.
     */
    public void setListViewHeight(int listViewHeight) {
        this.listViewHeight = listViewHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded, so UNSPECIFIED or EXACTLY from the parent has no
        // effect.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST));
    }
}
