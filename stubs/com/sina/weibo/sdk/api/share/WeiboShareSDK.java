// Stand-in for Sina's com.sina.weibo.sdk.api.share.WeiboShareSDK (Weibo share SDK), and for the Weibo client
// behind it. There is no Weibo here: sendRequest records the request in sentRequests and answers it with the
// error code a test gave to setNextResponse (used once), or, with none set, with ERR_CANCEL, as when the user
// backs out of the Weibo composer. As from the Weibo client, the answer comes back to the activity that sent
// the request: it is started again (FLAG_ACTIVITY_SINGLE_TOP, so it gets onNewIntent) with an Intent whose
// extras handleWeiboResponse decodes into the BaseResponse for IWeiboHandler.Response.onResponse.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.constant.WBConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WeiboShareSDK {

	private static final String KEY_ERRCODE = "weibo_standin_resp_errcode";

	/** Every request sent through sendRequest, oldest first. */
	public static final List<SendMultiMessageToWeiboRequest> sentRequests =
			Collections.synchronizedList(new ArrayList<SendMultiMessageToWeiboRequest>());

	private static Integer sNextErrCode;

	/** The answer to the next sendRequest (WBConstants.ErrorCode.ERR_OK, ERR_CANCEL or ERR_FAIL). */
	public static synchronized void setNextResponse(int errCode) {
		sNextErrCode = errCode;
	}

	/**
	 * appKey is ignored here, while the Weibo SDK's API keeps it for registerApp and requests.
	 */
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareApi();
	}

	private static final class ShareApi implements IWeiboShareAPI {
		@Override
		public boolean registerApp() {
			return true;
		}

		/** The stand-in itself is the Weibo client, so it is always there. */
		@Override
		public boolean isWeiboAppSupportAPI() {
			return true;
		}

		@Override
		public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request) {
			sentRequests.add(request);
			int errCode = WBConstants.ErrorCode.ERR_CANCEL;
			synchronized (WeiboShareSDK.class) {
				if (sNextErrCode != null) {
					errCode = sNextErrCode;
				}
				sNextErrCode = null;
			}
			final Intent intent = new Intent(activity, activity.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(KEY_ERRCODE, errCode);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					activity.startActivity(intent);
				}
			});
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra(KEY_ERRCODE)) return false;
			BaseResponse resp = new BaseResponse();
			resp.errCode = intent.getIntExtra(KEY_ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
			handler.onResponse(resp);
			return true;
		}
	}
}
