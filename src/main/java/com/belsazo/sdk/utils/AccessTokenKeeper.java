package com.belsazo.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsazo.sdk.wxapi.WechatAuthShareResult;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the third-party sign-in tokens in SharedPreferences: the Weibo token, the QQ openid/token
 * ("qq_oauth", read directly by LoginActivity), the WeChat openid/token ("wechat_oauth", also read
 * directly by LoginActivity) and the last WeChat answer that WXEntryActivity hands back to
 * AuthShareHelper.
 */
public class AccessTokenKeeper {

	/**
	 * These file names are where values already stored on the device live, and LoginActivity opens
	 * qq_oauth and wechat_oauth by name; renaming one loses the stored tokens and breaks those
	 * reads.
	 */
	public static final String PREFERENCES_SINA          = "com_weibo_sdk_android";
	public static final String PREFERENCES_QQ            = "qq_oauth";
	public static final String PREFERENCES_WECHAT        = "wechat_oauth";
	public static final String PREFERENCES_WECHAT_RESULT = "wechat_auth_share_result";

	private static final String KEY_UID           = "uid";
	/**
	 * openid and access_token are the key names LoginActivity reads in both the QQ and the WeChat
	 * file.
	 */
	private static final String KEY_OPENID        = "openid";
	private static final String KEY_UNIONID       = "unionid";
	private static final String KEY_ACCESS_TOKEN  = "access_token";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final String KEY_EXPIRES_IN    = "expires_in";
	private static final String KEY_EXPIRES_TIME  = "expires_time";

	/**
	 * The request code also marks that an answer exists: readWechatResult reports nothing stored
	 * until this key is present.
	 */
	private static final String KEY_REQUEST_CODE  = "request_code";
	private static final String KEY_RESULT_CODE   = "result_code";
	private static final String KEY_RESULT_STR    = "result_str";

	/**
	 * Stores the Weibo token after a sign-in: uid, token and the time it runs out.
	 */
	public static void writeSinaAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}

		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_SINA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		// commit() writes before returning, so the token is stored by the time the caller goes on,
		// for instance before AuthShareHelper finishes.
		editor.commit();
	}

	/**
	 * Never returns null: with nothing stored the token and uid are empty, which LoginActivity
	 * reads as "not signed in to Weibo".
	 */
	public static Oauth2AccessToken readSinaAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_SINA, Context.MODE_PRIVATE);
		// Empty defaults rather than null, so a reader can test with isEmpty on a fresh install or
		// after clear().
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}

	/**
	 * QQ sign-in answer, in the "qq_oauth" file that LoginActivity reads (keys openid and
	 * access_token).
	 */
	public static void writeQQAccessToken(Context context, String openId, String accessToken, long expiresIn) {
		if (context == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_QQ, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_OPENID, openId);
		editor.putString(KEY_ACCESS_TOKEN, accessToken);
		// expires_in is in seconds and is turned into an absolute time in milliseconds: 7776000
		// gives now + 7,776,000,000. AuthShareHelper passes 0 when the answer lacks the field,
		// which stores a time that has already passed.
		editor.putLong(KEY_EXPIRES_TIME, System.currentTimeMillis() + expiresIn * 1000);
		editor.commit();
	}

	/**
	 * WeChat token answer, written by WXEntryActivity into the "wechat_oauth" file that
	 * LoginActivity reads (keys openid and access_token).
	 */
	public static void writeWechatAccessToken(Context context, String openId, String accessToken,
			String refreshToken, String unionId, long expiresIn) {
		if (context == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_WECHAT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_OPENID, openId);
		editor.putString(KEY_ACCESS_TOKEN, accessToken);
		editor.putString(KEY_REFRESH_TOKEN, refreshToken);
		editor.putString(KEY_UNIONID, unionId);
		// The raw lifetime in seconds is kept next to the absolute end time.
		editor.putLong(KEY_EXPIRES_IN, expiresIn);
		editor.putLong(KEY_EXPIRES_TIME, System.currentTimeMillis() + expiresIn * 1000);
		editor.commit();
	}

	/**
	 * The outcome of a WeChat sign-in (1002) or share (2003, 2004), written by WXEntryActivity and
	 * picked up by the waiting AuthShareHelper. Only the last answer is kept.
	 */
	public static void writeWechatResult(Context context, int requestCode, int resultCode, String resultStr) {
		if (context == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_WECHAT_RESULT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// All three values go in one commit, so a change listener never sees a request code
		// without its result.
		editor.putInt(KEY_REQUEST_CODE, requestCode);
		editor.putInt(KEY_RESULT_CODE, resultCode);
		editor.putString(KEY_RESULT_STR, resultStr);
		editor.commit();
	}

	/**
	 * Returns null while no WeChat answer is stored.
	 */
	public static WechatAuthShareResult readWechatResult(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_WECHAT_RESULT, Context.MODE_PRIVATE);
		// getInt's default of 0 cannot tell "nothing stored" from a stored 0, hence the contains
		// check.
		if (!pref.contains(KEY_REQUEST_CODE)) {
			return null;
		}
		return new WechatAuthShareResult(pref.getInt(KEY_REQUEST_CODE, 0),
				pref.getInt(KEY_RESULT_CODE, 0), pref.getString(KEY_RESULT_STR, ""));
	}

	public static void clearWechatResult(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_WECHAT_RESULT, Context.MODE_PRIVATE);
		pref.edit().clear().commit();
	}

	/**
	 * Used on log out: drops every stored third-party token, so the next sign-in asks the service
	 * again instead of reusing the previous account.
	 */
	public static void clear(Context context) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences(PREFERENCES_SINA, Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences(PREFERENCES_QQ, Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences(PREFERENCES_WECHAT, Context.MODE_PRIVATE).edit().clear().commit();
		// The WeChat answer goes too, so an answer from before the log out is never taken for the
		// next request.
		clearWechatResult(context);
	}
}
