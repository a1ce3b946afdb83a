/*
 * A GridView that, when measured, reports the full height of all its rows, so an enclosing scroll
 * container or list scrolls it as one block.
 */
package com.elbevel.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 显示全部条目的GridView（嵌在ScrollView或ListView中使用）
 */
public class NoscrollGridView extends GridView {

    public NoscrollGridView(Context context) {
        super(context);
    }

    public NoscrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large AT_MOST limit lets the grid measure every row; shifting right by two keeps
        // the value out of the mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
