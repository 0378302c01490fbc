// Stand-in for Tencent's com.tencent.tauth.IUiListener (Tencent QQ open SDK): the answer to a sign-in or
// share request.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
