package com.belsazo.sdk.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.MyConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {
	/**
	 * A caller-defined tag that this class only stores and returns.
	 */
	private int iRequestType = 0;
	/**
	 * 0 sends POST; any other value keeps HttpURLConnection's default method, GET.
	 */
	private int mMode = 0;
	private Handler mHandler = null;
	private MyConfig myconfig = null;
	/**
	 * Written in onProgressUpdate on the UI thread and read through getDownloadPercent.
	 */
	private int mPercent = 0;
	private boolean bEnableSendUpdateProgress = false;

	public DownloadTask(Handler handler, int mode) {
		myconfig = MyConfig.getInstance();
		mHandler = handler;
		mMode = mode;
	}

	public void setRequestType(int type) {
		iRequestType = type;
	}

	public int getRequestType() {
		return iRequestType;
	}

	public void setEnableSendUpdateProgress(boolean enable) {
		bEnableSendUpdateProgress = enable;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		mPercent = 0;
		// params must hold at least the URL and the local path; fewer elements throw
		// ArrayIndexOutOfBoundsException.
		String url = params[0];
		String sLocalFile = params[1];
		String sResult = null;
		if (myconfig.isLogOut())
			Log.d(myconfig.getTag(), "download begin:" + url + "," + sLocalFile);
		if (url == null || sLocalFile == null || url.isEmpty() || sLocalFile.isEmpty()) {
			return sResult;
		}
		if (myconfig.isLogOut())
			Log.d(myconfig.getTag(), "url:" + url);
		int iUrlCode = 0;
		myconfig.checkNetwork();
		if (myconfig.getNetworkType() == 0) {
			sResult = "{code:6}";
		} else {
			HttpURLConnection urlConn = null;
			try {
				URL mUrl = new URL(url);
				urlConn = (HttpURLConnection) mUrl.openConnection();
				// Only the connect timeout is set (3000 ms); reads can wait with no limit set
				// here.
				urlConn.setConnectTimeout(3000);
				if (mMode == 0) {// post
					urlConn.setRequestMethod("POST");
				}

				urlConn.connect();
				iUrlCode = urlConn.getResponseCode();
				if (myconfig.isLogOut())
					Log.d(myconfig.getTag(), "getResponseCode:" + iUrlCode);
				/* 获取服务器的响应码 */
				if (iUrlCode == HttpURLConnection.HTTP_OK) {
					/* 获取服务器的输入流 */
					InputStream inputStream = urlConn.getInputStream();
					// 检查文件大小是否为空
					if (urlConn.getContentLength() != 0) {
						if (inputStream != null) {

							File tempFile = new File(sLocalFile + ".down"); // 创建临时文件
							FileOutputStream FOS = new FileOutputStream(tempFile);
							// 总长度
							int total = urlConn.getContentLength();
							int downLoadFilePosition = 0;
							int numread;

							byte buf[] = new byte[1024];
							int nTemp = 0;
							int nOldTemp = 0;
							while ((numread = inputStream.read(buf)) != -1) {
								FOS.write(buf, 0, numread);
								downLoadFilePosition += numread;
								if (total > 0) {
									// Float division avoids integer truncation: 512 of 2048 bytes
									// gives 0.25 * 100 = 25.
									nTemp = (int) (((float) downLoadFilePosition / total) * 100);
								}
								// Publishes only when the percent changes, which limits updates to
								// about 101 whatever the file size.
								if (nTemp != nOldTemp) {
									publishProgress(nTemp);// 刷新进度条
									nOldTemp = nTemp;
								}

							}
							inputStream.close();
							FOS.close();
							// 下载完成可以更改名称
							File fileOK = new File(sLocalFile);
							// Writing to the ".down" file first means the target path appears only
							// after the whole stream has been read.
							tempFile.renameTo(fileOK);
							nTemp = 100;
							publishProgress(nTemp);// 这里强制刷新百分比到100
							sResult = "{code:0}";
						}
					}

				} else {
					// A reply such as 404 becomes "{code:404}".
					sResult = "{code:" + iUrlCode + "}";
				}

				if (myconfig.isLogOut())
					Log.d(myconfig.getTag(), "download result:" + sResult);
				urlConn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				if (urlConn != null)
					urlConn.disconnect();
			}
		}
		return sResult;
	}

	public int getDownloadPercent() {
		return mPercent;
	}

	// 这里是跟新进度条
	protected void onProgressUpdate(Integer... progress) {
		// The Handler gets an empty message, so the receiver must call getDownloadPercent to read
		// the value.
		mPercent = progress[0];
		if (bEnableSendUpdateProgress && mHandler != null) {
			mHandler.sendEmptyMessage(BelsazoConstant.MSG_PROGRESS_UPDATE);
		}
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(String result) {
		// The finish message is sent for every outcome and does not carry the result string.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(BelsazoConstant.MSG_DOWNLOAD_FINISH);
		}
		super.onPostExecute(result);
	}
}
