// Stand-in for WeChat's com.tencent.mm.sdk.openapi.WXMediaMessage (WeChat open SDK): the message shared by
// SendMessageToWX.Req.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
