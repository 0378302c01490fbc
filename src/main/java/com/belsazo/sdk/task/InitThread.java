/*
 * Runs app start-up as a fixed sequence of steps on its own thread: an init request, reuse of
 * cached category and search results, marking downloaded music, scene, genre and search requests,
 * a refresh of downloaded music records, and a splash background download. The run loop dispatches
 * on step while state is STATE_IDLE, and each step method advances step before doing its work. A
 * step that starts asynchronous work sets STATE_WATING. MyHandler receives the replies on the main
 * looper, parses them according to stepProcess, and sets state back to STATE_IDLE so the loop
 * moves on. Scene, genre and search replies are cached in request.json through propUtil, and after
 * the last step the caller's handler gets MSG_THREAD_FINISH.
 */
package com.belsazo.sdk.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belsazo.sdk.BelsazoApplication;
import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.CategoryPageInfo;
import com.belsazo.sdk.base.Dictionary;
import com.belsazo.sdk.base.DictonaryInfo;
import com.belsazo.sdk.base.BelsazoUtil;
import com.belsazo.sdk.base.Music;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.NetParse;
import com.belsazo.sdk.base.PropUtil;
import com.belsazo.sdk.base.PurchaseAddress;
import com.belsazo.sdk.base.RequestSynthesizer;

import java.lang.ref.WeakReference;
import java.util.List;

public class InitThread extends Thread {
	
	/**
	 * Step values run in ascending order because each step method does step++, so the order of the
	 * cases in the run loop's switch does not matter.
	 */
	private static final int STEP_INIT       = 0;
	private static final int STEP_LOCALE_DATA = 1;
	private static final int STEP_SETDOWNLOAD_FLAG = 2;
	private static final int STEP_SCENE_NET_DATA = 3;
	private static final int STEP_GENRE_NET_DATA = 4;
	private static final int STEP_SEARCH_NET_DATA = 5;
	private static final int STEP_REFRESH_DOWNLOADED = 6;
	private static final int STEP_DOWNLOAD_SPLASH_BG = 7;
	private static final int STEP_OVER       = 8;
	
	/**
	 * While state is STATE_IDLE the loop may dispatch the next step; while it is STATE_WATING the
	 * loop sleeps 200 ms per pass until MyHandler resets it.
	 */
	private static final int STATE_IDLE       = 0;
	private static final int STATE_WATING     = 1;
	private boolean bLoop = false;
	private int step            = 0;
	/**
	 * Holds the step that issued the pending request, because step is already incremented when the
	 * reply arrives; e.g. the scene request is sent at step 3, step becomes 4, and the reply is
	 * still parsed as STEP_SCENE_NET_DATA.
	 */
	private int stepProcess = 0;
	private int state           = STATE_IDLE;
	
	private NetParse mNetParse;
	private RequestSynthesizer mRequestSynthesizer;
	private MyConfig myconfig;
	private MyHandler myHandler;
	
	private Handler mHandler;
	
	private BelsazoUtil util;
	
	private PropUtil propUtil;
	
	/**
	 * Splash background URL taken from the init reply and read later by downloadSplashBg; it stays
	 * null if no init reply was processed.
	 */
	private String sSpalshUrl;
	
	public InitThread(Handler handler)
	{
		super("InitThread");
		mNetParse = NetParse.getInstance();
		mRequestSynthesizer = RequestSynthesizer.getInstance();
		myconfig = MyConfig.getInstance();
		myHandler = new MyHandler(this);
		util = BelsazoUtil.getInstance();
		mHandler = handler;
		propUtil = new PropUtil();
		
		// Cached results in request.json match only the scene request they were fetched with: if
		// the current request string differs from the stored one, the file is emptied, so
		// setLocaleData finds no scene, genre or search results from another request.
		propUtil.setFilename(myconfig.getDataPath()+"request.json");
		String sCacheSceneRequest = propUtil.getStringValue("scene_request");
		String sRequest = mRequestSynthesizer.getMuiscSceneString(-1,-1);
		if( ! sRequest.equals(sCacheSceneRequest))
		{
			propUtil.emptyFile();
		}
		propUtil.addItem("scene_request");
		propUtil.setStringValue("scene_request", sRequest);
	}
	
