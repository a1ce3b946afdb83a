/*
 * Hosts a two-tab goods detail screen. A RadioGroup drives a NoScrollViewPager. The pager shows an
 * image page (GoodsDetailsImgFragment) and a parameter page (GoodsDetailsParamsFragment) through a
 * FragmentPagerAdapter backed by fragmentList. onCreateView must build that list before wiring the
 * pager, because the adapter reads it for both count and items.
 */
package com.elbevel.glassesclient.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseFragment;
import com.elbevel.utils.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailsFragment extends BaseFragment {
    /**
     * A cached instance that newInstance returns on every call after the first.
     */
    private static GoodsDetailsFragment instance;
    private View root;
    private RadioGroup rg_tab;
    /**
     * Public, so code outside the class can reach the pager, for example to change the current
     * page.
     */
    public NoScrollViewPager viewPager;
    private List<BaseFragment> fragmentList;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    public static GoodsDetailsFragment newInstance() {
        if (instance == null) {
            instance = new GoodsDetailsFragment();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_goods_details, null);
        // Must come before initView, because setAdapter makes the adapter read fragmentList.
        initFragment();
        initView();
        return root;
    }

    private void initFragment() {
        // 添加子view
        fragmentList = new ArrayList<>();
        // The list order sets the page index: 0 is images and 1 is parameters, matching the tab
        // switch below.
        fragmentList.add(new GoodsDetailsImgFragment());
        fragmentList.add(new GoodsDetailsParamsFragment());
    }

    private void initView() {
        rg_tab = (RadioGroup) root.findViewById(R.id.rg_tab);
        viewPager = (NoScrollViewPager) root.findViewById(R.id.pager);
        viewPager.setNoScroll(true);
        // A child fragment manager is used because the pages are nested inside this fragment.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 2 with only two pages keeps both pages attached while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the two tabs falls back to page 0.
                switch (checkedId) {
                    case R.id.tab_goods_img:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.tab_goods_params:
                        viewPager.setCurrentItem(1);
                        break;
                    default:
                        viewPager.setCurrentItem(0);
                        break;
                }
            }
        });
    }

    /**
     * Items come straight from fragmentList by position. The count is the list size, which is 2
     * here.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
