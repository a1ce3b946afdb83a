/*
 * A lazily created singleton that sends form-encoded POST requests through Volley and reports each
 * outcome to a caller-supplied Handler. On success, postString posts a message with what=SUCCESS,
 * arg1=flag and obj=response body; on failure it posts what=FAIL with the error text in obj. Each
 * wrapper method fixes one endpoint and one flag (9, 16, 19, 20, 22, 23, 24, 25), so one Handler
 * can serve several calls and tell the replies apart by arg1. Requests are queued through
 * RequestManager with this instance as the tag.
 */
package com.elbevel.glassesclient;

import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elbevel.utils.netUtils.RequestManager;

import java.util.Map;

public class Global {
	/**
	 * 静态变量和方法，所有成员共用
	 */
	public static Global instance;
	/**
	 * Not synchronized: the first call creates the instance and every later call returns the same
	 * one.
	 */
	public static Global getInstance() {
		if (instance==null) {
			instance = new Global();
			return instance;
		}
		return instance;
	}

	public static final int FAIL = -1;
	public static final int SUCCESS = 1;

	/**
	 * The flag comes back in arg1 only on success; a failure message leaves arg1 at the 0 that
	 * obtainMessage gives, so callers cannot use arg1 to tell which request failed.
	 */
	protected void postString(String url, final Map<String, String> params, final Handler handler, final int flag) {
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST,
					url,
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
							if (handler != null) {
								handler.sendMessage(msg);

							}

						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					return params;
				}

			};
			RequestManager.addRequest(stringRequest, this);

	}
	
	//收藏商品
	public void collectGoods(Map<String, String> params,Handler mHandler) {
		// Each wrapper only picks the URL and flag; the keys in params must be the ones that
		// endpoint expects.
		postString("http://203.0.113.10:8176/App_Areas/App_Two/AddCollect", params, mHandler, 9);

	}
	//取消收藏商品
	public void delCollect(Map<String, String> params,Handler mHandler) {
		postString("http://203.0.113.10:8176/App_Areas/App_Two/DelCollect", params, mHandler, 16);

	}
	//添加购物车
	public void addShopcart(Map<String, String> params,Handler mHandler) {
		postString("http://203.0.113.10:8176/App_Areas/App_Two/AddShopCart", params, mHandler, 20);

	}

	//获取购物车
	public void getShopCart(Map<String, String> params,Handler mHandler) {
		postString("http://203.0.113.10:8176/App_Areas/App_Two/GetShopCart", params, mHandler, 19);

	}
	/**
	 * 收货地址相关
	 */
	//获取收货地址
	public void getAddress(Map<String, String> params,Handler mHandler) {
		postString("http://203.0.113.10:8176/App_Areas/App_Two/GetAddress", params, mHandler, 22);

	}
	//设置默认收货地址
	public void setAddress(Map<String, String> params,Handler mHandler) {
		postString("http://203.0.113.10:8176/App_Areas/App_Two/SetAddress", params, mHandler, 23);

	}
	//删除收货地址
	public void delAddress(Map<String, String> params,Handler mHandler) {
		postString("http://203.0.113.10:8176/App_Areas/App_Two/DelAddress", params, mHandler, 24);

	}
	//编辑收货地址
	public void editAddress(Map<String, String> params,Handler mHandler) {
		postString("http://203.0.113.10:8176/App_Areas/App_Two/EditAddress", params, mHandler, 25);

	}
}
