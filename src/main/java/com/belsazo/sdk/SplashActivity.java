/*
 * Runs the startup splash: it colours the title text, may offer enroll and skip buttons, starts an
 * InitThread and then drives a countdown through handler messages before opening
 * MusicMainActivity. init schedules the first MSG_DELAY_PROCESS after 2000 ms, and each tick in
 * processDelayProcess lowers splash_step and either fades in a channel logo, updates the skip
 * countdown or leaves the screen. When detectNewAppAvailable finds a newer network version it sets
 * bPrepareUpgrade, so the final tick stays on the splash while an upgrade prompt is shown. Bitmaps
 * and animations are released in onDestroy.
 */
package com.belsazo.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.PedometerCheck;
import com.belsazo.sdk.task.InitThread;
import com.belsazo.sdk.utils.AppUpgradeManager;

import java.io.File;

public class SplashActivity extends BaseActivity {
	/**
	 * Set once an upgrade prompt is shown; it keeps case 0 of processDelayProcess from opening the
	 * main screen.
	 */
	private boolean 					bPrepareUpgrade = false;
	private int							splash_step=5;
	private TextView 					mTextSplash;
	private ImageView					splashBg; 
	private Bitmap						mBmp;
	/**
	 * processJsonChecker feeds sample iIndex to the checker only while iIndex is below iCount.
	 */
	private int							iCount=0;
	private int							iIndex=0;
	private PedometerCheck				checker;
	
	private ImageView					belsazo_text;
	private ImageView 					channel_logo;
	private int 						channelid;
	
	private Animation 					channel_logo_fade_out; 
	private Animation 					channel_logo_fade_in;
	
	private final boolean 				CHECK_DATA_MODE = false;
	
