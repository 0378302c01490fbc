// Stand-in for WeChat's com.tencent.mm.sdk.openapi.BaseResp (WeChat open SDK): WeChat's answer to a
// request, carried to the app's .wxapi.WXEntryActivity in an Intent's extras (toBundle / fromBundle).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {

	public interface ErrCode {
		/**
		 * Only cancel is named here; WeChat's SDK also names ERR_OK (0) and other errors.
		 */
		int ERR_USER_CANCEL = -2;
	}

	static final String KEY_TYPE = "wx_standin_resp_type";
	private static final String KEY_ERRCODE = "wx_standin_resp_errcode";
	private static final String KEY_TRANSACTION = "wx_standin_resp_transaction";

	public int errCode;
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_TYPE, getType());
		bundle.putInt(KEY_ERRCODE, errCode);
		bundle.putString(KEY_TRANSACTION, transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERRCODE);
		transaction = bundle.getString(KEY_TRANSACTION);
	}
}
