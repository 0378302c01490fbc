/*
 * Login screen offering email registration or login, a trial mode, and QQ, Weibo and WeChat
 * sign-in. For each third-party provider it first looks for a stored open id and access token. If
 * both exist it builds a login request and sends it through BelsazoRequestTask. Otherwise it
 * launches AuthShareHelper with request code 1000, 1001 or 1002 and retries from onActivityResult
 * when that returns result code 200. The server reply reaches processRequest, which on success
 * stores the login, loads the user config, reports a LOGIN event, starts LoginThread and finishes
 * with RESULT_OK. loginType, mTokenId and mOpenId are shared state that the login methods set
 * before loginInNetwork reads them.
 */
package com.belsazo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.belsazo.sdk.task.BelsazoRequestTask;
import com.belsazo.sdk.task.LoginThread;
import com.belsazo.sdk.utils.AccessTokenKeeper;
import com.belsazo.sdk.utils.AuthShareHelper;
import com.belsazo.sdk.view.InfoBar;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {
	/**
	 * Provider key of the last login attempt: "qq", "weixin" or "weibo". loginInNetwork branches
	 * on it, processRequest reports it as LOGIN_TYPE, and onResume retries a WeChat login when it
	 * is "weixin".
	 */
	private String loginType;
	/**
	 * Token and open id for the current provider attempt; each loginBy method resets both to null
	 * before filling them from stored credentials.
	 */
	private String mTokenId, mOpenId;
	private InfoBar mInfoBar;
	/**
	 * Request string of the last network login, recorded as the last login string by
	 * processRequest only when the server returns code 0.
	 */
	private String sLoginString;
	private Animation splash_logo_shine;
	private ImageView mSplashLogo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setPageName("LoginActivity");
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mInfoBar = null;
	}

	@Override
	protected  void onResume(){
		super.onResume();
		String sLanguage = getResources().getConfiguration().locale
				.getLanguage();
		// On every resume, clears person and run statistics info and refills person defaults for
		// the current locale language; skipped when no person info exists.
		if(myconfig.getPersonInfo() != null){
			myconfig.getPersonInfo().clear();
			myconfig.getRunStatisticsInfo().clear();
			myconfig.getPersonInfo().setDefaultData(sLanguage);
		}
		
		// returning from the WeChat authorization: log in with the stored token if present
		if(loginType != null && loginType.equals("weixin")){
			SharedPreferences sp = getSharedPreferences("wechat_oauth", Activity.MODE_APPEND); 		
			String wechat_openid = sp.getString("openid", ""); 
			String wechat_token = sp.getString("access_token", ""); 
			if(!TextUtils.isEmpty(wechat_openid) && !TextUtils.isEmpty(wechat_token)){
				loginType = "weixin";
				mOpenId = wechat_openid;
				mTokenId = wechat_token;
				loginInNetwork();
			}
		}
	}
	private void initViews(){
		mInfoBar = (InfoBar)findViewById(R.id.infobar);
		mSplashLogo = (ImageView)findViewById(R.id.splash_logo);
		splash_logo_shine = AnimationUtils.loadAnimation(this, R.anim.splash_logo_shine);
		mSplashLogo.startAnimation(splash_logo_shine);
	}
	private void init() {
		initViews();
	}


	/**
	 * Both successful paths, tryOut and processRequest, call this just before finishing; the
	 * thread receives this activity's weak handler.
	 */
	private void startLoginThread(){
		LoginThread thread = new LoginThread(getWeakHandler());
		thread.start();
	}
	/**
	 * Builds the provider-specific login request from mTokenId and mOpenId and sends it
	 * asynchronously with request id 0, the reply arriving in processRequest. An unrecognised
	 * loginType returns without sending. Callers must set loginType first, since equals is called
	 * on it.
	 */
	private void loginInNetwork(){
		String sRequest = null;
		if(loginType.equals("qq")){
			sRequest = mRequestSynthesizer.getLoginByQQString(mTokenId, mOpenId);
		}else if(loginType.equals("weixin")){
			sRequest = mRequestSynthesizer.getLoginByWXString(mTokenId, mOpenId);
		}else if(loginType.equals("weibo")){
			sRequest = mRequestSynthesizer.getLoginByWBString(mTokenId, mOpenId);
		}else{
			return;
		}
		sLoginString = sRequest;
		BelsazoRequestTask requestTask = new BelsazoRequestTask(getWeakHandler(),0);
		requestTask.execute(sRequest);
	}	
	/**
	 * Trial login without the network: loads favorites from the local database when one exists,
	 * marks login as not successful, and loads user config for the current person id. It then
	 * reports LOGIN with type "try" and finishes with RESULT_OK.
	 */
	private void tryOut(){
		if(myconfig.getDatabase() != null){
			myconfig.getPersonInfo().getFavorite().setList(myconfig.getDatabase().getFavoritesInDB());			
		}
		myconfig.getSystemConfig().setLoginSuccess(false);
		int id = myconfig.getPersonInfo().getId();
		myconfig.getUserConfig().loadUserConfig(id);
		util.setPlayingMusic();
		util.applyMessagePush();
			
		HashMap<String, String> map_ekv = new HashMap<String, String>();
		map_ekv.put("LOGIN_TYPE", "try");
		reportEvent("LOGIN", map_ekv);
		
		startLoginThread();
		setResult(RESULT_OK);
		finish();
	}
	/**
	 * Dispatches on the clicked view id. Email register and login screens use request code 20, and
	 * onActivityResult finishes this screen when either returns RESULT_OK.
	 */
	public void myClickHandler(View v) {
		switch (v.getId()) {
		case R.id.registe:
			startActivityForResult(new Intent(this, EmailRegisteActivity.class), 20);
			break;
		case R.id.login:
			startActivityForResult(new Intent(this, EmailLoginActivity.class), 20);
			break;
		case R.id.try_out:
			tryOut();
			break;
		case R.id.qq:						
			loginByQQ();
			break;
		case R.id.weibo:					
			loginByWeibo();
			break;
		case R.id.wechat:						
		{
			loginByWechat();
		}
			break;
		default:
			break;
		}
	}
	/**
	 * Uses the open id and token cached in the "wechat_oauth" preferences when both are non-empty;
	 * otherwise starts AuthShareHelper with request 1002. loginType is set to "weixin" in both
	 * branches, so onResume retries the login once credentials have been stored. The authorizing
	 * message is shown in either case.
	 */
	private void loginByWechat() {
		mTokenId = null;
		mOpenId = null;

		SharedPreferences sp = getSharedPreferences("wechat_oauth",
				Activity.MODE_APPEND);
		String wechat_openid = sp.getString("openid", "");
		String wechat_token = sp.getString("access_token", "");
		if (!TextUtils.isEmpty(wechat_openid)
				&& !TextUtils.isEmpty(wechat_token)) {
			loginType = "weixin";
			mOpenId = wechat_openid;
			mTokenId = wechat_token;
			loginInNetwork();
		} else {
			loginType = "weixin";
			Intent intent = new Intent(LoginActivity.this,
					AuthShareHelper.class);
			intent.putExtra("auth_share_request",
					1002);
			startActivityForResult(intent, 1002);
		}
		if (mInfoBar != null) {
			mInfoBar.smoothSetAndShowMessage(
					getResources().getText(R.string.authorizing).toString(), 0);
		}
	}

	/**
	 * Same flow as loginByWechat, but the uid and token come from the Weibo token stored by
	 * AccessTokenKeeper, and the fallback authorization uses request code 1001.
	 */
	private void loginByWeibo() {
		mTokenId = null;
		mOpenId = null;
		Oauth2AccessToken weiboToken = AccessTokenKeeper
				.readSinaAccessToken(this);
		String weibo_openid = weiboToken.getUid();
		String weibo_token = weiboToken.getToken();
		if (!TextUtils.isEmpty(weibo_openid)
				&& !TextUtils.isEmpty(weibo_token)) {
			loginType = "weibo";
			mOpenId = weibo_openid;
			mTokenId = weibo_token;
			loginInNetwork();
		} else {
			loginType = "weibo";
			Intent intent = new Intent(LoginActivity.this,
					AuthShareHelper.class);
			intent.putExtra("auth_share_request",
					1001);
			startActivityForResult(intent, 1001);
		}
		if (mInfoBar != null) {
			mInfoBar.smoothSetAndShowMessage(
					getResources().getText(R.string.authorizing).toString(), 0);
		}
	}

	/**
	 * Same flow with the "qq_oauth" preferences and request code 1000.
	 */
	private void loginByQQ() {
		mTokenId = null;
		mOpenId = null;
		SharedPreferences sp = getSharedPreferences("qq_oauth",
				Activity.MODE_PRIVATE);
		String qq_openid = sp.getString("openid", "");
		String qq_token = sp.getString("access_token", "");
		if (!TextUtils.isEmpty(qq_openid) && !TextUtils.isEmpty(qq_token)) {
			loginType = "qq";
			mOpenId = qq_openid;
			mTokenId = qq_token;
			loginInNetwork();
		} else {
			loginType = "qq";
			Intent intent = new Intent(LoginActivity.this,
					AuthShareHelper.class);
			intent.putExtra("auth_share_request",
					1000);
			startActivityForResult(intent, 1000);
		}
		if (mInfoBar != null) {
			mInfoBar.smoothSetAndShowMessage(
					getResources().getText(R.string.authorizing).toString(), 0);
		}
	}

	/**
	 * Handles the reply to the request sent by loginInNetwork. A non-zero return code shows the
	 * server message in the info bar. Code 0 records sLoginString as the last login string, and
	 * the activity finishes only if setLoginInfoByRequestResult accepts the reply. If it does not,
	 * the screen stays open with no message.
	 */
	@Override
	protected void processRequest(Message message){
		super.processRequest(message);
		// The waiting dialog is dismissed for every reply, before the outcome is checked.
		mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);
		if(mNetParse != null){
			Bundle bundle = message.getData();
			if(bundle != null){
				String sResult = bundle.getString("resultString");
				if(sResult != null){
					int error = mNetParse.getRetCode(sResult);
					if (error != 0) {
						String sMsg = mNetParse.getRspMsg(sResult);
						util.showErrorMsg(error, sMsg, mInfoBar);
					} else {
						myconfig.getSystemConfig().setLastLoginString(sLoginString);
						if(mNetParse.setLoginInfoByRequestResult(sResult) == true){
							myconfig.getUserConfig().loadUserConfig(myconfig.getPersonInfo().getId());
							util.applyMessagePush();
							
							HashMap<String, String> map_ekv = new HashMap<String, String>();
							map_ekv.put("LOGIN_TYPE", loginType);
							reportEvent("LOGIN", map_ekv);
							
							if(mInfoBar != null)
								mInfoBar.HideInfo();
							startLoginThread();
							setResult(RESULT_OK);
							finish();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 20 comes from the email screens; codes 1000, 1001 and 1002 come from
		// AuthShareHelper for QQ, Weibo and WeChat.
		mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);
			
		if(requestCode == 20 && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
		
		// Results without data go to the base class; results with data are handled only when the
		// result is RESULT_OK.
		if (data == null)
			super.onActivityResult(requestCode, resultCode, data);
		else {			
			if (resultCode == RESULT_OK) {
			// Only result code 200 leads to a login attempt; a missing extra gives 0, which does
			// not. On 200 the credentials are re-read from the same store the matching loginBy
			// method uses.
			int rCode = data.getIntExtra("auth_share_resultcode", 0);
			String resultStr = data.getStringExtra("auth_share_resultstr");
			switch (requestCode) {
			case 1000: {
				// Any non-empty text returned by the helper is shown in the info bar.
				if (!TextUtils.isEmpty(resultStr)) {
					mInfoBar.smoothSetAndShowMessage(resultStr,
							0);
				}
				if (rCode == 200) {
					SharedPreferences sp = getSharedPreferences("qq_oauth",
							Activity.MODE_PRIVATE);
					String qq_openid = sp.getString("openid", "");
					String qq_token = sp.getString("access_token", "");
					if (!TextUtils.isEmpty(qq_openid)
							&& !TextUtils.isEmpty(qq_token)) {
						loginType = "qq";
						mOpenId = qq_openid;
						mTokenId = qq_token;
						loginInNetwork();
					}
				}
			}break;
			case 1001: {
				if (!TextUtils.isEmpty(resultStr)) {
					mInfoBar.smoothSetAndShowMessage(resultStr,
							0);
				}
				if(rCode == 200){
					Oauth2AccessToken weiboToken = AccessTokenKeeper
							.readSinaAccessToken(this);
					String weibo_openid = weiboToken.getUid();
					String weibo_token = weiboToken.getToken();
					if (!TextUtils.isEmpty(weibo_openid)
							&& !TextUtils.isEmpty(weibo_token)) {
						loginType = "weibo";
						mOpenId = weibo_openid;
						mTokenId = weibo_token;
						loginInNetwork();
					}
				}
			}	break;
			case 1002: {
				if (!TextUtils.isEmpty(resultStr)) {
					mInfoBar.smoothSetAndShowMessage(resultStr,
							0);
				}

				if (rCode == 200) {
					SharedPreferences sp = getSharedPreferences(
							"wechat_oauth",
							Activity.MODE_APPEND);
					String wechat_openid = sp.getString("openid", "");
					String wechat_token = sp.getString("access_token", "");
					if (!TextUtils.isEmpty(wechat_openid)
							&& !TextUtils.isEmpty(wechat_token)) {
						loginType = "weixin";
						mOpenId = wechat_openid;
						mTokenId = wechat_token;
						loginInNetwork();
					}
				}
			}	break;
			default:
				break;
			}
			}
		}
	}	
}
