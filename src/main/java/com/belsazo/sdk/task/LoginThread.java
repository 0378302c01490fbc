/*
 * Drives a fixed sequence of post-login steps as a polling state machine. The run loop dispatches
 * on step whenever state is idle. Each step method advances step first and, if it starts a
 * request, upload or download, sets state to waiting. MyHandler runs on the main looper and
 * receives the finish message. It parses the reply for the steps that need one, may force
 * STEP_OVER, and sets state back to idle so the loop continues. step, stepProcess and state are
 * therefore written from both the worker thread and the main thread.
 */
package com.belsazo.sdk.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belsazo.sdk.BelsazoApplication;
import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.BelsazoUtil;
import com.belsazo.sdk.base.Music;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.NetParse;
import com.belsazo.sdk.base.RequestSynthesizer;
import com.belsazo.sdk.base.RunLogInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs the post-login steps one after another on its own thread, waiting for each network reply
 * before moving on, and posts MSG_THREAD_FINISH to the caller's handler when it stops.
 */
public class LoginThread extends Thread {
	/**
	 * Values are the dispatch order: each step method increments step, so steps run 0 through 7 in
	 * turn and STEP_OVER ends the loop. STEP_SAVE_UNLOGIN_LOG comes before STEP_GET_NOTSYNICLIST,
	 * so a log it stores is already in the database when unsynced logs are read.
	 */
	private static final int STEP_UPLOAD_DEVICE_INFO = 0;
	private static final int STEP_DOWNLOAD_AVATAR = 1;
	private static final int STEP_DOWNLOAD_FAVORITES = 2;
	private static final int STEP_SAVE_UNLOGIN_LOG = 3;
	private static final int STEP_GET_NOTSYNICLIST = 4;
	private static final int STEP_UPLOAD_LOG = 5;
	private static final int STEP_DOWNLOAD_LOG = 6;
	private static final int STEP_REPORT_LOGIN_INFO = 7;
	private static final int STEP_OVER = 8;
	
	/**
	 * STATE_IDLE lets the loop dispatch the next step; STATE_WATING makes it sleep in 200 ms
	 * slices until MyHandler resets it.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_WATING = 1;
	
	private boolean bLoop = false;	
	private Handler mHandler;	//once finished, send msg to mainui
	private int step = STEP_UPLOAD_DEVICE_INFO;
	/**
	 * Copy of step taken at dispatch, so MyHandler can tell which step a reply belongs to even
	 * though step has already moved on.
	 */
	private int stepProcess = 0;
	private int state = STATE_IDLE;
	private NetParse mNetParse = NetParse.getInstance();
	private RequestSynthesizer mRequestSynthesizer = RequestSynthesizer.getInstance();
	private BelsazoUtil util = BelsazoUtil.getInstance();
	private MyConfig myconfig = MyConfig.getInstance();
	private BelsazoRequestTask mRequestTask;
	private ArrayList<RunLogInfo> mList;
	private RunLogUploadThread uploadThread;
	/**
	 * Index of the next mList entry to upload; it persists across repeated STEP_UPLOAD_LOG
	 * dispatches.
	 */
	private int iUploadIndex = 0;
	
	private MyHandler myHandler = new MyHandler(this);
	
	/**
	 * Holds the thread only weakly, so a queued message does not keep a finished LoginThread
	 * reachable; once the discard flag is set, every message is dropped.
	 */
	private static class MyHandler extends Handler {
        WeakReference<LoginThread> mThread;
        private boolean bDiscardMsg = false;
        
        MyHandler(LoginThread thread) {
        	super(BelsazoApplication.getContext().getMainLooper());
            mThread = new WeakReference<LoginThread>(thread); 
            bDiscardMsg = false;
        }
        
        public void setDiscardMsgFlag(boolean bDiscard) {
        	bDiscardMsg = true;
        }
        
