// Stand-in for Tencent's com.tencent.tauth.UiError (Tencent QQ open SDK): the error IUiListener.onError
// gets. The stand-in's Tencent answers with no errors, so it carries nothing.
package com.tencent.tauth;

public class UiError {
}
