// Stand-in for Sina's com.sina.weibo.sdk.api.share.BaseResponse (Weibo share SDK): the Weibo client's answer to a
// share request (errCode one of WBConstants.ErrorCode).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