	private void setState(int state)
	{
		this.state = state;
	}
	
	private void requestInitByNet()
	{
		// Every step method increments step first, so a step that returns early or fails still
		// moves the sequence forward.
		step++;
		setState(STATE_IDLE);
		
		String sRequest = mRequestSynthesizer.getAppInitString(myconfig.getSystemConfig().getNetworkRequestVersion());
		BelsazoRequestTask requestTask = new BelsazoRequestTask(myHandler,0);
		// WATING is set before the request goes out, so a fast reply's IDLE from MyHandler is not
		// overwritten and the loop stays parked only until that reply.
		setState(InitThread.STATE_WATING);
		requestTask.execute(sRequest);
	}
	
	private void updateDownloadedList()
	{
		step++;
		setState(STATE_IDLE);
		
		// Keeps only the ids from util.getDownloadMusic() that the database does not list as
		// downloaded, then sets the download flag for those; if the database has no downloaded
		// music, every id is flagged.
		List<Integer> listUpdate = util.getDownloadMusic();
		if( listUpdate != null && listUpdate.size()>0 && myconfig!=null && myconfig.getDatabase() != null)
		{
			List<Music> listMusic = myconfig.getDatabase().getDownloadedMusics(null);
			if( listMusic != null && listMusic.size()>0 )
			{
				// i advances only when there is no match, since remove(i) shifts the next id into
				// slot i; e.g. [5,7,9] against downloaded {7}: 5 is kept (i=1), 7 is removed, 9
				// now sits at index 1 and is kept, giving [5,9].
				for( int i=0; i<listUpdate.size(); )
				{
					boolean bFind = false;// 标记是否已找到
					for( int j=0; j<listMusic.size(); j++ )
					{
						if(listUpdate.get(i).intValue()==listMusic.get(j).getId() )
						{
							listUpdate.remove(i);
							bFind = true;
							break;
						}
					}
					if( ! bFind )
					{
						i++;
					}
				}
			}
			if( listMusic != null )
			{
				listMusic.clear();
			}
			
			if(listUpdate.size()>0)
			{
				myconfig.getDatabase().setDownFlagForList(listUpdate);
				
				listUpdate.clear();
			}
		}
	}
	
	private void setSceneNetData()
	{
		step++;
		setState(STATE_IDLE);
		
		setState(STATE_WATING);
		// Argument 1 selects scene data and 0 selects genre data, matching the processMusicNetData
		// calls for scene_result and genre_result; the loop stays parked until myHandler resets
		// state.
		util.setMusicNetData(1,myHandler);
	}
	
	private void setGenreNetData()
	{
		step++;
		setState(STATE_IDLE);
		
		setState(STATE_WATING);
		util.setMusicNetData(0,myHandler);
	}
	
	private void setSearchNetData()
	{
		step++;
		setState(STATE_IDLE);
		
		String sRequest = mRequestSynthesizer.getMuiscSearchString(0, -1, -1, -1, -1, null);
		BelsazoRequestTask requestTask = new BelsazoRequestTask(myHandler,0);
		setState(STATE_WATING);
		requestTask.execute(sRequest);
	}
	
