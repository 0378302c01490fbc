// Stand-in for WeChat's com.tencent.mm.sdk.openapi.BaseReq (WeChat open SDK): a request sent to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	/** Given back unchanged in the answer's BaseResp.transaction. */
	public String transaction;

	public abstract int getType();
}
