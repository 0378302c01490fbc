// Stand-in for Tencent's com.tencent.tauth.Tencent (Tencent QQ open SDK). There is no QQ app or server
// here: each login/share request is answered, on the main looper, with the answer a test set beforehand
// (setNextLogin), which is used once. With no answer set, the request is answered with onCancel(), as when
// the user backs out of QQ.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final class Answer {
		final Object response; // onComplete with this

		Answer(Object response) {
			this.response = response;
		}
	}

	private static Answer sNextAnswer;

	/** The next request completes with {"ret":0,"openid":..,"access_token":..,"expires_in":..}. */
	public static void setNextLogin(String openId, String accessToken, long expiresIn) {
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("openid", openId);
			json.put("access_token", accessToken);
			json.put("expires_in", expiresIn);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		setNextComplete(json);
	}

	/** The next request completes with this response (e.g. a JSONObject {"ret":0} for a share). */
	public static synchronized void setNextComplete(Object response) {
		sNextAnswer = new Answer(response);
	}

	private static synchronized Answer takeNextAnswer() {
		Answer answer = sNextAnswer;
		sNextAnswer = null;
		return answer;
	}

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		answer(listener);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answer(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answer(listener);
	}

	/**
	 * Unlike the QQ SDK, which clears the stored access token and open id, this does nothing.
	 */
	public void logout(Context context) {
	}

	public void releaseResource() {
	}

	private void answer(final IUiListener listener) {
		final Answer answer = takeNextAnswer();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (answer == null) {
					listener.onCancel();
				} else {
					listener.onComplete(answer.response);
				}
			}
		});
	}
}
