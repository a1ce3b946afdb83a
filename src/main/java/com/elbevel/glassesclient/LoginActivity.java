/*
 * Login screen that checks a phone number and password locally, posts them with flag 4, and on a
 * status-1 reply stores the session and closes with RESULT_OK. The success path saves the user id,
 * first-login flag, account, password and balance through SharePerfUtil, starts IM and caches the
 * UserBean under "userBean", which initView reads back to prefill the account next time. It then
 * refreshes the cart and user-center fragments. Register and forgot-password both open
 * RegisteredActivity with a "key" extra, and a registration result refills both fields.
 */
package com.elbevel.glassesclient;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.bean.UserBean;
import com.elbevel.glassesclient.fragment.ShoppingCarFragment;
import com.elbevel.glassesclient.fragment.UserCenterFragment;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.formUtils.FormUtils;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.netUtils.NetCheckUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.afinal.simplecache.ACache;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{

	private LinearLayout ll_parent;
	private EditText edt_account,edt_pwd;//输入账号
	private ScrollView scrollView;
	private View ll_bottom;
	private LinearLayout inputBox;
	private TextView tv_losspwd,tv_login,tv_regist;
	private ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.noColor);
		}
		// When launched with the extra "Registered" set to "Registered", registration opens at
		// once with request code 11 on top of this screen.
		if (getIntent().hasExtra("Registered") && "Registered".equals(getIntent().getStringExtra("Registered"))) {
			startActivityForResult(new Intent(this,RegisteredActivity.class).putExtra("key","注册"),11);
		}
		// mCache must be set before initView, which reads the cached user from it.
		mCache = ACache.get(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		initView();
	}
	
	private void initView(){
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		ll_parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeInput();
			}
		});
		inputBox = (LinearLayout) findViewById(R.id.input_box);
		ll_bottom = findViewById(R.id.ll_bottom);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		edt_account = (EditText) findViewById(R.id.edt_account);
		edt_pwd = (EditText) findViewById(R.id.edt_pwd);

		tv_losspwd = (TextView) findViewById(R.id.tv_losspwd);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		
		tv_losspwd.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		// Prefills the phone number from the UserBean cached by the last successful login.
		if (mCache.getAsObject("userBean") != null) {
			UserBean userBean = (UserBean) mCache.getAsObject("userBean");
			edt_account.setText(userBean.getEntityList().getUserPhone());
		}

	}

	/**
	 * On each layout pass this compares the root height with the visible frame; more than 100 px
	 * hidden counts as the keyboard being open. Example: root 1920 and rect.bottom 1100 give 820
	 * hidden; if scrollToView ends at y 1300, the parent scrolls by 1300 - 1100 = 200, which lifts
	 * that view's bottom to the visible edge. Each call adds another listener.
	 */
	private void controlKeyboardLayout(final View ll_parent,final View scrollToView) {
		ll_parent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect rect = new Rect();
						// 获取root在窗体的可视区域
						ll_parent.getWindowVisibleDisplayFrame(rect);
						// 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
						int rootInvisibleHeight = ll_parent.getRootView().getHeight() - rect.bottom;
						// 若不可视区域高度大于100，则键盘显示
						if (rootInvisibleHeight > 100) {
							int[] location = new int[2];
							// 获取scrollToView在窗体的坐标
							scrollToView.getLocationInWindow(location);
							// 计算root滚动高度，使scrollToView在可见区域
							int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
							ll_parent.scrollTo(0, srollHeight);
						} else {
							// 键盘隐藏
							ll_parent.scrollTo(0, 0);
						}
					}
				});
	}

	/**
	 * On every layout pass this scrolls ll_parent by the root height minus its own height, plus
	 * 100 px; for example a root of 1920 and a parent of 1800 give a scroll of 220.
	 */
	private void adjustLayout(){

		ll_parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				int rootInvisibleHeight = ll_parent.getRootView().getHeight()  - ll_parent.getHeight();
				int srollHeight = rootInvisibleHeight + 100;
				ll_parent.scrollTo(0, srollHeight);
			}
		});
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	@Override
	public void onClick(View v) {
		// With no network, every button except back only shows a toast and does nothing else.
		if (!NetCheckUtils.isOpenNetwork(LoginActivity.this) && v.getId() != R.id.iv_back){
			ToastUtils.disPlayShort(this,"网络链接失败");
			return;
		}
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_login:
			login();
			break;
		case R.id.tv_regist:
			// Request code 100 is the one onActivityResult reads to refill account and password;
			// the forgot-password code 0 is not handled there.
			startActivityForResult(new Intent(this,RegisteredActivity.class).putExtra("key","注册"),100);
			break;
		case R.id.tv_losspwd: //忘记密码
			startActivityForResult(new Intent(this,RegisteredActivity.class).putExtra("key","忘记密码"),0);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * The checks run in order and stop at the first failure: empty account, phone format, empty
	 * password, password format. The request is sent only when all four pass.
	 */
	private void login(){
		if (TextUtils.isEmpty(edt_account.getText())) {
			ToastUtils.disPlayShort(this, "请将信息填写完整！");
		}else if (!FormUtils.isMobile(edt_account.getText().toString())) {
			ToastUtils.disPlayShort(this, "帐号格式错误！");
		}else if (TextUtils.isEmpty(edt_pwd.getText())) {
			ToastUtils.disPlayShort(this, "请将信息填写完整！");
		}else if (!FormUtils.isPassword(edt_pwd.getText().toString())) {
			ToastUtils.disPlayShort(this, "密码格式错误！");
		}else {
			Map<String,String> params = new HashMap<String, String>();
			params.put("userPhone", edt_account.getText().toString());
			params.put("userPassword",edt_pwd.getText().toString());
			postString("http://203.0.113.10:8176/App_Areas/App_One/CheckLogin", params, mHandler, 4);
		}
	}

	private boolean showSoftInputFlag = false;
	private boolean saveOldDataFlag = false;
	private int registerBottomMargin;
	private int ll_parentHeight;

	private int inputBoxTopMargin;


	/**
	 * Handler处理网络
	 */
	Handler mHandler = new Handler() {
		// Only a SUCCESS reply with flag 4 is handled; FAIL messages fall to default, so a network
		// error shows nothing here.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case Global.SUCCESS:
					switch (msg.arg1) {
						case 4:
							UserBean userBean1 = new Gson().fromJson(msg.obj.toString(), UserBean.class);
							// The server's prompt text is shown whatever the status, so a rejected
							// login is reported only through this toast.
							ToastUtils.disPlayShort(LoginActivity.this,userBean1.getPromptInfor());
							switch (userBean1.getStatus()) {
								case 1:
									//登录成功
									SharePerfUtil.saveUserId(userBean1.getEntityList().getId());
									// A server value of "0" is stored as true for first login.
									SharePerfUtil.saveFirstLogin("0".equals(userBean1.getEntityList().getIsFirstLogin()));
									// The fields are read when the reply arrives, so anything
									// typed while the request was pending is what gets saved.
									SharePerfUtil.saveAccount(edt_account.getText().toString());
									SharePerfUtil.savePwd(edt_pwd.getText().toString());
									SharePerfUtil.saveUserId(userBean1.getEntityList().getId());
									SharePerfUtil.saveBalance(userBean1.getMessage2());
									MyApp.getInstance().initIM(edt_account.getText().toString());
									mCache.put("userBean",userBean1);
									SharePerfUtil.saveIsLogin(true);
									ShoppingCarFragment.newInstance().getShopCart();
									UserCenterFragment.newInstance().setInfo();
									// Returns RESULT_OK with the launching intent as it is.
									setResult(RESULT_OK,getIntent());
									finish();
									break;
								default:
									break;
							}
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		};
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				// A registration result carries "account" and "pwd" extras that refill both
				// fields.
				edt_account.setText(data.getStringExtra("account"));
				edt_pwd.setText(data.getStringExtra("pwd"));
				break;
			default:
				break;
			}
		}
		// A result code of 11 from any child screen closes the login screen too, whatever the
		// request code.
		if (resultCode == 11) {
			finish();
		}
	}
}