        @Override
        public void handleMessage(Message msg) {
        	LoginThread thread = mThread.get();
        	if (bDiscardMsg == true || thread == null)
        		return;
        	
            switch (msg.what) {
            case BelsazoConstant.MSG_REQUEST_FINISH:
            	// Only the favourites and log-download replies are parsed, and a failed parse ends
            	// the sequence; any other step's reply just resumes the loop.
            	boolean bParseSuc = true;
            	if (thread.stepProcess == STEP_DOWNLOAD_LOG
            			|| thread.stepProcess == STEP_DOWNLOAD_FAVORITES) {
            		bParseSuc = thread.processRequestResult();
            		if (bParseSuc == false)
            			thread.step = STEP_OVER;
            	}       
            	
            	// Checked after every request reply: a person id of 0 ends the sequence whichever
            	// step replied.
            	if (thread.myconfig.getPersonInfo().getId() == 0)
            		thread.step = STEP_OVER;		//not login
            	thread.setState(STATE_IDLE);
                break;
            // A MSG_DOWNLOAD_FINISH reply only releases the wait. It never stops the sequence.
            case BelsazoConstant.MSG_DOWNLOAD_FINISH:
                thread.setState(STATE_IDLE);
            	break;
            case BelsazoConstant.MSG_UPLOAD_FINISH:
            	bParseSuc = true;
            	// A failed run-log upload ends the sequence, so the next dispatch reaches
            	// STEP_OVER instead of the next log.
            	if (thread.stepProcess == STEP_UPLOAD_LOG) {
            		bParseSuc = thread.processUploadResult();
            		if (bParseSuc == false)
            			thread.step = STEP_OVER;
            	}    
            	thread.setState(STATE_IDLE);
            	break;
            default:
                break;
            }
        }
    }
	
	public LoginThread(Handler handler) {			
		super("LoginThread");
		mHandler = handler;
		
	}
	
	private void releaseResource() {
		if (mList != null) {
			mList.clear();
		}
		mList = null;
		
	}
	
	/**
	 * Uses a local task rather than mRequestTask, so processRequestResult never reads this reply;
	 * the loop only waits for the finish message.
	 */
	private void uploadDeviceInfo() {
		step++;
		setState(STATE_IDLE);
		
		//upload device info
		String sRequest = mRequestSynthesizer.getDeviceInfoString(myconfig.getPersonInfo().getId());
		BelsazoRequestTask requestTask = new BelsazoRequestTask(myHandler, 0);
		setState(STATE_WATING);
		requestTask.execute(sRequest);
	}
	
	/**
	 * Downloads only when the profile URL differs from the one saved in the user config or the
	 * local photo file is missing. Otherwise, or with a null URL, state stays idle and the next
	 * step runs at once. A download thread that fails to prepare ends the sequence.
	 */
	private void DownloadAvatar() {
		step++;
		setState(STATE_IDLE);
		
		String sURL = myconfig.getPersonInfo().getAvatar();
		if (sURL != null) {
			String sLocale = util.getPhotoFilename(myconfig.getPersonInfo().getId());
			File f = new File(sLocale);
			if (!myconfig.getUserConfig().getUserAvatar().equals(sURL)
					|| !f.exists()) {
				AvatarDownloadThread avatarThread = new AvatarDownloadThread(myHandler, 1);
				avatarThread.setDownloadParam(sURL, sLocale);
				if (avatarThread.prepare() == false) {
					step = STEP_OVER;
				} else {
					setState(STATE_WATING);
					avatarThread.start();
				}
			} 
		}		
	}
	
	private void downloadFavoriteList() {
		step++;
		setState(STATE_IDLE);
		
		// Skipped when the favorite list is null or empty; otherwise the favourites not yet in the
		// database are requested.
		if (myconfig.getPersonInfo().getFavorite() != null 
				&& myconfig.getPersonInfo().getFavorite().getList() != null 
				&& myconfig.getPersonInfo().getFavorite().getList().size() > 0) {
			List<Music> musicList = myconfig.getDatabase().getMusicByList(myconfig.getPersonInfo().getFavorite().getList(), null);
			// If the database already returns at least as many songs as there are favourites,
			// nothing is requested and the step completes at once; a null database result also
			// requests nothing.
			if (musicList != null
					&& musicList.size() >= myconfig.getPersonInfo().getFavorite().getList().size()) {
				musicList.clear();				
			} else if (musicList != null) {
				List<Integer> listAdd = new ArrayList<Integer>();
				listAdd.addAll(myconfig.getPersonInfo().getFavorite().getList());
				
				// Removes each id found in musicList; i advances only when nothing was removed,
				// because remove(i) shifts the next id into slot i. Example: favourites [5, 7, 9]
				// with songs 5 and 9 stored leave listAdd as [7].
				for (int i = 0; i < listAdd.size();) {
					boolean bFind = false;
					for (int j = 0; j < musicList.size(); j++) {
						if (listAdd.get(i) == musicList.get(j).getId()) {
							bFind = true;
							listAdd.remove(i);
							break;
						}
					}
					if (bFind == false)
						i++;
				}
				
				String sRequest = mRequestSynthesizer.getMusicInfoStringByList(listAdd);
				mRequestTask = new BelsazoRequestTask(myHandler, 0);
				setState(STATE_WATING);
				mRequestTask.execute(sRequest);
				
				if (musicList != null)
					musicList.clear();
				if (listAdd != null)
					listAdd.clear();
				return;
			}
		}		
	}
	
