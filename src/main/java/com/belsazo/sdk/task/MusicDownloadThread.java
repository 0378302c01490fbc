/*
 * Downloads one song into a .down cache file in up to three byte segments, fetched head, then
 * tail, then body. Progress is saved to a shared property file after each segment so the download
 * can resume. The file size is fetched and the segments laid out on first run, unless
 * setDownloadInfo has restored them. A complete cache is renamed to the target path; on success
 * the song is also marked downloaded in the database and an optional follow-up request is sent.
 */
package com.belsazo.sdk.task;

import android.os.Handler;
import android.util.Log;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.BelsazoUtil;
import com.belsazo.sdk.base.Music;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.NetParse;
import com.belsazo.sdk.base.PropUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class MusicDownloadThread extends DownloadThread {
	private NetParse mNetParse = NetParse.getInstance();
	private BelsazoRequestTask mRequestTask;
	private MyConfig myconfig = MyConfig.getInstance();
	private String sRequest;
	private Music mMusicInfo;
	private final int HEAD_SIZE = 1024 *1024;
	private final int TAIL_SIZE = 1024 *1024;
	/**
	 * Per-segment byte counts: each Current is what the cache file already holds, each Total is
	 * the segment size.
	 */
	private int headTotal, headCurrent;
	private int bodyTotal, bodyCurrent;
	private int tailTotal, tailCurrent;
	private int iTotalSize;
	/**
	 * Bytes held before the current segment started; saveDownloadPara adds mDownloaded to it.
	 */
	private int oldCurrent;
	PropUtil propUtil;
	
	public MusicDownloadThread(Handler handler, int nTag) {
		super(handler, nTag);
		bEnableDownloadSeg = true;
		propUtil = PropUtil.getInstance();
		String sFilename = myconfig.getDownloadingPropName();
		// PropUtil is a shared instance, so it is switched to the downloading property file only
		// when it points elsewhere.
		if (!sFilename.equals(propUtil.getFilename())){
			propUtil.setFilename(sFilename);
		}
		
	}
	
	public void setRequestString(String sRequest) {
		this.sRequest = sRequest;
	}
	
	public void setMusicInfo(Music info) {
		this.mMusicInfo = info;
	}
	
	public Music getMusicInfo() {
		return this.mMusicInfo;
	}
	
	public void run() {
		if (myconfig.getDownloadManager() != null) {
			myconfig.getDownloadManager().AddDownload(this);
		}
		super.run();
	}
	
	protected boolean writeEmptyFile(String sFilename, int iLen) {
		File f = new File(sFilename);
		try {
			if (!f.exists())
				f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		BelsazoUtil.getInstance().clearFileData(sFilename, 0, iLen);
		
		return true;
	}
	
	protected void createDownloadFile() 
	{
		String sCacheFilename = getCacheFilename(mLocale);
		File f = new File(sCacheFilename);
		
		if (f.exists() == false) {
			writeEmptyFile(sCacheFilename, iTotalSize);
		}
	}
	
	public void setDownloadInfo(HashMap<String, Integer> mapInfo) {
		if (mapInfo != null) {
			// Restores saved progress for a resume; every key must be present. Setting iTotalSize
			// here keeps getDownloadPara from refetching the size.
			headCurrent = mapInfo.get("headCurrent");
			headTotal = mapInfo.get("headTotal");
			bodyCurrent = mapInfo.get("bodyCurrent");
			bodyTotal = mapInfo.get("bodyTotal");
			tailCurrent = mapInfo.get("tailCurrent");
			tailTotal = mapInfo.get("tailTotal");
			iTotalSize = headTotal + bodyTotal + tailTotal;
		}
	}
	private void getDownloadPara() {
		//get mp3 file size, and create empty cache file for it
		if (iTotalSize <= 0) 
		{
			iTotalSize = getTotalDownloadSize(mUrl);
			// Files of at least HEAD_SIZE + TAIL_SIZE bytes are split. Example: 5242880 bytes
			// gives head 1048576, tail 1048576, body 3145728, while a 1500000-byte file is all
			// head, so only the head segment is fetched.
			if (iTotalSize >= 2097152) {
				headTotal = HEAD_SIZE;
				tailTotal = TAIL_SIZE;
				bodyTotal = iTotalSize - headTotal - tailTotal;
			} else {
				headTotal = iTotalSize;
				bodyTotal = 0;
				tailTotal = 0;
			}
			
			createDownloadFile();
		}
	}
	
	protected void saveDownloadPara() {
		// Spreads the total over the segments in download order, filling head first, then tail,
		// then body. Example: head and tail totals of 1048576 with a total of 2500000 give head
		// 1048576, tail 1048576, body 402848.
		int total = oldCurrent + mDownloaded;
		
		if (total < headTotal) {
			headCurrent = total;
		} else {
			headCurrent = headTotal;
		}
		
		total -= headTotal;
		if (total >= 0) {
			if (total < tailTotal)
				tailCurrent  = total;
			else
				tailCurrent  = tailTotal;
			total -= tailTotal;
		}
		
		if (total >= 0) {
			bodyCurrent = total;
		}
		String sTag =  mLocale.substring(myconfig.getMusicPath().length());
		
		propUtil.addItem(sTag);		
		// Stored as id_headCur.headTot_tailCur.tailTot_bodyCur.bodyTot under the path relative to
		// the music folder.
		String sValue = String.format(Locale.getDefault(), "%d_%d.%d_%d.%d_%d.%d", mMusicInfo.getId(), headCurrent, headTotal, 
				tailCurrent, tailTotal, bodyCurrent, bodyTotal);				
		propUtil.setStringValue(sTag, sValue);	
		propUtil.saveProp();
	}
	
	protected String getCacheFilename(String sFilename) {
		return sFilename + ".down";
	}
	
	protected void processDownloadResult(int error, int total) {
		File fileCache = new File(getCacheFilename(mLocale));			
		File fileOK;
		boolean bOK = false;
		String sTag = mLocale.substring(myconfig.getMusicPath().length());

		if (error == 0) {
			fileOK = new File(mLocale);
			// The cache counts as complete only when the three current counts add up to the full
			// size.
			if (total == (headCurrent + bodyCurrent + tailCurrent)) {
				fileCache.renameTo(fileOK);
				bOK = true;//finish download			
				if (propUtil != null) {
					propUtil.removeItem(sTag);
					propUtil.saveProp();
				}
			} 
		} 
		
		// An incomplete cache is kept for a later resume unless bClearCache is set.
		if (bOK == false && bClearCache) {
			fileCache.delete();
			if (propUtil != null) {
				propUtil.removeItem(sTag);
				propUtil.saveProp();
			}
		}
		if (myconfig.isLogOut()) {
			Log.d(myconfig.getTag(), "download result:" + error);
			Log.d(myconfig.getTag(), "down total:" + total);
		}
	}
	
	protected void processPause() {
		saveDownloadPara();
	}
	
	protected String doInBackground() {
		mRetCode = 0;
		if (initDownload() == false) {
			mRetCode = BelsazoConstant.ERROR_UNKNOW;
			return "{code:" + mRetCode + "}";
		}
		
		
		getDownloadPara();
		if (iTotalSize <= 0) 
		{
			mRetCode = BelsazoConstant.ERROR_UNKNOW;
			return "{code:" + mRetCode + "}";
		}
		
		//time to download 
		oldCurrent = headCurrent + tailCurrent + bodyCurrent;
	
		int process = 0;
		if (iTotalSize > 0)
		{
			process = (int)((double)oldCurrent *100.0 / iTotalSize);
		}
		publishProgress(process, iTotalSize, oldCurrent, 0);
		
		checkNetwork();
		
		// The shared counter is raised only after both early returns, so those paths need no
		// matching decrement.
		synchronized (DownloadThread.class) {
			mDownloadThread++;
		}
		oldCurrent = headCurrent + tailCurrent + bodyCurrent;
		if (headCurrent < headTotal && headTotal > 0) {
			int from, to;
			from = headCurrent;
			to = headTotal;
			mRetCode = downloadSeg(mUrl, from, to, headCurrent, iTotalSize);
			saveDownloadPara();
		}
		
		oldCurrent = headCurrent + tailCurrent + bodyCurrent;
		if (isEnableDownload() && mRetCode == 0 
				&& tailCurrent < tailTotal && tailTotal > 0) {
			int from, to;
			// The tail range runs from headTotal + bodyTotal + tailCurrent to the end of the file.
			// Each later segment runs only while downloading is still enabled and the previous
			// segment returned 0.
			from = headTotal + bodyTotal + tailCurrent;
			to = tailTotal + headTotal + bodyTotal;
			mRetCode = downloadSeg(mUrl, from, to, headCurrent + tailCurrent, iTotalSize);
			saveDownloadPara();
		}
		
		oldCurrent = headCurrent + tailCurrent + bodyCurrent;
		if (isEnableDownload() && mRetCode == 0
				&& bodyCurrent < bodyTotal && bodyTotal > 0) {
			int from, to;
			from = headTotal + bodyCurrent;
			to = bodyTotal + headTotal;
			mRetCode = downloadSeg(mUrl, from, to, headCurrent + tailCurrent + bodyCurrent, iTotalSize);
			saveDownloadPara();
		}
		
		oldCurrent = headCurrent + tailCurrent + bodyCurrent;
		processDownloadResult(mRetCode, iTotalSize);
		synchronized (DownloadThread.class) {
			mDownloadThread--;
		}
		return "{code:" + mRetCode + "}";
	}
	
	protected void onPostExecute(String result) {
		
		int error = mNetParse.getRetCode(result);
		if (error == 0)
		{
			// The follow-up request has no handler, so its reply is ignored; on failure the
			// download manager also rechecks its downloading cache.
			if (sRequest != null) {
				mRequestTask = new BelsazoRequestTask(null, 0);
				mRequestTask.execute(sRequest);
			}
			if (mMusicInfo != null && myconfig.getDatabase() != null) {
				myconfig.getDatabase().downMusic(mMusicInfo, false);
			}
			if (myconfig.getDownloadManager() != null) {
				myconfig.getDownloadManager().RemoveDownload(this);
			}
		} else if (myconfig.getDownloadManager() != null) {
			myconfig.getDownloadManager().RemoveDownload(this);
			myconfig.getDownloadManager().checkDownloadingCache();
		}
		
		super.onPostExecute(result);
	}
}
