// Stand-in for AndroidPicker's WheelView (cn.qqtheme.framework, not served by Maven Central): a small
// working wheel on a ScrollView. It shows offset*2+1 rows, the middle row is the selection, a scroll
// snaps to a row and reports it; setItems reports the first item once laid out.
package cn.qqtheme.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its rows in setItems: offset blank rows, then the items, then offset blank rows again,
 * all sized from the first row's measured height, so setOffset and setTextSize take effect only on
 * the next setItems. Scrolling picks the row at round(scrollY / itemHeight), clamped to the items,
 * recolours it and reports it as a user scroll, and releasing a touch snaps to that row.
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(boolean isUserScroll, int selectedIndex, String item);
	}

	private LinearLayout views;
	private List<String> items = new ArrayList<>();
	private int offset = 1;
	private int selectedIndex = 0;
	private int itemHeight = 0;
	private float textSize = 20;
	private int textColorNormal = 0xFFBBBBBB;
	private int textColorFocus = 0xFF0288CE;
	private boolean lineVisible = true;
	private Paint linePaint = new Paint();
	private OnWheelViewListener onWheelViewListener;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		setWillNotDraw(false);
		linePaint.setColor(0xFF83CDE6);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setItems(List<String> list) {
		items.clear();
		items.addAll(list);
		views.removeAllViews();
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		// 前后各 offset 个空行，让首尾的项也能停在中间
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < offset; i++) {
			rows.add("");
		}
		rows.addAll(items);
		for (int i = 0; i < offset; i++) {
			rows.add("");
		}
		for (String row : rows) {
			TextView tv = new TextView(getContext());
			tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setSingleLine(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			tv.setText(row);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(pad, pad / 2, pad, pad / 2);
			views.addView(tv);
		}
		TextView first = (TextView) views.getChildAt(0);
		first.measure(0, 0);
		itemHeight = first.getMeasuredHeight();
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.height = itemHeight * (offset * 2 + 1);
			setLayoutParams(lp);
		}
		selectedIndex = 0;
		refreshItemView();
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, 0);
				onSelected(false);
			}
		});
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColorNormal, int textColorFocus) {
		this.textColorNormal = textColorNormal;
		this.textColorFocus = textColorFocus;
		refreshItemView();
	}

	public void setLineVisible(boolean lineVisible) {
		this.lineVisible = lineVisible;
		invalidate();
	}

	public void setLineColor(int lineColor) {
		linePaint.setColor(lineColor);
		invalidate();
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	private void refreshItemView() {
		for (int i = 0; i < views.getChildCount(); i++) {
			TextView tv = (TextView) views.getChildAt(i);
			tv.setTextColor(i == selectedIndex + offset ? textColorFocus : textColorNormal);
		}
	}

	private void onSelected(boolean isUserScroll) {
		if (onWheelViewListener != null && !items.isEmpty()) {
			onWheelViewListener.onSelected(isUserScroll, selectedIndex, items.get(selectedIndex));
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (itemHeight == 0 || items.isEmpty()) {
			return;
		}
		// With itemHeight 40 and scrollY 50, round(1.25) gives 1, the second item.
		int index = Math.max(0, Math.min(items.size() - 1, Math.round(t / (float) itemHeight)));
		if (index != selectedIndex) {
			selectedIndex = index;
			refreshItemView();
			onSelected(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// 松手后停到选中的那一行
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(0, selectedIndex * itemHeight);
				}
			});
		}
		return handled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (lineVisible && itemHeight > 0) {
			int top = getScrollY() + itemHeight * offset;
			int bottom = top + itemHeight;
			canvas.drawLine(0, top, getWidth(), top, linePaint);
			canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
		}
	}
}