	private void setLocaleData()
	{
		step++;
		setState(STATE_IDLE);
		
		String sResult;
		// Fills scene, genre and search data that are still empty from results cached in
		// request.json, and advances the page index where no cached result exists. Genre is
		// checked only when the scene page exists, and search only when the genre page exists too;
		// this step never waits.
		CategoryPageInfo scenePage = myconfig.getScenePageData();
		if( scenePage != null )
		{
			if( scenePage.getList() == null || scenePage.getList().size() <= 0 )
			{
				sResult = propUtil.getStringValue("scene_result");
				if( sResult != null && ! sResult.isEmpty())
				{
					util.processMusicNetData(1,sResult);
				}
				else
				{
					myconfig.addScenePageDataIndex();
				}
			}
			
			CategoryPageInfo genrePage = myconfig.getGenrePageData();
			if( genrePage != null )
			{
				if( genrePage.getList() == null || genrePage.getList().size() <= 0 )
				{
					sResult = propUtil.getStringValue("genre_result");
					if( sResult != null && ! sResult.isEmpty())
					{
						util.processMusicNetData(0,sResult);						
					}
					else
					{
						myconfig.addGenrePageDataIndex();						
					}
				}
				
				List<Music> musicList = myconfig.getMusicSearchList();
				if( musicList == null || musicList.size()==0 )
				{
					sResult = propUtil.getStringValue("search_result");
					if( sResult != null && ! sResult.isEmpty())
					{
						processSearchData(sResult);						
					}
					else
					{
						myconfig.addSearchPageDataIndex();						
					}
				}
			}
		}
	}
	
	private void downloadSplashBg()
	{
		step++;
		setState(STATE_IDLE);
		
		// With no URL from the init reply, or with a URL equal to the configured splash
		// background, state stays IDLE and the loop goes straight on to STEP_OVER.
		if(sSpalshUrl == null || myconfig.getSystemConfig().getSplashBg().equals(sSpalshUrl) )
		{
			return;
		}
		SplashBgDownloadThread splashThread = new SplashBgDownloadThread(myHandler,0);
		String sLocale = util.getSplashBgFilename();
		splashThread.setDownloadParam(sSpalshUrl, sLocale);
		boolean bValue = splashThread.prepare();
		if(bValue){
			setState(STATE_WATING);
			splashThread.start();
		}
		else
		{
			// The thread is not started, so step is held at STEP_OVER, the value step++ already
			// gave it, and nothing waits for MSG_DOWNLOAD_FINISH.
			step = STEP_OVER;
		}
	}
	
	private boolean processSearchData(String sResult)
	{
		// Replaces the shared search list with the parsed reply. The list is cleared before
		// parsing, so an empty or unparsable reply leaves it empty and returns false; the page
		// index advances only on success.
		List<Music> list = myconfig.getMusicSearchList();
		if( list == null || sResult == null || sResult.isEmpty())
		{
			return false;
		}
		
		list.clear();
		List<Music> listNet = mNetParse.getMusicList(sResult);
		if(listNet==null || listNet.size()<=0)
		{
			return false;
		}
		
		list.addAll(listNet);
		listNet.clear();
		myconfig.addSearchPageDataIndex();
		if(myconfig.isLogOut())Log.d(myconfig.getTag(),"processSearchData:"+list.size());
		return true;
	}
	
	/**
	 * Applies the init reply: the dictionary list (only when non-empty, otherwise the old list
	 * stays), the splash URL used by downloadSplashBg, the version number, URL and introduction,
	 * and the five purchase addresses.
	 */
	private boolean processInit(String sResult)
	{
		if(sResult ==null || sResult.isEmpty())
		{
			return false;
		}
		Dictionary dictionary = Dictionary.getInstance();
		List<DictonaryInfo> list = mNetParse.getDictionaryList(sResult);
		if(list!=null && list.size()>0)
		{
			dictionary.setDictonaryList(list);
		}
		
		// splash bg
		sSpalshUrl = mNetParse.getSplashBg(sResult);
		
		// version
		int iVersion = mNetParse.getVersionInNet(sResult);
		String sUrl = mNetParse.getVersionUrl(sResult);
		String sIntroduction = mNetParse.getVersionIntroduction(sResult);
		myconfig.getSystemConfig().setVersionInNet(iVersion);
		myconfig.getSystemConfig().setVersionUrl(sUrl);
		myconfig.getSystemConfig().setVersionIntroduction(sIntroduction);
		
		// pay address
		PurchaseAddress address = PurchaseAddress.getInstance();
		address.setBagAddress(mNetParse.getBagPayAddress(sResult));
		address.setShineAddress(mNetParse.getShinePayAddress(sResult));
		address.setBoltAddress(mNetParse.getBoltPayAddress(sResult));
		address.setWatchAddress(mNetParse.getWatchPayAddress(sResult));
		address.setLightAddress(mNetParse.getLightPayAddress(sResult));
		
		return true;
	}
	
