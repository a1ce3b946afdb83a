// Stand-in for the Yuntongxun IM SDK (meeting listener).
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;

public interface OnMeetingListener {
	void onVideoRatioChanged(VideoRatio videoRatio);

	void onReceiveVoiceMeetingMsg(ECVoiceMeetingMsg meetingMsg);

	void onReceiveVideoMeetingMsg(ECVideoMeetingMsg meetingMsg);

	void onReceiveInterPhoneMeetingMsg(ECInterPhoneMeetingMsg meetingMsg);
}
