// Stand-in for WeChat's com.tencent.mm.sdk.openapi.SendAuth (WeChat open SDK): the sign-in request and its
// answer; Resp.token is the authorization code that the app exchanges for an access token.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class SendAuth {
	static final int TYPE = 1;

	public static class Req extends BaseReq {
		public String scope;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		private static final String KEY_TOKEN = "wx_standin_sendauth_token";

		public String token;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString(KEY_TOKEN, token);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			token = bundle.getString(KEY_TOKEN);
		}
	}
}