	/**
	 * Runs on the main looper for each MSG_REQUEST_FINISH. A missing bundle, a missing
	 * resultString or a nonzero return code gives false, but MyHandler ignores the result and
	 * resets state anyway, so a failed reply never stalls the sequence.
	 */
	private boolean processRequestResult(Message msg)
	{
		if(mNetParse == null)
		{
			return false;
		}
		Bundle bundle = msg.getData();
		if( bundle == null )
		{
			return false;
		}
		
		String sResult = bundle.getString("resultString");
		if( sResult == null )
		{
			return false;
		}
		
		int error = mNetParse.getRetCode(sResult); 
		if( error != 0 )
		{
			return false;
		}
		
		// Branches on stepProcess, not step, because step already names the next step. Scene,
		// genre and search replies are stored under their own keys for setLocaleData on a later
		// start, and the search branch also calls saveProp.
		switch( stepProcess )
		{
		case STEP_SCENE_NET_DATA:
			propUtil.addItem("scene_result");
			propUtil.setStringValue("scene_result", sResult);
			return util.processMusicNetData(1,sResult);
		case STEP_GENRE_NET_DATA:
			propUtil.addItem("genre_result");
			propUtil.setStringValue("genre_result", sResult);
			return util.processMusicNetData(0,sResult);
		case STEP_INIT:
			return processInit(sResult);
			
		case STEP_SEARCH_NET_DATA:
			propUtil.addItem("search_result");
			propUtil.setStringValue("search_result", sResult);
			propUtil.saveProp();
			
			return processSearchData(sResult);
		case STEP_REFRESH_DOWNLOADED:
			// Records under the mixList tag are added to the database and each is marked
			// downloaded through downMusic(..., false); without a database nothing is stored.
			List<Music> list = mNetParse.getMusicListByTag(sResult, "mixList");
			if( list != null && list.size()>0)
			{
				if( myconfig.getDatabase() != null )
				{
					myconfig.getDatabase().addMusicList(list);
					for( int i=0; i<list.size(); i++)
					{
						myconfig.getDatabase().downMusic(list.get(i),false);
					}
					list.clear();
				}
			}
			
			break;
		case STEP_LOCALE_DATA:
			break;
		default:
			
			break;
		}
		return true;
	}
	
	private void setSearchLocaleData()
	{
		if(myconfig.getDatabase() != null)
		{
			List<Music> musicList = myconfig.getMusicSearchList();
			musicList.clear();
			List<Music> list = myconfig.getDatabase().getAllMusics(10, null, null, null);
			musicList.addAll(list);
			list.clear();
			myconfig.addSearchPageDataIndex();
			if(myconfig.isLogOut())Log.d(myconfig.getTag(),"setSearchLocaleData:"+musicList.size());
		}
	}
	
