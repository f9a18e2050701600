// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelbase.BaseResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 0 when paid; any other value when not. */
    public int errCode;
}
