// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelbase.BaseResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 0 = success, -1 = error, -2 = cancelled by the user. */
    public int errCode;
}
