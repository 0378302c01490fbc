// Stand-in for WeChat's com.tencent.mm.sdk.openapi.SendMessageToWX (WeChat open SDK): the share request
// (to a chat or to Moments) and its answer.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
	static final int TYPE = 2;

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		@Override
		public int getType() {
			return TYPE;
		}
	}
}
