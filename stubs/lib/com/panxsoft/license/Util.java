// Stand-in for the try-on engine's licence server: there is none here, so the licence is always refused.
package com.panxsoft.license;

import android.content.Context;
import android.util.Log;

public class Util {

	public static boolean initLicense(Context context) {
		Log.w("License", "licence refused: no licence server here");
		return false;
	}
}
