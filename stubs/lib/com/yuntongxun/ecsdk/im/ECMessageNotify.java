// Stand-in for the Yuntongxun IM SDK (message notice; never sent here).
package com.yuntongxun.ecsdk.im;

public class ECMessageNotify {
}
