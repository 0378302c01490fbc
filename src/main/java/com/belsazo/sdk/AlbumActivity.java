/*
 * Shows one piece of music's album page and drives its playback, download, favorite state and logo
 * display through the player and download manager reached via myconfig. The music comes from the
 * intent or, when opened from the playing view, from the player; init then links any running
 * download thread, syncs the record with the database and fetches the large logo. Clicks and media
 * keys go through playPauseMusic, downloadMusic and favoriteSwitch, which may defer through
 * dialogs or the login screen and end in refresh to redraw. startTimer queues a delayed
 * MSG_PROGRESS_UPDATE and processUpdate refreshes and re-arms it, while lTotalMusicPlayed and
 * lLastMusicStartTime measure listening time that onPause reports.
 */
package com.belsazo.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.GuiderManager;
import com.belsazo.sdk.base.Music;
import com.belsazo.sdk.base.Recent;
import com.belsazo.sdk.task.DownloadThread;
import com.belsazo.sdk.task.BelsazoRequestTask;
import com.belsazo.sdk.task.MusicDownloadThread;
import com.belsazo.sdk.view.CircleImageView;
import com.belsazo.sdk.view.GifView;
import com.belsazo.sdk.view.InfoBar;
import com.belsazo.sdk.view.MediaPlayingIcon;
import com.belsazo.sdk.view.RoundProgressBar;
import com.belsazo.sdk.view.alertview.SweetAlertDialog;

import java.io.FileInputStream;

public class AlbumActivity extends BaseActivity {

	private CircleImageView imageLogo;						// 专辑logo
	private ImageView imagePlay;							// 播放暂停按钮
	private InfoBar mInfoBar;								// info条
	private TextView textBPM;								// bpm值
	private TextView textAlbumName;						// 专辑名
	private TextView textAlbumAuthor;						// 专辑作者	
	private ImageView btnFavorite;							// 收藏按钮	
	private ImageView btnDownload;							// 下载按钮
	private TextView textTimeCurrent;						// 当前播放时间
	private TextView textTimeTotal;						// 总的播放时间
	private GifView gifView;								// gif图
	private RoundProgressBar mDownloadProgress;			// 下载进度
	private SeekBar mMuiscProgress;						// 歌曲进度条
	
	private Bitmap mBmp;									// 专辑logo对象
	
	private int iMusicProgress = 0;						// 音乐播放进度
	private int iTimeCurrent;								// 播放时间
	private int iTimeTotal;								//总的播放时间
	private int iDownloadProgress = 0;						// 音乐下载进度
	
	private boolean bMusicPlayed = false;					// 是否播放过音乐
	private boolean bGotoRunMain = false;					// 是否进入跑步主界面
	private boolean bFavorited = false;					// 是否收藏
	
	/**
	 * One-shot flags so refresh decodes each cached logo at most once per activity; bShowBig and
	 * bShowSmall record which of the two actually ended up on screen.
	 */
	private boolean bNeedDecodeBig = true;
	private boolean bNeedDecodeSmall = true;
	private boolean bShowBig = false;
	private boolean bShowSmall = false;
	private boolean bShowPlaying = false;
	
	private Music mMusicInfo;								// 音乐信息
	
	private int mDownloadState = 0;						// 0:未下载 1:下载完成 2:正在下载
	
	private long lTotalMusicPlayed = 0;					// 歌曲播放总时间
	/**
	 * Zero means no play span is open; pauseMusic closes a span by adding it to lTotalMusicPlayed
	 * and resetting this to zero.
	 */
	private long lLastMusicStartTime = 0;					// 上一次播放开始时间
	
	/**
	 * Set when the login screen is opened from the download dialog, so onResume can retry the
	 * download on return.
	 */
	private boolean bLogin = false;							// 是否正在登录
	
	private Recent recent = Recent.getInstance();			// 最近播放音乐对象

	private MusicDownloadThread mMusicDownloadThread;		// 音乐下载线程
	
	private GuiderManager mGuiderManager = GuiderManager.getInstance();	// 用户引导对象
	
	/**
	 * processRequest tells responses apart by comparing msg.arg1 with these values.
	 */
	private final int REQUEST_FAVORTE_SWITCH = 1;			// 收藏网络请求标志
	private final int REQUEST_USER_BEHAVIOR = 2;			// 用户行为统计标志
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		setPageName("AlbumActivity");
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计用户听歌时间
		long musicplaytime = getMusicPlayedTime()/1000;
		// Only spans above zero and under four hours (14400 s) are reported; for example 90 s is
		// reported while 0 s or a 5-hour figure is dropped.
		if (musicplaytime > 0 && musicplaytime < 4*60*60 && mMusicInfo != null){
			reportMixEvent("MIX_ONLINE", mMusicInfo.getName(), 
					mMusicInfo.getAuthor(), util.getGenreStringByIds(mMusicInfo.getGenre()),
					musicplaytime+"", util.getSceneStringByIds(mMusicInfo.getGenre()));
		}
		
