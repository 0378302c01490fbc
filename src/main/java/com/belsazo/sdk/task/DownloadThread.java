package com.belsazo.sdk.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.MyConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Thread-based download of one file (HTTP GET) to a local path. The file is written to a cache
 * file (the local name plus ".down") and renamed to the local name once it is complete, so a file
 * under the local name is always whole.
 *
 * When bEnableDownloadSeg is set, the transfer goes through downloadSeg: byte ranges (Range
 * header) written at their place in the cache file, so that a paused or broken download goes on
 * where it stopped. MusicDownloadThread builds on this with its head, tail and body segments.
 *
 * The end is reported to the handler as message 1001 (MSG_DOWNLOAD_FINISH), arg1 = the request
 * type, the result text "{code:N}" under "resultString"; N = 0 for success, 6 (ERROR_NO_NETWORK)
 * when there is no network or the server can't be reached, an HTTP status the server answered
 * with, or 10 (ERROR_UNKNOW) for anything else, a stopped download included. Progress is not
 * sent; the screens read it with getDownloadPercent() and the like.
 */
public class DownloadThread extends Thread {

	protected String mUrl;
	protected String mLocale;					// local file the download ends up in
	protected boolean bEnableDownloadSeg = false;
	/**
	 * Set by stopDownload: a download that does not finish deletes its cache file instead of
	 * keeping it for a later resume.
	 */
	protected boolean bClearCache = false;
	protected int mDownloaded = 0;				// bytes received by the current downloadSeg call
	protected int mRetCode = 0;
	/**
	 * Static, so one count is shared by all instances. It is raised just before the transfer
	 * starts and lowered at the end of doInBackground; prepare() refuses a new download once it
	 * reaches MAX_DOWNLOADS_AT_THE_SAME_TIME.
	 */
	protected static int mDownloadThread = 0;

	/**
	 * Volatile, so a setHandler from another thread is seen by the download thread.
	 */
	private volatile Handler mHandler = null;
	private int iRequestType;

	/**
	 * Written on the download thread and read by the screens, hence volatile.
	 */
	private volatile int mPercent = 0;
	private volatile int mTotalDownload = 0;
	private volatile int mCurrentDownloaded = 0;

	private volatile boolean bPause = false;
	private volatile boolean bStop = false;
	private volatile boolean bFinished = false;
	private volatile boolean bNetworkAvailable = true;
	private final Object mPauseLock = new Object();

	private MyConfig myconfig = MyConfig.getInstance();

	public DownloadThread(Handler handler, int mode) {
		mHandler = handler;
	}

