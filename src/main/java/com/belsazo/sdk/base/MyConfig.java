package com.belsazo.sdk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.belsazo.sdk.BelsazoApplication;
import com.belsazo.sdk.controller.MusicInfoDB;
import com.belsazo.sdk.controller.MusicPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's hub: owns the system and user settings, the signed-in person, the music player, the
 * database, the downloads, the run totals, the last run log, the music page data (scenes, genres,
 * search list) and the file paths, and keeps the network type.
 *
 * Low memory: processLowMemory saves the important data and marks it as saved in the
 * "config_memory" preferences. If the process is then killed and started again, the new instance
 * finds that mark (isLowMemKilled) and checkMemoryRecycle restores the saved data. A normal exit
 * (deinit) clears the mark.
 */
public class MyConfig {

	private static MyConfig instance = null;

	/**
	 * One file holds both the "saved_data" mark and the person keys written by savePersonInfo.
	 * Clearing the mark leaves the person keys in place.
	 */
	private static final String MEMORY_PREFERENCE = "config_memory";

	// Which server set of belsazo.prop is used: BelsazoConstant.SERVER_WEB or SERVER_TEST.
	private static final int SERVER_TYPE = BelsazoConstant.SERVER_WEB;

	private Context mContext;

	private SystemConfig mSystemConfig;
	private UserConfig mUserConfig;
	private PersonInfo mPersonInfo;
	private MusicPlayer mPlayer;
	private MusicInfoDB mDatabase;
	private DownloadManager mDownloadManager;
	private RunStatisticsInfo mRunStatisticsInfo;
	private RunLogInfo mLastRunLog;

	// music page data; an index is raised each time its data changes, so pages can see it
	private CategoryPageInfo mScenePageData;
	private CategoryPageInfo mGenrePageData;
	private List<Music> mMusicSearchList;
	private int iScenePageDataIndex;
	private int iGenrePageDataIndex;
	private int iSearchPageDataIndex;

	private String mDataPath;
	private String mMusicPath;
	private String mTrailPath;
	private String mDownloadingPropName;

	/**
	 * Only checkNetwork changes this, and nothing in this class listens for network changes, so
	 * callers must call checkNetwork again to refresh it.
	 */
	private int iNetworkType = BelsazoConstant.NETWORK_TYPE_NONE;

	private boolean bSavedData;		// processLowMemory has saved the data since the last checkMemoryRecycle
	private boolean bLowMemKilled;	// this process started after one that had saved its data
	/**
	 * Set once and never cleared, so the restore in checkMemoryRecycle runs at most once per
	 * process.
	 */
	private boolean bDataRestored;

	private MyConfig() {
	}

	/**
	 * The instance is stored before init() runs, because the objects made in init() (database,
	 * download manager, helpers) call getInstance() themselves.
	 */
	public static synchronized MyConfig getInstance() {
		if (instance == null) {
			instance = new MyConfig();
			// Synchronized locks are re-entrant, so a getInstance() call made during init() on
			// this thread returns the half-filled hub. Fields assigned later in init() are still
			// null at that point.
			instance.init();
		}
		return instance;
	}

