/*
 * Performs the same single-file multipart upload, or plain request, on a plain Thread. It is
 * configured through setUploadParam before start instead of through execute arguments. run asks
 * prepare, which allows work only while the static mUploadThread count of in-flight requests is
 * below 5, then calls doInBackground and onPostExecute on this worker thread. The count goes up
 * just before the connection opens and down once the request finishes or fails. Unlike UploadTask,
 * this class uses a random UUID boundary and an octet-stream part type. It also sends progress
 * messages from the worker thread and puts the result and request type in the finish message
 * itself.
 */
package com.belsazo.sdk.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.MyConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class UploadThread extends Thread {
	
	/**
	 * These fields are set by setUploadParam and read by doInBackground: the URL, local file path,
	 * remote file name and form field name.
	 */
	private String mUrl;
	private String mLocale;
	private String mRemote;
	private String mTag;
	
	private Handler mHandler = null;
	private int mMode = 0;
	private String mResult;
	private int mPercent = 0;
	/**
	 * Copied into arg1 of the MSG_UPLOAD_FINISH message so the handler can tell which request
	 * finished.
	 */
	private int iRequestType;
	private boolean bEnableSendUpdateProgress = false;
	
	/**
	 * Shared by every instance. It counts requests from the increment in doInBackground to the
	 * decrement at its end, and prepare reads it.
	 */
	private static int mUploadThread = 0;
	
	private MyConfig myconfig = MyConfig.getInstance();
	
	public UploadThread(Handler handler, int mode) {
		mHandler = handler;
        mMode = mode;
	}
	
	public void setRequestType(int iRequestType) {
        this.iRequestType = iRequestType;
    }

    public int getRequestType() {
        return iRequestType;
    }
    
    /**
     * Must be called before start. With a null or empty url, doInBackground returns at once and
     * the handler receives a null resultString.
     */
    public void setUploadParam(String url, String locale, String sRemote, String sTag) {
    	mUrl = url;
    	mLocale = locale;
    	mRemote = sRemote;
    	mTag = sTag;
    }
    
    public String getLocale() {
    	return mLocale;
    }
    
    public void setEnableSendUpdateProgress(boolean bEnable) {
        bEnableSendUpdateProgress = bEnable;
    }
    
    // Limits the number of uploads running at the same time
    public boolean prepare() {
    	// Returns false once 5 uploads are counted. run then does nothing at all, and no
    	// MSG_UPLOAD_FINISH is sent.
    	if (mUploadThread < 5) {
    		return true;
    	}
    	else {
    		return false;
    	}
    }
    
	@Override
	public void run() {
		// This thread is built with no Runnable target, so Thread.run does nothing here; all the
		// work is in the lines below.
		super.run();
		if (true == prepare()) {
			String sResult = doInBackground();
			onPostExecute(sResult);
		}
	}
	
	protected String doInBackground() {
		mPercent = 0;
	    String sResult = null;
	    String boundary =  UUID.randomUUID().toString();
	    String url = mUrl;
	    String sLocaleFile = mLocale;
	    String sRemoteFile = mRemote;
	    String sTag = mTag;
	    
	    if (url == null || url.isEmpty()) {
	        return sResult;
	    }
	    
	    boolean bFileExist = false;
	    long total = 0;
	    if (sLocaleFile != null && !sLocaleFile.isEmpty()) {
	        File file = new File(sLocaleFile);
	        bFileExist = file.exists();
	        total = file.length();
	    }
	    
	    if (myconfig.isLogOut()) {
	        Log.d(myconfig.getTag(), "url:" + url);
	        Log.d(myconfig.getTag(), "local:" + sLocaleFile);
	        Log.d(myconfig.getTag(), "remote:" + sRemoteFile);
	        Log.d(myconfig.getTag(), "tag:" + sTag);
	        Log.d(myconfig.getTag(), "total:" + total);
	    }
	    
	    myconfig.checkNetwork();
	    // No network available
	    if (0 == myconfig.getNetworkType()) {
	        sResult = "{code:6}";
	        mResult = sResult;
	        return mResult;
	    }
	    HttpURLConnection urlConn = null;
	    long lStart = 0;
	    try {
	    	lStart = System.currentTimeMillis();
	    	// The counter rises only after the URL and network checks pass, so those early returns
	    	// leave it unchanged. The matching decrement comes after the try, so it runs both on
	    	// success and after an exception.
	    	mUploadThread++;
	        URL myFileUrl = new URL(url);
	        urlConn = (HttpURLConnection) myFileUrl.openConnection();
	        if (0 == mMode) {
	            urlConn.setRequestMethod("POST");
	        }
	        if (bFileExist) {
	            if (myconfig.isLogOut()) {
	                Log.d(myconfig.getTag(), "UploadThread:" + sLocaleFile);
	            }
	            urlConn.setChunkedStreamingMode(128 * 1024);
	            urlConn.setDoInput(true);
	            urlConn.setDoOutput(true);
	            urlConn.setUseCaches(false);
	            urlConn.setRequestProperty("Connection", "Keep-Alive");
	            urlConn.setRequestProperty("Charset", "UTF-8");
	            urlConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
	            // The Connection header is set twice; setRequestProperty replaces the earlier
	            // value, so close is what gets sent.
	            urlConn.setRequestProperty("Connection", "close");

	            DataOutputStream ds = new DataOutputStream(urlConn.getOutputStream());
	            
	            String sHead = "--" + boundary + "\r\n";
	            ds.writeBytes(sHead);
	            sHead = "Content-Disposition: form-data; name=\"" + sTag + "\";filename=\"" + sRemoteFile + "\"" + "\r\n";
	            ds.writeBytes(sHead);
	            // The part headers are the delimiter, Content-Disposition, a Content-Type of
	            // application/octet-stream, and a blank line. sTail later closes the body with a
	            // trailing --.
	            sHead = "Content-Type: application/octet-stream; charset=UTF-8\r\n";
	            ds.writeBytes(sHead);
	            sHead = "\r\n";
	            ds.writeBytes(sHead);
	            
	            String sTail = "--" + boundary + "--" + "\r\n";

	            FileInputStream fStream = new FileInputStream(sLocaleFile);
	            int bufferSize = 1024;
	            byte[] buffer = new byte[bufferSize];
	            int length = -1;
	            int uploadFilePosition = 0;
	            int percent = 0;
	            int oldpercent = 0;
	            while ((length = fStream.read(buffer)) != -1) {
	                ds.write(buffer, 0, length);
	                uploadFilePosition += length;
	                if (total > 0) {
	                    // Example: with total 3000, the first read gives 1024 bytes and 34, the
	                    // second gives 2048 and 68, and the last gives 3000 and 100. The 100 is
	                    // published again after the stream closes.
	                    percent = (int) (((float) uploadFilePosition / (float) total) * 100);
	                }
	                if (percent != oldpercent) {
	                    publishProgress(percent);
	                    oldpercent = percent;
	                }
	            }
	            // The file stream is closed before the closing CRLF and tail are written. The
	            // final 100 is published only after the body is flushed and closed.
	            fStream.close();
	            ds.writeBytes("\r\n");
	            ds.writeBytes(sTail);
	            ds.flush();
	            ds.close();
	            percent = 100;
	            publishProgress(percent);
	        } else {
	            if (myconfig.isLogOut()) {
	                Log.d(myconfig.getTag(), "UploadThread:Request");
	            }
	            urlConn.connect();
	        }
	        int iUrlCode = urlConn.getResponseCode();
	        if (iUrlCode == HttpURLConnection.HTTP_OK) {
	            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	            InputStream inputStream = urlConn.getInputStream();
	            byte[] data = new byte[1024];
	            int len = 0;
	            while ((len = inputStream.read(data)) != -1) {
	                outputStream.write(data, 0, len);
	            }
	            sResult = new String(outputStream.toByteArray(), "UTF-8");
	            inputStream.close();
	            outputStream.close();
	        } else {
	            sResult = "{code:" + iUrlCode + "}";
	        }

	        urlConn.disconnect();
	        
	        // The elapsed time covers the connection, the upload and the response read. Speed is
	        // file bytes per second: 500000 bytes in 2000 ms logs 250000. The lEnd > lStart check
	        // avoids dividing by zero.
	        long lEnd = System.currentTimeMillis();
	        if (myconfig.isLogOut()) {
	            Log.d(myconfig.getTag(), "result:" + sResult);
	            Log.d(myconfig.getTag(), "time:" + (lEnd-lStart));
	            if (lEnd > lStart) {
	                Log.d(myconfig.getTag(), "speed:" + (1000*total)/(lEnd-lStart));
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        if (urlConn != null) {
	            urlConn.disconnect();
	        }
	    }
	    
	    mResult = sResult;
	    mUploadThread--;
	    return mResult;
	}
	
	public String getResultString() {
        return mResult;
    }

    public int getUploadPercent() {
        return mPercent;
    }

    /**
     * Runs on the upload thread, not the main thread; the handler handles MSG_PROGRESS_UPDATE on its
     * own looper thread.
     */
    protected void publishProgress(int percent) {
        mPercent = percent;
        if (bEnableSendUpdateProgress && mHandler != null) {
            mHandler.sendEmptyMessage(BelsazoConstant.MSG_PROGRESS_UPDATE);
        }
    }
    
    /**
     * Called from run on the worker thread. Message.obtain takes a pooled message, and the result
     * travels under the key resultString, which is null for an empty URL or an early exception.
     */
    protected void onPostExecute(String result) {
    	Message message = Message.obtain();
        message.what = BelsazoConstant.MSG_UPLOAD_FINISH;
        message.arg1 = iRequestType;
        Bundle bundleData = new Bundle();
        bundleData.putString("resultString", result);
        message.setData(bundleData);
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }
    }
}
