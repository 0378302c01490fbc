/*
 * Holds one outcome as a request code, result code and message, like the triples written on login
 * and share.
 */
package com.belsazo.sdk.wxapi;

public class WechatAuthShareResult {
	public int mRequestCode;
	public int mResultCode;
	public String mResultStr;

	public WechatAuthShareResult(int requestCode, int resultCode, String resultStr) {
		this.mRequestCode = requestCode;
		this.mResultCode = resultCode;
		this.mResultStr = resultStr;
	}
}
