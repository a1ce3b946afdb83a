/*
 * Main screen that hosts four tab fragments in a pager switched only by a radio group, and handles
 * follow-ups from account-related screens. initFragment fills a static list that
 * SectionsPagerAdapter reads by position, so pages 0 to 3 are home, 3D wear, shopping cart and
 * user center. Choosing the cart or user tab while logged out shows a login prompt.
 * onActivityResult forwards request codes 0 to 2 to the user center fragment, passes a returned
 * age on for code 100, and for code 99 rebuilds the fragment list and shows the age picker on a
 * first login. Leaving through onDestroy or a double back press logs out of IM and removes the
 * account's cache entry.
 */
package com.elbevel.glassesclient;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseFragment;
import com.elbevel.glassesclient.bean.UserBean;
import com.elbevel.glassesclient.fragment.HomeFragment;
import com.elbevel.glassesclient.fragment.ShoppingCarFragment;
import com.elbevel.glassesclient.fragment.UserCenterFragment;
import com.elbevel.glassesclient.fragment.Wear3dFragment;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;
import com.elbevel.utils.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.afinal.simplecache.ACache;

public class HomeActivity extends BaseActivity {

	/**
	 * These views are static so code outside this activity can reach them; they stay null until
	 * initViews assigns them.
	 */
	public static RadioGroup rg_tab;
	public static RadioButton  tab_home, tab_3d, tab_car, tab_my;
	
	private SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * Shared between initFragment and SectionsPagerAdapter; its order fixes the page indices used
	 * in onCheckedChanged.
	 */
	private static List<BaseFragment> fragmentList;
	public static NoScrollViewPager viewPager;
	private ACache mCache;

	
	@Override
	protected void onDestroy() {
		LogUtil.logWrite("HomeActivity", "onDestroy");
		// Same cleanup as the double-back exit: log out of IM and drop the cache entry keyed by
		// the saved account, before the superclass teardown.
		MyApp.getInstance().logoutIM();
		mCache.remove(SharePerfUtil.getAccount());
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Status bar tinting is applied only from KitKat (API 19) up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.mainColor);
		}

		mCache = ACache.get(this);
		// initFragment must run before initViews, because setting the adapter there makes the
		// pager read fragmentList.
		initFragment();
		initViews();

	}


	public static void initFragment(){
		fragmentList = new ArrayList<BaseFragment>();
		fragmentList.add(HomeFragment.newInstance());
		fragmentList.add(Wear3dFragment.newInstance());
		fragmentList.add(ShoppingCarFragment.newInstance());
		fragmentList.add(UserCenterFragment.newInstance());
	}
	
	private void initViews() {
		rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
		tab_home = (RadioButton) findViewById(R.id.tab_home);
		Drawable drawablehome = getResources().getDrawable(R.drawable.tab_home_selector);
		// setCompoundDrawables draws with the drawable's current bounds, unlike the
		// WithIntrinsicBounds variant, so each tab icon is given explicit 50x50 pixel bounds
		// first.
		drawablehome.setBounds(0, 0, 50, 50);
		tab_home.setCompoundDrawables(null, drawablehome, null, null);
		
		tab_3d = (RadioButton) findViewById(R.id.tab_3d);
		Drawable drawable3d = getResources().getDrawable(R.drawable.tab_3d_selector);
		drawable3d.setBounds(0, 0, 50, 50);
		tab_3d.setCompoundDrawables(null, drawable3d, null, null);
		tab_car = (RadioButton) findViewById(R.id.tab_car);
		
		
		Drawable drawablecar = getResources().getDrawable(R.drawable.tab_shoppingcar_selector);
		drawablecar.setBounds(0, 0, 50, 50);
		tab_car.setCompoundDrawables(null, drawablecar, null, null);
		
		tab_my = (RadioButton) findViewById(R.id.tab_my);
		
		Drawable drawablemy = getResources().getDrawable(R.drawable.tab_my_selector);
		drawablemy.setBounds(0, 0, 50, 50);
		tab_my.setCompoundDrawables(null, drawablemy, null, null);
		
		viewPager = (NoScrollViewPager) findViewById(R.id.pager);
		viewPager.setNoScroll(true);
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mSectionsPagerAdapter);
		// A limit of 3 with four pages keeps every fragment alive whichever tab is showing, so
		// switching tabs does not tear pages down.
		viewPager.setOffscreenPageLimit(3);
		
		rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_home:
					viewPager.setCurrentItem(0);
					break;
				case R.id.tab_3d:
					viewPager.setCurrentItem(1);
					break;
				case R.id.tab_car:
					viewPager.setCurrentItem(2);
					// The pager still moves to this tab; the login prompt appears over it rather
					// than blocking the switch.
					if (!SharePerfUtil.getIsLogin()) {
						showLoginAlert("提示","您还未登录您的帐号，是否去登录？");
					}
					break;
				case R.id.tab_my:
					viewPager.setCurrentItem(3);
					if (!SharePerfUtil.getIsLogin()) {
						showLoginAlert("提示","您还未登录您的帐号，是否去登录？");
					}
					break;
				default:
					viewPager.setCurrentItem(0);
					break;
				}
			}
		});

	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the same list instance for a position; FragmentPagerAdapter asks only when
			// it holds no fragment for that position yet.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
		case 1:
		case 2:
			// Codes 0 to 2 go to the instance returned by UserCenterFragment.newInstance().
			UserCenterFragment.newInstance().onActivityResult(requestCode, resultCode, data);
			break;
		case 100:
			// Acts only when a result intent came back; its "age" extra is passed to showAgePicer.
			if (data != null) {
				String age = data.getStringExtra("age");
				showAgePicer(HomeActivity.this,findViewById(R.id.ll_parent),age);
			}
			break;
		case 99:
			// After this result the cached UserBean is checked; an isFirstLogin of "0" opens the
			// age picker with an empty age.
			if (mCache.getAsObject("userBean")!=null) {
				initFragment();
				if ("0".equals(((UserBean)mCache.getAsObject("userBean")).getEntityList().getIsFirstLogin())){
					showAgePicer(HomeActivity.this,findViewById(R.id.ll_parent),"");
				}
			}
			break;
		default:
			break;
		}
	}
	
	private long currentQuitTime,preQuitTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			//按两次退出程序
			currentQuitTime = new Date().getTime();
			if ((currentQuitTime - preQuitTime < 3000)) {
				finish();
				MyApp.getInstance().logoutIM();
				mCache.remove(SharePerfUtil.getAccount());
				// The process is terminated right after the IM logout and cache removal, so
				// onDestroy's cleanup may not get to run.
				System.exit(0);
			} else {
					preQuitTime = currentQuitTime;
					ToastUtils.disPlayShort(this, "再次点击退出系统");
			}
		break;
		}
		return false;
	}
}
