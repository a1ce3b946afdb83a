// Stand-in for the Yuntongxun IM SDK (image body; the thumbnail is the picture itself).
package com.yuntongxun.ecsdk.im;

public class ECImageMessageBody extends ECFileMessageBody {

	public String getThumbnailFileUrl() {
		return getRemoteUrl();
	}
}
