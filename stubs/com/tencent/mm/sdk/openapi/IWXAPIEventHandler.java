// Stand-in for WeChat's com.tencent.mm.sdk.openapi.IWXAPIEventHandler (WeChat open SDK).
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
