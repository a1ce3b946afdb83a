// Stand-in for the AMap location SDK (location device): the position comes from the system
// properties amap.latitude / amap.longitude; unset, the fix carries an error code.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private AMapLocationClientOption option;
	private AMapLocationListener listener;

	public AMapLocationClient(Context context) {
	}

	/**
	 * The option is stored but never read, so this client gives one fix per startLocation even
	 * when once-location is off, whereas the real client keeps reporting until stopped.
	 */
	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/** 启动定位：在主线程把一次定位结果交给监听 */
	public void startLocation() {
		final AMapLocation location = new AMapLocation("amap");
		String lat = System.getProperty("amap.latitude");
		String lng = System.getProperty("amap.longitude");
		if (lat != null && lng != null) {
			location.setLatitude(Double.parseDouble(lat));
			location.setLongitude(Double.parseDouble(lng));
			location.setLocationType(1);
			location.setErrorCode(0);
		} else {
			location.setErrorCode(13);
			location.setErrorInfo("no position: amap.latitude/amap.longitude not set");
		}
		location.setTime(System.currentTimeMillis());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(location);
			}
		});
	}
}
