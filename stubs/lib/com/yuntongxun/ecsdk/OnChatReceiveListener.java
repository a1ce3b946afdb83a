// Stand-in for the Yuntongxun IM SDK (receiver of chat messages).
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

public interface OnChatReceiveListener {
	void onReceiveMessageNotify(ECMessageNotify messageNotify);

	void onServicePersonVersion(int version);

	void onSoftVersion(String softVersion, int mode);

	int onGetOfflineMessage();

	void onOfflineMessageCount(int count);

	void onReceiveDeskMessage(ECMessage message);

	void onReceiveOfflineMessage(List<ECMessage> msgs);

	void onReceiveOfflineMessageCompletion();

	void OnReceivedMessage(ECMessage msg);

	void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);
}
