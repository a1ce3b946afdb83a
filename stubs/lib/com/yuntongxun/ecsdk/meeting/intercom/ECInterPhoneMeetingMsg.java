// Stand-in for the Yuntongxun IM SDK (meeting message; never sent here).
package com.yuntongxun.ecsdk.meeting.intercom;

public class ECInterPhoneMeetingMsg {
}
