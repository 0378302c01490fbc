package com.belsazo.sdk.utils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.belsazo.sdk.BaseActivity;
import com.belsazo.sdk.R;
import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.wxapi.WechatAuthShareResult;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Screen without content that runs one QQ, WeChat or Weibo sign-in or share for its caller and
 * hands the outcome back with setResult.
 *
 * The caller puts the job in the int extra "auth_share_request":
 * 1000 QQ sign-in, 1001 Weibo sign-in, 1002 WeChat sign-in,
 * 2000 share to QQ, 2001 share to Qzone ("tencent_share" Bundle from buildQQShareParams),
 * 2002 share to Weibo ("sina_share" Bundle from buildWeiboShareParams),
 * 2003 share to a WeChat friend, 2004 share to WeChat moments ("wechat_share" Bundle from
 * buildWechatShareParams).
 *
 * The answer is always RESULT_OK with the int extra "auth_share_resultcode" (200 done, 400 failed
 * or cancelled) and the message "auth_share_resultstr" for the caller's info bar. Sign-in tokens
 * are not put into the answer: they are stored through AccessTokenKeeper, where the caller reads
 * them.
 */
public class AuthShareHelper extends BaseActivity {

	/**
	 * These extra names are the contract with every caller, which reads the outcome under the last
	 * two names.
	 */
	public static final String EXTRA_REQUEST        = "auth_share_request";
	public static final String EXTRA_RESULT_CODE    = "auth_share_resultcode";
	public static final String EXTRA_RESULT_STR     = "auth_share_resultstr";
	public static final String EXTRA_TENCENT_SHARE  = "tencent_share";
	public static final String EXTRA_WECHAT_SHARE   = "wechat_share";
	public static final String EXTRA_SINA_SHARE     = "sina_share";

	/**
	 * For WeChat jobs the request code is matched against WechatAuthShareResult.mRequestCode, so
	 * 1002, 2003 and 2004 must equal what WXEntryActivity writes.
	 */
	public static final int REQUEST_LOGIN_QQ     = 1000;
	public static final int REQUEST_LOGIN_WEIBO  = 1001;
	public static final int REQUEST_LOGIN_WECHAT = 1002;
	public static final int REQUEST_SHARE_QQ     = 2000;
	public static final int REQUEST_SHARE_QZONE  = 2001;
	public static final int REQUEST_SHARE_WEIBO  = 2002;
	public static final int REQUEST_SHARE_WECHAT = 2003;
	public static final int REQUEST_SHARE_CIRCLE = 2004;

	public static final int RESULT_CODE_SUCCESS  = 200;
	public static final int RESULT_CODE_FAILED   = 400;

	/**
	 * Keys and values of the share Bundles as the QQ SDK's shareToQQ and shareToQzone read them
	 * (type 1: a link with title, summary and picture). Qzone takes its pictures as a list.
	 */
	private static final String QQ_KEY_TYPE            = "req_type";
	private static final String QQ_KEY_TARGET_URL      = "targetUrl";
	private static final String QQ_KEY_TITLE           = "title";
	private static final String QQ_KEY_SUMMARY         = "summary";
	private static final String QQ_KEY_IMAGE_LOCAL_URL = "imageLocalUrl";
	private static final String QQ_KEY_APP_NAME        = "appName";
	private static final String QZONE_KEY_IMAGE_URL    = "imageUrl";
	/**
	 * Both are 1, but QQ takes one picture path under imageLocalUrl and Qzone takes a list under
	 * imageUrl.
	 */
	private static final int    QQ_TYPE_DEFAULT        = 1;
	private static final int    QZONE_TYPE_IMAGE_TEXT  = 1;

	private static final String WECHAT_KEY_TITLE           = "title";
	private static final String WECHAT_KEY_DESCRIPTION     = "description";
	private static final String WECHAT_KEY_TARGET_URL      = "targetUrl";
	private static final String WECHAT_KEY_IMAGE_LOCAL_URL = "imageLocalUrl";

	private static final String WEIBO_KEY_TEXT       = "text";
	private static final String WEIBO_KEY_WEB_URL    = "webUrl";
	private static final String WEIBO_KEY_IMAGE_PATH = "imagePath";

