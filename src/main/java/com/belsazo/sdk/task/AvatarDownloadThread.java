/*
 * Extends the download thread so that a successful result copies the profile avatar into the saved
 * user settings before normal completion handling.
 */
package com.belsazo.sdk.task;

import android.os.Handler;

import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.NetParse;

public class AvatarDownloadThread extends DownloadThread {
	private NetParse mNetParse = null;
	private MyConfig myconfig = null;

	public AvatarDownloadThread(Handler handler, int mode) {
		super(handler, mode);
		mNetParse = NetParse.getInstance();
		myconfig = MyConfig.getInstance();
	}

	@Override
	protected void onPostExecute(String result) {
		// Only a return code of 0 from getRetCode updates and saves the avatar. Other codes skip
		// straight to the parent handling.
		int error = mNetParse.getRetCode(result);
		if(error==0){
			myconfig.getUserConfig().setUserAvatar(myconfig.getPersonInfo().getAvatar());
			myconfig.getUserConfig().saveUserConfig();
		}
		super.onPostExecute(result);
	}
}
