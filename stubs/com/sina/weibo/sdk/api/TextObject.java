// Stand-in for Sina's com.sina.weibo.sdk.api.TextObject (Weibo share SDK): the text of a Weibo post.
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
