/*
 * Shows three child pages in a pager that cannot be swiped, so a radio-group tab bar is the only
 * way to change pages. onCreateView fills the static fragment list before initView attaches the
 * adapter, because the adapter's getItem and getCount read that list. Tab changes are dropped
 * while the network check fails. The pager and the page list are static, so they are shared by
 * every instance, and newInstance hands out one cached fragment.
 */
package com.elbevel.glassesclient.fragment;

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
import com.elbevel.glassesclient.wear3d.fragment.Wear3dFragment1;
import com.elbevel.glassesclient.wear3d.fragment.Wear3dFragment2;
import com.elbevel.glassesclient.wear3d.fragment.Wear3dFragment3;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.netUtils.NetCheckUtils;
import com.elbevel.utils.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class Wear3dFragment extends BaseFragment {

    /**
     * Cached by newInstance, so every caller after the first gets this same object.
     */
    private static Wear3dFragment instance;
    /**
     * Static and public so other code can reach the pager; each run of initView replaces it with
     * the pager from the newly inflated layout.
     */
    public static NoScrollViewPager viewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private View root;
    int type = 1;
    /**
     * Read by SectionsPagerAdapter, so it must be filled by initFragment before the adapter is set
     * on the pager.
     */
    private static List<BaseFragment> fragmentList;
    private RadioGroup rg_tab;

    public static Wear3dFragment newInstance() {
        if (instance == null)
            instance = new Wear3dFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_3d, null);
        // initFragment runs first because setAdapter asks the adapter for getCount, which reads
        // fragmentList.
        initFragment();
        initView();
        return root;
    }

    public static void initFragment() {
        // A fresh list is built on every view creation; the three pages themselves come from each
        // child class's own newInstance.
        fragmentList = new ArrayList<BaseFragment>();
        fragmentList.add(Wear3dFragment1.newInstance());
        fragmentList.add(Wear3dFragment2.newInstance());
        fragmentList.add(Wear3dFragment3.newInstance());

    }

    private void initView() {
        viewPager = (NoScrollViewPager) root.findViewById(R.id.pager);
        // Turns off swiping, leaving the tab listener below as the only way to move between pages.
        viewPager.setNoScroll(true);
        // Set up the ViewPager with the sections adapter.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mSectionsPagerAdapter);
       // A limit of 2 keeps both neighbours of the current page alive, so with three pages none
       // are destroyed when switching.
       viewPager.setOffscreenPageLimit(2);

        rg_tab = (RadioGroup) root.findViewById(R.id.rg_tab);
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // When offline this returns before the switch, so the checked radio button moves
                // while the pager stays on its old page.
                if (!NetCheckUtils.isOpenNetwork(getActivity())) {
                    ToastUtils.disPlayShort(getActivity(), "网络链接失败");
                    return;
                }
                // Maps the three tab ids to page indexes 0, 1 and 2; any other id leaves the page
                // as it is.
                switch (checkedId) {
                    case R.id.tab_1:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.tab_2:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.tab_3:
                        viewPager.setCurrentItem(2);
                        break;
                }
            }
        });
    }

    // Create an adapter that knows which fragment should be shown on each page
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position runs from 0 to fragmentList.size() - 1, here 0 to 2.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
