// Stand-in for Sina's com.sina.weibo.sdk.api.WeiboMultiMessage (Weibo share SDK): a post of text and picture.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
