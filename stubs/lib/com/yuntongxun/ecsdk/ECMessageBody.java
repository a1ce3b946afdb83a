// Stand-in for the Yuntongxun IM SDK (base of the message bodies).
package com.yuntongxun.ecsdk;

public abstract class ECMessageBody {
}
