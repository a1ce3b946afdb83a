package com.elbevel.glassesclient.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.LoginActivity;
import com.elbevel.glassesclient.R;
import com.elbevel.utils.dialog.AlertDialogUtils;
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
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						Message msg = handler.obtainMessage();
						msg.what = Global.SUCCESS;
						msg.arg1 = flag;
						msg.obj = json;
						handler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Message msg = handler.obtainMessage();
						msg.what = Global.FAIL;
						msg.obj = volleyError.toString();
						handler.sendMessage(msg);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		RequestManager.addRequest(stringRequest, this);
	}

	/**
	 * 显示加载框
	 */
	public void showLD(String msg) {
		if (progressDialog == null) {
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
	 * 未登录提示，确定后由所在Activity打开登录页（requestCode 99）
	 */
	public void showLoginAlert(Context context, String title, String content) {
		LinearLayout alertLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.alert_layout, null);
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
				getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 99);
			}
		});
		calTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialogUtils.dissmis();
			}
		});
		AlertDialogUtils.customDialog(alertLayout, context);
	}
}
