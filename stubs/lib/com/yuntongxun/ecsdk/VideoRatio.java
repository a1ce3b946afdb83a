// Stand-in for the Yuntongxun IM SDK (video ratio; no calls here).
package com.yuntongxun.ecsdk;

public class VideoRatio {
}