	/**
	 * Loads every unsynced run log into mList for the upload step and adds each one to the run
	 * statistics; with no database, mList is left untouched.
	 */
	private void getNotSynicList() {
		step++;
		setState(STATE_IDLE);
		
		if (myconfig.getDatabase() != null) {
			mList = myconfig.getDatabase().getAllNotSynicRunLogs();
			if (mList != null) {
				for (int i = 0; i < mList.size(); i++) {
					myconfig.getRunStatisticsInfo().AddRunLogStaticsInfo(mList.get(i));
				}
			}			
			// A null list is logged as size 0.
			Log.d(myconfig.getTag(), "getNotSynicList size:" + (mList != null ? mList.size() : 0));
		}
	}
	
	private void saveUnloginLog() {
		step++;
		setState(STATE_IDLE);
		
		//check if has unlogin lastrunlog and save to database
		if (myconfig.getSystemConfig().getNeedSaveLog()) {
			// The flag is cleared first, so later logins do not store the same run again.
			myconfig.getSystemConfig().setNeedSaveLog(false);
			//file rename from 0_startTime.json to uid_startTime.json
			File f1 = new File(myconfig.getTrailPath() + "0_" + myconfig.getLastRunLog().getStartTime() + ".json");
			File f2 = new File(myconfig.getTrailPath() + myconfig.getPersonInfo().getId() + "_" + myconfig.getLastRunLog().getStartTime() + ".json");
			if (f1.exists()) {
				f1.renameTo(f2);
			}
			Log.d(myconfig.getTag(), "saveUnloginLog:" + myconfig.getPersonInfo().getId());
			myconfig.getLastRunLog().setUid(myconfig.getPersonInfo().getId());
			if (myconfig.getDatabase() != null) 
				myconfig.getDatabase().addRunLog(myconfig.getLastRunLog());
		}
	}
	
	/**
	 * Mode 1 logs also send the local trail file uid_startTime.json under the same remote name;
	 * other modes send only the request string. A null log starts nothing and leaves state
	 * unchanged.
	 */
	private void uploadSingleLog(RunLogInfo log) {
		if (log != null) {
			setState(STATE_IDLE);
			String sRequest = mRequestSynthesizer.getAddSportLogString(log);
			uploadThread = new RunLogUploadThread(myHandler, 0);
			
			String sRemote = log.getUid() + "_" + log.getStartTime() + ".json";
			String sLocal = myconfig.getTrailPath() + sRemote;
			uploadThread.setRunLog(log);
			if (log.getMode() == 1)
				uploadThread.setUploadParam(sRequest, sLocal, sRemote, "file");
			else
				uploadThread.setUploadParam(sRequest, null, null, null);
			if (uploadThread.prepare() == false) {
				step = STEP_OVER;
			} else {
				setState(STATE_WATING);
				uploadThread.start();
			}
		}
	}
	
	private void uploadLog() {
		myconfig.checkNetwork(BelsazoApplication.getContext());
		
		// Uploads one log per dispatch and leaves step unchanged, so the next idle pass uploads
		// the next entry. Example: with two logs, passes one and two upload indexes 0 and 1, and
		// pass three advances step. With no logs, or a network type other than 2, the step is
		// skipped.
		if (mList != null && mList.size() > 0 && myconfig.getNetworkType() == 2) {
			if (iUploadIndex < mList.size()) {
				uploadSingleLog(mList.get(iUploadIndex));
				iUploadIndex++;
			}else {
				step++;
			}
		} else {
			step++;
		}		
	}
	
	/**
	 * Runs only when the system config records a successful login. When nCount is 0 it first
	 * resets and saves the sync time, then requests logs since that time; the reply is parsed
	 * under STEP_DOWNLOAD_LOG.
	 */
	private void getRunLogListFromNet() 
	{
		step++;
		setState(STATE_IDLE);
		
		if (myconfig.getSystemConfig().getLoginSuccess() == true) {
			int nCount = 0;
			if (myconfig.getDatabase() != null)
				myconfig.getDatabase().getLastRunLog();
			
			if (nCount == 0)
			{
				//local ran no logs, clear update timestamp
				myconfig.getUserConfig().setLastLogSynicTime(0L);
				myconfig.getUserConfig().saveUserConfig();
			}
			
			String sRequest = mRequestSynthesizer.getSportLogString(myconfig.getPersonInfo().getId(), 
					myconfig.getUserConfig().getLastLogSynicTime());
			mRequestTask = new BelsazoRequestTask(myHandler, 0);
			setState(STATE_WATING);
			mRequestTask.execute(sRequest);
		}
	}
	
