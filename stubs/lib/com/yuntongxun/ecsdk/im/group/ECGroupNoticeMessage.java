// Stand-in for the Yuntongxun IM SDK (group notice; never sent here).
package com.yuntongxun.ecsdk.im.group;

public class ECGroupNoticeMessage {
}
