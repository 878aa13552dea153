/* Stand-in for the WeChat SDK's BaseResp: WeChat's answer (none ever comes here). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
