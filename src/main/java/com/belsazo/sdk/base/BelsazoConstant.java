/*
 * Gathers the app's shared settings as public static fields: database and preference names, server
 * and local error codes, list and page selectors, handler message and activity request codes,
 * timing and size limits, and file paths on external storage. Fields with literal initializers are
 * compile-time constants, so their values are copied into every class that reads them, and
 * changing one means recompiling those classes. The path strings are not constants: they are built
 * once, when the class is initialized, by appending subfolders to the external storage root, and
 * each later path builds on PATH_APP_STORAGE.
 */
package com.belsazo.sdk.base;

import android.hardware.SensorManager;
import android.os.Environment;

public class BelsazoConstant {

	public static final String TAG = "belsazo";
	public static final int DATABASE_VERSION  = 2;
	public static final String DATABASE_NAME  = "belsazo.db";
	
	public static final String PREFERENCE_NAME  = "config";
	
	/**
	 * Because these flags are constant booleans, a branch on either one in another class is fixed
	 * when that class is compiled, so flipping a flag needs a full rebuild.
	 */
	public static final boolean IS_LOG_OUT = true;
	public static final boolean IS_DEMO_MODE = false;
	
	public static final int SERVER_WEB  = 0;
	public static final int SERVER_TEST = 1;
	
	/**
	 * Values fall in separate blocks (1000–1003, 1200–1202, 2000–2001 and 3002) rather than one
	 * run, so matching them means naming each value or each block.
	 */
	public static final int URL_RET_CODE_EMAIL_EXIST    = 1000;
	public static final int URL_RET_CODE_EMAIL_EMPTY    = 1001;
	public static final int URL_RET_CODE_USER_NAME_EMPTY= 1002;
	public static final int URL_RET_CODE_USER_EXIST     = 1003;
	public static final int URL_RET_CODE_USER_NOT_EXIST = 2000;
	public static final int URL_RET_PASSWORD_ERROR      = 2001;
	public static final int URL_RET_AGE_ERROR           = 1200;
	public static final int URL_RET_SEX_ERROR           = 1201;
	public static final int URL_RET_USER_TYPE_ERROR     = 1202;
	public static final int URL_RET_CODE_USER_NOT_EXIST2= 3002;
	
	/**
	 * Values run from 0 to 6 and then jump to 10 for ERROR_UNKNOW, so 7 to 9 are unassigned.
	 */
	public static final int ERROR_NO_ERROR          = 0;
	public static final int ERROR_USERNAME_TOO_SHORT= 1;
	public static final int ERROR_PASSWORD_TOO_SHORT= 2;
	public static final int ERROR_FORMAT_ERROR      = 3;
	public static final int ERROR_USER_EXIST        = 4;
	public static final int ERROR_AGE_ERROR         = 5;
	public static final int ERROR_NO_NETWORK        = 6;
	public static final int ERROR_UNKNOW            = 10;
	
	public static final int MUSIC_STATE_ONLINE    = 0; 
	public static final int MUSIC_STATE_DOWNLOADED= 1; 
	public static final int MUSIC_STATE_DOWNLOADING= 2;
	public static final int MUSIC_STATE_UNKNOW     = 3;
	
	public static final int MUSIC_SEARCH_TYPE_BPM=0; 
	public static final int MUSIC_SEARCH_TYPE_GENRE=1; 
	public static final int MUSIC_SEARCH_TYPE_SCENE=2; 
	public static final int MUSIC_SEARCH_TYPE_DURATION=3; 
	
	public static final int GENDER_MALE   = 1;
	public static final int GENDER_FEMALE = 2;
	
	public static final int REQUEST_TIME_OUT_SECOND = 3;
	public static final int CACHE_TIME_OUT_SECOND   = 5;
	
	public static final int HTTP_POST = 0;
	public static final int HTTP_GET  = 1;
	
	/**
	 * 206 is the HTTP Partial Content status, which a server sends for a satisfied Range request;
	 * 200 is the plain OK status.
	 */
	public static final int HTTP_200  = 200;
	public static final int HTTP_206  = 206;
	
