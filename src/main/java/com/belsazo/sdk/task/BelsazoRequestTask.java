/*
 * Runs one HTTP request off the main thread and passes the response text to a Handler.
 * doInBackground checks connectivity through the shared MyConfig singleton, fetches the first URL
 * and turns failures into short "{code:N}" strings. onPostExecute then wraps that string in a
 * message for the caller's handler. setRequestType must be called before execute so the reply
 * carries the right tag.
 */
package com.belsazo.sdk.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.MyConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BelsazoRequestTask extends AsyncTask<String, Integer, String> {
	private Handler mHandler;
	private String mResult;
	/**
	 * Any value other than 0 leaves HttpURLConnection's default method, which is GET.
	 */
	private int mMode = 0;//URL请求模式，0POST，1GET
	private int iRequestType;//请求类型，当获取返回结果后通过消息发回调用方
	private MyConfig myconfig = MyConfig.getInstance();
	
	public void setRequestType(int _iRequestType) {
		iRequestType = _iRequestType;
	}
	
	public int getRequestType() {
		return iRequestType;
	}
	
	public BelsazoRequestTask(Handler _handler, int _mode) {
		mHandler = _handler;
		mMode = _mode;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... url) {
		String sResult = null;
		// Only the first URL is used; a null or empty one skips all work, returning null and
		// leaving mResult unchanged.
		String sUrl = url[0];
		if (null != sUrl) {
			if (!sUrl.isEmpty()) {
				if (myconfig.isLogOut()) Log.d(myconfig.getTag(), "url:" + sUrl);
				myconfig.checkNetwork();
				// A network type of 0 returns the fixed code 6 before any connection is opened.
				if (0 == myconfig.getNetworkType()) { sResult = "{code:6}"; mResult = sResult; return sResult; }
				HttpURLConnection oUrlConnection = null;
				try {
					URL oUrl = new URL(sUrl);
					oUrlConnection = (HttpURLConnection) oUrl.openConnection();
					// Connect and read each time out after 3000 ms; a timeout lands in the catch
					// block, where the result normally stays null.
					oUrlConnection.setConnectTimeout(3000);
					oUrlConnection.setReadTimeout(3000);
			        if (0 == mMode) oUrlConnection.setRequestMethod("POST");
					oUrlConnection.connect();
					int iUrlCode = oUrlConnection.getResponseCode();
					if (myconfig.isLogOut()) Log.d(myconfig.getTag(), "getResponseCode:" + iUrlCode);
					if (200 == iUrlCode) {
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						InputStream inStream = oUrlConnection.getInputStream();
						byte[] buffer = new byte[1024];
						int iLen = 0;//读取数据长度，小于0表示已经读取完成
						int iTempTotalLen = 0;//遍历数据长度计数，调试用
						while (true) {
							iLen = inStream.read(buffer);
							if (iLen < 0) break; else iTempTotalLen += iLen;
							outStream.write(buffer, 0, iLen);
						}
						if (myconfig.isLogOut()) Log.d(myconfig.getTag(), "contentLength:" + iTempTotalLen);
						sResult = new String(outStream.toByteArray(), "utf-8");
						inStream.close();
						outStream.close();
					} else {
						// Non-200 statuses use the same shape, so a 404 gives "{code:404}".
						sResult = "{code:" + iUrlCode + "}";
					}
					if (myconfig.isLogOut()) Log.d(myconfig.getTag(), "result:" + sResult);
					oUrlConnection.disconnect();
				} catch (Exception ex) {
					ex.printStackTrace();
					if (null != oUrlConnection) {
						oUrlConnection.disconnect();
						oUrlConnection = null;
					}
				}
				// Stored so getResultString can return it; it stays null until this point is
				// reached.
				mResult = sResult;
			}
		}
		return sResult;
	}
	
	public String getResultString() {
		return mResult;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(String result) {
		// MSG_REQUEST_FINISH marks every reply from this task; arg1 carries the request type set by the
		// caller so one handler can tell requests apart.
		Message message = Message.obtain();
		message.what = BelsazoConstant.MSG_REQUEST_FINISH;//标识任务类型
		message.arg1 = iRequestType;//标识任务名称
		Bundle bundleData = new Bundle();
		bundleData.putString("resultString", result);
		message.setData(bundleData);
		// Without a handler no message is sent, but the result can still be read through
		// getResultString.
		if (null != mHandler) {
			mHandler.sendMessage(message);
		}
		super.onPostExecute(result);
	}

}
