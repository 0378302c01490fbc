/*
 * Receives WeChat SDK callbacks for login and share requests, records each outcome through
 * AccessTokenKeeper and then closes. onCreate and onNewIntent both hand the incoming intent to
 * api.handleIntent, which calls back into onResp. The transaction string "login", "shareToFriend"
 * or "shareToCircle" selects request code 1002, 2003 or 2004. The errCode selects status 200 or
 * 400 and a message. A successful login instead exchanges its code for an access token on a
 * network thread, stores the tokens and finishes the activity from that thread.
 */
package com.belsazo.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belsazo.sdk.R;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.utils.AccessTokenKeeper;
import com.belsazo.sdk.utils.HttpCore;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 微信接收操作信息的Activity,
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Created in onCreate and reused by onNewIntent for later intents sent to this same instance.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() pointing at the newest intent instead of the one that started the
		// activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests coming from WeChat are ignored; only responses are handled.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case -4:
			//Auth_Deny；//授权拒绝
			Toast.makeText(this, R.string.errcode_deny, Toast.LENGTH_LONG).show();
			// A transaction other than the three known strings writes no result, but the activity
			// still finishes.
			if (resp.transaction.equals("login")) {
				AccessTokenKeeper.writeWechatResult(getApplicationContext(), 1002, 400, "微信授权登录被拒绝");
			} else if (resp.transaction.equals("shareToFriend")) {
				AccessTokenKeeper.writeWechatResult(getApplicationContext(), 2003, 400, "微信分享被拒绝");
			} else if (resp.transaction.equals("shareToCircle")) {
				AccessTokenKeeper.writeWechatResult(getApplicationContext(), 2004, 400, "微信朋友圈分享被拒绝");
			}
			finish();
			break;
		case -2:
			//Auth_Cancel；//授权取消
			if (resp.transaction.equals("login")) {
				AccessTokenKeeper.writeWechatResult(getApplicationContext(), 1002, 400, "取消微信授权登录");
			} else if (resp.transaction.equals("shareToFriend")) {
				AccessTokenKeeper.writeWechatResult(getApplicationContext(), 2003, 400, "取消微信分享");
			} else if (resp.transaction.equals("shareToCircle")) {
				AccessTokenKeeper.writeWechatResult(getApplicationContext(), 2004, 400, "取消微信朋友圈分享");
			}
			finish();
			break;
		// Written before case 0 but matches only codes other than -4, -2 and 0; for example,
		// errCode -1 with "shareToFriend" writes (2003, 400, share failed).
		default:
			if (resp.transaction.equals("login")) {
				AccessTokenKeeper.writeWechatResult(getApplicationContext(), 1002, 400, "微信授权登录失败");
			} else if (resp.transaction.equals("shareToFriend")) {
				AccessTokenKeeper.writeWechatResult(getApplicationContext(), 2003, 400, "微信分享失败");
			} else if (resp.transaction.equals("shareToCircle")) {
				AccessTokenKeeper.writeWechatResult(getApplicationContext(), 2004, 400, "微信朋友圈分享失败");
			}
			finish();
			break;
		case 0:
			if (resp.transaction.equals("login")) {
				// The cast relies on a login response being a SendAuth.Resp; its token field is
				// passed on as the authorization code.
				SendAuth.Resp res = (SendAuth.Resp) resp;
				String code = res.token;
				// No finish here; getAccessToken finishes the activity once the network call ends.
				getAccessToken(code);
			} else if (resp.transaction.equals("shareToFriend")) {
				AccessTokenKeeper.writeWechatResult(getApplicationContext(), 2003, 200, "微信分享成功");
				finish();
			} else if (resp.transaction.equals("shareToCircle")) {
				AccessTokenKeeper.writeWechatResult(getApplicationContext(), 2004, 200, "微信朋友圈分享成功");
				finish();
			}
			break;
		}
	}

	// 登录回调
	private void getAccessToken(String code) {
		// Builds the token-exchange URL from the configured API server, app id, secret and the
		// received code.
		String url = String.format("%s/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
				MyConfig.getInstance().getSystemConfig().getWechatApiServer(), "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code);
		// The HTTP call runs off the main thread, and the result write and finish happen on that
		// worker thread.
		ThreadManager.executeOnNetWorkThread(new Runnable() {
			@Override
			public void run() {
				String json = HttpCore.get(url);
				if (json != null) {
					try {
						JSONObject jsonObj = new JSONObject(json);
						String openId = jsonObj.optString("openid");
						String unionId = jsonObj.optString("unionid");
						String accessToken = jsonObj.optString("access_token");
						long expiresIn = jsonObj.optLong("expires_in");
						String refreshToken = jsonObj.optString("refresh_token");
						// optString returns "" for a missing key, so a reply without access_token
						// or openid, such as an error object, counts as a failed login.
						if (accessToken.isEmpty() || openId.isEmpty()) {
							AccessTokenKeeper.writeWechatResult(getApplicationContext(), 1002, 400, "微信授权登录失败");
						} else {
							// The tokens are stored before the success result is written.
							AccessTokenKeeper.writeWechatAccessToken(getApplicationContext(), openId, accessToken, refreshToken, unionId, expiresIn);
							AccessTokenKeeper.writeWechatResult(getApplicationContext(), 1002, 200, "微信授权登录成功");
						}
					} catch (JSONException e) {
						// When the reply cannot be parsed, no result is written, but finish still
						// runs below.
						e.printStackTrace();
					}
				} else {
					AccessTokenKeeper.writeWechatResult(getApplicationContext(), 1002, 400, "微信授权登录失败");
				}
				// Runs after every outcome of the request and closes the activity.
				finish();
			}
		});
	}

}
