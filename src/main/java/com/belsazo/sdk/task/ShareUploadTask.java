/*
 * Uploads a file and deletes the local copy when the task finishes, whatever the result, before
 * the superclass handles the reply.
 */
package com.belsazo.sdk.task;

import android.os.Handler;

import java.io.File;

public class ShareUploadTask extends UploadThread {
	String sLocalFile;
	
	public ShareUploadTask(Handler handler, int nTag) {
		super(handler, nTag);
	}
	
	public void setLocalFile(String sLocal) {
		sLocalFile = sLocal;
	}
	
	protected void onPostExecute(String result) {
		if (sLocalFile != null) {
			File file = new File(sLocalFile);
			if (file.exists()) {
				file.delete();
			}
		}
		super.onPostExecute(result);
		
	}
}
