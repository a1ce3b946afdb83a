// Stand-in for the WeChat SDK (base of requests).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
