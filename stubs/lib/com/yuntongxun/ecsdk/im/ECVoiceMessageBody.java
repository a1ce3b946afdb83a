// Stand-in for the Yuntongxun IM SDK (voice body).
package com.yuntongxun.ecsdk.im;

import java.io.File;

public class ECVoiceMessageBody extends ECFileMessageBody {
	private int duration;

	public ECVoiceMessageBody(File file, int duration) {
		setLocalUrl(file.getAbsolutePath());
		setFileName(file.getName());
		this.duration = duration;
	}
}