	private void refreshDownloaded()
	{
		step++;
		setState(STATE_IDLE);
		
		// Asks the server for records of downloaded ids that the database does not already hold;
		// an empty id list or a missing database ends the step with no request and no wait.
		List<Integer> list = util.getDownloadedId();
		if(list == null || list.isEmpty())
		{
			return;
		}
		if(myconfig.getDatabase() != null)
		{
			// 刷选出未保存到本地的id
			List<Music> listMusic = myconfig.getDatabase().getDownloadedMusics(null);
			if(listMusic != null)
			{
				for(int i=0; i<list.size(); )
				{
					boolean bFind = false;
					for(int j=0; j<listMusic.size(); j++)
					{
						// Null entries are skipped so getId is never called on them.
						if(listMusic.get(j)==null)continue;
						if( list.get(i).intValue() == listMusic.get(j).getId() )
						{
							bFind = true;
							list.remove(i);
							break;
						}
					}
					if(!bFind)
					{
						i++;
					}
				}
			}
			
			// 获取服务器上结果
			String sRequest = mRequestSynthesizer.getMusicInfoStringByList(list);
			BelsazoRequestTask requestTask = new BelsazoRequestTask(myHandler,0);
			setState(STATE_WATING);
			requestTask.execute(sRequest);
			
			// The request string was built before this point, so clearing the lists after execute
			// does not change what is sent.
			if(listMusic != null)
			{
				listMusic.clear();
			}
			if(list != null)
			{
				list.clear();
			}
		}
	}
	
	@Override
	public void run() {
		super.run();
		bLoop = true;
		// While state is IDLE the next step is dispatched at once, so steps that finish without a
		// request, such as locale data and download flags, run back to back.
		while (bLoop) {
			if (state == STATE_IDLE) {
				// Captured before dispatch, because the step method increments step before any
				// reply can arrive.
				stepProcess = step;
				if(myconfig.isLogOut())Log.d(myconfig.getTag(),"InitThread step:"+step);
				switch (step) {
				case STEP_INIT:
					requestInitByNet();
					break;
				case STEP_LOCALE_DATA:
					setLocaleData();
					break;
				case STEP_SCENE_NET_DATA:
					setSceneNetData();
					break;
				case STEP_GENRE_NET_DATA:
					setGenreNetData();
					break;
				case STEP_SEARCH_NET_DATA:
					setSearchNetData();
					break;
				case STEP_SETDOWNLOAD_FLAG:
					updateDownloadedList();
					break;
				case STEP_REFRESH_DOWNLOADED:
					refreshDownloaded();
					break;
				case STEP_DOWNLOAD_SPLASH_BG:
					downloadSplashBg();
					break;
				case STEP_OVER:
					bLoop = false;
					// The MSG_THREAD_FINISH notice is sent only when a handler was given, and later
					// replies are discarded only in that case too.
					if (mHandler != null) {
						mHandler.sendEmptyMessage(BelsazoConstant.MSG_THREAD_FINISH);
						myHandler.setDiscardMsgFlag(true);
					}
					break;
				}
			}

			try {
				if (state == STATE_WATING) {
					Thread.sleep(200);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static class MyHandler extends Handler {
		WeakReference<InitThread> mThread;
		private boolean bDiscardMsg = false;

		MyHandler(InitThread thread) {
			// Bound to the main looper, so handleMessage runs on the UI thread and writes state
			// there while run() polls it; the WeakReference keeps a queued message from holding
			// the InitThread reachable.
			super(BelsazoApplication.getContext().getMainLooper());
			mThread = new WeakReference<InitThread>(thread);
			bDiscardMsg = false;
		}
		
		/**
		 * Turned on after MSG_THREAD_FINISH so replies arriving after STEP_OVER are ignored.
		 */
		public void setDiscardMsgFlag(boolean bDiscard)
		{
			bDiscardMsg = bDiscard;
		}

		/**
		 * MSG_REQUEST_FINISH (a request's reply) and MSG_DOWNLOAD_FINISH (the end of the splash download)
		 * are handled.
		 * Once discarding is on, or the thread object is gone, replies are dropped.
		 */
		@Override
		public void handleMessage(Message msg) {
			InitThread thread = mThread.get();
			if (bDiscardMsg || thread == null) {
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
			case BelsazoConstant.MSG_REQUEST_FINISH:
				thread.processRequestResult(msg);
				// State returns to IDLE whatever processRequestResult returned, letting the loop
				// continue with the next step.
				thread.setState(STATE_IDLE);
				break;
			case BelsazoConstant.MSG_DOWNLOAD_FINISH:
				thread.setState(STATE_IDLE);
				break;
			}
			super.handleMessage(msg);
		}

	}

}
