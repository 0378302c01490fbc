// Stand-in for Sina's com.sina.weibo.sdk.auth.Oauth2AccessToken (Sina Weibo SDK): a Weibo access token with
// the user id it belongs to and the time it runs out.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	public static final String KEY_UID = "uid";
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_EXPIRES_IN = "expires_in";

	private String mUid = "";
	private String mAccessToken = "";
	private long mExpiresTime = 0;

	public Oauth2AccessToken() {
	}

	/** expiresIn: seconds from now, as a decimal string. */
	public Oauth2AccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		setExpiresIn(expiresIn);
	}

	/** A token from the values of a sign-in answer (uid, access_token, expires_in). */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null) return null;
		// refresh_token is not read, unlike the Weibo SDK's token, which keeps one.
		Oauth2AccessToken token = new Oauth2AccessToken(bundle.getString(KEY_ACCESS_TOKEN, ""), bundle.getString(KEY_EXPIRES_IN));
		token.setUid(bundle.getString(KEY_UID, ""));
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public String getToken() {
		return mAccessToken;
	}

	public void setToken(String token) {
		mAccessToken = token;
	}

	/** When the token runs out, in milliseconds since the epoch. */
	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}

	/** Sets the expiry to expiresIn seconds from now; an empty or non-numeric value leaves it as it is. */
	public void setExpiresIn(String expiresIn) {
		if (!TextUtils.isEmpty(expiresIn) && TextUtils.isDigitsOnly(expiresIn)) {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		}
	}
}