	public static final int DOWNLOAD_FORMAT_PICTURE  = 0;
	public static final int DOWNLOAD_FORMAT_MUSIC    = 1;
	public static final int DOWNLOAD_FORMAT_TRAIL    = 2;
	public static final int DOWNLOAD_FORMAT_PICTURE2 = 3;
	
	public static final String QQ_APPID     = "YOUR_QQ_APP_ID";
	public static final String QQ_APP_KEY   = "YOUR_QQ_APP_KEY";
	
	public static final String WEIXIN_APPID     = "YOUR_WEIXIN_APP_ID";
	public static final String WEIXIN_APPSECRET = "YOUR_WEIXIN_APP_SECRET";
	public static final String WEIXIN_ID        = "YOUR_WEIXIN_ACCOUNT_ID";
	
	public static final String WEIBO_APPKEY     = "YOUR_WEIBO_APP_KEY";
	public static final String SINA_REDIRECT_URL= "http://sns.whalecloud.com/sina2/callback";
	public static final String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";
	public static final String SINA_WEIBO_ID    = "YOUR_SINA_WEIBO_ID";
	/**
	 * The scope is a concatenation of literals, so it is still a compile-time constant. Each piece
	 * must keep its trailing comma so that the joined scope names stay comma-separated.
	 */
	public static final String SINA_SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	
	public static final int MAX_DOWNLOADS_AT_THE_SAME_TIME = 5;
	public static final int MAX_UPLOADS_AT_THE_SAME_TIME   = 5;
	public static final int LOW_MEMORY_SAVE_LEVEL = 80;
	public static final int MAX_TRAILS_IN_LOCAEL  = 10;
	
	public static final int USERNAME_LENGTH_MIN = 2;
	
	/**
	 * Numbered 1 through 8, so 0 is not a list type here, unlike the MUSIC_PAGE values below,
	 * which start at 0.
	 */
	public static final int MUSIC_LIST_TYPE_SEARCH = 1;
	public static final int MUSIC_LIST_TYPE_DOWNLOADED = 2;
	public static final int MUSIC_LIST_TYPE_DOWNLOADING= 3;
	public static final int MUSIC_LIST_TYPE_FAVORITE = 4;
	public static final int MUSIC_LIST_TYPE_ONLINE   = 5;
	public static final int MUSIC_LIST_TYPE_SCENE    = 6;
	public static final int MUSIC_LIST_TYPE_GENRE    = 7;
	public static final int MUSIC_LIST_TYPE_RECENT   = 8;
	
	public static final int DICTONARY_TYPE_SEX     = 1;
	public static final int DICTONARY_TYPE_SCENE   = 2;
	public static final int DICTONARY_TYPE_GENRE   = 3;
	public static final int DICTONARY_TYPE_UNIT    = 4;
	public static final int DICTONARY_TYPE_BPM     = 5;
	public static final int DICTONARY_TYPE_DURATION= 6;
	
	public static final int MAX_SCENE = 5;
	public static final int MAX_GENRE = 10;
	
	public static final String MUSIC_BASE_INFO      = "baseinfo";
    
	/**
	 * The default zoom equals the maximum, so the map opens at the top of the 12 to 16 range.
	 */
	public static final int MAP_CAMERA_ZOOM     = 16;
	public static final int MAP_CAMERA_ZOOM_MAX = 16;
	public static final int MAP_CAMERA_ZOOM_MIN = 12;
	public static final int TRAIL_LINE_WIDTH    = 15;
	public static final int TRAIL_FILTER_BPM    = 280;
	public static final int PHOTO_STAND_SIZE    = 300;
	
	public static final int MUSIC_PAGE_GENRE    = 0;
	public static final int MUSIC_PAGE_SCENE    = 1;
	public static final int MUSIC_PAGE_SEARCH   = 2;
	public static final int MUSIC_NEXT_SEGMENT_TIME = 90;
	
	/**
	 * SensorManager.GRAVITY_EARTH is standard gravity, 9.80665 m/s², which is about the magnitude
	 * an accelerometer reports when the device is at rest.
	 */
	public static final float GRAVITY_ACCELEROMETER_VALUE = SensorManager.GRAVITY_EARTH;//defined in android sdk
	