	private void init() {
		mContext = BelsazoApplication.getContext();

		// The paths come first, so getDataPath() and the others already answer while the objects
		// below are made.
		initPath();

		mScenePageData = new CategoryPageInfo();
		mGenrePageData = new CategoryPageInfo();
		mMusicSearchList = new ArrayList<Music>();

		mSystemConfig = SystemConfig.getInstance();
		mSystemConfig.loadSystemConfig(mContext);

		mPersonInfo = new PersonInfo();
		// an empty favourite list until a login fills it, so that a new user's favourites are kept
		mPersonInfo.getFavorite().setList("");
		// Without a context the body data keep the zeros set by clear().
		if (mContext != null) {
			mPersonInfo.setDefaultData(mContext.getResources().getConfiguration().locale.getLanguage());
		}

		mUserConfig = UserConfig.getInstance();
		// The person id is still 0 here: the new PersonInfo starts at id 0 and setDefaultData
		// leaves the id alone. So the settings for id 0 are loaded.
		mUserConfig.loadUserConfig(mPersonInfo.getId(), mContext);

		mRunStatisticsInfo = RunStatisticsInfo.getInstance();
		mRunStatisticsInfo.loadRunStatisticsInfo(mContext);

		mLastRunLog = new RunLogInfo();
		mPlayer = new MusicPlayer();

		if (mContext != null) {
			mDatabase = new MusicInfoDB(mContext);
		}
		mDownloadManager = DownloadManager.getInstance();

		if (mContext != null) {
			SharedPreferences sp = mContext.getSharedPreferences(MEMORY_PREFERENCE, Context.MODE_PRIVATE);
			// Read only here. checkMemoryRecycle clears the stored mark but not this field, so
			// isLowMemKilled() stays true for the life of the process.
			bLowMemKilled = sp.getBoolean("saved_data", false);
		}
		checkNetwork(mContext);

		if (isLogOut()) {
			Log.d(getTag(), "MyConfig init, data path:" + mDataPath + ", lowMemKilled:" + bLowMemKilled);
		}
	}

	/**
	 * Data, music and trail folders under the app's files folder; each path ends with "/".
	 */
	private void initPath() {
		// Without a context the root stays empty and the paths become "/data/", "/Music/" and
		// "/Trail/". The folders are then not created.
		String sRoot = "";
		if (mContext != null) {
			sRoot = mContext.getFilesDir().getAbsolutePath();
		}
		mDataPath = sRoot + "/data/";
		mMusicPath = sRoot + "/Music/";
		mTrailPath = sRoot + "/Trail/";
		mDownloadingPropName = mDataPath + "downloading.prop";

		if (mContext != null) {
			new File(mDataPath).mkdirs();
			new File(mMusicPath).mkdirs();
			new File(mTrailPath).mkdirs();
		}
	}

	public String getTag() {
		return BelsazoConstant.TAG;
	}

	public boolean isLogOut() {
		return BelsazoConstant.IS_LOG_OUT;
	}

	public SystemConfig getSystemConfig() {
		return mSystemConfig;
	}

	public UserConfig getUserConfig() {
		return mUserConfig;
	}

	public PersonInfo getPersonInfo() {
		return mPersonInfo;
	}

	public MusicPlayer getPlayer() {
		return mPlayer;
	}

	/**
	 * Null only when the app context was not there when the hub was made.
	 */
	public MusicInfoDB getDatabase() {
		return mDatabase;
	}

	public DownloadManager getDownloadManager() {
		return mDownloadManager;
	}

	public RunStatisticsInfo getRunStatisticsInfo() {
		return mRunStatisticsInfo;
	}

	/**
	 * The last run; a run made without signing in stays here until LoginThread stores it for the
	 * user who signs in.
	 */
	public RunLogInfo getLastRunLog() {
		return mLastRunLog;
	}

	public String getDataPath() {
		return mDataPath;
	}

	public String getMusicPath() {
		return mMusicPath;
	}

	public String getTrailPath() {
		return mTrailPath;
	}

	/**
	 * The file (read through PropUtil) that records the progress of unfinished music downloads.
	 */
	public String getDownloadingPropName() {
		return mDownloadingPropName;
	}

	/* servers, from belsazo.prop through SystemConfig */

	public String getMainServer() {
		// SERVER_TYPE is a compile-time constant, so each server getter always takes the same
		// branch. Changing the constant switches all five together.
		return SERVER_TYPE == BelsazoConstant.SERVER_TEST ? mSystemConfig.getTestMainServer()
				: mSystemConfig.getWebMainServer();
	}

	public int getMainServerPort() {
		return SERVER_TYPE == BelsazoConstant.SERVER_TEST ? mSystemConfig.getTestMainServerPort()
				: mSystemConfig.getWebMainServerPort();
	}

