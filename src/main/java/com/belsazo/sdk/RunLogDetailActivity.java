/*
 * Shows one stored run log record: its start time, duration, distance, speed, heart rate and
 * calories, plus its trail drawn on a map when not running on an emulator. init finds the record
 * in the database by the uid and start time in the launching intent. It draws the trail from a
 * local JSON file if one exists; otherwise it starts a download and draws the trail in
 * processDownloadFinish. Sharing captures the map, saves the screen as a JPEG, uploads it, and on
 * success opens a share board whose buttons start AuthShareHelper. Deleting goes through the
 * server when logged in; otherwise it removes the local record and trail at once.
 */
package com.belsazo.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.MapManager;
import com.belsazo.sdk.base.RunLogInfo;
import com.belsazo.sdk.base.TrailManager;
import com.belsazo.sdk.task.DownloadThread;
import com.belsazo.sdk.task.BelsazoRequestTask;
import com.belsazo.sdk.task.ShareUploadTask;
import com.belsazo.sdk.utils.AuthShareHelper;
import com.belsazo.sdk.view.InfoBar;
import com.belsazo.sdk.view.alertview.SweetAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implementing the screenshot listener lets shareLog pass this activity to getMapScreenShot, so
 * the captured map arrives in onMapScreenShot.
 */
public class RunLogDetailActivity extends BaseActivity implements AMap.OnMapScreenShotListener {
	/**
	 * Stays null on an emulator, so every use below checks it for null first.
	 */
	private MapManager mapManager;
	
