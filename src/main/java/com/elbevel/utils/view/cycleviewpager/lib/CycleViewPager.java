/*
 * An image carousel Fragment that builds its own ViewPager with a row of indicator dots laid over
 * it. onCreateView must run before setData, which uses both views; setCycle should come before
 * setData because the start page depends on it. setData copies the page views and their infos,
 * installs an adapter over the views, and adds one dot per info. In cycle mode infoIndex treats
 * page 0 and the last page as copies, and both the settle callback and the auto-advance runnable
 * jump from a copy to its real page; setWheel starts or stops auto-advance.
 */
package com.elbevel.utils.view.cycleviewpager.lib;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播Fragment（布局中用&lt;fragment&gt;引用）。
 * 循环模式下views比infos多两张：首位是最后一张的副本，末位是第一张的副本，滑到副本时跳到对应的真实页
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<ADInfo> infos = new ArrayList<ADInfo>();
    private ImageCycleViewListener mImageCycleViewListener;
    private boolean isCycle = false;
    private boolean isWheel = false;
    /**
     * Delay in milliseconds between automatic steps; setTime only affects later posts, not a step
     * already pending.
     */
    private int time = 5000;
    /**
     * Page index into imageViews, not infos, kept up to date by onPageSelected.
     */
    private int currentPosition = 0;
    /**
     * Latest pager scroll state, read by the wheel so it skips a step while the user drags.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Bound to the looper of the thread that constructs the fragment; the wheel runnable is posted
     * here.
     */
    private Handler handler = new Handler();

    /**
     * 轮播图点击回调，position为页面位置（循环模式下第一张真实图为1）
     */
    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }

    private Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            // Needs at least two pages. A copy page is first swapped for its real page so the step
            // starts from a real one. Example with 3 infos and 5 views: from page 3 the step goes
            // to page 4, the copy of the first slide, and when the pager settles it jumps to page
            // 1.
            if (isWheel && imageViews.size() > 1 && scrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                fixCyclePosition();
                viewPager.setCurrentItem(currentPosition + 1 < imageViews.size() ? currentPosition + 1 : 0, true);
            }
            // Removing before reposting leaves at most one pending step even if setWheel also
            // posted this runnable.
            handler.removeCallbacks(this);
            if (isWheel) {
                handler.postDelayed(this, time);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        viewPager = new ViewPager(getActivity());
        // The fragment listens to its own pager for selection and scroll-state changes.
        viewPager.addOnPageChangeListener(this);
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(getActivity());
        int padding = dp(8);
        indicatorLayout.setPadding(padding, padding, padding, padding);
        // The dots sit at the bottom right over the pager; setIndicatorCenter later changes only
        // the gravity.
        root.addView(indicatorLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        return root;
    }

    public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
        // 复制列表，调用方之后清空自己的列表不影响正在显示的页面
        imageViews = new ArrayList<ImageView>(views);
        infos = new ArrayList<ADInfo>(list);
        mImageCycleViewListener = listener;
        // Each listener captures its page index and maps it through infoIndex at click time; in
        // cycle mode one is added, so a copy page reports the same position as its real page.
        for (int i = 0; i < imageViews.size(); i++) {
            final int position = i;
            imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = infoIndex(position);
                    mImageCycleViewListener.onImageClick(infos.get(index), isCycle ? index + 1 : index, v);
                }
            });
        }
        indicatorLayout.removeAllViews();
        // One dot per info, not per view, so copy pages add no dots; setIndicator sets their
        // colours.
        for (int i = 0; i < infos.size(); i++) {
            View dot = new View(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicatorLayout.addView(dot, params);
        }
        // A new adapter on each call makes the pager drop the pages of earlier data.
        viewPager.setAdapter(new ViewAdapter());
        // In cycle mode with more than one view the pager starts on page 1, the first real slide,
        // not the copy at 0.
        currentPosition = isCycle && imageViews.size() > 1 ? 1 : 0;
        viewPager.setCurrentItem(currentPosition, false);
        setIndicator();
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /**
     * 开启/关闭自动轮播
     */
    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        // A pending step is cancelled first, so repeated calls never stack runnables.
        handler.removeCallbacks(wheelRunnable);
        if (isWheel) {
            handler.postDelayed(wheelRunnable, time);
        }
    }

    /**
     * 轮播间隔（毫秒）
     */
    public void setTime(int time) {
        this.time = time;
    }

    public void setIndicatorCenter() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorLayout.setLayoutParams(params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps the delayed step from running after the fragment is destroyed.
        handler.removeCallbacks(wheelRunnable);
    }

    /** 页面位置对应的infos下标 */
    private int infoIndex(int position) {
        if (!isCycle) {
            return position;
        }
        // Adding infos.size() before the modulo keeps page 0 non-negative. Example with 3 infos:
        // page 0 gives 2, page 1 gives 0, page 4 gives 0. In cycle mode infos must not be empty.
        return (position - 1 + infos.size()) % infos.size();
    }

    /** 循环模式下停在副本页时跳到对应的真实页 */
    private void fixCyclePosition() {
        // With two views or fewer there are no copies, so nothing moves. The jump is not animated,
        // and it fires onPageSelected, which updates currentPosition and the dots. Example with 5
        // views: page 0 jumps to 3 and page 4 jumps to 1.
        if (isCycle && imageViews.size() > 2) {
            if (currentPosition == 0) {
                viewPager.setCurrentItem(imageViews.size() - 2, false);
            } else if (currentPosition == imageViews.size() - 1) {
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    private void setIndicator() {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            // A new oval per dot on each call: the dot at the current info index is opaque white,
            // the others half-transparent white.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == infoIndex(currentPosition) ? Color.WHITE : 0x80FFFFFF);
            indicatorLayout.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        setIndicator();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Copies are swapped only once the pager settles, so the slide onto a copy finishes before
        // the jump.
        scrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            fixCyclePosition();
        }
    }

    private class ViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same ImageView instance is added each time; it must have no other parent when
            // its page is created.
            ImageView view = imageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed, not recycled, so the same ImageView can be added again when its page comes
            // back.
            container.removeView((View) object);
        }
    }
}
