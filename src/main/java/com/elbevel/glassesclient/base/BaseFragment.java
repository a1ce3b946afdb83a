/*
 * Fragment version of BaseActivity, built on the TakePhoto fragment. postString reuses
 * BaseActivity's listeners, so handlers see the same what, arg1 and obj layout as for activities.
 * The progress dialog helpers mirror the activity ones.
 */
package com.elbevel.glassesclient.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.elbevel.utils.netUtils.RequestManager;
import com.jph.takephoto.app.TakePhotoFragment;

import java.util.Map;

/**
 * 所有Fragment的基类：网络请求、加载框、登录提示
 */
public class BaseFragment extends TakePhotoFragment {

	private ProgressDialog progressDialog;

	/**
	 * POST表单请求。成功：what=Global.SUCCESS，arg1=flag，obj=返回内容；失败：what=Global.FAIL，obj=错误信息
	 */
	public void postString(String url, final Map<String, String> params, final Handler handler, final int flag) {
		// The fragment is passed with the request in the same way the activity is passed in
		// BaseActivity.
		RequestManager.addRequest(new StringRequest(Request.Method.POST, url,
				BaseActivity.onReply(handler, flag), BaseActivity.onError(handler)) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		}, this);
	}

	/**
	 * 显示加载框
	 */
	public void showLD(String msg) {
		if (progressDialog == null) {
			// Built on the hosting activity. getActivity() returns null when the fragment is
			// detached, so call showLD only while it is attached.
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	/**
	 * 关闭加载框
	 */
	public void cancelLD() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 未登录提示：由所在Activity弹出，确定后打开登录页（requestCode 99）
	 */
	public void showLoginAlert(Context context, String title, String content) {
		((BaseActivity) context).showLoginAlert(title, content);
	}
}