	private RunLogInfo mRunLog;
	private TextView textStartTime;
	private TextView textRunTime;
	private TextView textDistance;
	private TextView textSpeed;
	private TextView textBpm;
	private TextView textCalorie;
	private TextView textDistanceTip;
	private InfoBar mInfoBar;
	/**
	 * Absolute path built from the trail directory, the person id and the start time. It stays
	 * null when no record is found, which makes checkTrail false and makes deleteLogInDB skip the
	 * file.
	 */
	private String mTrailFillename;
	/**
	 * A bare file name. It serves as the remote name for the upload and, prefixed with the data
	 * path, as the local JPEG path.
	 */
	private String mShareFilename;
	/**
	 * Set once in initViews. When true, no map is built and setTrailData does nothing, so the auto
	 * share never fires.
	 */
	private boolean bEmulate;
	private boolean bAutoShare;
	/**
	 * mFilename and mUrl are filled by share() from a successful upload, and doShare reads them,
	 * so they are set before the share board can be clicked.
	 */
	private String mFilename;
	private String mUrl;
	/**
	 * Built on the first call to share() and reused by later calls.
	 */
	private Dialog mShareboard;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_runlog_detail);
		setPageName("RunLogDetailActivity");
		init(savedInstanceState);
	}
	
	private void initViews(Bundle savedInstanceState){
		textStartTime = (TextView)findViewById(R.id.run_starttime);
		textRunTime = (TextView)findViewById(R.id.record_time);
		textDistance = (TextView)findViewById(R.id.record_distance);
		textSpeed = (TextView)findViewById(R.id.record_speed);
		textBpm = (TextView)findViewById(R.id.record_bpm);
		textCalorie = (TextView)findViewById(R.id.record_calorie);
		textDistanceTip = (TextView)findViewById(R.id.record_distance_tip);
		mInfoBar = (InfoBar)findViewById(R.id.infobar);
		
		// The emulator check decides whether the map exists at all. It must run before getLogData
		// and setTrailData, which both depend on it.
		bEmulate = util.isEmulator(this);
		if (!bEmulate) {
			if (mapManager == null) {
				// The map is created once and receives the saved state, matching the onPause,
				// onResume and onDestroy forwarding below.
				mapManager = new MapManager(this, findViewById(R.id.map), false);
				mapManager.onCreate(savedInstanceState);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// A normal destroy stores false under the low-memory flag; processSaveTempData stores
		// true.
		saveTempData(false);

		if (mapManager != null) {
			mapManager.onDestroy();
		}
		mapManager = null;
		super.onDestroy();
	}
	
	@Override
	protected void processSaveTempData() {
		super.processSaveTempData();
		saveTempData(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mapManager != null) {
			mapManager.onPause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mapManager != null) {
			mapManager.onResume();
		}
	}
	
	private void getLogData(){
		Intent intent = getIntent();
		if (checkCrashRecovery()) {
			loadTempData();
		}
		
		// Missing extras default to 0 and are passed to the lookup unchanged.
		long startTime = intent.getLongExtra("startTime", 0);
		int uid = intent.getIntExtra("uid", 0);
		mRunLog = myconfig.getDatabase().getRunLogByPara(uid, startTime);
		
		bAutoShare = intent.getBooleanExtra("auto_share", false);
		if (mRunLog != null) {
			// For example, person id 7 and start time 123456 give trailPath + "7_123456.json" and
			// "7_123456.jpg".
			mTrailFillename = myconfig.getTrailPath() + myconfig.getPersonInfo().getId() + "_" + mRunLog.getStartTime() + ".json";
			mShareFilename = myconfig.getPersonInfo().getId() + "_" + mRunLog.getStartTime() + ".jpg";	
		}
	}
	
	private void downloadTrail(){
		String sTrail;
		// Records with mode 2, or with an empty trail reference, never start a download.
		if (mRunLog != null && mRunLog.getMode() != 2) {
			sTrail = mRunLog.getTrail();
			if ((sTrail != null) && (!sTrail.isEmpty())) {
				downloadFile(sTrail, mTrailFillename);
			}
		}
	}
	
	private void init(Bundle savedInstanceState){
		initViews(savedInstanceState);
		getLogData();
		// Only checks that the file exists; the file's contents are not checked.
		if (checkTrail()) {
			setTrailData();
		} else {
			downloadTrail();
		}
		refresh();
	}
	private boolean checkTrail(){
		boolean ret = false;
		if (mTrailFillename != null && !mTrailFillename.isEmpty()) {
			File f = new File(mTrailFillename);
			if (f.exists()){
				ret = true;	
			}
		}
		return ret;
	}
	
	public void downloadFile(String sRemoteFile, String sLocalFile){
		if (sRemoteFile == null || sRemoteFile.isEmpty()) {
			return;
		}
		
		// The thread is given the activity's weak handler; processDownloadFinish runs checkTrail
		// again before drawing.
		DownloadThread downloadThread = new DownloadThread(getWeakHandler(), 0);
		downloadThread.setDownloadParam(sRemoteFile, sLocalFile);
		// When prepare refuses, the reach_max_download message is shown and no thread starts.
		if(!downloadThread.prepare()) {
			mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.reach_max_download).toString(), 0);
            return;
        }
		downloadThread.start();
	}
	
	private void setTrailData(){
		if (!bEmulate) {
			TrailManager trailData = new TrailManager();
			trailData.setFilename(mTrailFillename);
			// Reads the JSON file into the manager's list. That list is handed to the map and then
			// cleared.
			trailData.recoveryAllFromFile();
			if (mapManager != null) {
				mapManager.addTrailToMap(trailData.getList(), true, true, 2);
			}		
			trailData.clear();
			
			// Only reached after the trail has been drawn, whether it came from disk at start or
			// after a download, so the auto share's screenshot includes it.
			if (bAutoShare) {
				// triggers processDelayProcess, which shares the log
				getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_DELAY_PROCESS, 1500);
			}
		}
	}
	
	private void refreshStartTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault()); 				
		long time = mRunLog.getStartTime();
		// A zero start time shows the current time instead.
		if (time == 0){
			Calendar calendar = Calendar.getInstance();
			time = calendar.getTimeInMillis();
		}
		Date curDate = new Date(time);
		String sTime = formatter.format(curDate);
		SpannableString ss = new SpannableString(sTime);
		// The "yyyy-MM-dd HH:mm" pattern places one space between the date and the time. The date
		// gets one span and the time plus the space get another. If no space is found, the text is
		// never set.
		int iLen = sTime.indexOf(' ');
		if (iLen >= 0) {
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.belsazo_color_black_grey)), 0, iLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.belsazo_color_black_grey)), iLen, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textStartTime.setText(ss);
	    }
	}
	
	private void refresh(){
		long lRunTime;
		int iDistance, iBpm;
		if (mRunLog != null) {
			// Run time is stored in milliseconds; for example, 1830000 becomes 1830 seconds, which
			// is used for both the displayed time and the speed.
			lRunTime = mRunLog.getRunTime()/1000;
			iDistance = mRunLog.getDistance();
			iBpm = mRunLog.getBpm();
			refreshStartTime();
			textCalorie.setText(""+mRunLog.getCalorie());
			textRunTime.setText(util.formatTimeColonStyle(lRunTime));
			textDistance.setText(util.formatDistance(iDistance));
			textBpm.setText(""+iBpm);
			textSpeed.setText(util.formatSpeed(iDistance, lRunTime));
			textDistanceTip.setText("("+getResources().getString(R.string.record_distance)+")");
		}
	}
	
	private void shareInServer(){
		if (mNetParse != null) {			
			// The upload sends the JPEG from the data path under mShareFilename, tagged "image".
			// Its result arrives in processUploadFinish.
			String sRequest = mRequestSynthesizer.getRunLogShareString(myconfig.getPersonInfo().getId());
			ShareUploadTask uploadThread = new ShareUploadTask(getWeakHandler(), 0);
			String sRemote = mShareFilename;
			String sLocale = myconfig.getDataPath() + sRemote;
			uploadThread.setUploadParam(sRequest, sLocale, sRemote, "image");
			 // When prepare refuses, a message is shown and no waiting dialog is opened.
			 if(!uploadThread.prepare()) {
		            mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.reach_max_download).toString(), 0);
		            return;
		        }
			// processUploadFinish closes this dialog.
			mSweetAlertDialog = util.createWatingDialog(mSweetAlertDialog, this, R.string.info_shareing);
			uploadThread.start(); 
		}
	}
	
	private void deleteLogInNet(){
		String sRequest;
		// If any of these is null, no request is sent and the activity stays open with nothing
		// deleted.
		if ((mNetParse != null) && 
			(mRequestSynthesizer != null) && 
			(mRunLog != null) && 
			(myconfig.getPersonInfo() != null)) {

			sRequest = mRequestSynthesizer.getDelSportLogString(myconfig.getPersonInfo().getId(), mRunLog.getStartTime());
			// The answer comes back to processRequest, which deletes locally and finishes only
			// when the return code is 0.
			new BelsazoRequestTask(getWeakHandler(), 0).execute(sRequest);
		}
	}
	
	private void deleteLogInDB(){
		if (myconfig.getDatabase() != null) {
			// Removes the database row first, then the downloaded trail file if it is present.
			myconfig.getDatabase().deleteRunLog(mRunLog);
			if ((mTrailFillename != null) && (!mTrailFillename.isEmpty())){
				File file = new File(mTrailFillename);   
				if(file.exists()) {
					file.delete();
				}
			}
		}
	}
	
	private void deleteLog(){
		// The result is set before either branch runs, so it is already in place whichever path
		// later finishes the activity.
		setResult(RESULT_OK);
		if (myconfig.getSystemConfig().getLoginSuccess()) {
			deleteLogInNet();
		} else {
			deleteLogInDB();
			finish();
		}
	}
	
	private void shareLog(){
		if (mapManager != null) {
			// The screenshot is delivered asynchronously to onMapScreenShot. Without a map, that
			// method is called directly with null, so the view capture and upload still happen.
			mapManager.getAMap().getMapScreenShot(this);
		} else {
			onMapScreenShot(null);
		}
	}
	
	private final SweetAlertDialog.OnSweetClickListener mDialogDeleteListener = new SweetAlertDialog.OnSweetClickListener(){
		@Override
		public void onClick(SweetAlertDialog sweetAlertDialog) {
			// The dialog is dismissed before deleting, since the logged-out path finishes the
			// activity immediately.
			sweetAlertDialog.dismiss();
			deleteLog();
		}
	};

	private void processDelete(){
		// Deletion happens only through mDialogDeleteListener; cancel just closes the dialog.
		mSweetAlertDialog = util.showAlertDialog(mSweetAlertDialog, this, R.string.delete, R.string.delete_item, R.string.ok, R.string.cancel, mDialogDeleteListener, util.mSweetDialogCancelListener, null);
	}
	
	// ClickHandler
	public void myClickHandler(View v){
		// The public (View) signature is the form that android:onClick layout attributes require.
		switch (v.getId()) {
		case R.id.btn_share:// button share
			shareLog();
			break;
		case R.id.btn_delete:// button delete
			processDelete();
			break;
		default:
			break;
		}
	}

	private void saveScreen(Bitmap bitmap) {
		View decorview = findViewById(R.id.myroot);
        if (decorview == null) {
        	return;
        }
        
        // The buttons are hidden so they do not appear in the captured image. Without this group
        // the method returns before capturing anything.
        View btnGroup = findViewById(R.id.btn_group);
        if (btnGroup == null) {
        	return;
        } else {
        	btnGroup.setVisibility(View.GONE);
        }
        
        // Setting the map capture as the root's background makes it part of that view's drawing
        // cache.
        if (bitmap != null) {
			decorview.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap)); // 如果有地圖就貼上地圖
        } else {
        	// Without a map bitmap, the window's whole root view is captured instead.
        	decorview = decorview.getRootView();		
        	Rect frame = new Rect();
        	getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        }
		// Enabling the drawing cache lets getDrawingCache render the view into a bitmap. That
		// bitmap may be null, and in that case nothing is written.
		decorview.setDrawingCacheEnabled(true);
		Bitmap bitmapScreen = decorview.getDrawingCache();
		
		if (bitmapScreen != null) {
			btnGroup.setVisibility(View.VISIBLE);
			String sFileName = myconfig.getDataPath() + mShareFilename;
			try {
			    File file =new File(sFileName);
			    FileOutputStream fos = new FileOutputStream(file);
		        if(fos!=null){
		            // Writes JPEG at quality 90 to the data path, replacing any earlier image for
		            // the same record. shareInServer uploads this file right afterward.
		            bitmapScreen.compress(Bitmap.CompressFormat.JPEG,90,fos);
		            fos.flush();
		            fos.close();
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (decorview != null) {
				// The cache is destroyed and the bitmap recycled after writing, so neither may be
				// used later.
				decorview.destroyDrawingCache();
			}
			
			if (bitmapScreen != null) {
				bitmapScreen.recycle();
			}
		}
		return;
	}

   @Override
    public void onMapScreenShot(Bitmap bitmap) {
		// Saving must finish before the upload because shareInServer reads the file just written.
		saveScreen(bitmap);
		shareInServer();
    }

	@Override
	protected void processDelayProcess() {
		super.processDelayProcess();
		// Handles the delayed message sent by setTrailData when auto_share is set.
		shareLog();
	}
	
	@Override
	protected void processDownloadFinish(Message msg) {
		super.processDownloadFinish(msg);
		// Draws the trail as soon as the downloaded file exists. If bAutoShare is set, this can
		// also trigger the auto share.
		if (checkTrail()) {
			setTrailData();
		}
	}
	
	@Override
	protected void processRequest(Message msg) {
		super.processRequest(msg);
		String sResult;
    	
    	// In this activity, requests come only from deleteLogInNet, so any answer closes the
    	// waiting dialog first.
    	mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);
    	if(mNetParse != null) {
    		Bundle data = msg.getData();
            if (data != null) {            	
            	sResult = data.getString("resultString");
            	if ((sResult != null) && !sResult.isEmpty()) {
            		// A return code of 0 means success; any other code shows the server message in
            		// the info bar.
            		int error = mNetParse.getRetCode(sResult);
            		if (error != 0) {
            			String sMsg = mNetParse.getRspMsg(sResult);
            			util.showErrorMsg(error, sMsg, mInfoBar);
            		} else {
						// The local record and trail are removed only after the server confirms,
						// and then the activity closes.
						deleteLogInDB();
						finish();
            		}
            	} else {
            		// An empty or missing result string shows the generic task_error message.
            		mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.task_error).toString(), 0);
            	}
            }
    	}
	}

	@Override
	protected void processUploadFinish(Message msg) {
		super.processUploadFinish(msg);
		String sResult;
		String sLocale, sRemote;
		mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);
    	
    	if(mNetParse != null) {
    		Bundle data = msg.getData();
            if (data != null) {            	
            	sResult = data.getString("resultString");
            	if ((sResult != null) && !sResult.isEmpty()) {
            		int error = mNetParse.getRetCode(sResult);
            		if (error != 0) {
            			String sMsg = mNetParse.getRspMsg(sResult);
            			util.showErrorMsg(error, sMsg, mInfoBar);
            		} else {
						sLocale = myconfig.getDataPath() + mShareFilename;
						// The URL returned by the server becomes the link in every share target.
						sRemote = mNetParse.getShare(sResult);             	
						share(sLocale, sRemote);
            		}
            	} else {
            		mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.task_error).toString(), 0);
            	}
            }
    	}
	}
	
	//from data to data cache file system
	private void saveTempData(boolean bLowMemKilled){
		if (mRunLog != null) {
			// Keeps only uid and start time, enough for loadTempData to find the record again.
			// Without a current record, nothing is written.
			SharedPreferences sp = getSharedPreferences("config_RunLogDetailActivity", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("lowMenKilled", bLowMemKilled);
			editor.putInt("uid", mRunLog.getUid());
			editor.putLong("startTime", mRunLog.getStartTime());
			// commit writes synchronously, so the values are stored before onDestroy continues.
			editor.commit();
		}
	}
	
	public void loadTempData(){
		SharedPreferences sp = getSharedPreferences("config_RunLogDetailActivity", MODE_PRIVATE);
		if (mRunLog == null) {
			mRunLog = new RunLogInfo();
		}
		// If nothing was saved, both values default to 0 for the lookup.
		int uid = sp.getInt("uid", 0);
		long startTime = sp.getLong("startTime", 0);
		mRunLog = myconfig.getDatabase().getRunLogByPara(uid, startTime);
	}
	
	private void share(String sFilename, String url){
		// The values are stored for doShare, which runs later when a share-board button is
		// clicked.
		mFilename = sFilename;
		mUrl = url;
		if (mShareboard == null) {
			LayoutInflater inflaterDl = LayoutInflater
	                .from(this);
	        View layout = inflaterDl.inflate(R.layout.shareboard_dialog, null);
	        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
	                android.view.ViewGroup.LayoutParams.FILL_PARENT,
	                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	        mShareboard = new Dialog(this, R.style.alert_dialog);
	        mShareboard.setContentView(layout,params);	

			Window dialogWindow = mShareboard.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Widens the dialog window to the full width with content height; the layout params
			// alone do not size the window.
			lp.width = ViewGroup.LayoutParams.FILL_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;	
			dialogWindow.setAttributes(lp);	
		}
		mShareboard.show();
	}
	
	public void doShare(View v){
		final String sTitle = getResources().getString(R.string.my_score).toString();
        final String sContent = getResources().getString(R.string.share_content).toString();
	
        // Each button uses its own request code, written both as the "auth_share_request" extra
        // and as the startActivityForResult code, so onActivityResult can match it. The bundle
        // carries the title, the summary, mUrl and the local JPEG path.
        Intent intent = new Intent(this, AuthShareHelper.class);
        Bundle bundle;
		switch(v.getId()){
		case R.id.tv_share_to_qq://分享到QQ
			intent.putExtra("auth_share_request", 2000);
			bundle = AuthShareHelper.buildQQShareParams(
                    true/*bQQ*/,
                    mUrl/*targetUrl*/, // URL
                    sTitle/*title*/,
                    sContent/*summary*/, 
                    mFilename/*imageLocalUrl*/,
                    "\u4e50\u4eab\u52a8");
			intent.putExtra("tencent_share", bundle);
			startActivityForResult(intent,2000);
			break;
		case R.id.tv_share_to_weibo://新浪微博
			intent.putExtra("auth_share_request", 2002);
			bundle = AuthShareHelper.buildWeiboShareParams(
                    sTitle, // text
                    mUrl, // web URL
                    mFilename); // bitmap
	
			intent.putExtra("sina_share", bundle);
			startActivityForResult(intent,2002);
			break;
		case R.id.tv_share_to_qzone://Qzone
			intent.putExtra("auth_share_request", 2001);
			bundle = AuthShareHelper.buildQQShareParams(
                    false/*bQQ*/,
                    mUrl/*targetUrl*/, 
                    sTitle/*title*/,
                    sContent/*summary*/, 
                    mFilename/*imageLocalUrl*/,
                    "\u4e50\u4eab\u52a8");
			intent.putExtra("tencent_share", bundle);
			startActivityForResult(intent,2001);
			break;
		case R.id.tv_share_to_wechat://Wechat
			intent.putExtra("auth_share_request", 2003);
			bundle = AuthShareHelper.buildWechatShareParams(
                     sTitle/*title*/, 
                     sContent/*description*/, 
                     mUrl/*targetUrl*/, 
                     mFilename /*imageLocalUrl*/);
			intent.putExtra("wechat_share", bundle);
			startActivityForResult(intent,2003);
			break;
		case R.id.tv_share_to_circle://Wechat Circle
			intent.putExtra("auth_share_request", 2004);
			bundle = AuthShareHelper.buildWechatShareParams(
                     sTitle/*title*/, 
                     sContent/*description*/, 
                     mUrl/*targetUrl*/, 
                     mFilename /*imageLocalUrl*/);
			intent.putExtra("wechat_share", bundle);
			startActivityForResult(intent,2004);
			break;
		}
	    // The board closes after any click, including ids that match no case.
	    if (mShareboard != null) {
	    	mShareboard.dismiss();
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The waiting dialog is closed for every result, whatever its code.
		mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);
		// Results without data go to the superclass. Results with data but not RESULT_OK are
		// ignored.
		if (data == null) {
			super.onActivityResult(requestCode, resultCode, data);
		} else if (resultCode == RESULT_OK) {
			String resultStr = data.getStringExtra("auth_share_resultstr");
			// All five share codes react the same way: a non-empty result string from the helper
			// is shown in the info bar.
			switch (requestCode) {
				case 2000:
		            if (!TextUtils.isEmpty(resultStr)) {
		            	mInfoBar.smoothSetAndShowMessage(resultStr, 0);
		            }
					break;
				case 2001:
		            if (!TextUtils.isEmpty(resultStr)) {
		            	mInfoBar.smoothSetAndShowMessage(resultStr, 0);
		            }
					break;
				case 2002:
		            if (!TextUtils.isEmpty(resultStr)) {
		            	mInfoBar.smoothSetAndShowMessage(resultStr, 0);
		            }
					break;
				case 2003:
		            if (!TextUtils.isEmpty(resultStr)) {
		            	mInfoBar.smoothSetAndShowMessage(resultStr, 0);
		            }
					break; 
				case 2004:
		            if (!TextUtils.isEmpty(resultStr)) {
		            	mInfoBar.smoothSetAndShowMessage(resultStr, 0);
		            }
					break;
			 }
		}
	}
}