	public String getCategory() {
		return SERVER_TYPE == BelsazoConstant.SERVER_TEST ? mSystemConfig.getTestServerCategory()
				: mSystemConfig.getMainServerCategory();
	}

	public String getLiveShowingServer() {
		return SERVER_TYPE == BelsazoConstant.SERVER_TEST ? mSystemConfig.getTestLivingShowServer()
				: mSystemConfig.getWebLivingShowServer();
	}

	public int getLiveShowingUploadPort() {
		return SERVER_TYPE == BelsazoConstant.SERVER_TEST ? mSystemConfig.getTestLivingShowServerUploadPort()
				: mSystemConfig.getWebLivingShowServerUploadPort();
	}

	/* music page data */

	public CategoryPageInfo getScenePageData() {
		return mScenePageData;
	}

	public CategoryPageInfo getGenrePageData() {
		return mGenrePageData;
	}

	public List<Music> getMusicSearchList() {
		return mMusicSearchList;
	}

	public int getScenePageDataIndex() {
		return iScenePageDataIndex;
	}

	public int getGenrePageDataIndex() {
		return iGenrePageDataIndex;
	}

	public int getSearchPageDataIndex() {
		return iSearchPageDataIndex;
	}

	public void addScenePageDataIndex() {
		// deinit resets all three indexes to 0.
		iScenePageDataIndex++;
	}

	public void addGenrePageDataIndex() {
		iGenrePageDataIndex++;
	}

	public void addSearchPageDataIndex() {
		iSearchPageDataIndex++;
	}

	/* network */

	public void checkNetwork() {
		checkNetwork(BelsazoApplication.getContext());
	}

