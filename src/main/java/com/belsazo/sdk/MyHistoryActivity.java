/*
 * Shows the user's profile, run totals and counts of downloaded, downloading, favourite and recent
 * music, with buttons that open the matching screens. On each resume, loadData reloads the photo
 * and, when logged in, trims stored trail data. recycleUpdate then recomputes the counts, redraws
 * the screen and requeues MSG_PROGRESS_UPDATE every second while downloads are pending. In
 * parallel, MSG_DELAY_PROCESS drives processDelayProcess, which animates the total distance over
 * ten steps and then calls refresh so the exact value is shown. processUpdate reruns
 * recycleUpdate.
 */
package com.belsazo.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.GuiderManager;
import com.belsazo.sdk.base.Music;
import com.belsazo.sdk.base.Recent;
import com.belsazo.sdk.base.RunStatisticsInfo;
import com.belsazo.sdk.view.MediaPlayingIcon;
import com.belsazo.sdk.view.SettingItem;

import java.util.List;
import java.util.Locale;

public class MyHistoryActivity extends BaseActivity
{
	private TextView textTotalDistance;
	private TextView textTotalRunTime;
	private TextView textTotalSteps;
	private TextView textTotalCalorie;
	private ImageView imagePhoto;
	/**
	 * Rounded photo owned by this activity; it is recycled through releaseBmp before being
	 * replaced and again on destroy.
	 */
	private Bitmap mBmp;
	private TextView textName;
	private TextView textGender;
	private TextView textHeight;
	private TextView textWeight;
	private SettingItem itemDownloaded;
	private SettingItem itemDownloading;
	private SettingItem itemFavorite;
	private SettingItem itemRecent;
	private View viewUnReg;
	private View viewPersonInfo;
	private List<Music> mMusicList;
	/**
	 * Both counts are written only by refreshCount and read by refresh, so refreshCount must run
	 * first to show current values.
	 */
	private int mDownloadingCount = 0;
	private int mFavoriteCountInDB = 0;
	private GuiderManager guiderManager = GuiderManager.getInstance();
	private View guiderBg;
	private Recent recent = Recent.getInstance();
	/**
	 * Animation step counter; it runs from 0 up to iDelayCount, and refresh writes the exact
	 * distance only once it reaches iDelayCount.
	 */
	private int iDeleyIndex = 0;
	private final int iDelayCount = 10;
	/**
	 * Running sum of step weights; after all ten steps it is 10+9+...+1 = 55, the divisor used in
	 * processDelayProcess.
	 */
	private int iTempDelaySum = 0;
	/**
	 * Also clears the ImageView so it no longer refers to the old bitmap.
	 */
	private void releaseBmp()
	{
		if(mBmp != null && !mBmp.isRecycled())
			mBmp.recycle();
		mBmp = null;
		imagePhoto.setImageBitmap(mBmp);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhistroy);
		setPageName("MyHistoryActivity");
		initViews();
	}
	private void initGuider()
	{
		// The guide overlay appears only while the flag is set; the first touch clears and saves
		// the flag, so it is shown once.
		if(guiderManager.getPersonInfoSetting())
		{
			guiderBg = findViewById(R.id.guider_bg);
			guiderBg.setVisibility(View.VISIBLE);
			guiderBg.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					guiderManager.setPersonInfoSetting(false);
					guiderManager.saveGuider();
					guiderBg.setVisibility(View.GONE);
					return true;
				}});
		}
	}
	private void initViews()
	{
		imagePhoto = (ImageView)findViewById(R.id.photo);
		textName = (TextView)findViewById(R.id.my_name);
		textGender = (TextView)findViewById(R.id.my_gender);
		textHeight = (TextView)findViewById(R.id.my_height);
		textWeight = (TextView)findViewById(R.id.my_weight);
		textTotalRunTime = (TextView)findViewById(R.id.total_runtime);
		textTotalDistance = (TextView)findViewById(R.id.total_distance);
		textTotalCalorie = (TextView)findViewById(R.id.total_calorie);
		textTotalSteps = (TextView)findViewById(R.id.total_steps);
		itemDownloaded = (SettingItem)findViewById(R.id.btn_downloaded);
		itemDownloading = (SettingItem)findViewById(R.id.btn_downloading);
		itemFavorite = (SettingItem)findViewById(R.id.btn_favorite);
		itemRecent = (SettingItem)findViewById(R.id.btn_recent);
		viewUnReg = findViewById(R.id.unreg_text);
		viewPersonInfo = findViewById(R.id.person_info);
		mediaPlayingIcon = (MediaPlayingIcon) findViewById(R.id.media_playing);
		initGuider();
	}
	private void refreshCount()
	{
		// With no database, both counts keep their previous values.
		if(myconfig.getDatabase() != null)
		{
			// The downloading count is the size of the download manager's list; favourites come
			// from the logged-in person's record, otherwise from the local database.
			mDownloadingCount = myconfig.getDownloadManager().getList().size();
			if(myconfig.getSystemConfig().getLoginSuccess() && myconfig.getPersonInfo() != null)
			{
				mFavoriteCountInDB = myconfig.getPersonInfo().getFavorite().getCount();
			}
			else
				mFavoriteCountInDB = myconfig.getDatabase().getFavoriteCountInDB();
		}
	}

	private void releaseResource()
	{
		if (mMusicList != null) {
			mMusicList.clear();
		}
		mMusicList = null;
		releaseBmp();
	}

	public void onBackPressed()
	{
		// checkExit receives the current dialog and returns the one to keep, which is stored back
		// for the next press.
		mSweetAlertDialog = util.checkExit(mSweetAlertDialog,this);
	}
	@Override
	protected void onDestroy()
	{
		releaseResource();

		super.onDestroy();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		loadData();
		iDeleyIndex = 0;
		iTempDelaySum = 0;
		// MSG_DELAY_PROCESS drives processDelayProcess. It is queued before recycleUpdate so the first
		// refresh skips the distance, because iDeleyIndex is 0.
		getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_DELAY_PROCESS, 50);
		recycleUpdate();
	}
	@Override
	protected void onPause()
	{
		myconfig.saveImportantData();
		// Stops the one-second polling while paused; an animation message already queued is left
		// in place.
		getWeakHandler().removeMessages(BelsazoConstant.MSG_PROGRESS_UPDATE);
		super.onPause();
	}
	private void recycleUpdate()
	{
		refreshCount();
		refresh();
		// Polling continues only while downloads are pending. When the count reaches zero, no
		// further MSG_PROGRESS_UPDATE message is queued.
		if(mDownloadingCount > 0)
			getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_PROGRESS_UPDATE, 1000);
	}
	private void loadData()
	{
		if(myconfig.getDownloadManager() != null)
			myconfig.getDownloadManager().checkDownloadingCache();
		if(myconfig.getSystemConfig() != null&& myconfig.getPersonInfo() != null)
		{
			if(myconfig.getSystemConfig().getLoginSuccess())
			{
				// Trail data is trimmed only for a logged-in user with person info.
				util.clearTrailByLimit(myconfig.getPersonInfo().getId());
			}
		}
		initTotalInfoMessage();
		getPhoto();
	}

	private void initTotalInfoMessage()
	{
		if(myconfig.getDatabase() == null)
			return;
	}
	private void refresh()
	{
		// Snapshot of the count made by refreshCount, shown on the downloading item.
		int iDownloading = mDownloadingCount;
		if (mMusicList != null) {
			mMusicList.clear();
		}
		if(myconfig.getDatabase() != null)
		{
			// The database list is filtered in place, so the downloaded count reflects only the
			// entries that survive the filter.
			mMusicList = myconfig.getDatabase().getDownloadedMusics(null);
			util.filterDownloadedList(mMusicList);
		}
		int iDownloaded = 0;
		if (mMusicList != null) {
			iDownloaded = mMusicList.size();
		}
		int iFavorite = 0;
		
		if(myconfig.getPersonInfo()!= null) {
			// The smaller of the database count and the collect count is shown. For example, 12 in
			// the database against 10 collected shows 10. Without person info it stays 0.
			if(mFavoriteCountInDB > myconfig.getPersonInfo().getCollectCount())
			{
				iFavorite = myconfig.getPersonInfo().getCollectCount();
			}
			else
				iFavorite = mFavoriteCountInDB;
		}
		int iRecent = 0;
		if(recent != null)
			iRecent = recent.getCount();


		itemDownloaded.setSummary("" + iDownloaded);
		itemDownloading.setSummary("" + iDownloading);
		itemFavorite.setSummary("" + iFavorite);
		itemRecent.setSummary("" + iRecent);

		// Profile details appear only when logged in with person info; otherwise the unregistered
		// prompt replaces them.
		if(myconfig.getSystemConfig().getLoginSuccess() && myconfig.getPersonInfo() != null)
		{
			viewUnReg.setVisibility(View.INVISIBLE);
			viewPersonInfo.setVisibility(View.VISIBLE);
			textName.setText(myconfig.getPersonInfo().getName());
			// Gender 2 selects the female text, colour and background; any other value selects
			// male.
			textGender.setText(getResources().getString(myconfig.getPersonInfo().getGender() == 2?R.string.female_capital:R.string.male_capital));
			textGender.setTextColor(getResources().getColor(myconfig.getPersonInfo().getGender()==2?R.color.belsazo_color_full_white:R.color.belsazo_color_dark_grey));
			textGender.setBackgroundResource(myconfig.getPersonInfo().getGender()==2?R.drawable.my_gender_female:R.drawable.my_gender_male);
			String sHeight = ""+myconfig.getPersonInfo().getHeight();
			String sWeight = ""+myconfig.getPersonInfo().getWeight();
			// Type 2 shows inches and pounds; any other value shows centimetres and kilograms.
			sHeight += getResources().getString(myconfig.getPersonInfo().getType()==2?R.string.unit_in:R.string.unit_cm);
			sWeight += getResources().getString(myconfig.getPersonInfo().getType()==2?R.string.unit_lb:R.string.unit_kg);
			textHeight.setText(getResources().getText(R.string.height)+":"+sHeight);
			textWeight.setText(getResources().getText(R.string.weight)+":"+sWeight);
		}else
		{
			viewUnReg.setVisibility(View.VISIBLE);
			viewPersonInfo.setVisibility(View.INVISIBLE);
		}

		if(myconfig.getRunStatisticsInfo() != null)
		{
			RunStatisticsInfo runStatisticsInfo = myconfig.getRunStatisticsInfo();
			textTotalRunTime.setText(util.formatTotalRunTime(runStatisticsInfo.getRuntime()));
			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			
			// the animated distance is replaced by the exact value once the animation has finished
			if(iDeleyIndex >= iDelayCount)
			{
				textTotalDistance.setText(util.formatTotalDistance(runStatisticsInfo.getDistance()));
			}
			// Languages ending in "zh" get the Chinese step format.
			if(language.endsWith("zh"))
				textTotalSteps.setText(util.formatChineseTotalSteps(runStatisticsInfo.getSteps()));
			else
				textTotalSteps.setText(util.formatTotalSteps(runStatisticsInfo.getSteps()));
			textTotalCalorie.setText(""+runStatisticsInfo.getCalorie()+getResources().getString(R.string.calorie_unit));
		}
	}

	/**
	 * Reads the photo file, frees the previous bitmap, and builds a rounded copy before recycling
	 * the source. If the rounded result is null, the default photo_bg is shown. It always returns
	 * true.
	 */
	private boolean getPhoto() {
		Bitmap bm = util.getPhotoFile();
		releaseBmp();
		mBmp = util.getRounderPhoto(bm);
		imagePhoto.setImageBitmap(mBmp);
		if(bm != null)
			bm.recycle();
		if(mBmp == null) {
			imagePhoto.setImageResource(R.drawable.photo_bg);
		}
		return true;
	}
	private void startModifyPersonInfoActivity()
	{
		startActivity(new Intent(this, PersonInfoActivity.class));
	}
	private void startHistroyListActivity()
	{
		startActivity(new Intent(this,RunLogActivity.class));
	}
	private void startMusicListActivity(int iType)
	{		
		android.content.Intent intent = new android.content.Intent(this, ListMainActivity.class);
		// type is always 1; currentPage picks the list tab, with 2 for downloaded, 3 for
		// downloading, 4 for favourite and 8 for recent.
		intent.putExtra("type", 1);
		intent.putExtra("currentPage", iType);
		startActivity(intent);
	}
	private void startLoginActivity()
	{
		Intent mIntent=new Intent(Intent.ACTION_MAIN); 
		mIntent.setClass(this, LoginActivity.class);
		startActivity(mIntent);
	}
	public void myClickHandler(View view)
	{
		switch(view.getId())
		{
			case R.id.person_info_btn:
				// Without a successful login, this button opens the login screen instead of the
				// profile editor.
				if(myconfig.getSystemConfig().getLoginSuccess())
					startModifyPersonInfoActivity();
				else
					startLoginActivity();
				break;
			case R.id.my_histroy_log:
				startHistroyListActivity();
				break;
			case R.id.btn_downloaded:
				startMusicListActivity(2);
				break;
			case R.id.btn_recent:
				startMusicListActivity(8);
				break;
			case R.id.btn_favorite:
				startMusicListActivity(4);
				break;
			case R.id.btn_downloading:
				startMusicListActivity(3);
				break;
			default:
				break;	
		}
	}
	@Override
	protected void processUpdate() {
		// Reruns recycleUpdate, which queues the next one-second update only while downloads
		// remain.
		super.processUpdate();
		recycleUpdate();
	}
	@Override
	protected void processDelayProcess() 
	{
		// animates the total distance in steps; 55 is the sum of 1..iDelayCount
		iDeleyIndex++;
		// Step i adds 11-i, so the shown fraction grows 10/55, 19/55, 27/55, and so on to 55/55.
		// Large early steps and small later ones make the counter slow down as it nears the full
		// distance.
		iTempDelaySum += iDelayCount-iDeleyIndex+1;
		RunStatisticsInfo runStatisticsInfo = myconfig.getRunStatisticsInfo();
		if(runStatisticsInfo != null)
			textTotalDistance.setText(util.formatTotalDistance(runStatisticsInfo.getDistance()*iTempDelaySum/55));
		// The delay grows with the step, from 60 ms after step 1 to 140 ms after step 9. After
		// step 10, refresh shows the exact distance.
		if(iDeleyIndex < iDelayCount)
			getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_DELAY_PROCESS, iDeleyIndex*10 + 50);
		else
			refresh();
		
	}
	
}