	/**
	 * True only when the enroll image exists and the time check passes; it makes the countdown
	 * step through the skip button's numbers instead of jumping ahead.
	 */
	private	boolean 					bShowEnrollButton = false; 
	private	Button 	 					btn_skip;
	
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("belsazo","SplashActivity preCreate");
		super.onCreate(savedInstanceState);
		if(myconfig.isLogOut()){
			Log.d(myconfig.getTag(),"SplashActivity onCreate");
		}
		setContentView(R.layout.activity_splash);
		setPageName(SplashActivity.class.getSimpleName());
		init();
	}
	 
	private void initJsonCheck(){
		checker = new PedometerCheck();
		checker.readDataFromJson();
		iCount = checker.getJsonDataCount();
		checker.startStep(); 
		getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_PROGRESS_UPDATE, 40); 
	}
	
	private void releaseBmp(){
		if(mBmp!=null&&!mBmp.isRecycled()){
			mBmp.recycle();
		}
		mBmp = null;
		// Hiding splashBg after recycling keeps the view from drawing a bitmap that can no longer
		// be used.
		if(splashBg!=null){
			splashBg.setVisibility(View.GONE);
		}
	}
	
	private void startChannelLogo(){
		// A channelid of 0 means no logo, but the next tick is scheduled either way so the
		// countdown continues.
		if(channelid!=0){
			channel_logo.setVisibility(View.VISIBLE);
			belsazo_text.setVisibility(View.GONE);
			belsazo_text.startAnimation(channel_logo_fade_out);
			channel_logo.startAnimation(channel_logo_fade_in);
		}
		getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_DELAY_PROCESS, 1000);
	}
 
	private void initViews(){
		overridePendingTransition(0, 0);
		mTextSplash = (TextView)this.findViewById(R.id.splash_text);
		splashBg = (ImageView)findViewById(R.id.splash_bg); 
		belsazo_text = (ImageView)findViewById(R.id.belsazo_text);
		channel_logo = (ImageView)findViewById(R.id.channel_logo); 
		mBmp = util.getSpalashBg();
		if(mBmp!=null){
			splashBg.setImageBitmap(mBmp);
		}
		  
		// the enroll and skip buttons are only offered until this time
		long enrollEndTime = 1446278400000L;
		long now = System.currentTimeMillis();
		
		// The file is decoded only to confirm a usable image exists; that bitmap is recycled at
		// the end of the branch once the buttons are set up.
		Bitmap enrollBmp = null;
		String sFile = util.getSplashBgFilename();
		File f = new File(sFile);
		if(f.exists()){
			enrollBmp = util.decodeFile(sFile,720.0,1280.0);
		}
  		
		if(now<enrollEndTime&&enrollBmp!=null){
			bShowEnrollButton = true;
			final Button btn_enroll = (Button)findViewById(R.id.btn_enroll);
			btn_enroll.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent("android.intent.action.VIEW");
	                i.setData(Uri.parse("http://enroll.example/s/event"));
	                startActivity(i);
				}
			});
			btn_skip = (Button)findViewById(R.id.btn_skip);
			btn_skip.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Dropping the pending tick stops processDelayProcess from calling
					// gotoLoginActivity a second time after the skip.
					getWeakHandler().removeMessages(BelsazoConstant.MSG_DELAY_PROCESS);
					gotoLoginActivity();
				}
			});
			btn_enroll.setVisibility(View.VISIBLE);
			btn_skip.setVisibility(View.VISIBLE);
			enrollBmp.recycle();
		}else{
			bShowEnrollButton = false;
		} 
		  
		channelid = util.getSplashId();
		if(channelid>0){
			channel_logo.setImageResource(channelid);
		}
		channel_logo_fade_out = AnimationUtils.loadAnimation(this, R.anim.channel_log_fade_out);
		channel_logo_fade_in = AnimationUtils.loadAnimation(this, R.anim.channel_log_fade_in);
	}
	
	private void init() {
		myconfig.getSystemConfig().setLoginSuccess(false);
		// initViews must run before setSplashColor, which writes to mTextSplash.
		initViews();
		setSplashColor();
		startInitThread();
		getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_DELAY_PROCESS, 2000);
	}
	
	private void startInitThread(){
		InitThread thread = new InitThread(getWeakHandler());
		thread.start();
	}
	
	private void releaseResource(){
		if(channel_logo_fade_out!=null){
			channel_logo_fade_out.cancel();
		}
		if(channel_logo_fade_in!=null){
			channel_logo_fade_in.cancel();
		}
		releaseBmp();
	}

	public void onDestroy()  {
		releaseResource();
		super.onDestroy();
	}
	 
	public void onBackPressed() {
		if(myconfig.isLogOut()){
			Log.d(myconfig.getTag(),"SplashActivity onBackPressed");
		}
		// The config is torn down before the back press closes the splash.
		myconfig.deinit();
		super.onBackPressed(); 
	}
	
    private void setSplashColor(){
    	String sText = getResources().getString(R.string.splash);
		SpannableString ss = new SpannableString(sText);
		int iLen = sText.length();
        // The first iLen/2 characters take the left colour and the rest the right one; for a
        // 7-character string that is 0..3 and 3..7, so an odd middle character goes to the right
        // part.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.splash_text_left_color)), 0, iLen/2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.splash_text_right_color)), iLen/2, iLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextSplash.setText(ss);
    }
	
	private void detectNewAppAvailable(){
		boolean needUpgrade = false;
		int versionCode = myconfig.getSystemConfig().getNetworkRequestVersion();
		// An upgrade is offered only when the version recorded for the request is strictly lower
		// than the one reported from the network; equal values do nothing.
		if(versionCode<myconfig.getSystemConfig().getVersionInNet()){
			needUpgrade = true;
		}
		if(needUpgrade){
			 bPrepareUpgrade = true;
			 AppUpgradeManager manager = new AppUpgradeManager(this,myconfig.getSystemConfig().getVersionUrl(),
					 	myconfig.getSystemConfig().getVersionIntroduction());
			 manager.newVersionPrompt();
		}
	}
	
	/**
	 * startLoginActivity opens MusicMainActivity in a new task with no transition, then the splash
	 * finishes.
	 */
	public void gotoLoginActivity(){
		startLoginActivity();
		finishSplash();
	} 
	
	public void finishSplash(){
		finish();
	}
	
	private void startLoginActivity(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(this, MusicMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);  
		overridePendingTransition(0, 0); 
	}
 
	protected void processThreadFinish() {
		super.processThreadFinish();
		// The upgrade check runs after the base handling of the thread-finish event; if it sets
		// bPrepareUpgrade before the countdown ends, the splash stays open.
		detectNewAppAvailable();
	}

	protected void processDelayProcess() {
		super.processDelayProcess();
		// splash_step starts at 5 and drops by one per MSG_DELAY_PROCESS, so case 4 runs on the first
		// tick (2000 ms after init) and case 0 ends the splash.
		switch(--splash_step){
		case 0:
			if(!bPrepareUpgrade){
				gotoLoginActivity(); 
			}
			break; 
		case 4:
			startChannelLogo();
			break;
		default:
			// With the buttons shown, the ticks at steps 3, 2 and 1 relabel skip, for example 3
			// followed by the skip string, and the fifth tick leaves about 6000 ms after init.
			// Without them, step 3 is forced to 1 so the next tick reaches 0, about 4000 ms after
			// init.
			if(bShowEnrollButton){
				btn_skip.setText(String.format("%d %s",splash_step,getResources().getString(R.string.skip)));
			}else{
				splash_step = 1;
			}
			getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_DELAY_PROCESS, 1000);
			break;
		}  
	}
	
	private void processChecker(){
		int x;
		int y;
		int z;
		if(iIndex<iCount){
			x = checker.getFiledOfIndex(iIndex,0);
			y = checker.getFiledOfIndex(iIndex,1);
			z = checker.getFiledOfIndex(iIndex,2);
			checker.addData(x,y,z);
			checker.getSteps();
			++iIndex;
		}
	}
	
	/**
	 * Feeds one stored value with its time to the checker and recounts steps; processUpdate calls
	 * this every 40 ms and keeps rescheduling even after the samples run out.
	 */
	private void processJsonChecker(){
		if(iIndex<iCount){
			checker.addData(checker.getValueOfIndex(iIndex),checker.getTimeOfIndex(iIndex));
			checker.getSteps();
			++iIndex;
		}
	}
	
	protected void processUpdate() {
		super.processUpdate();
		processJsonChecker();
		getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_PROGRESS_UPDATE, 40);
	} 
}