	/**
	 * Reads the active network into getNetworkType(): BelsazoConstant.NETWORK_TYPE_NONE (0),
	 * NETWORK_TYPE_MOBILE (1) or NETWORK_TYPE_WIFI (2).
	 */
	public void checkNetwork(Context context) {
		int iType = BelsazoConstant.NETWORK_TYPE_NONE;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				// Any connected network that is not Wi-Fi counts as mobile, including types such
				// as Ethernet.
				iType = info.getType() == ConnectivityManager.TYPE_WIFI ? BelsazoConstant.NETWORK_TYPE_WIFI
						: BelsazoConstant.NETWORK_TYPE_MOBILE;
			}
		}
		iNetworkType = iType;
	}

	public int getNetworkType() {
		return iNetworkType;
	}

	/* saving and low memory */

	/**
	 * Writes the settings, the run totals and the person to their preferences.
	 */
	public void saveImportantData() {
		// Falls back to the application context when the hub was made without one.
		Context context = mContext != null ? mContext : BelsazoApplication.getContext();
		if (context == null) {
			return;
		}
		mSystemConfig.saveSystemConfig(context);
		mUserConfig.saveUserConfig();
		mRunStatisticsInfo.saveRunStatisticsInfo(context);
		savePersonInfo(context);
	}

	public void processLowMemory() {
		processLowMemory(BelsazoApplication.getContext());
	}

	/**
	 * Saves the important data and the temporary state, and marks it as saved so that a restarted
	 * process can restore it.
	 */
	public void processLowMemory(Context context) {
		if (context == null) {
			return;
		}
		if (isLogOut()) {
			Log.d(getTag(), "processLowMemory");
		}
		// The mark is written last, after the data, so a restarted process never finds the mark
		// without the data.
		saveImportantData();
		mSystemConfig.savePreferenceTempValue(context);

		SharedPreferences sp = context.getSharedPreferences(MEMORY_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("saved_data", true);
		// commit() writes synchronously, unlike apply(), so the mark is on disk before this method
		// returns and the process may be killed.
		editor.commit();
		bSavedData = true;
	}

	public boolean isSavedData() {
		return bSavedData;
	}

	public boolean isLowMemKilled() {
		return bLowMemKilled;
	}

	/**
	 * Called when a screen is made. After a restart following processLowMemory it restores the
	 * saved person, temporary state and user settings once. It also allows the next
	 * processLowMemory, since the app is in use again.
	 */
	public void checkMemoryRecycle() {
		if (bLowMemKilled && !bDataRestored && mContext != null) {
			bDataRestored = true;
			if (isLogOut()) {
				Log.d(getTag(), "checkMemoryRecycle: restore saved data");
			}
			mSystemConfig.getPreferenceTempValue(mContext);
			// The person is restored before loadUserConfig, because the user settings are loaded
			// by the restored person id.
			loadPersonInfo(mContext);
			mUserConfig.loadUserConfig(mPersonInfo.getId(), mContext);
			mRunStatisticsInfo.loadRunStatisticsInfo(mContext);

			SharedPreferences sp = mContext.getSharedPreferences(MEMORY_PREFERENCE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("saved_data", false);
			editor.commit();
		}
		bSavedData = false;
	}

	/**
	 * Normal end of the app: stops the music and the downloads, saves the data, closes the
	 * database and empties the page data. The hub stays usable afterwards.
	 */
	public void deinit() {
		if (isLogOut()) {
			Log.d(getTag(), "MyConfig deinit");
		}
		if (mPlayer != null) {
			mPlayer.stopMusic();
		}
		if (mDownloadManager != null) {
			mDownloadManager.stopAll();
		}
		saveImportantData();

		if (mContext != null) {
			SharedPreferences sp = mContext.getSharedPreferences(MEMORY_PREFERENCE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("saved_data", false);
			editor.commit();
		}
		bSavedData = false;

		if (mDatabase != null) {
			mDatabase.close();
		}
		mScenePageData.clear();
		mGenrePageData.clear();
		mMusicSearchList.clear();
		iScenePageDataIndex = 0;
		iGenrePageDataIndex = 0;
		iSearchPageDataIndex = 0;
	}

	private void savePersonInfo(Context context) {
		// SharedPreferences has no double type, and putFloat would lose precision, so height and
		// weight are stored as text.
		SharedPreferences sp = context.getSharedPreferences(MEMORY_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("person_id", mPersonInfo.getId());
		editor.putString("person_name", mPersonInfo.getName());
		editor.putString("person_email", mPersonInfo.getEmail());
		editor.putString("person_avatar", mPersonInfo.getAvatar());
		editor.putInt("person_gender", mPersonInfo.getGender());
		editor.putInt("person_age", mPersonInfo.getAge());
		editor.putString("person_height", "" + mPersonInfo.getHeight());
		editor.putString("person_weight", "" + mPersonInfo.getWeight());
		editor.putInt("person_type", mPersonInfo.getType());
		editor.putString("person_favorite", mPersonInfo.getFavorite().formatStringFromArray());
		editor.commit();
	}

	private void loadPersonInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(MEMORY_PREFERENCE, Context.MODE_PRIVATE);
		// No "person_id" key means savePersonInfo never ran. The person then stays as init() made
		// it.
		if (!sp.contains("person_id")) {
			return;
		}
		mPersonInfo.setId(sp.getInt("person_id", 0));
		mPersonInfo.setName(sp.getString("person_name", ""));
		mPersonInfo.setEmail(sp.getString("person_email", ""));
		mPersonInfo.setAvatar(sp.getString("person_avatar", ""));
		mPersonInfo.setGender(sp.getInt("person_gender", 0));
		mPersonInfo.setAge(sp.getInt("person_age", 0));
		// The text comes from savePersonInfo as "" + a double, e.g. "172.5", which parseDouble
		// reads back exactly.
		mPersonInfo.setHeight(Double.parseDouble(sp.getString("person_height", "0")));
		mPersonInfo.setWeight(Double.parseDouble(sp.getString("person_weight", "0")));
		mPersonInfo.setType(sp.getInt("person_type", 0));
		mPersonInfo.getFavorite().setList(sp.getString("person_favorite", ""));
	}
}
