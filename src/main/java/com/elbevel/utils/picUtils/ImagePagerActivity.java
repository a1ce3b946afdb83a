/*
 * Full-screen image viewer. It reads a serialized list of ADInfo from the launching intent and
 * shows one Picasso-loaded ImageView per item in a ViewPager, opening at the requested index.
 */
package com.elbevel.utils.picUtils;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.utils.view.cycleviewpager.lib.ADInfo;

import java.util.List;

import it.sephiroth.android.library.picasso.Picasso;

/**
 * 浏览大图：extra "image_urls" 图片列表，"image_index" 先显示的一张
 */
public class ImagePagerActivity extends BaseActivity {
    private List<ADInfo> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        // Unchecked cast: if the list items are not ADInfo, the first getUrl call throws
        // ClassCastException.
        urls = (List<ADInfo>) getIntent().getSerializableExtra("image_urls");
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter());
        // ViewPager clamps an out-of-range index to the first or last page.
        pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its ImageView, which instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            // The same placeholder shows while loading and when loading fails.
            Picasso.with(ImagePagerActivity.this).load(urls.get(position).getUrl())
                    .placeholder(R.mipmap.img_goods).error(R.mipmap.img_goods).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view lets ViewPager drop pages beyond its offscreen limit.
            container.removeView((View) object);
        }
    }
}
