// Stand-in for WeChat's com.tencent.mm.sdk.openapi.WXWebpageObject (WeChat open SDK): a web page link to
// share.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	public WXWebpageObject() {
	}
}
