// Stand-in for Sina's com.sina.weibo.sdk.auth.sso.SsoHandler (Sina Weibo SDK): Weibo sign-in. There is no
// Weibo app or server here: authorize() is answered, on the main looper, with the answer a test set
// beforehand (setNextAuth), which is used once. With no answer set, the sign-in is answered with
// onCancel(), as when the user backs out.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	private static Bundle sNextValues;

	/** The next sign-in completes for this user with this token, valid expiresIn seconds. */
	public static synchronized void setNextAuth(String uid, String accessToken, long expiresIn) {
		Bundle values = new Bundle();
		values.putString(Oauth2AccessToken.KEY_UID, uid);
		values.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, accessToken);
		values.putString(Oauth2AccessToken.KEY_EXPIRES_IN, String.valueOf(expiresIn));
		sNextValues = values;
	}

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values;
		synchronized (SsoHandler.class) {
			values = sNextValues;
			sNextValues = null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (values != null) {
					listener.onComplete(values);
				} else {
					listener.onCancel();
				}
			}
		});
	}

	/** The answer does not come back through the activity result here, so this does nothing. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