	public static final int UNIT_TYPE_CHINESE = 1;
	public static final int UNIT_TYPE_ENGLISH = 2;
	
	public static final int TAB_PAGE_MUSIC_MAIN  = 0;
	public static final int TAB_PAGE_LIST_HISTORY= 1;
	public static final int TAB_PAGE_LIST_RUN    = 2;
	
	public static final int AUDIO_FOCUS_CHANGE_TIME_SPACE = 1000;
	
	/**
	 * The message codes 10, 11 and 12 here and 1000, 1001, 1002, 1004 and 1005 below all differ
	 * from one another, so a single handler switch on them can tell them apart.
	 */
	public static final int MSG_ERROR_DISAPEAR = 10;
	public static final int ERROR_MSG_DISAPEAR_TIME = 3000;
	
	public static final int MSG_ANIMATION_TIMER = 11;
	public static final int MSG_DELAY_PROCESS = 12;
	
	public static final int SPLASH_TIME    = 3000;
	public static final int PASSWORD_LENGTH_MIN = 6;
	
	public static final int MSG_REQUEST_FINISH  = 1000;
	public static final int MSG_DOWNLOAD_FINISH = 1001;
	public static final int MSG_PROGRESS_UPDATE = 1002;
	public static final int MSG_UPLOAD_FINISH   = 1004;
	public static final int MSG_THREAD_FINISH   = 1005;
	
	public static final int MUSIC_REFRESH_MODE_EXPAND = 0;
	public static final int MUSIC_REFRESH_MODE_GROUP  = 1;
	
	public static final int LOCATION_TYPE_NONE= 0;
	public static final int LOCATION_TYPE_GPS = 1;
	public static final int LOCATION_TYPE_LBS = 2;
	
	public static final int GPS_ACCURACY_DOT = 60;
	
	public static final int GPS_AVALIABLE_ACCURACY = 80;
	public static final int GPS_LOCATION_INTERVAL = 1000;
	public static final int GPS_LOCATION_DISTANCE =5;
	
	public static final int NETWORK_TYPE_NONE = 0;
	public static final int NETWORK_TYPE_MOBILE = 1;
	public static final int NETWORK_TYPE_WIFI = 2;
	
	/**
	 * The request codes 10 to 13 and the reserved 20 and 21 are all distinct, so an activity's
	 * onActivityResult can tell which request returned.
	 */
	public static final int REQUEST_CODE_CAPTURE_CAMEIA = 10;
	public static final int REQUEST_CODE_PICK_IMAGE     = 11;
	public static final int REQUEST_CODE_BT_CONNECT      = 12;
	public static final int REQUEST_CODE_BT_ENABLE       = 13;
	
	public static final int REQUEST_CODE_BELSAZO_RESERVED = 20;
	public static final int REQUEST_CODE_BELSAZO_RESERVED1 = 21;

	/**
	 * PRODUCT_DIR is declared below but is a constant String, and the qualified name allows the
	 * forward reference, so its value "belsazo" is inlined here rather than read as null. With a
	 * storage root of /storage/emulated/0, the result is /storage/emulated/0/belsazo/.
	 */
	public static final String PATH_APP_STORAGE  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + BelsazoConstant.PRODUCT_DIR + "/";
	public static final String PRODUCT_DIR       = "belsazo";
	/**
	 * Each folder path ends in "/" so that a file name can be appended directly; for example, this
	 * one is PATH_APP_STORAGE followed by "Music/".
	 */
	public static final String PATH_DOWN_MUSIC   = PATH_APP_STORAGE + "Music/";
	public static final String PATH_DOWN_PICTURE = PATH_APP_STORAGE + "Picture/";
	public static final String PATH_DOWN_TRAIL   = PATH_APP_STORAGE + "Trail/";
	public static final String PATH_RUN_PHOTO    = PATH_APP_STORAGE + "photos/";
	public static final String PATH_RUN_VOICE    = PATH_APP_STORAGE + "voice/";
	public static final String PATH_DOWN_CONTROLSOUND  = PATH_APP_STORAGE + "ControlSound/";
	/**
	 * This path names a single file rather than a folder, so it has no trailing slash.
	 */
	public static final String PATH_BAIDU_LICENCE= PATH_APP_STORAGE + "baidu_tts_licence.dat";
	