	public void setDownloadParam(String url, String localFile) {
		mUrl = url;
		mLocale = localFile;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setRequestType(int iRequestType) {
		this.iRequestType = iRequestType;
	}

	// Limits the number of downloads running at the same time
	public boolean prepare() {
		// Same lock as the counter changes in doInBackground.
		synchronized (DownloadThread.class) {
			return mDownloadThread < BelsazoConstant.MAX_DOWNLOADS_AT_THE_SAME_TIME;
		}
	}

	@Override
	public void run() {
		super.run();
		// Over the limit, nothing is downloaded and no 1001 message is sent.
		if (true == prepare()) {
			String sResult = doInBackground();
			// Set before the message is sent, so a handler calling isDownloading already gets
			// false.
			bFinished = true;
			onPostExecute(sResult);
		} else {
			bFinished = true;
		}
	}

	protected String doInBackground() {
		mRetCode = 0;
		if (initDownload() == false) {
			mRetCode = BelsazoConstant.ERROR_UNKNOW;
			return "{code:" + mRetCode + "}";
		}

		checkNetwork();
		if (!bNetworkAvailable) {
			mRetCode = BelsazoConstant.ERROR_NO_NETWORK;
			return "{code:" + mRetCode + "}";
		}

		if (myconfig.isLogOut()) {
			Log.d(myconfig.getTag(), "download begin:" + mUrl + "," + mLocale);
		}

		// Checked again under the lock, since another thread may have taken the last slot after
		// run's check.
		synchronized (DownloadThread.class) {
			if (!prepare()) {
				mRetCode = BelsazoConstant.ERROR_UNKNOW;
				return "{code:" + mRetCode + "}";
			}
			// Every return after this point must pass the decrement below, or the slot is never
			// given back.
			mDownloadThread++;
		}
		String sCacheFilename = getCacheFilename(mLocale);
		File fileCache = new File(sCacheFilename);
		if (bEnableDownloadSeg) {
			int iTotal = getTotalDownloadSize(mUrl);
			// This also covers a server that gives no Content-Length (-1).
			if (iTotal <= 0) {
				// Keeps the reason getTotalDownloadSize stored: ERROR_NO_NETWORK or the HTTP
				// status.
				if (mRetCode == 0) {
					mRetCode = BelsazoConstant.ERROR_UNKNOW;
				}
			} else {
				// What an earlier attempt left in the cache file is not fetched again.
				int iFrom = fileCache.exists() ? (int) fileCache.length() : 0;
				// A cache file longer than the remote file can't be its start, so the download
				// begins again from 0.
				if (iFrom > iTotal) {
					fileCache.delete();
					iFrom = 0;
				}
				// For example, 2 500 000 of 10 000 000 bytes gives 25. The long keeps iFrom * 100
				// from overflowing int above about 21 MB.
				publishProgress((int) ((long) iFrom * 100 / iTotal), iTotal, iFrom, 0);
				// The range is the rest of the file, and progress counts what was already there.
				mRetCode = downloadSeg(mUrl, iFrom, iTotal, iFrom, iTotal);
			}
		} else {
			mRetCode = downloadFile(mUrl, sCacheFilename);
		}

		if (mRetCode == 0) {
			fileCache.renameTo(new File(mLocale));
		} else if (!bEnableDownloadSeg || bClearCache) {
			fileCache.delete();
		}

		if (myconfig.isLogOut()) {
			Log.d(myconfig.getTag(), "download result:" + mRetCode);
		}
		synchronized (DownloadThread.class) {
			mDownloadThread--;
		}
		return "{code:" + mRetCode + "}";
	}

	/**
	 * Checks the download parameters and makes the folder of the local file. The counters of the
	 * current segment start again from 0.
	 */
	protected boolean initDownload() {
		mDownloaded = 0;
		if (mUrl == null || mUrl.isEmpty() || mLocale == null || mLocale.isEmpty()) {
			return false;
		}
		File parent = new File(mLocale).getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			return false;
		}
		return true;
	}

	/**
	 * Reads the network state; with no network downloadSeg returns ERROR_NO_NETWORK without trying.
	 */
	protected void checkNetwork() {
		myconfig.checkNetwork();
		bNetworkAvailable = (myconfig.getNetworkType() != BelsazoConstant.NETWORK_TYPE_NONE);
	}

	/**
	 * False once stopDownload has been called.
	 */
	protected boolean isEnableDownload() {
		return !bStop;
	}

	protected String getCacheFilename(String sFilename) {
		return sFilename + ".down";
	}

	/**
	 * Called on the download thread when it stops for a pause, before it waits for
	 * resumeDownload; a subclass saves its progress here.
	 */
	protected void processPause() {

	}

