/*
 * Draws a red filled circle with a white centered number; setNotifiText replaces the number and
 * redraws. The size comes from the layout, and both circle and text scale with it.
 */
package com.elbevel.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形数字角标（未读消息数）
 */
public class CircleView extends View {
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty until setNotifiText is called, so only the circle is drawn at first.
     */
    private String text = "";

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNotifiText(int num) {
        text = String.valueOf(num);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller half-side keeps the circle inside the view; a 40x30 view gets radius 15.
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        // Text size follows the radius, so the digits grow and shrink with the view.
        textPaint.setTextSize(radius);
        // 文字基线下移半个字高，使数字垂直居中
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
