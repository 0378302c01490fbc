// Stand-in for WeChat's com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat open SDK), and for the WeChat app
// behind it. There is no WeChat here: sendReq answers the request with the BaseResp a test gave to
// setNextResp (used once; its transaction is set to the request's), or, with none set, with a cancel
// (errCode ERR_USER_CANCEL) of the request's kind. The answer goes, as from WeChat, to
// the app's <package>.wxapi.WXEntryActivity, started with an Intent whose extras handleIntent decodes
// back into the BaseResp for the activity's IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class WXAPIFactory {

	private static BaseResp sNextResp;

	/** The answer to the next sendReq (e.g. a SendAuth.Resp with errCode 0 and token = the code). */
	public static synchronized void setNextResp(BaseResp resp) {
		sNextResp = resp;
	}

	private static synchronized BaseResp takeNextResp() {
		BaseResp resp = sNextResp;
		sNextResp = null;
		return resp;
	}

	/**
	 * appId and checkSignature are ignored; WeChat's SDK keeps the app id and, with
	 * checkSignature, checks WeChat's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	private static final class WXApi implements IWXAPI {
		private final Context mContext;

		WXApi(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		/** The stand-in itself is the WeChat app, so it is always there. */
		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			BaseResp resp = takeNextResp();
			if (resp == null) {
				resp = req.getType() == SendAuth.TYPE ? new SendAuth.Resp() : new SendMessageToWX.Resp();
				resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			}
			resp.transaction = req.transaction;

			Bundle extras = new Bundle();
			resp.toBundle(extras);
			final Intent intent = new Intent();
			intent.setComponent(new ComponentName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi.WXEntryActivity"));
			intent.putExtras(extras);
			if (!(mContext instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mContext.startActivity(intent);
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || !extras.containsKey(BaseResp.KEY_TYPE)) return false;
			BaseResp resp;
			switch (extras.getInt(BaseResp.KEY_TYPE)) {
			case SendAuth.TYPE:
				resp = new SendAuth.Resp();
				break;
			case SendMessageToWX.TYPE:
				resp = new SendMessageToWX.Resp();
				break;
			default:
				return false;
			}
			resp.fromBundle(extras);
			handler.onResp(resp);
			return true;
		}
	}
}