	/**
	 * Size of the file at url in bytes, from the Content-Length of a GET answered with 200, or -1.
	 * When it fails, mRetCode holds why: ERROR_NO_NETWORK or the HTTP status.
	 */
	protected int getTotalDownloadSize(String url) {
		int iSize = -1;
		HttpURLConnection urlConn = null;
		try {
			urlConn = openConnection(url);
			int iUrlCode = urlConn.getResponseCode();
			if (iUrlCode == HttpURLConnection.HTTP_OK) {
				// getContentLength gives -1 when the length is unknown or above Integer.MAX_VALUE.
				iSize = urlConn.getContentLength();
			} else {
				mRetCode = iUrlCode;
			}
		} catch (IOException e) {
			e.printStackTrace();
			mRetCode = BelsazoConstant.ERROR_NO_NETWORK;
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		if (myconfig.isLogOut()) {
			Log.d(myconfig.getTag(), "download size:" + iSize + "," + url);
		}
		return iSize;
	}

	/**
	 * Downloads bytes from (inclusive) to to (exclusive) of url into the cache file of mLocale, at
	 * the same offsets. current is how much of the total the caller already has; progress is
	 * published as (current + mDownloaded) of total. A pause closes the connection, calls
	 * processPause() and waits; on resume the rest of the range is asked for again. Returns 0 when
	 * the range is complete, otherwise the error code.
	 */
	protected int downloadSeg(String url, int from, int to, int current, int total) {
		// from + mDownloaded is always the next byte to ask for, since each downloadRange adds
		// what it wrote.
		mDownloaded = 0;
		int iRet = 0;
		// Ends on completion, stop, lost network or error; a pause only ends one request and waits
		// here.
		while (true) {
			if (bPause && !bStop) {
				waitForResume();
				// the network may have changed during the pause
				checkNetwork();
			}
			if (!isEnableDownload()) {
				iRet = BelsazoConstant.ERROR_UNKNOW;
				break;
			}
			if (!bNetworkAvailable) {
				iRet = BelsazoConstant.ERROR_NO_NETWORK;
				break;
			}
			// Stop is tested first, so a stop during the last block still reports ERROR_UNKNOW and
			// the cache file is deleted.
			if (from + mDownloaded >= to) {
				iRet = 0;
				break;
			}
			// A 0 return can mean a pause or stop cut the request short; the next pass tells these
			// apart.
			iRet = downloadRange(url, from + mDownloaded, to, current, total);
			if (iRet != 0) {
				break;
			}
		}
		if (myconfig.isLogOut()) {
			Log.d(myconfig.getTag(), "download seg " + from + "-" + to + ":" + iRet + ", got " + mDownloaded);
		}
		return iRet;
	}

	/**
	 * One request for bytes iPos..to-1. Returns 0 when they all arrived or when a pause or stop cut
	 * the transfer short (downloadSeg tells these apart), else the error code.
	 */
	private int downloadRange(String url, int iPos, int to, int current, int total) {
		int iRet = 0;
		HttpURLConnection urlConn = null;
		InputStream inputStream = null;
		RandomAccessFile file = null;
		try {
			urlConn = openConnection(url);
			// The range end is inclusive, hence to - 1: from 0 to 1000 asks for bytes=0-999.
			urlConn.setRequestProperty("Range", "bytes=" + iPos + "-" + (to - 1));
			int iUrlCode = urlConn.getResponseCode();
			// Any other status, such as 416 for a range past the end, is returned as the error
			// code.
			if (iUrlCode != BelsazoConstant.HTTP_206 && iUrlCode != BelsazoConstant.HTTP_200) {
				return iUrlCode;
			}
			inputStream = urlConn.getInputStream();
			if (iUrlCode == BelsazoConstant.HTTP_200) {
				// The server sent the whole file: the bytes before iPos are passed over.
				long lSkip = iPos;
				while (lSkip > 0) {
					long n = inputStream.skip(lSkip);
					// skip may return 0 before the end. Reading one byte tells the end apart and
					// moves on by one.
					if (n <= 0) {
						if (inputStream.read() == -1) {
							return BelsazoConstant.ERROR_UNKNOW;
						}
						n = 1;
					}
					lSkip -= n;
				}
			}

			// "rw" keeps the bytes already in the cache file, and the seek puts this range at its
			// own offset.
			file = new RandomAccessFile(getCacheFilename(mLocale), "rw");
			file.seek(iPos);
			byte[] buffer = new byte[8192];
			int iNeed = to - iPos;
			while (iNeed > 0) {
				// Tested once per block of up to 8 KiB, so a pause or stop takes effect within one
				// block.
				if (bPause || !isEnableDownload()) {
					break;
				}
				// Never reads past to, even on a 200 answer that runs to the end of the file.
				int iRead = inputStream.read(buffer, 0, Math.min(buffer.length, iNeed));
				if (iRead == -1) {
					// the server closed before the range was complete
					iRet = BelsazoConstant.ERROR_UNKNOW;
					break;
				}
				file.write(buffer, 0, iRead);
				iNeed -= iRead;
				// Counted after the write, so mDownloaded only covers bytes that are in the file.
				mDownloaded += iRead;
				publishSegProgress(current, total);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Any I/O failure, timeouts included, is reported as ERROR_NO_NETWORK.
			iRet = BelsazoConstant.ERROR_NO_NETWORK;
		} finally {
			closeQuietly(file, inputStream);
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return iRet;
	}

	/**
	 * The whole file in one request, written to sFilename from the start.
	 */
	private int downloadFile(String url, String sFilename) {
		int iRet = 0;
		mDownloaded = 0;
		HttpURLConnection urlConn = null;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		try {
			urlConn = openConnection(url);
			int iUrlCode = urlConn.getResponseCode();
			if (iUrlCode != HttpURLConnection.HTTP_OK) {
				return iUrlCode;
			}
			int iTotal = urlConn.getContentLength();		// -1 when the server does not say
			// Total is 0 while the length is unknown.
			publishProgress(0, iTotal > 0 ? iTotal : 0, 0, 0);
			inputStream = urlConn.getInputStream();
			// FileOutputStream truncates, so this path always starts again from byte 0.
			fos = new FileOutputStream(sFilename);
			byte[] buffer = new byte[8192];
			int iRead;
			while ((iRead = inputStream.read(buffer)) != -1) {
				// Tested after a read, so the block just read is not written once a stop is seen.
				if (!isEnableDownload()) {
					iRet = BelsazoConstant.ERROR_UNKNOW;
					break;
				}
				fos.write(buffer, 0, iRead);
				mDownloaded += iRead;
				// With no known length, the total grows with the data, so the percent reads 100
				// throughout.
				publishSegProgress(0, iTotal > 0 ? iTotal : mDownloaded);
			}
			// A body shorter or longer than its Content-Length counts as failed.
			if (iRet == 0 && iTotal > 0 && mDownloaded != iTotal) {
				iRet = BelsazoConstant.ERROR_UNKNOW;
			}
		} catch (IOException e) {
			e.printStackTrace();
			iRet = BelsazoConstant.ERROR_NO_NETWORK;
		} finally {
			closeQuietly(fos, inputStream);
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return iRet;
	}

	private HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection urlConn = (HttpURLConnection) new URL(url).openConnection();
		// The constant is in seconds, and the call takes milliseconds.
		urlConn.setConnectTimeout(BelsazoConstant.REQUEST_TIME_OUT_SECOND * 1000);
		urlConn.setRequestMethod("GET");
		return urlConn;
	}

	private void publishSegProgress(int current, int total) {
		int iCurrent = current + mDownloaded;
		// For example, 3 000 000 of 12 000 000 gives 25. The long keeps iCurrent * 100 within
		// range.
		int iPercent = total > 0 ? (int) ((long) iCurrent * 100 / total) : 0;
		publishProgress(iPercent, total, iCurrent, 0);
	}

	private void waitForResume() {
		// Runs on the download thread, outside the lock, before it waits.
		processPause();
		synchronized (mPauseLock) {
			// The loop rechecks after each wakeup; a stop also ends the wait.
			while (bPause && !bStop) {
				try {
					mPauseLock.wait();
				} catch (InterruptedException e) {
					// An interrupt ends the wait. downloadSeg then comes round again and waits
					// anew while bPause is still set.
					break;
				}
			}
		}
	}

	private void closeQuietly(java.io.Closeable out, InputStream in) {
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the progress: percent of the whole file, its size and the bytes there so far (the
	 * speed is not kept: nothing reads it).
	 */
	protected void publishProgress(int percent, int total, int current, int speed) {
		mPercent = percent;
		mTotalDownload = total;
		mCurrentDownloaded = current;
	}

	/**
	 * The transfer stops at the next block and waits; a download that has not started yet waits
	 * before its first request.
	 */
	public void pauseDownload() {
		// No notify is needed, since the download thread checks bPause itself between blocks.
		bPause = true;
	}

	public void resumeDownload() {
		synchronized (mPauseLock) {
			// Cleared under the lock, so a waiter can't miss the notify between its check and
			// wait().
			bPause = false;
			mPauseLock.notifyAll();
		}
	}

	/**
	 * Ends the download for good; what it had fetched is thrown away.
	 */
	public void stopDownload() {
		synchronized (mPauseLock) {
			// bClearCache is written before the volatile bStop, so the thread that sees the stop
			// also sees the cache to delete.
			bClearCache = true;
			bStop = true;
			mPauseLock.notifyAll();
		}
	}

	/**
	 * True while the download is under way (or about to start) and not paused.
	 */
	public boolean isDownloading() {
		// Also true before run() has started.
		return !bPause && !bStop && !bFinished;
	}

	public boolean isDownloadingPause() {
		return bPause && !bStop && !bFinished;
	}

	public int getDownloadPercent() {
		return mPercent;
	}

	public int getCurrentDownloaded() {
		return mCurrentDownloaded;
	}

	public int getTotalDownload() {
		return mTotalDownload;
	}

	public int getRetCode() {
		return mRetCode;
	}

	/**
	 * The return code as the server's answers carry it, "{code:N}", for NetParse.
	 */
	public String getRetCodeString() {
		return "{code:" + mRetCode + "}";
	}

	protected void onPostExecute(String result) {
		Message message = Message.obtain();
		message.what = BelsazoConstant.MSG_DOWNLOAD_FINISH;
		// arg1 carries the request type so the handler can tell downloads apart; the result text
		// is stored under "resultString".
		message.arg1 = iRequestType;
		Bundle bundleData = new Bundle();
		bundleData.putString("resultString", result);
		message.setData(bundleData);
		// Read once, so a concurrent setHandler(null) can't change it between the check and the
		// send.
		Handler handler = mHandler;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}
}
