// Stand-in for the AMap maps SDK (navigation): no map app here, so navigation throws AMapException;
// the app's download page is opened with a VIEW intent.
package com.amap.api.maps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.maps.model.NaviPara;

public class AMapUtils {

	public static void openAMapNavi(NaviPara naviPara, Context context) throws AMapException {
		throw new AMapException("no map app installed");
	}

	public static void getLatestAMapApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wap.amap.com/"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
