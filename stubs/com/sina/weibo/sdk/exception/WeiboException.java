// Stand-in for Sina's com.sina.weibo.sdk.exception.WeiboException (Sina Weibo SDK): the error
// WeiboAuthListener.onWeiboException gets. The stand-in's SsoHandler answers with no errors, so nothing
// makes one.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
