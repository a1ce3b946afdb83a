/*
 * Creates one Volley RequestQueue on first use and adds requests to it. A request can carry a tag,
 * so requests can later be cancelled as a group through the queue.
 */
package com.elbevel.utils.netUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elbevel.glassesclient.application.MyApp;

/**
 * 全局唯一的Volley请求队列
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	private static RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(MyApp.getContext());
		}
		return mRequestQueue;
	}

	public static void addRequest(Request<?> request, Object tag) {
		// A null tag leaves any tag already set on the request unchanged.
		if (tag != null) {
			request.setTag(tag);
		}
		getRequestQueue().add(request);
	}
}