		// 保存数据
		myconfig.saveImportantData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on every resume from the stored favorites; it stays false when there is no
		// person, no favorite list or no music.
		bFavorited = false;
		if ((myconfig.getPersonInfo() != null)
		&& (myconfig.getPersonInfo().getFavorite() != null)
		&& (mMusicInfo != null)) {
			bFavorited = myconfig.getPersonInfo().getFavorite().isAddToFavorite(mMusicInfo.getId());
		}
		
		refresh();
		
		// 登录成功，继续下载动作
		if (bLogin && (myconfig.getPersonInfo() != null) && (myconfig.getPersonInfo().getId() != 0)) {
			bLogin = false;
			downloadMusic();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		// Media keys are consumed on key-down so the matching key-up reaches onKeyUp, which does
		// the actual work; other keys go to the superclass.
		switch (keyCode) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				bResult = true;
				break;
		default:
			break;
		}
		return bResult ? true : super.onKeyDown(keyCode, event);
	}
	
	private void checkGuider() {
		if (null != mGuiderManager) {
			// The download-then-run hint is shown while the guider flag is set; its OK button
			// clears and saves the flag through mDialogDownloadTheRunListener.
			if (mGuiderManager.getDownloadTheRun()) {
				mSweetAlertDialog = util.showAlertDialog(mSweetAlertDialog, this, R.string.warning, R.string.download_then_run, 
						R.string.ok, 0, mDialogDownloadTheRunListener, null, null);
			}
		}
	}
	
	// 判断音乐是否准备好:是否有音乐信息和播放器对象
	private boolean checkMusicReady() {
		return mMusicInfo != null && myconfig.getPlayer() != null;
	}
	
	// 获取音乐播放总时间
	private long getMusicPlayedTime() {
		long now = System.currentTimeMillis();
		// Played time is the sum of the closed play spans plus the span since the last start, if one
		// is open. For example, 30000 ms stored plus a start 5000 ms ago gives 35000 ms.
		if (lLastMusicStartTime > 0) {
			return lTotalMusicPlayed + (now - lLastMusicStartTime);
		}
		return lTotalMusicPlayed;
	}
	
	// 开始播放音乐
	private void playMusic() {
		if (checkMusicReady()) {
			if (myconfig.isLogOut()) {
				Log.d(myconfig.getTag(), "playMusic");
			}
			
			// When the file is not cached and a download of it is in progress, a notice is shown
			// but playing still goes on; without a download, missing network stops here.
			if (!checkMusicExist()) {
				String sLocalFile = util.getCacheFilePath(mMusicInfo.getUrl(),
						mMusicInfo.getId(), 1);
				// 是否正在下载
				if (util.checkDownloadParamValid(sLocalFile, true)) {
					mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.play_downloading_music).toString(), 
							1);
				} else {
					// 判断网络
					if (!util.checkNetworkStateForMusic(mMusicInfo)) {
						mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.check_network).toString(), 
								1);
						return;
					}
				}
			}
			
			// The first play goes through startPlayMusic, which resets the counters; later calls
			// resume the player and open a new play span.
			if (!bMusicPlayed) {
				// 如果没有播放过,则播放音乐
				startPlayMusic();
			} else {
				if (!myconfig.getPlayer().isPlaying()) {
					myconfig.getPlayer().resumeMusic();
					lLastMusicStartTime = System.currentTimeMillis();
					refresh();
				}
			}
		}
	}
	
	// 暂停播放音乐
	private void pauseMusic() {
		if (checkMusicReady()) {
			if (myconfig.isLogOut()) {
				Log.d(myconfig.getTag(), "pauseMusic");
			}
			
			if (myconfig.getPlayer().isPlaying()) {
				myconfig.getPlayer().pauseMusic();
				// Closes the open play span into the running total, e.g. a start 20000 ms ago adds
				// 20000 ms.
				long now = System.currentTimeMillis();
				lTotalMusicPlayed += (now - lLastMusicStartTime);
				lLastMusicStartTime = 0;
			}
		}
	}
	
	/**
	 * Moves the shared player to its next segment; bound to the media-next key in onKeyUp.
	 */
	public void playNextSegment() {
		if (checkMusicReady()) {
			if (myconfig.isLogOut()) {
				Log.d(myconfig.getTag(), "playNextSegment");
			}
			myconfig.getPlayer().nextSegment();
		}
	}
	
	public void playPrevSegment() {
		if (checkMusicReady()) {
			if (myconfig.isLogOut()) {
				Log.d(myconfig.getTag(), "playPrevSegment");
			}
			myconfig.getPlayer().prevSegment();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (myconfig.isLogOut()) {
			Log.d(myconfig.getTag(), "onKeyUp:" + keyCode + "," + bMusicPlayed);
		}
		
		boolean bResult = false;
		// Headset hook and play-pause toggle; play, pause, previous and next map to their own
		// methods, and any handled key is consumed.
		switch (keyCode) {		
			case KeyEvent.KEYCODE_HEADSETHOOK:{
				playPauseMusic();
				bResult = true;
				break;
				}
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:{
				 playPauseMusic();
				 bResult = true;
				 break;
				}
			case KeyEvent.KEYCODE_MEDIA_PLAY:{
				playMusic();
				bResult = true;
				break;
				}
			case KeyEvent.KEYCODE_MEDIA_PAUSE:{
				pauseMusic();
				bResult = true;
				break;
				}
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				playPrevSegment();
				bResult = true;
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				playNextSegment();
				bResult = true;
				break;
		default:
			break;
		}
		return bResult ? true : super.onKeyUp(keyCode, event);
	}
	
	private void initViews() {
		imageLogo = (CircleImageView) findViewById(R.id.logo);
		imagePlay = (ImageView) findViewById(R.id.album_play);
		mInfoBar = (InfoBar) findViewById(R.id.infobar);
		textBPM = (TextView)findViewById(R.id.album_bpm);
		textAlbumName = (TextView)findViewById(R.id.album_name);
		textAlbumAuthor = (TextView)findViewById(R.id.album_author);
		btnFavorite = (ImageView)findViewById(R.id.favorite);
		btnDownload = (ImageView)findViewById(R.id.download);
		textTimeCurrent = (TextView)findViewById(R.id.time_current);
		textTimeTotal = (TextView)findViewById(R.id.time_total);
		gifView = (GifView)findViewById(R.id.gif);
		mDownloadProgress = (RoundProgressBar)findViewById(R.id.download_progress);
		mMuiscProgress = (SeekBar) findViewById(R.id.music_progress);
		// mediaPlayingIcon is not declared in this class and is used here as an inherited field.
		mediaPlayingIcon = (MediaPlayingIcon)findViewById(R.id.media_playing);
		
		mMuiscProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// 停止移动的回调函数
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeking is allowed only after this page started or joined playback; progress is
				// a percent of the duration, e.g. 25 of 200000 ms seeks to 50000 ms.
				if (bMusicPlayed) {
					if (myconfig.getPlayer() != null) {
						int duration = myconfig.getPlayer().getDuration();
						int pos = mMuiscProgress.getProgress() * duration / 100;
						myconfig.getPlayer().seekToTime(pos);
					}
				}
			}
			// 开始移动的回调函数
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			// 进度改变时回调函数，可以监听出滚动条拖过了哪里
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}
	
	private void releaseBmp() {
		// Recycles the old logo bitmap and clears the view so it no longer holds the recycled
		// bitmap.
		if (mBmp != null && !mBmp.isRecycled()) {
			mBmp.recycle();
		}
		mBmp = null;
		imageLogo.setImageBitmap(null);
	}
	
	private void releaseResource() {
		// Removes the pending progress message so no update runs after the activity is gone.
		stopTimer();
		releaseBmp();
		gifView.destroyDrawingCache();
		imageLogo.destroyDrawingCache();
	}

	@Override
	protected void onDestroy() {
		releaseResource();
		super.onDestroy();
	}
	
	// 开启或关闭 gif 和 大图的自动旋转, bRotate = true, 启动, false 关闭
	private void rotateLogo(boolean bRotate) {
		if (gifView != null) {
			gifView.setAutoRotate(bRotate);
		}
		if (imageLogo != null) {
			imageLogo.setAutoRotate(bRotate);
		}
	}

	private void getMusicData() {
		Intent intent = this.getIntent();
		mMusicInfo = (Music)intent.getSerializableExtra("musicinfo");
		bShowPlaying = intent.getBooleanExtra("bShowPlaying", false);
		if (bShowPlaying) {		
			// When opened from the playing view, the music comes from the player rather than the
			// intent. The timer starts only if that music was already played, and a play span opens
			// only if it is playing.
			bMusicPlayed = myconfig.getPlayer().getIsPlayed();
			mMusicInfo = myconfig.getPlayer().getCurrentMusic();
			if (bMusicPlayed) {
				if (myconfig.getPlayer().isMusicPlaying()) {
					lLastMusicStartTime = System.currentTimeMillis();
				}
				startTimer();
			}
			mediaPlayingIcon.enableShow(false);
		} else {
			// Otherwise the playing icon is hidden only when the player's current music has the
			// same id as the intent's music.
			Music music = myconfig.getPlayer().getCurrentMusic();
			if (music != null && music.getId() == mMusicInfo.getId()) {
				mediaPlayingIcon.enableShow(false);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void init() {
		initViews();
		getMusicData();
		
		if (mMusicInfo != null) {
			// The download state is settled first because SynchronizeMusic receives it: 1 when the
			// file is cached, 2 when a running thread is found.
			boolean bExist = checkMusicExist();
			if (bExist) {
				mDownloadState = 1;
			} else {
				int iIndex = myconfig.getDownloadManager().getDownloadingThreadByMusic(mMusicInfo);
				// -1 means no running thread; a found thread is redirected to this activity's
				// handler and the timer started so its progress is shown.
				if (iIndex != -1) {
					mMusicDownloadThread = 
							myconfig.getDownloadManager().getList().get(iIndex);
					if (mMusicDownloadThread != null) {
						mMusicDownloadThread.setHandler(getWeakHandler());
						mDownloadState = 2;
						startTimer();
					}
				}
			}
			
			if (myconfig.getDatabase() != null) {
				mMusicInfo = myconfig.getDatabase().SynchronizeMusic(mMusicInfo, mDownloadState);
			}
			
			// The cached-file flag is written after the database sync so it applies to the
			// synchronized record.
			if (bExist) {
				setDBDownloadFlag(true);
			}
			
			// Only the large logo is fetched; the small one is used only if already cached.
			downloadAlbumLogo();
			
			checkGuider();
		}
	}
	
	private boolean refreshLogo(String sFilename) {
		if (imageLogo == null) {
			return false;
		}
		// The previous bitmap is released before decoding, so on a failed decode the view is left
		// empty and false is returned.
		releaseBmp();
		mBmp = util.decodeFile(sFilename, 720.0, 640.0);
		if (mBmp == null) {
			return false;
		}
		imageLogo.setImageBitmap(mBmp);
		return true;
	}
	
	private boolean refreshDefaultLogo() {
		if (imageLogo != null) {
			releaseBmp();
			mBmp = BitmapFactory.decodeResource(
					getResources(), R.drawable.album_demo);
			if (mBmp != null) {
				imageLogo.setImageBitmap(mBmp);
				return true;
			}
		}
		return false;
	}
	
	@SuppressWarnings("resource")
	private void refresh(){
		if (mMusicInfo != null) {
			String sBpm = getResources().getString(R.string.music_bpm);
			int bpm = mMusicInfo.getBpm();
			// The label and the bpm value get separate colors; the split point is the label length
			// iLen.
			SpannableString ss = new SpannableString(sBpm + bpm);
			int iLen = sBpm.length();
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.belsazo_main_text_color)), 
					0, iLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.splash_text_right_color)), 
					iLen, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textBPM.setText(ss);
			textAlbumName.setText(mMusicInfo.getName());
			textAlbumAuthor.setText(mMusicInfo.getAuthor());
			
			// The large logo is decoded the first time its cached file is found; while it is not
			// cached the flag stays true, so a refresh after its download finishes picks it up.
			if (util.isExistCacheFile(mMusicInfo.getalbumUrl2(), mMusicInfo.getId(),3)
			&& bNeedDecodeBig) {
				bNeedDecodeBig = false;
				String sFilename = util.getCacheFilePath(mMusicInfo.getalbumUrl2(), mMusicInfo.getId(), 3);
				// A file ending in .gif is decoded to a Movie and shown in gifView with imageLogo
				// hidden; any other file is decoded as a bitmap into imageLogo.
				if (sFilename.endsWith(".gif") || sFilename.endsWith(".GIF")) {
					FileInputStream inputStream = null;
					Movie movie = null;
					try {
						 inputStream = new FileInputStream(sFilename);
						 byte[] buffer = util.streamToBytes(inputStream);
						 movie = Movie.decodeByteArray(buffer, 0, buffer.length);
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// A null Movie or zero size counts as a failed decode and leaves the current
					// view unchanged.
					if (null != movie && movie.width() > 0 && movie.height() > 0) {
						bShowBig = true;
						releaseBmp();
						gifView.setMovie(movie);
						
						gifView.setVisibility(View.VISIBLE);
						imageLogo.setVisibility(View.GONE);
					}
				} else {
					if (refreshLogo(sFilename)) {
						bShowBig = true;
					}
				}
			}  
			
			// The small logo is tried at most once and only when the large one is not shown.
			if (bNeedDecodeSmall && !bShowBig) {
				bNeedDecodeSmall = false;
				String sFilename = util.getCacheFilePath(mMusicInfo.getalbumUrl(), mMusicInfo.getId(),0);
				if (!bShowBig && util.isExistCacheFile(mMusicInfo.getalbumUrl(), mMusicInfo.getId(),0)) {
					if (refreshLogo(sFilename)) {
						bNeedDecodeSmall = false;
						bShowSmall = true;
					}
				}
			}
			
			// While neither logo is shown, the default image is decoded again on each refresh.
			if (!bShowSmall && !bShowBig) {
				// 显示默认图片
				refreshDefaultLogo();
			}
			
			btnFavorite.setImageResource(bFavorited ? R.drawable.album_favorited : R.drawable.album_unfavorited);
			btnDownload.setImageResource(mDownloadState == 2 ? R.drawable.album_download_pause : R.drawable.album_download_start);
			btnDownload.setImageResource(mDownloadState == 1 ? R.drawable.album_download_finish : R.drawable.album_download_start);
			
			// During a download the pause icon appears only while the thread is actively
			// downloading; the ring shows the thread's own percent.
			if ((mDownloadState == 2) && (mMusicDownloadThread != null)) {
				if (mMusicDownloadThread.isDownloading()) {
					btnDownload.setImageResource(R.drawable.album_download_pause);
				}
				iDownloadProgress = mMusicDownloadThread.getDownloadPercent();
				mDownloadProgress.setProgress(iDownloadProgress);
			}
			
			refreshMusicProgress();
			
			// The play button shows pause only when the player is playing and its current music
			// has this page's id.
			boolean bIDMatch = false;
			if(myconfig.getPlayer().getCurrentMusic() != null){
				if(myconfig.getPlayer().getCurrentMusic().getId() == mMusicInfo.getId()){
					bIDMatch = true;
				}else{
					bIDMatch = false;
				}
			}
			if ((myconfig.getPlayer() != null)&& myconfig.getPlayer().isPlaying() && bIDMatch){
				imagePlay.setImageResource(R.drawable.album_pause);
				mediaPlayingIcon.enableShow(false);
			}else{
				imagePlay.setImageResource(R.drawable.album_play);
			}
				
			// Rotation follows whether the player is playing, whatever music it holds.
			if (myconfig.getPlayer() != null) {
				rotateLogo(myconfig.getPlayer().isPlaying());
			}
		}
	}


	// 专辑音乐下载函数
	public void downloadMusic(String sRemoteFile, String sLocalFile) {
		// A fresh thread is built for each call; when prepare fails the field is set back to null,
		// which startDownload checks to back out.
		mMusicDownloadThread = new MusicDownloadThread(getWeakHandler(), 0);
		String sRequest = mRequestSynthesizer.getDownloadMusicString(
				myconfig.getPersonInfo().getId(), mMusicInfo.getId());
		mMusicDownloadThread.setRequestString(sRequest);
		mMusicDownloadThread.setMusicInfo(mMusicInfo);
		mMusicDownloadThread.setDownloadParam(sRemoteFile, sLocalFile);
		mMusicDownloadThread.setRequestType(1);
		if (!mMusicDownloadThread.prepare()) {
			mMusicDownloadThread = null;
			mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.reach_max_download).toString(), 
					0);
		} else {
			// The download event is reported only once the thread is prepared and about to start.
			if (mMusicInfo != null){
				reportMixEvent("MIX_DOWNLOAD", mMusicInfo.getName(), 
						mMusicInfo.getAuthor(), util.getGenreStringByIds(mMusicInfo.getGenre()), 
						mMusicInfo.getTrackLength()+"", util.getSceneStringByIds(mMusicInfo.getGenre()));
			}
			mMusicDownloadThread.start();
		}
	}
	
	public void downloadAlbumLogo() {
		// Returns without action when there is no large-logo URL; an already cached file is not
		// fetched again.
		String uriJpg = mMusicInfo.getalbumUrl2();
		if ((uriJpg == null) || (uriJpg.isEmpty())) {
			return;
		}
		boolean bExist = util.isExistCacheFile(uriJpg, mMusicInfo.getId(), 3);
		if (!bExist) {
			String sLocalPath = util.getCacheFilePath(uriJpg, mMusicInfo.getId(), 3);
			DownloadThread thread = new DownloadThread(getWeakHandler(), 0);
			thread.setDownloadParam(uriJpg, sLocalPath);
			thread.setRequestType(2);
			// A failed prepare shows the same limit message as a music download and leaves no
			// thread running.
			if (!thread.prepare()) {
				mInfoBar.smoothSetAndShowMessage(
						getResources().getText(R.string.reach_max_download).toString(), 
						0);
			} else {
				thread.start();
			}
		}
	}
	
	// 开始播放音乐
	private void startPlayMusic() {
		if (myconfig.getPlayer() != null) {
			
			if (myconfig.isLogOut()) {
				Log.d(myconfig.getTag(), "startPlayMusic");
			}
			// Starting resets the shown times and played-time counters and opens a new play span
			// at the current time.
			myconfig.getPlayer().setPlayMode(1);
			myconfig.getPlayer().playMusic(mMusicInfo, true);
			
			startTimer();
			bMusicPlayed = true;
			iTimeTotal = 0;
			iTimeCurrent = 0;
			lTotalMusicPlayed = 0;
			lLastMusicStartTime = System.currentTimeMillis();
			
			// 添加到最近播放
			if (null != recent) {
				recent.AddRecent(mMusicInfo.getId());
			}
			
			// 用户行为统计
			userBehaviorStat();
		}
	}
	
	// 播放暂停音乐
	private void playPauseMusic() {
		if (checkMusicReady()) {
			// 没有播放过
			if (!bMusicPlayed) {
				if (!checkMusicExist()) {
					String sLocalFile = util.getCacheFilePath(mMusicInfo.getUrl(),
							mMusicInfo.getId(), 1);
					// 正在下载
					if (util.checkDownloadParamValid(sLocalFile, true)) {
						mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.play_downloading_music).toString(), 
								1);
					} 
					else {
						// 判断网络
						if (!util.checkNetworkStateForMusic(mMusicInfo)) {
							mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.check_network).toString(), 
									1);
							return;
						} else if (myconfig.getNetworkType() != 2){
							// 流量提醒
							mSweetAlertDialog = util.showAlertDialog(mSweetAlertDialog, AlbumActivity.this, 
									R.string.warning, R.string.downstream_control, R.string.ok, R.string.cancel,
									mDialogStartPlayListener, util.mSweetDialogCancelListener, null);
							return;
						}
					}
				}

				startPlayMusic();
				
			} else {
				// After the first play this toggles between pauseMusic and playMusic based on the
				// player state.
				if (myconfig.getPlayer().isPlaying()) {
					pauseMusic();
				} else {
					playMusic();
				}
			}
			refresh();
		}
	}
	
	// 检测音乐文件是否已经存在
	private boolean checkMusicExist() {
		// Requires mMusicInfo to be non-null; callers check it first through checkMusicReady or by
		// their own test.
		return util.isExistCacheFile(mMusicInfo.getUrl(),
				mMusicInfo.getId(),1);
	}

	private void favoriteSwitchInLocal() {
		// 设置收藏状态
		if (!bFavorited) {
			myconfig.getPersonInfo().getFavorite().AddFavorite(mMusicInfo.getId());
		} else {
			myconfig.getPersonInfo().getFavorite().RemoveFavorite(mMusicInfo.getId());
		}
		
		bFavorited = !bFavorited;
		int iCollect = mMusicInfo.getCollectCount();
		if (bFavorited) {
			++iCollect;
		} else {
			--iCollect;
		}

		// The collect count never goes below zero, e.g. removing at 0 gives -1 which is clamped to
		// 0.
		if (iCollect < 0) {
			iCollect = 0;
		}
		
		mMusicInfo.setCollectCount(iCollect);

		// 如果未登录系统，则需要将收藏改变存入到数据库中
		if (!myconfig.getSystemConfig().getLoginSuccess() && myconfig.getDatabase() != null) {
			myconfig.getDatabase().switchMusicCollect(mMusicInfo, bFavorited);
		}
		
		mInfoBar.smoothSetAndShowMessage(getResources().getText(bFavorited
				? R.string.album_add_favorite_tip :R.string.album_remove_favorite_tip).toString(), 
				0);

		// Only adding a favorite is reported, not removing one.
		if (bFavorited && mMusicInfo != null){
			reportMixEvent("MIX_COLLECTION", mMusicInfo.getName(), 
					mMusicInfo.getAuthor(), util.getGenreStringByIds(mMusicInfo.getGenre()), 
					mMusicInfo.getTrackLength()+"", util.getSceneStringByIds(mMusicInfo.getGenre()));
		}
		
		refresh();
	}

	private void favoriteSwitchInNet() {
		//创建请求
		String sRequest = mRequestSynthesizer.getAddToFavoriteString(
				myconfig.getPersonInfo().getId(),
				mMusicInfo.getId());
		// The local state is not changed here; processRequest applies it through
		// favoriteSwitchInLocal when the response carries return code 0.
		BelsazoRequestTask requestTask = new BelsazoRequestTask(getWeakHandler(), 0);
		requestTask.setRequestType(REQUEST_FAVORTE_SWITCH);
		requestTask.execute(sRequest);
		mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.favoriting).toString(), 
				0);
	}

	// 用户行为统计
	private void userBehaviorStat(){
		// Sends the person id, the music id, the fixed value 1 and the GPS position;
		// processRequest takes no action on this response beyond the superclass.
		String sRequest = mRequestSynthesizer.getUserBehaviorString(
				myconfig.getPersonInfo().getId(),
				mMusicInfo.getId(), 1,
				myconfig.getSystemConfig().getGPSLat(),
				myconfig.getSystemConfig().getGPSLng());
		BelsazoRequestTask requestTask = new BelsazoRequestTask(getWeakHandler(), 0);
		requestTask.setRequestType(REQUEST_USER_BEHAVIOR);
		requestTask.execute(sRequest);
	}
	
	private void favoriteSwitch() {
		if (mMusicInfo != null) {
			// Logged-in users go through the server first; others switch locally and in the
			// database.
			if (myconfig.getSystemConfig().getLoginSuccess()) {
				favoriteSwitchInNet();
			} else {
				favoriteSwitchInLocal();
			}
		}
	}
	
	@Override
	protected void processRequest(Message msg){
		super.processRequest(msg);
		if (null != msg && mNetParse != null) {
			Bundle b = msg.getData();
			if (null != b) {
				String result = b.getString("resultString");
				if (null != result) {
					int error;
					// A nonzero code on a favorite response shows the server message; code 0 on a
					// favorite response applies the switch locally, and other request types are
					// ignored.
					error = mNetParse.getRetCode(result);
					if ((error != 0)&&(msg.arg1 == REQUEST_FAVORTE_SWITCH)) {
						String sMsg = mNetParse.getRspMsg(result);
						util.showErrorMsg(error, sMsg, mInfoBar);
					} else {
						if (REQUEST_FAVORTE_SWITCH == msg.arg1) {
							favoriteSwitchInLocal();
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void processUpdate() {
		super.processUpdate();
		// Stopping before starting keeps exactly one progress message pending after each update.
		stopTimer();
		refresh();
		startTimer();
	}
	
	@Override
	protected void processDownloadFinish(Message msg) {
		super.processDownloadFinish(msg);
		// arg1 of 1 matches the request type given to the music download thread; other finishes,
		// such as the logo, only refresh, which then decodes the new cached logo.
		if (msg.arg1 == 1) {
			processMusicDownloadFinish();
		}
		refresh();
	}
	

	// 音乐下载完成
	private void processMusicDownloadFinish() {
		// The timer is kept while music has played, since the play progress still needs it.
		if (!bMusicPlayed) {
			stopTimer();
		}
		
		// 下载失败
		int error = mMusicDownloadThread.getRetCode();
		// Success is judged by whether the file now exists; the error message is shown only when
		// it is missing and the thread reports a nonzero code.
		if (!checkMusicExist()) {
			 if (error != 0) {
				String sResult = mMusicDownloadThread.getRetCodeString();
				String sMsg = mNetParse.getRspMsg(sResult);
				util.showErrorMsg(error, sMsg, mInfoBar);
			}
		} else {
			mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.album_downloaded_finish).toString(), 
					0);
		}
		
		// 更改下载状态
		setDBDownloadFlag(false);
		mDownloadState = 1;
		refresh();
	}
	
	// 响应跳转登录界面消息
	private void startLoginActivity() {
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.setClass(AlbumActivity.this,LoginActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
		// onResume reads this flag to continue the download after login.
		bLogin = true;
	}
	
	// 开始下载
	private void startDownload() {
		// The timer starts first so progress shows at once; it is stopped again if no thread was
		// created, unless playback still needs it.
		startTimer();
		String mp3url = mMusicInfo.getUrl();
		String sLocalPath = util.getCacheFilePath(
				mp3url, mMusicInfo.getId(), 1);
		downloadMusic(mp3url, sLocalPath);
		if (mMusicDownloadThread == null) {
			if (!bMusicPlayed) {
				stopTimer();
			}
			return;
		}
		
		// 更改数据库中下载标志
		setDBDownloadingFlag();
		
		// The database is marked as downloading and the state set to 2 only after a thread was
		// created.
		iMusicProgress = 0;
		mDownloadState = 2;
		mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.downloading).toString(), 
				0);
		refresh();
	}
	
	// 下载音乐
	private void downloadMusic() {
		// 是否登录
		if (!myconfig.getSystemConfig().getLoginSuccess()) {
			
			mSweetAlertDialog = util.showAlertDialog(mSweetAlertDialog, AlbumActivity.this, R.string.information,
					R.string.login_then_download, R.string.login, R.string.i_know, 
					mDialogGotoLoginListener, util.mSweetDialogCancelListener, null);
			
		}  
		// 是否正在下载
		else if (mDownloadState == 2 && mMusicDownloadThread != null) {
			// A download that is neither active nor paused is left alone, and only the screen is
			// refreshed.
			if (mMusicDownloadThread.isDownloading()) {
				mMusicDownloadThread.pauseDownload();
				mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.pause_downloading).toString(), 
						0);
			} else if (mMusicDownloadThread.isDownloadingPause()) {
				mMusicDownloadThread.resumeDownload();
				mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.downloading).toString(), 
						0);
			}
			refresh();
		}
		// 正式开始下载音乐
		else {
			try {
			// 判断音乐是否已经存在
			if (checkMusicExist()) {
				// 如果存在，就更新下载标志
				mDownloadState = 1;
				mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.album_downloaded).toString(), 
						0);
				refresh();
			} else {
				// 判断网络
				if (!util.checkNetworkStateForMusic(mMusicInfo)) {
					mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.check_network).toString(), 
							1);
				} else if(myconfig.getNetworkType() != 2){
					mSweetAlertDialog = util.showAlertDialog(mSweetAlertDialog, AlbumActivity.this, 
							R.string.warning, R.string.downstream_control, R.string.ok, R.string.cancel,
							mDialogDownloadListener, util.mSweetDialogCancelListener, null);
				} else {
					startDownload();
				}
			}
			} catch (Exception e) {
			}
		}
	}
	
	private void gotoRunMain() {
		// The flag blocks a second start from repeated taps; playback is stopped only if this page
		// played it, and the music is passed on before the page finishes.
		if (!bGotoRunMain) {
			if ((myconfig.getPlayer() != null) && bMusicPlayed) {
				myconfig.getPlayer().stopMusic();
			}
			
			bGotoRunMain = true;
			Intent intent = new Intent(this,RunMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("musicinfo", mMusicInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}
	
	// 刷新音乐进度
	private void refreshMusicProgress() {
		if (myconfig.getPlayer() != null) {
			if (bMusicPlayed) {
				// Waits until at least one second of play time has built up before it reads the
				// player's duration and position; music opened from the playing view has played
				// already. Until then, the last shown times and progress stay as they are.
				if (bShowPlaying || getMusicPlayedTime() >= 1000) {
					// Times are in whole seconds; progress is a percent, e.g. 45 of 180 s gives
					// 25, and a total of zero keeps the old values so nothing divides by zero.
					int total = myconfig.getPlayer().getDuration() / 1000;
					int current = myconfig.getPlayer().getCurrentPosition() / 1000;
					if (total > 0) {
						iTimeCurrent = current;
						iTimeTotal = total;
						iMusicProgress = iTimeCurrent * 100 / iTimeTotal;
					}
				}
			}
			textTimeCurrent.setText(util.formatTime(iTimeCurrent));
			textTimeTotal.setText(util.formatTime(iTimeTotal));
			mMuiscProgress.setProgress(iMusicProgress);
		}
	}
	
	// 所有button点击事件处理函数
	public void myClickHandler(View v) {
		// Routes a view click by its id; unknown ids do nothing.
		switch (v.getId()) {
			case R.id.favorite:
				favoriteSwitch();
				break;
			case R.id.album_play:
					playPauseMusic();
				break;
			case R.id.download:	
				downloadMusic();
				break;
			case R.id.go:
				gotoRunMain();
				break;
		}
	}
	
	// 下载流量提醒弹框，点击确定按钮
	private final SweetAlertDialog.OnSweetClickListener mDialogDownloadListener = new SweetAlertDialog.OnSweetClickListener() {
	    @Override
	    public void onClick(SweetAlertDialog sweetAlertDialog) {
	    	// Confirms the data-use warning for downloading and starts it.
	    	sweetAlertDialog.dismiss();
	        startDownload();
	    }
	};

	// 登录弹框,点击确定按钮
	private final SweetAlertDialog.OnSweetClickListener mDialogGotoLoginListener = new SweetAlertDialog.OnSweetClickListener() {
	    @Override
	    public void onClick(SweetAlertDialog sweetAlertDialog) {
	    	// Opens the login screen; the download resumes in onResume after a successful login.
	    	sweetAlertDialog.dismiss();
	    	startLoginActivity();
	    }
	};
	
	// 播放流量提醒弹框，点击确定按钮
		private final SweetAlertDialog.OnSweetClickListener mDialogStartPlayListener = new SweetAlertDialog.OnSweetClickListener() {
		    @Override
		    public void onClick(SweetAlertDialog sweetAlertDialog) {
		    	// Confirms the data-use warning for playing and starts playback.
		    	sweetAlertDialog.dismiss();
		        startPlayMusic();
		    }
		};
		
	// 下载跑步提示弹框，点击OK按钮，关闭用户引导
	private final SweetAlertDialog.OnSweetClickListener mDialogDownloadTheRunListener = new SweetAlertDialog.OnSweetClickListener() {
	    @Override
	    public void onClick(SweetAlertDialog sDialog) {
	    	sDialog.dismiss();
	    	// Turns off the hint and saves it so checkGuider no longer shows it.
	    	mGuiderManager.setDownloadTheRun(false);
	    	mGuiderManager.saveGuider();
	    }
	};
	
	// 修改数据库中下载标志
	private void setDBDownloadFlag(boolean bCheckMode) {
		if (mMusicInfo != null) {
			// With false, used after a fresh download, only the download count is raised; with
			// true, used when init finds the file cached, only the database is marked.
			if (!bCheckMode) {
				mMusicInfo.setDownloadCount(mMusicInfo.getDownloadCount() + 1);
			}
			
			if (bCheckMode && myconfig.getDatabase() != null){
				myconfig.getDatabase().downMusic(mMusicInfo, bCheckMode);
			}
			
			refresh();
		}
	}
	
	// 开启定时器
	private void startTimer() {
		// Removes any pending tick first, so repeated calls leave only one delayed MSG_PROGRESS_UPDATE
		// queued instead of stacking several.
		stopTimer();
		getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_PROGRESS_UPDATE, 1000);
	}
	
	// 关闭定时器
	private void stopTimer() {
		getWeakHandler().removeMessages(BelsazoConstant.MSG_PROGRESS_UPDATE);
	}
	
	private void setDBDownloadingFlag() {
		// Marks the music as downloading in the database when one is available.
		if (myconfig.getDatabase() != null){
			myconfig.getDatabase().downingMusic(mMusicInfo);
		}
	}
}