	public static final String PATH_SOUND_MUSICSUFFIX = ".wav";
	
	/**
	 * Each of these is a complete file name: the control-sound folder, a fixed name, and then the
	 * .wav suffix.
	 */
	public static final String PATH_SOUND_OPEN           = BelsazoConstant.PATH_DOWN_CONTROLSOUND + "控制模式-开启" + PATH_SOUND_MUSICSUFFIX;
	public static final String PATH_SOUND_CLOSE          = BelsazoConstant.PATH_DOWN_CONTROLSOUND + "控制模式-关闭" + PATH_SOUND_MUSICSUFFIX;
	public static final String PATH_SOUND_TOGGLE         = BelsazoConstant.PATH_DOWN_CONTROLSOUND + "控制模式-翻转" + PATH_SOUND_MUSICSUFFIX;
	/**
	 * Unlike the paths around them, these five end in a dash and carry no .wav suffix, so as
	 * declared they are not complete file names.
	 */
	public static final String PATH_SOUND_STYLE_SCENE    = BelsazoConstant.PATH_DOWN_CONTROLSOUND + "风格律动-场景-xx-";
	public static final String PATH_SOUND_STYLE_MOOD     = BelsazoConstant.PATH_DOWN_CONTROLSOUND + "风格律动-心情-xx-";
	public static final String PATH_SOUND_STYLE_PLAY     = BelsazoConstant.PATH_DOWN_CONTROLSOUND + "风格律动-娱乐-xx-";
	public static final String PATH_SOUND_COLOR          = BelsazoConstant.PATH_DOWN_CONTROLSOUND + "控制模式-颜色控制-H-";
	public static final String PATH_SOUND_LIGHT          = BelsazoConstant.PATH_DOWN_CONTROLSOUND + "控制模式-颜色控制-V-";
	public static final String PATH_SOUND_MUSICON        = BelsazoConstant.PATH_DOWN_CONTROLSOUND + "音乐模式-开启"+ PATH_SOUND_MUSICSUFFIX;
	public static final String PATH_SOUND_MUSICOFF       = BelsazoConstant.PATH_DOWN_CONTROLSOUND + "音乐模式-关闭"+ PATH_SOUND_MUSICSUFFIX;
	
	public static final String BELSAZO_MD5 = "A4:06:5C:CC:77:D1:E4:E4:BE:F1:66:7A:7B:4B:78:75";
	
	public static final int RUN_COUNT_DOWN_TIMER = 3;   //运动倒计时3秒
	
	public static final int RUN_STEP_BPM_SECONDS = 30;  //运动中，30秒取个值看看
	
	/**
	 * The states start at 0 while the modes below start at 1, so 0 is a valid state but not a
	 * valid mode.
	 */
	public static final int SPORT_STATE_SPORT = 0; //运动
	public static final int SPORT_STATE_PAUSE = 1; //暂停:不跑步也不走
	
	public static final int SPORT_MODE_OUTDOOR = 1; //户外
	public static final int SPORT_MODE_INDOOR = 2;  //户内
	
	public static final int BT_POLL_PERIOD = 160;  //发现周期
	public static final int BT_KEY_MONITOR_PERIOD = 1300;  //按键检测时间
	
	/**
	 * Tone types use 0 and 1, while GENDER_MALE and GENDER_FEMALE use 1 and 2, so a gender value
	 * cannot be used as a tone type unchanged.
	 */
	public static final int SIRI_TONE_TYPE_MALE   = 0;   //男生
	public static final int SIRI_TONE_TYPE_FEMALE = 1;   //女生
	
	public static final String BAIDU_SIRI_APP_ID = "YOUR_BAIDU_APP_ID";
	public static final String BAIDU_SIRI_APP_KEY= "YOUR_BAIDU_APP_KEY";
	
	public static final String BELSAZO_RINGTONE_ID= "60057001284";

	/**
	 * Unlike every other field here, these two are not final, so any code can overwrite the demo
	 * position at run time, and the new value is shared across the whole process.
	 */
	public static double DEMO_POS_LNG = 113.943631;
	public static double DEMO_POS_LAT = 22.527832;
	
}
