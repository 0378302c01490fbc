// Stand-in for Sina's com.sina.weibo.sdk.api.share.IWeiboShareAPI (Weibo share SDK).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean isWeiboAppSupportAPI();

	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

	/** Decodes the Weibo client's answer from the Intent it started the activity with; false when it is none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
