// Stand-in for Sina's com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest (Weibo share SDK): the share
// request handed to the Weibo client.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
	public String transaction;
	public WeiboMultiMessage multiMessage;
}
