// Stand-in for Sina's com.sina.weibo.sdk.auth.AuthInfo (Sina Weibo SDK): the app's key, redirect URL and
// scope for a sign-in. The stand-in's SsoHandler needs none of them, so they are not kept.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
