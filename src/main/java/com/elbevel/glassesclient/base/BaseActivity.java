/*
 * Base for the app's activities. Each activity registers with the application object in onCreate
 * and unregisters in onDestroy, and gets shared helpers. The POST helpers queue Volley requests
 * through RequestManager and report back by posting a Message to the caller's Handler, using
 * listeners from onReply and onError, which BaseFragment also uses. One progress dialog per
 * activity is created lazily and reused. The other helpers show a login prompt or an age popup,
 * switch the translucent status bar, and show or hide the soft keyboard.
 */
package com.elbevel.glassesclient.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.LoginActivity;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.popwindows.AgeDialogPop;
import com.elbevel.utils.dialog.AlertDialogUtils;
import com.elbevel.utils.netUtils.NetCheckUtils;
import com.elbevel.utils.netUtils.RequestManager;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 所有Activity的基类：网络请求、加载框、登录提示、年龄弹窗
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Set to this activity in onCreate, so subclasses can use it wherever a Context is needed.
	 */
	protected Context mContext;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Paired with removeActivity in onDestroy. Subclasses that override either method must
		// call super to keep the pair balanced.
		MyApp.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		MyApp.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * POST表单请求。成功：what=Global.SUCCESS，arg1=flag，obj=返回内容；失败：what=Global.FAIL，obj=错误信息
	 */
	public void postString(String url, final Map<String, String> params, final Handler handler, final int flag) {
		// Volley builds the form body from getParams. Both listeners only post to handler, so the
		// caller's handleMessage runs on that handler's thread.
		RequestManager.addRequest(new StringRequest(Request.Method.POST, url, onReply(handler, flag), onError(handler)) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		}, this);
	}

	/**
	 * POST一个JSON数组作为请求体（application/json），返回消息同postString
	 */
	public void postJsonArray(String url, final String jsonArray, final Handler handler, final int flag) {
		// Overrides both the content type and the body, so no form parameters are sent; the
		// jsonArray string goes out as raw UTF-8 bytes.
		RequestManager.addRequest(new StringRequest(Request.Method.POST, url, onReply(handler, flag), onError(handler)) {
			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}

			@Override
			public byte[] getBody() {
				try {
					return jsonArray.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					// Every Java platform must support UTF-8, so this branch is not reached in
					// practice.
					return null;
				}
			}
		}, this);
	}

	/**
	 * Each success becomes one message with what Global.SUCCESS, arg1 the caller's flag and obj
	 * the raw body. One handler can then tell several requests apart by arg1; for example, flag 3
	 * arrives as arg1 3.
	 */
	static Response.Listener<String> onReply(final Handler handler, final int flag) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				Message msg = handler.obtainMessage();
				msg.what = Global.SUCCESS;
				msg.arg1 = flag;
				msg.obj = json;
				handler.sendMessage(msg);
			}
		};
	}

	/**
	 * Failure messages carry no flag. arg1 stays 0 on the obtained message, so a handler can
	 * branch only on what.
	 */
	static Response.ErrorListener onError(final Handler handler) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Message msg = handler.obtainMessage();
				msg.what = Global.FAIL;
				// obj holds the error's toString text, not the VolleyError object.
				msg.obj = volleyError.toString();
				handler.sendMessage(msg);
			}
		};
	}

	/**
	 * 显示加载框
	 */
	public void showLD(String msg) {
		// The dialog is created on first use and then reused. Later calls only replace its message
		// and show it again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	/**
	 * 关闭加载框
	 */
	public void cancelLD() {
		// Does nothing if showLD was never called or the dialog is already closed, so both success
		// and failure paths can call it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 沉浸式状态栏
	 */
	public void setTranslucentStatus(boolean on) {
		if (on) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * 未登录提示，确定后打开登录页（requestCode 99）
	 */
	public void showLoginAlert(String title, String content) {
		// Inflated without a parent because the layout is passed whole to
		// AlertDialogUtils.customDialog, which displays it.
		LinearLayout alertLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.alert_layout, null);
		TextView titleTv = (TextView) alertLayout.findViewById(R.id.alert_title);
		titleTv.setText(title);
		TextView tv_content = (TextView) alertLayout.findViewById(R.id.tv_content);
		tv_content.setText(content);
		TextView sureTv = (TextView) alertLayout.findViewById(R.id.alert_right_button);
		TextView calTv = (TextView) alertLayout.findViewById(R.id.alert_left_button);
		sureTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialogUtils.dissmis();
				// Request code 99 lets a subclass's onActivityResult recognise the return from the
				// login screen.
				startActivityForResult(new Intent(BaseActivity.this, LoginActivity.class), 99);
			}
		});
		calTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialogUtils.dissmis();
			}
		});
		AlertDialogUtils.customDialog(alertLayout, this);
	}

	/**
	 * 年龄提示弹窗，显示在parent上
	 */
	public void showAgePicer(Context context, View parent, String age) {
		new AgeDialogPop(context, parent, null, age).show(age);
	}

	public boolean isNetworkAvailable(Context context) {
		return NetCheckUtils.isOpenNetwork(context);
	}

	/**
	 * 弹出软键盘（给当前获得焦点的控件）
	 */
	public void showInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Targets the view that currently has focus, so call it after an input field has requested
		// focus.
		imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 收起软键盘
	 */
	public void closeInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard closes whichever view in this window
		// opened it.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}
}
