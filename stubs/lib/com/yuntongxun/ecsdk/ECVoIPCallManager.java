// Stand-in for the Yuntongxun IM SDK (voice/video calls): plain, it only keeps the listener.
package com.yuntongxun.ecsdk;

public class ECVoIPCallManager {

	public enum ECCallState {
		ECCALL_PROCEEDING, ECCALL_ALERTING, ECCALL_ANSWERED, ECCALL_FAILED, ECCALL_RELEASED
	}

	public enum CallType {
		VOICE, VIDEO
	}

	public static class VoIPCall {
		public ECCallState callState;
	}

	public interface OnVoIPListener {
		void onCallEvents(VoIPCall voipCall);

		void onSwitchCallMediaTypeRequest(String callId, CallType callType);

		void onSwitchCallMediaTypeResponse(String callId, CallType callType);

		void onDtmfReceived(String callId, char dtmf);

		void onVideoRatioChanged(VideoRatio videoRatio);
	}

	private OnVoIPListener listener;

	ECVoIPCallManager() {
	}

	public void setOnVoIPCallListener(OnVoIPListener listener) {
		this.listener = listener;
	}
}
