/*
 * Downloads the splash background. When the reply's return code is 0, it records the URL as the
 * splash background in the system config and then saves the user config.
 */
package com.belsazo.sdk.task;

import android.os.Handler;

import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.NetParse;

public class SplashBgDownloadThread extends DownloadThread {
	private NetParse mNetParse = NetParse.getInstance();
	private MyConfig myconfig = MyConfig.getInstance();
	
	public SplashBgDownloadThread(Handler handler, int nTag) {
		super(handler, nTag);
		
	}
	
	protected void onPostExecute(String result) {
		
		int error = mNetParse.getRetCode(result);
		if (error == 0)
		{
			myconfig.getSystemConfig().setSplashBg(mUrl);
			myconfig.getUserConfig().saveUserConfig();
		}
		
		super.onPostExecute(result);
	}

}