	/**
	 * True only when the upload thread returned a result with return code 0; a missing thread,
	 * parser or result counts as failure.
	 */
	private boolean processUploadResult() {
		if (uploadThread != null && mNetParse != null) {
			String sResult = uploadThread.getResultString();
			if (sResult != null) {
				int error = mNetParse.getRetCode(sResult);
				if (error == 0)
	    		{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns true whenever the return code is 0, even if the run logs fail to parse or no songs
	 * come back. It returns false when the task, parser or result is missing or the code is
	 * nonzero. The log download reloads the newest stored run log into the config; the favourites
	 * step adds the returned mixList songs to the database.
	 */
	private boolean processRequestResult() {
		if (mRequestTask != null && mNetParse != null) {
			String sResult = mRequestTask.getResultString();
			if (sResult != null) {
				int error = mNetParse.getRetCode(sResult);
				if (error == 0)
	    		{
	    			switch (stepProcess) 
	    			{
					case STEP_DOWNLOAD_LOG:
						if (mNetParse.parseRunLog(sResult) == true) {
							if (myconfig.getDatabase() != null) {
								RunLogInfo log = myconfig.getDatabase().getLastRunLog();
								myconfig.getLastRunLog().setRunLog(log);
								myconfig.getUserConfig().saveUserConfig();
							}
						} 
						break;
					case STEP_DOWNLOAD_FAVORITES:
						List<Music> list = mNetParse.getMusicListByTag(sResult, "mixList");
						
						if (list != null && list.size() > 0) {
							if (myconfig.getDatabase() != null) {
								myconfig.getDatabase().addMusicList(list);
								list.clear();
							}

						}
						break;
					default:
						
						break;
					}
	    			
	    			return true;
	    		}
			}
			
		}
		return false;		
	}
	
	private void setState(int nState) {
		state = nState;
	}
	
	public void run() {
		super.run();
		
		bLoop = true;
		while(bLoop == true) {
			if (state == STATE_IDLE)
			{
				// Recorded before dispatch because each step method increments step immediately.
				stepProcess = step;
				if (myconfig.isLogOut())
					Log.d(myconfig.getTag(), "LoginThread step:" + step);
				switch (step) {
				case STEP_UPLOAD_DEVICE_INFO:
					uploadDeviceInfo();
					break;
				case STEP_DOWNLOAD_AVATAR:
					DownloadAvatar();
					break;
				case STEP_DOWNLOAD_FAVORITES:
					downloadFavoriteList();
					break;
				case STEP_SAVE_UNLOGIN_LOG:
					saveUnloginLog();
					break;
				case STEP_GET_NOTSYNICLIST:
					getNotSynicList();
					break;
				case STEP_UPLOAD_LOG:
					uploadLog();
					break;
				case STEP_DOWNLOAD_LOG:
					getRunLogListFromNet();
					break;
				case STEP_REPORT_LOGIN_INFO:
					reportLoginInfo();
					break;
				case STEP_OVER:
					// Posts the finish message once and sets the discard flag so replies arriving
					// later are ignored.
					bLoop = false;
					if (mHandler != null) {
						mHandler.sendEmptyMessage(BelsazoConstant.MSG_THREAD_FINISH);
						myHandler.setDiscardMsgFlag(true);
					}
					break;
				default:
					break;
				}
			}
			
			try {					
				if (state == STATE_WATING) {
					Thread.sleep(200);				
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		
		releaseResource();		
	}
	
	/**
	 * Gender 2 maps to female and every other value to male. No async work starts here, so state
	 * stays idle and STEP_OVER follows on the next pass.
	 */
	private void reportLoginInfo() {
		step++;
		if (myconfig.getPersonInfo() != null)
		{
			HashMap<String, String> map_ekv = new HashMap<String, String>();  
			map_ekv.put("Age_Distribution", "" + myconfig.getPersonInfo().getAge());
			map_ekv.put("Height_Distribution", "" + myconfig.getPersonInfo().getHeight());
			map_ekv.put("Weight_Distribution", "" + myconfig.getPersonInfo().getWeight());
			if (myconfig.getPersonInfo().getGender() == 2)
				map_ekv.put("Type", "female");
			else
				map_ekv.put("Type", "male");
			
			MobclickAgent.onEvent(BelsazoApplication.getContext(), "LOGIN_INFO", map_ekv);
		}
	}
}
