// Stand-in for the Yuntongxun IM SDK (chat manager): delivers to ids logged in on this device.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECFileMessageBody;

public class ECChatManager {

	public interface OnGetPersonInfoListener {
		void onGetPersonInfoComplete(ECError error, PersonInfo personInfo);
	}

	public interface OnSendMessageListener {
		void onSendMessageComplete(ECError error, ECMessage message);

		void onProgress(String msgId, int totalByte, int progressByte);
	}

	ECChatManager() {
	}

	public void getPersonInfo(final OnGetPersonInfoListener listener) {
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				// Always reports success with an empty nickname, where the real SDK fetches the
				// stored profile from its server.
				listener.onGetPersonInfoComplete(new ECError(200), new PersonInfo());
			}
		});
	}

	/**
	 * 接收方在本机登录时，消息交给它的 OnReceivedMessage；随后回报发送完成（200）。
	 * 文件类消息没有上传服务器，远程地址就是本地文件。
	 */
	public void sendMessage(final ECMessage message, final OnSendMessageListener listener) {
		if (message.getBody() instanceof ECFileMessageBody) {
			ECFileMessageBody fileBody = (ECFileMessageBody) message.getBody();
			if (fileBody.getRemoteUrl() == null) {
				fileBody.setRemoteUrl(fileBody.getLocalUrl());
			}
		}
		final OnChatReceiveListener receiver = ECDevice.online.get(message.getTo());
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				if (receiver != null) {
					receiver.OnReceivedMessage(message);
				}
				if (listener != null) {
					// onProgress is never called, even for file messages, whose upload progress
					// the real SDK reports through it.
					listener.onSendMessageComplete(new ECError(200), message);
				}
			}
		});
	}
}
