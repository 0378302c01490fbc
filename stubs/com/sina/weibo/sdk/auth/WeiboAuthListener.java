// Stand-in for Sina's com.sina.weibo.sdk.auth.WeiboAuthListener (Sina Weibo SDK): the answer to a sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	/** values: uid, access_token, expires_in (seconds), as Oauth2AccessToken.parseAccessToken reads them. */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
