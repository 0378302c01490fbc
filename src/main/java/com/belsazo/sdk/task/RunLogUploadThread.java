/*
 * Uploads one run log. When the reply's return code is 0, the log is marked uploaded, given the
 * trail string from the reply and written back to the database before the superclass handles the
 * result; any other code leaves the log unchanged.
 */
package com.belsazo.sdk.task;

import android.os.Handler;

import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.NetParse;
import com.belsazo.sdk.base.RunLogInfo;

public class RunLogUploadThread extends UploadThread {
	private NetParse mNetParse = NetParse.getInstance();
	private RunLogInfo mRunLog;
	private MyConfig myconfig = MyConfig.getInstance();
	
	public RunLogUploadThread(Handler handler, int nTag) {
		super(handler, nTag);
		
	}	
	
	public void setRunLog(RunLogInfo log) {
		this.mRunLog = log;
	}
	
	protected void onPostExecute(String result) {
		
		int error = mNetParse.getRetCode(result);
		if (error == 0 && mRunLog != null)		{
			mRunLog.setUploaded(1);
			String sTrail = mNetParse.getRunLogTrail(result);
			mRunLog.setTrail(sTrail);
			if (myconfig.getDatabase() != null) 
				myconfig.getDatabase().UpdateRunLog(mRunLog);
		}
		
		super.onPostExecute(result);
	}

}
