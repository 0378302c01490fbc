// Stand-in for Sina's com.sina.weibo.sdk.auth.sso.SsoHandler (Sina Weibo SDK): Weibo sign-in. There is no
// Weibo app or server here: authorize() is answered, on the main looper, with the answer a test set
// beforehand (setNextAuth / setNextError / setNextCancel), which is used once. With no answer set, the
// sign-in is answered with onCancel(), as when the user backs out.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	private static Bundle sNextValues;
	private static String sNextError;

	/** The next sign-in completes for this user with this token, valid expiresIn seconds. */
	public static synchronized void setNextAuth(String uid, String accessToken, long expiresIn) {
		Bundle values = new Bundle();
		values.putString(Oauth2AccessToken.KEY_UID, uid);
		values.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, accessToken);
		values.putString(Oauth2AccessToken.KEY_EXPIRES_IN, String.valueOf(expiresIn));
		sNextValues = values;
		sNextError = null;
	}

	/** The next sign-in fails with a WeiboException with this message. */
	public static synchronized void setNextError(String message) {
		sNextValues = null;
		sNextError = message;
	}

	/** The next sign-in is cancelled (also what happens when no answer is set). */
	public static synchronized void setNextCancel() {
		sNextValues = null;
		sNextError = null;
	}

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values;
		final String error;
		synchronized (SsoHandler.class) {
			values = sNextValues;
			error = sNextError;
			sNextValues = null;
			sNextError = null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (values != null) {
					listener.onComplete(values);
				} else if (error != null) {
					listener.onWeiboException(new WeiboException(error));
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