	private static final String QQ_LOGIN_SCOPE   = "all";
	private static final String WECHAT_SCOPE     = "snsapi_userinfo";
	/**
	 * Target thumbnail edge in pixels, used to pick the decode sample size in getThumbData.
	 */
	private static final int    WECHAT_THUMB_SIZE= 150;

	private int mRequest;
	/**
	 * Set on the first outcome, so later SDK callbacks cannot call setResult or finish twice.
	 */
	private boolean bFinished = false;
	/**
	 * True only between a successful WeChat sendReq and the matching answer; it also tells
	 * onDestroy whether the listener is registered.
	 */
	private boolean bWaitingWechat = false;

	private Tencent mTencent;
	private IWXAPI mWXApi;
	private SsoHandler mSsoHandler;
	private IWeiboShareAPI mWeiboShareAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_share);
		setPageName("AuthShareHelper");

		// A missing extra reads as 0 and falls to the default branch, which fails at once.
		mRequest = getIntent().getIntExtra(EXTRA_REQUEST, 0);
		switch (mRequest) {
			case REQUEST_LOGIN_QQ:
				loginByQQ();
				break;
			case REQUEST_LOGIN_WEIBO:
				loginByWeibo();
				break;
			case REQUEST_LOGIN_WECHAT:
				loginByWechat();
				break;
			case REQUEST_SHARE_QQ:
			case REQUEST_SHARE_QZONE:
				shareToTencent();
				break;
			case REQUEST_SHARE_WEIBO:
				shareToWeibo();
				break;
			case REQUEST_SHARE_WECHAT:
				shareToWechat(false);
				break;
			case REQUEST_SHARE_CIRCLE:
				shareToWechat(true);
				break;
			default:
				finishWithResult(RESULT_CODE_FAILED, getString(R.string.errcode_unknown));
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from WeChat: its answer may already be stored by WXEntryActivity.
		checkWechatResult();
	}

	@Override
	protected void onDestroy() {
		// Unregister only when sendWechatReq registered the listener.
		if (bWaitingWechat) {
			getSharedPreferences(AccessTokenKeeper.PREFERENCES_WECHAT_RESULT, MODE_PRIVATE)
					.unregisterOnSharedPreferenceChangeListener(mWechatResultListener);
		}
		if (mTencent != null) {
			mTencent.releaseResource();
		}
		super.onDestroy();
	}

	/**
	 * Hands the outcome back once; later calls (a late listener callback) are ignored.
	 */
	private void finishWithResult(int resultCode, String resultStr) {
		if (bFinished) {
			return;
		}
		// The flag is set before finish() so that any callback arriving while the screen closes
		// returns at once.
		bFinished = true;

		Intent data = new Intent();
		data.putExtra(EXTRA_RESULT_CODE, resultCode);
		data.putExtra(EXTRA_RESULT_STR, resultStr);
		// Always RESULT_OK; success or failure is in the extras, not in the activity result code.
		setResult(RESULT_OK, data);
		finish();
	}

	// ----------------------------------QQ-------------------------------------

	private Tencent getTencent() {
		if (mTencent == null) {
			// Built with the application context, so the cached instance holds no reference to
			// this screen.
			mTencent = Tencent.createInstance(BelsazoConstant.QQ_APPID, getApplicationContext());
		}
		return mTencent;
	}

	private void loginByQQ() {
		getTencent().login(this, QQ_LOGIN_SCOPE, mQQListener);
	}

	private void shareToTencent() {
		Bundle params = getIntent().getBundleExtra(EXTRA_TENCENT_SHARE);
		if (params == null) {
			finishWithResult(RESULT_CODE_FAILED, getString(R.string.errcode_unknown));
			return;
		}
		if (mRequest == REQUEST_SHARE_QZONE) {
			getTencent().shareToQzone(this, params, mQQListener);
		} else {
			getTencent().shareToQQ(this, params, mQQListener);
		}
	}

	/**
	 * The sign-in answer is a JSONObject with openid, access_token and expires_in; a share answer
	 * only tells that the share went through.
	 */
	private void processQQComplete(Object response) {
		// Shares to QQ or Qzone report success without checking the response content.
		if (mRequest != REQUEST_LOGIN_QQ) {
			finishWithResult(RESULT_CODE_SUCCESS, getString(R.string.errcode_success));
			return;
		}

		String sOpenId = null;
		String sToken = null;
		long lExpiresIn = 0;
		// A response that is not a JSONObject leaves openid and token null, and the sign-in fails
		// below. optString gives "" and optLong gives 0 for missing fields.
		if (response instanceof JSONObject) {
			JSONObject json = (JSONObject) response;
			sOpenId = json.optString("openid");
			sToken = json.optString("access_token");
			lExpiresIn = json.optLong("expires_in");
		}

		if (!TextUtils.isEmpty(sOpenId) && !TextUtils.isEmpty(sToken)) {
			AccessTokenKeeper.writeQQAccessToken(this, sOpenId, sToken, lExpiresIn);
			finishWithResult(RESULT_CODE_SUCCESS, getString(R.string.errcode_success));
		} else {
			finishWithResult(RESULT_CODE_FAILED, getString(R.string.errcode_unknown));
		}
	}

	private final IUiListener mQQListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			processQQComplete(response);
		}

		@Override
		public void onError(UiError e) {
			finishWithResult(RESULT_CODE_FAILED, getString(R.string.errcode_unknown));
		}

		@Override
		public void onCancel() {
			finishWithResult(RESULT_CODE_FAILED, getString(R.string.errcode_cancel));
		}
	};

	// ----------------------------------WeChat-------------------------------------

	private IWXAPI getWXApi() {
		if (mWXApi == null) {
			mWXApi = WXAPIFactory.createWXAPI(this, BelsazoConstant.WEIXIN_APPID, true);
			// The app id is registered once, when the API object is created, before any request is
			// sent.
			mWXApi.registerApp(BelsazoConstant.WEIXIN_APPID);
		}
		return mWXApi;
	}

	/**
	 * WeChat answers through WXEntryActivity, which stores the outcome with
	 * AccessTokenKeeper.writeWechatResult (and the token with writeWechatAccessToken). The
	 * "transaction" names are the ones WXEntryActivity tells apart.
	 */
	private void loginByWechat() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = WECHAT_SCOPE;
		req.transaction = "login";
		sendWechatReq(req);
	}

	private void shareToWechat(boolean bCircle) {
		Bundle params = getIntent().getBundleExtra(EXTRA_WECHAT_SHARE);
		if (params == null) {
			finishWithResult(RESULT_CODE_FAILED, getString(R.string.errcode_unknown));
			return;
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = params.getString(WECHAT_KEY_TARGET_URL);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = params.getString(WECHAT_KEY_TITLE);
		msg.description = params.getString(WECHAT_KEY_DESCRIPTION);
		// Null when there is no readable picture; the card is then sent without a thumbnail.
		msg.thumbData = getThumbData(params.getString(WECHAT_KEY_IMAGE_LOCAL_URL));

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = bCircle ? "shareToCircle" : "shareToFriend";
		req.message = msg;
		req.scene = bCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		sendWechatReq(req);
	}

	private void sendWechatReq(BaseReq req) {
		// Checked first, so a missing WeChat app fails at once without touching the stored answer.
		if (!getWXApi().isWXAppInstalled()) {
			finishWithResult(RESULT_CODE_FAILED, getString(R.string.should_install_wechat));
			return;
		}

		// An answer left from an earlier request must not be taken for this one.
		AccessTokenKeeper.clearWechatResult(this);
		// The listener is registered after the clear above, so that clear does not trigger it, and
		// only when WeChat accepted the request. Otherwise nothing would ever answer.
		if (getWXApi().sendReq(req)) {
			bWaitingWechat = true;
			getSharedPreferences(AccessTokenKeeper.PREFERENCES_WECHAT_RESULT, MODE_PRIVATE)
					.registerOnSharedPreferenceChangeListener(mWechatResultListener);
		} else {
			finishWithResult(RESULT_CODE_FAILED, getString(R.string.errcode_unknown));
		}
	}

	private void checkWechatResult() {
		if (!bWaitingWechat) {
			return;
		}
		WechatAuthShareResult result = AccessTokenKeeper.readWechatResult(this);
		// An answer stored for a different request code is left alone and the wait goes on.
		if (result != null && result.mRequestCode == mRequest) {
			// Reset before the clear below, because clearing can fire the listener again. That
			// re-entrant call must return without finishing.
			bWaitingWechat = false;
			getSharedPreferences(AccessTokenKeeper.PREFERENCES_WECHAT_RESULT, MODE_PRIVATE)
					.unregisterOnSharedPreferenceChangeListener(mWechatResultListener);
			// The consumed answer is removed so that the next request cannot pick it up.
			AccessTokenKeeper.clearWechatResult(this);
			finishWithResult(result.mResultCode, result.mResultStr);
		}
	}

	/**
	 * The WeChat sign-in answer is stored after a token request on a worker thread, which can end
	 * after this screen is back in front; the listener catches that late write. SharedPreferences
	 * keeps listeners weakly, so this field holds it.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener mWechatResultListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {
				@Override
				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
					checkWechatResult();
				}
			};

	/**
	 * Small JPEG of the shared picture for the WeChat card; null when there is no picture.
	 */
	private byte[] getThumbData(String sFilename) {
		if (TextUtils.isEmpty(sFilename)) {
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the picture size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sFilename, options);
		int iMax = Math.max(options.outWidth, options.outHeight);
		// A missing or unreadable file leaves the size unset, so there is no thumbnail.
		if (iMax <= 0) {
			return null;
		}
		options.inJustDecodeBounds = false;
		// Example: a 1200×800 picture gives 1200 / 150 = 8, which decodes to 150×100. The decoder
		// rounds the sample size down to a power of two, so a 1000 px edge gives 6, then 4, which
		// decodes to 250 px.
		options.inSampleSize = Math.max(1, iMax / WECHAT_THUMB_SIZE);
		Bitmap bmp = BitmapFactory.decodeFile(sFilename, options);
		if (bmp == null) {
			return null;
		}

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
		// The bitmap is recycled only after its JPEG bytes are in the stream.
		bmp.recycle();
		return output.toByteArray();
	}

	// ----------------------------------Weibo-------------------------------------

	/**
	 * Weibo single sign-on with the app's key, redirect URL and scope; the answer values (uid,
	 * access_token, expires_in) become the stored token.
	 */
	private void loginByWeibo() {
		AuthInfo authInfo = new AuthInfo(this, BelsazoConstant.WEIBO_APPKEY,
				BelsazoConstant.SINA_REDIRECT_URL, BelsazoConstant.SINA_SCOPE);
		mSsoHandler = new SsoHandler(this, authInfo);
		mSsoHandler.authorize(mWeiboAuthListener);
	}

	private final WeiboAuthListener mWeiboAuthListener = new WeiboAuthListener() {
		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
			// A token without a valid session or without a uid is not stored and counts as failed.
			if (token != null && token.isSessionValid() && !TextUtils.isEmpty(token.getUid())) {
				AccessTokenKeeper.writeSinaAccessToken(AuthShareHelper.this, token);
				finishWithResult(RESULT_CODE_SUCCESS, getString(R.string.weibosdk_toast_auth_success));
			} else {
				finishWithResult(RESULT_CODE_FAILED, getString(R.string.weibosdk_toast_auth_failed));
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			finishWithResult(RESULT_CODE_FAILED, getString(R.string.weibosdk_toast_auth_failed));
		}

		@Override
		public void onCancel() {
			finishWithResult(RESULT_CODE_FAILED, getString(R.string.weibosdk_toast_auth_canceled));
		}
	};

	/**
	 * Hands the text with the link, and the picture, to the Weibo client's share screen; the
	 * client's answer comes back to this screen through onNewIntent.
	 */
	private void shareToWeibo() {
		Bundle params = getIntent().getBundleExtra(EXTRA_SINA_SHARE);
		if (params == null) {
			finishWithResult(RESULT_CODE_FAILED, getString(R.string.errcode_unknown));
			return;
		}

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, BelsazoConstant.WEIBO_APPKEY);
		mWeiboShareAPI.registerApp();
		if (!mWeiboShareAPI.isWeiboAppSupportAPI()) {
			finishWithResult(RESULT_CODE_FAILED, getString(R.string.weibosdk_not_support_api_hint));
			return;
		}

		// Text defaults to "", so it is never null; text "abc" with url "u" becomes "abc u". Weibo
		// has no separate link field here.
		String sText = params.getString(WEIBO_KEY_TEXT, "");
		String sUrl = params.getString(WEIBO_KEY_WEB_URL);
		if (!TextUtils.isEmpty(sUrl)) {
			sText += " " + sUrl;
		}
		WeiboMultiMessage message = new WeiboMultiMessage();
		message.textObject = new TextObject();
		message.textObject.text = sText;
		String sImagePath = params.getString(WEIBO_KEY_IMAGE_PATH);
		Bitmap bmp = TextUtils.isEmpty(sImagePath) ? null : BitmapFactory.decodeFile(sImagePath);
		if (bmp != null) {
			message.imageObject = new ImageObject();
			message.imageObject.setImageObject(bmp);
			bmp.recycle();
		}

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the transaction id for this single request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		// On success nothing finishes here; the outcome arrives later through onNewIntent.
		if (!mWeiboShareAPI.sendRequest(this, request)) {
			finishWithResult(RESULT_CODE_FAILED, getString(R.string.errcode_unknown));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only a Weibo share sets mWeiboShareAPI, so other intents are ignored.
		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(intent, mWeiboShareResponse);
		}
	}

	private final IWeiboHandler.Response mWeiboShareResponse = new IWeiboHandler.Response() {
		@Override
		public void onResponse(BaseResponse baseResp) {
			switch (baseResp.errCode) {
				case WBConstants.ErrorCode.ERR_OK:
					finishWithResult(RESULT_CODE_SUCCESS, getString(R.string.errcode_success));
					break;
				case WBConstants.ErrorCode.ERR_CANCEL:
					finishWithResult(RESULT_CODE_FAILED, getString(R.string.errcode_cancel));
					break;
				default:
					finishWithResult(RESULT_CODE_FAILED, getString(R.string.errcode_unknown));
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Weibo client's sign-in answer comes back as an activity result.
		if (mSsoHandler != null) {
			// Only a Weibo sign-in sets mSsoHandler; other activity results, such as QQ's, pass
			// through untouched.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	// ----------------------------------Share parameters-------------------------------------

	/**
	 * bQQ true builds a share to a QQ chat (shareToQQ), false a share to Qzone (shareToQzone).
	 * imageLocalUrl is a local picture file.
	 */
	public static Bundle buildQQShareParams(boolean bQQ, String targetUrl, String title,
			String summary, String imageLocalUrl, String appName) {
		Bundle params = new Bundle();
		params.putString(QQ_KEY_TARGET_URL, targetUrl);
		params.putString(QQ_KEY_TITLE, title);
		params.putString(QQ_KEY_SUMMARY, summary);
		params.putString(QQ_KEY_APP_NAME, appName);
		if (bQQ) {
			params.putInt(QQ_KEY_TYPE, QQ_TYPE_DEFAULT);
			params.putString(QQ_KEY_IMAGE_LOCAL_URL, imageLocalUrl);
		} else {
			params.putInt(QQ_KEY_TYPE, QZONE_TYPE_IMAGE_TEXT);
			ArrayList<String> images = new ArrayList<String>();
			// A null picture leaves an empty list rather than a list holding null.
			if (imageLocalUrl != null) {
				images.add(imageLocalUrl);
			}
			params.putStringArrayList(QZONE_KEY_IMAGE_URL, images);
		}
		return params;
	}

	public static Bundle buildWechatShareParams(String title, String description, String targetUrl,
			String imageLocalUrl) {
		Bundle params = new Bundle();
		params.putString(WECHAT_KEY_TITLE, title);
		params.putString(WECHAT_KEY_DESCRIPTION, description);
		params.putString(WECHAT_KEY_TARGET_URL, targetUrl);
		params.putString(WECHAT_KEY_IMAGE_LOCAL_URL, imageLocalUrl);
		return params;
	}

	public static Bundle buildWeiboShareParams(String text, String webUrl, String imagePath) {
		Bundle params = new Bundle();
		params.putString(WEIBO_KEY_TEXT, text);
		params.putString(WEIBO_KEY_WEB_URL, webUrl);
		params.putString(WEIBO_KEY_IMAGE_PATH, imagePath);
		return params;
	}
}
