package com.belsazo.sdk.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.belsazo.sdk.BelsazoApplication;
import com.belsazo.sdk.R;
import com.belsazo.sdk.controller.MusicInfoDB;
import com.belsazo.sdk.task.BelsazoRequestTask;
import com.belsazo.sdk.view.InfoBar;
import com.belsazo.sdk.view.alertview.SweetAlertDialog;
import com.umeng.message.PushAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Shared helpers of the app (one instance, getInstance()):
 * - formatting of times, distances, speeds and step counts for the screens and the voice prompts;
 * - the local file names: cache files of musics and album pictures, the user's photo, the splash
 *   background, the trails, and the bookkeeping of unfinished music downloads;
 * - the music category pages (scene/genre) from the local database or from the server;
 * - every SweetAlertDialog of the app: the wait dialog, the question dialog and the exit question.
 *
 * Cache file names (getCacheFilePath), each "<music id><extension of the url>":
 *   type 0 (BelsazoConstant.DOWNLOAD_FORMAT_PICTURE)  small album picture, data path, "<id>_small.jpg"
 *   type 1 (DOWNLOAD_FORMAT_MUSIC)                    the music, music path, "<id>.mp3"
 *   type 2 (DOWNLOAD_FORMAT_TRAIL)                    a trail, trail path, "<id>.json"
 *   type 3 (DOWNLOAD_FORMAT_PICTURE2)                 big album picture (may be a gif), data path, "<id>_big.gif"
 * A music file is written as "<name>.down" while it downloads and renamed when it is complete, so
 * the finished files in the music folder tell which musics are downloaded.
 */
public class BelsazoUtil {

	private static BelsazoUtil instance = null;

	private static final Pattern EMAIL_PATTERN = Pattern.compile(
			"^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

	// 对话框按钮：关闭对话框
	public final SweetAlertDialog.OnSweetClickListener mSweetDialogCancelListener = new SweetAlertDialog.OnSweetClickListener() {
		@Override
		public void onClick(SweetAlertDialog sweetAlertDialog) {
			sweetAlertDialog.dismiss();
		}
	};

	// 对话框按钮：关闭对话框并结束其所属的界面
	public final SweetAlertDialog.OnSweetClickListener mSweetDialogFinishListener = new SweetAlertDialog.OnSweetClickListener() {
		@Override
		public void onClick(SweetAlertDialog sweetAlertDialog) {
			sweetAlertDialog.dismiss();
			// The owner is set by createWatingDialog/showAlertDialog; without one, only the dialog
			// closes.
			Activity activity = sweetAlertDialog.getOwnerActivity();
			if (activity != null) {
				activity.finish();
			}
		}
	};

	// 退出询问框的确定按钮：结束最外层的界面（标签页的宿主），即退出程序
	private final SweetAlertDialog.OnSweetClickListener mSweetDialogExitListener = new SweetAlertDialog.OnSweetClickListener() {
		@Override
		public void onClick(SweetAlertDialog sweetAlertDialog) {
			sweetAlertDialog.dismiss();
			Activity activity = sweetAlertDialog.getOwnerActivity();
			if (activity != null) {
				// Climbs to the top parent, so a screen inside the tab host ends the host rather
				// than just itself.
				while (activity.getParent() != null) {
					activity = activity.getParent();
				}
				activity.finish();
			}
		}
	};

	public BelsazoUtil() {
	}

	/**
	 * Lazily created without synchronization, like the other base singletons.
	 */
	public static BelsazoUtil getInstance() {
		if (instance == null) {
			instance = new BelsazoUtil();
		}
		return instance;
	}

	private Context getContext() {
		return BelsazoApplication.getContext();
	}

	private MyConfig getConfig() {
		return MyConfig.getInstance();
	}

	/* ---------------------------------------------------------------------------------------- */
	/* 格式化                                                                                   */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * Seconds as "mm:ss", or "h:mm:ss" from one hour on; e.g. 95 gives "01:35", 3725 gives
	 * "1:02:05". Used for the play position and the length of a mix.
	 */
	public CharSequence formatTime(int iSeconds) {
		// Negative input shows as "00:00".
		if (iSeconds < 0) {
			iSeconds = 0;
		}
		int iHour = iSeconds / 3600;
		int iMinute = (iSeconds % 3600) / 60;
		int iSecond = iSeconds % 60;
		if (iHour > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", iHour, iMinute, iSecond);
		}
		return String.format(Locale.US, "%02d:%02d", iMinute, iSecond);
	}

	/**
	 * Seconds as "hh:mm:ss", e.g. 125 gives "00:02:05". Used for the duration of a run.
	 */
	public CharSequence formatTimeColonStyle(long lSeconds) {
		if (lSeconds < 0) {
			lSeconds = 0;
		}
		long lHour = lSeconds / 3600;
		long lMinute = (lSeconds % 3600) / 60;
		long lSecond = lSeconds % 60;
		// Hours are not capped at two digits, e.g. 360000 gives "100:00:00".
		return String.format(Locale.US, "%02d:%02d:%02d", lHour, lMinute, lSecond);
	}

	/**
	 * Metres as kilometres with two decimals, cut (not rounded), e.g. 3256 gives "3.25". The text
	 * always has a '.', which the distance views and the voice prompts split on.
	 */
	public String formatDistance(long lMeters) {
		if (lMeters < 0) {
			lMeters = 0;
		}
		// 3256 m: 3256 / 1000 = 3 and (3256 % 1000) / 10 = 25, giving "3.25". Below 10 m this
		// gives "0.00".
		return String.format(Locale.US, "%d.%02d", lMeters / 1000, (lMeters % 1000) / 10);
	}

	public String formatDistance(int iMeters) {
		return formatDistance((long) iMeters);
	}

	/**
	 * Average speed in km/h with two decimals, from metres and seconds; e.g. 5000 m in 1800 s
	 * gives "10.00". No time gives "0.00".
	 */
	public CharSequence formatSpeed(int iMeters, long lSeconds) {
		double dSpeed = 0;
		if (lSeconds > 0 && iMeters > 0) {
			// Metres per second times 3.6 gives km/h: 5000 * 3.6 / 1800 = 10.0.
			dSpeed = iMeters * 3.6 / lSeconds;
		}
		return String.format(Locale.US, "%.2f", dSpeed);
	}

	/**
	 * Total run time, kept in minutes, as hours and minutes with the unit words, e.g. 125 gives
	 * "2" + hour + "5" + minute; under one hour only the minutes.
	 */
	public CharSequence formatTotalRunTime(long lMinutes) {
		Context context = getContext();
		if (lMinutes < 0) {
			lMinutes = 0;
		}
		long lHour = lMinutes / 60;
		long lMinute = lMinutes % 60;
		String sMinute = context.getResources().getString(R.string.minute);
		if (lHour > 0) {
			return lHour + context.getResources().getString(R.string.hour) + lMinute + sMinute;
		}
		return lMinute + sMinute;
	}

	/**
	 * Total distance (metres) as kilometres with two decimals and the distance unit.
	 */
	public CharSequence formatTotalDistance(long lMeters) {
		return formatDistance(lMeters) + getContext().getResources().getString(R.string.distance_unit);
	}

	/**
	 * Total steps with thousands separators, e.g. 12345 gives "12,345".
	 */
	public CharSequence formatTotalSteps(long lSteps) {
		return String.format(Locale.US, "%,d", lSteps);
	}

	/**
	 * Total steps for Chinese: from 10000 on in units of ten thousand with one decimal and the
	 * unit word (steps_unit_w), e.g. 123456 gives "12.3" + unit; below that the plain number.
	 */
	public CharSequence formatChineseTotalSteps(long lSteps) {
		// 10000 gives "1.0" plus the unit. Rounding is by %.1f, so 99999 gives "10.0".
		if (lSteps >= 10000) {
			return String.format(Locale.US, "%.1f", lSteps / 10000.0)
					+ getContext().getResources().getString(R.string.steps_unit_w);
		}
		return "" + lSteps;
	}

	/**
	 * Scene and genre ids arrive from the server as "1,2" (also accepted: "[1,2]", with quotes or
	 * spaces). They are stored as ",1,2," so that the database can match one id with
	 * like '%,id,%'. Nothing gives "".
	 */
	public String formatArrayFromNet(String sValue) {
		if (sValue == null) {
			return "";
		}
		// Brackets, quotes and spaces go before the split, e.g. "[\"1\", \"2\"]" gives ",1,2,".
		String sTemp = sValue.replace("[", "").replace("]", "").replace("\"", "").replace(" ", "");
		StringBuilder sb = new StringBuilder();
		String[] items = sTemp.split(",");
		for (int i = 0; i < items.length; i++) {
			// Empty pieces are skipped, e.g. "1,,2," gives ",1,2,".
			if (!items[i].isEmpty()) {
				sb.append(',').append(items[i]);
			}
		}
		if (sb.length() == 0) {
			return "";
		}
		sb.append(',');
		return sb.toString();
	}

	private List<Integer> parseIds(String sIds) {
		List<Integer> list = new ArrayList<Integer>();
		if (sIds == null) {
			return list;
		}
		// The stored form ",1,2," splits into "", "1", "2"; the empty piece is skipped below.
		String[] items = sIds.split(",");
		for (int i = 0; i < items.length; i++) {
			String sItem = items[i].trim();
			if (sItem.isEmpty()) {
				continue;
			}
			try {
				// A piece that is not a whole number is left out; the rest are still read.
				list.add(Integer.parseInt(sItem));
			} catch (NumberFormatException e) {
				// not an id
			}
		}
		return list;
	}

	/**
	 * Genre ids as stored (",1,2,") to their names from the dictionary in the same form
	 * (",Electronic,Pop,"); unknown ids are left out, nothing gives "".
	 */
	public String getGenreStringByIds(String sIds) {
		Dictionary dictionary = Dictionary.getInstance();
		List<Integer> ids = parseIds(sIds);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			// A null name means the dictionary does not know the id.
			String sName = dictionary.getGenreById(ids.get(i));
			if (sName != null) {
				sb.append(',').append(sName);
			}
		}
		if (sb.length() > 0) {
			sb.append(',');
		}
		return sb.toString();
	}

	/**
	 * Same as getGenreStringByIds, for scene ids.
	 */
	public String getSceneStringByIds(String sIds) {
		Dictionary dictionary = Dictionary.getInstance();
		List<Integer> ids = parseIds(sIds);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			String sName = dictionary.getSceneById(ids.get(i));
			if (sName != null) {
				sb.append(',').append(sName);
			}
		}
		if (sb.length() > 0) {
			sb.append(',');
		}
		return sb.toString();
	}

	/**
	 * The icon of a music category: scene ids 1..6 have their own pictures (warm-up, walk, slow,
	 * medium and fast run, relax); 0 and any other value give the plain one. Genre pages pass the
	 * genre id modulo 7.
	 */
	public int getSceneBySceneId(int iSceneId) {
		switch (iSceneId) {
		case 1:
			return R.drawable.scene_prepare;
		case 2:
			return R.drawable.scene_walk;
		case 3:
			return R.drawable.scene_slow_run;
		case 4:
			return R.drawable.scene_medium_run;
		case 5:
			return R.drawable.scene_fast_run;
		case 6:
			return R.drawable.scene_relax;
		default:
			return R.drawable.genre_normal;
		}
	}

	/* ---------------------------------------------------------------------------------------- */
	/* 身体数据                                                                                 */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * Height for a new profile: 170 cm / 160 cm, or 67 in / 63 in in English units (male /
	 * female).
	 */
	public double getDefaultHeight(boolean bEnglishUnit, boolean bFemale) {
		if (bEnglishUnit) {
			return bFemale ? 63 : 67;
		}
		return bFemale ? 160 : 170;
	}

	/**
	 * Weight for a new profile: 65 kg / 50 kg, or 143 lb / 110 lb in English units (male /
	 * female).
	 */
	public double getDefaultWeight(boolean bEnglishUnit, boolean bFemale) {
		if (bEnglishUnit) {
			return bFemale ? 110 : 143;
		}
		return bFemale ? 50 : 65;
	}

	/**
	 * Stride length as a part of the body height for a step rate (steps per minute): the faster
	 * the steps, the longer the stride, from a walk (0.40) up to a sprint (0.85); a woman's stride
	 * is 0.02 shorter for the same rate. BpmManager multiplies it by the steps and the height in
	 * cm and divides by 100 to get metres.
	 */
	public double getStepRatioByBpm(int iBpm, boolean bFemale) {
		double dRatio;
		if (iBpm < 100) {
			dRatio = 0.40;
		} else if (iBpm < 120) {
			dRatio = 0.45;
		} else if (iBpm < 140) {
			dRatio = 0.55;
		} else if (iBpm < 160) {
			dRatio = 0.65;
		} else if (iBpm < 180) {
			dRatio = 0.75;
		} else {
			dRatio = 0.85;
		}
		if (bFemale) {
			dRatio -= 0.02;
		}
		return dRatio;
	}

	/**
	 * Distance in metres between two positions given as (longitude, latitude) in degrees, for the
	 * short distances of a run: the earth is taken as flat around the middle latitude.
	 */
	public double GetShortDistance(double lng1, double lat1, double lng2, double lat2) {
		// The mean earth radius in metres; 0.001 degree of latitude comes to about 111 m.
		final double EARTH_RADIUS = 6371000.0;
		double dLng = lng2 - lng1;
		// the short way round across the 180th meridian
		if (dLng > 180) {
			dLng -= 360;
		} else if (dLng < -180) {
			dLng += 360;
		}
		double dLatMid = Math.toRadians((lat1 + lat2) / 2);
		// An east-west degree shrinks with the cosine of the latitude; at 60 degrees it is half
		// its length at the equator.
		double dx = Math.toRadians(dLng) * Math.cos(dLatMid) * EARTH_RADIUS;
		double dy = Math.toRadians(lat2 - lat1) * EARTH_RADIUS;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* 文件                                                                                     */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * The extension of the file a url points at (".mp3", ".gif" ...), case kept; sDefault when the
	 * url has none.
	 */
	private String getUrlExtension(String sUrl, String sDefault) {
		String sPath = sUrl;
		// Query and fragment go first, so "x/a.mp3?v=2" gives ".mp3".
		int iIndex = sPath.indexOf('?');
		if (iIndex >= 0) {
			sPath = sPath.substring(0, iIndex);
		}
		iIndex = sPath.indexOf('#');
		if (iIndex >= 0) {
			sPath = sPath.substring(0, iIndex);
		}
		// only the path counts, not the host name
		int iScheme = sPath.indexOf("://");
		if (iScheme >= 0) {
			int iPathStart = sPath.indexOf('/', iScheme + 3);
			// A url with nothing after the host gives sDefault, so the host's last label is not
			// taken as an extension.
			if (iPathStart < 0) {
				return sDefault;
			}
			sPath = sPath.substring(iPathStart);
		}
		int iSlash = sPath.lastIndexOf('/');
		int iDot = sPath.lastIndexOf('.');
		// The dot must come after the last slash and must not be the last character. At most 5
		// characters may follow it: "/b.mp3" gives ".mp3", but "/b.backup1" and "/a.b/c" give
		// sDefault.
		if (iDot > iSlash && iDot < sPath.length() - 1 && sPath.length() - iDot <= 6) {
			return sPath.substring(iDot);
		}
		return sDefault;
	}

	/**
	 * The local file of a download (see the class comment for the types); null when the url is
	 * empty, since then there is nothing to keep.
	 */
	public String getCacheFilePath(String sUrl, int iId, int iType) {
		// Callers get null for an empty url and must check for it.
		if (sUrl == null || sUrl.isEmpty()) {
			return null;
		}
		MyConfig myconfig = getConfig();
		switch (iType) {
		case BelsazoConstant.DOWNLOAD_FORMAT_MUSIC:
			// The folder paths are joined by plain concatenation, so each must end with a
			// separator.
			return myconfig.getMusicPath() + iId + getUrlExtension(sUrl, ".mp3");
		case BelsazoConstant.DOWNLOAD_FORMAT_TRAIL:
			return myconfig.getTrailPath() + iId + getUrlExtension(sUrl, ".json");
		case BelsazoConstant.DOWNLOAD_FORMAT_PICTURE2:
			return myconfig.getDataPath() + iId + "_big" + getUrlExtension(sUrl, ".jpg");
		case BelsazoConstant.DOWNLOAD_FORMAT_PICTURE:
		// Any unknown type is treated as the small album picture.
		default:
			return myconfig.getDataPath() + iId + "_small" + getUrlExtension(sUrl, ".jpg");
		}
	}

	/**
	 * True when the local file of this download is there.
	 */
	public boolean isExistCacheFile(String sUrl, int iId, int iType) {
		String sFilename = getCacheFilePath(sUrl, iId, iType);
		if (sFilename == null) {
			return false;
		}
		File f = new File(sFilename);
		// isFile, so a directory of that name does not count. An unfinished download's ".down"
		// file has another name and does not count either.
		return f.isFile();
	}

	/**
	 * Writes iLen zero bytes from iStart on, so that a download file has its full size before the
	 * segments are written into it.
	 */
	public void clearFileData(String sFilename, int iStart, int iLen) {
		if (sFilename == null || iLen <= 0) {
			return;
		}
		RandomAccessFile file = null;
		try {
			// "rw" creates the file if needed and never truncates it; bytes outside the range stay
			// as they are.
			file = new RandomAccessFile(sFilename, "rw");
			file.seek(iStart);
			// The buffer stays all zeros and is written repeatedly, e.g. iLen 150000 goes out as
			// 65536, 65536 and 18928 bytes.
			byte[] buffer = new byte[64 * 1024];
			int iLeft = iLen;
			while (iLeft > 0) {
				int iWrite = iLeft > buffer.length ? buffer.length : iLeft;
				file.write(buffer, 0, iWrite);
				iLeft -= iWrite;
			}
		} catch (IOException e) {
			// Failures are only printed; the caller is not told.
			e.printStackTrace();
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the rest of the stream; the caller closes it.
	 */
	public byte[] streamToBytes(FileInputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int iRead;
		while ((iRead = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, iRead);
		}
		return out.toByteArray();
	}

	/* ---------------------------------------------------------------------------------------- */
	/* 下载记录                                                                                 */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * Reads one record of the downloading file, written by MusicDownloadThread as
	 * "id_headCurrent.headTotal_tailCurrent.tailTotal_bodyCurrent.bodyTotal", into the keys id,
	 * headCurrent, headTotal, tailCurrent, tailTotal, bodyCurrent and bodyTotal. False (and the map
	 * possibly partly filled) when the text has another form.
	 */
	public boolean parseDownloadInfo(String sValue, HashMap<String, Integer> hashMap) {
		if (sValue == null || sValue.isEmpty() || hashMap == null) {
			return false;
		}
		// E.g. "12_0.1024_0.2048_0.3000" gives id 12, head 0/1024, tail 0/2048 and body 0/3000.
		String[] parts = sValue.trim().split("_");
		if (parts.length != 4) {
			return false;
		}
		String[] keys = { "head", "tail", "body" };
		try {
			hashMap.put("id", Integer.parseInt(parts[0]));
			for (int i = 0; i < keys.length; i++) {
				// split takes a regex, so the dot is escaped.
				String[] values = parts[i + 1].split("\\.");
				if (values.length != 2) {
					return false;
				}
				hashMap.put(keys[i] + "Current", Integer.parseInt(values[0]));
				hashMap.put(keys[i] + "Total", Integer.parseInt(values[1]));
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * True when the music file sLocalFile has an unfinished download on record (it is being
	 * downloaded, maybe paused), i.e. the downloading file has a valid record for it. With
	 * bCheckFile the ".down" file must also be there with the recorded full size.
	 */
	public boolean checkDownloadParamValid(String sLocalFile, boolean bCheckFile) {
		MyConfig myconfig = getConfig();
		String sMusicPath = myconfig.getMusicPath();
		if (sLocalFile == null || sMusicPath == null || !sLocalFile.startsWith(sMusicPath)) {
			return false;
		}

		PropUtil prop = PropUtil.getInstance();
		// PropUtil is shared, so it is pointed at the downloading file first.
		if (!myconfig.getDownloadingPropName().equals(prop.getFilename())) {
			prop.setFilename(myconfig.getDownloadingPropName());
		}

		// The key is the file name inside the music folder, e.g. "12.mp3".
		String sTag = sLocalFile.substring(sMusicPath.length());
		HashMap<String, Integer> hashInfo = new HashMap<String, Integer>();
		if (!parseDownloadInfo(prop.getStringValue(sTag), hashInfo)) {
			return false;
		}

		if (bCheckFile) {
			// parseDownloadInfo returned true, so all the keys are present. The sum is a long so
			// three int sizes cannot overflow, and the file must match it exactly.
			long lTotal = (long) hashInfo.get("headTotal") + hashInfo.get("bodyTotal") + hashInfo.get("tailTotal");
			File f = new File(sLocalFile + ".down");
			return f.exists() && f.length() == lTotal;
		}
		return true;
	}

	/**
	 * Ids of the musics whose file is complete in the music folder ("<id>.<ext>"; the ".down"
	 * files of unfinished downloads are skipped). A new list every call.
	 */
	private List<Integer> getMusicIdsInFolder() {
		List<Integer> list = new ArrayList<Integer>();
		String sMusicPath = getConfig().getMusicPath();
		if (sMusicPath == null) {
			return list;
		}
		File[] files = new File(sMusicPath).listFiles();
		if (files == null) {
			return list;
		}
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			String sName = f.getName();
			// Without this, "12.mp3.down" would also give id 12, since only the text before the
			// first dot is read.
			if (!f.isFile() || sName.endsWith(".down")) {
				continue;
			}
			int iDot = sName.indexOf('.');
			String sId = iDot >= 0 ? sName.substring(0, iDot) : sName;
			try {
				int iId = Integer.parseInt(sId);
				// Ids of 0 or below are ignored. Two files of one id (e.g. "12.mp3" and "12.m4a")
				// give one entry.
				if (iId > 0 && !list.contains(iId)) {
					list.add(iId);
				}
			} catch (NumberFormatException e) {
				// not a music file of this app
			}
		}
		return list;
	}

	/**
	 * Ids of the musics downloaded to this phone (their files are in the music folder); InitThread
	 * sets the downloaded flag in the database for them.
	 */
	public List<Integer> getDownloadMusic() {
		return getMusicIdsInFolder();
	}

	/**
	 * Ids of the musics downloaded to this phone; InitThread asks the server for those the
	 * database does not know.
	 */
	public List<Integer> getDownloadedId() {
		return getMusicIdsInFolder();
	}

	/**
	 * Removes from the list the musics whose file is no longer in the music folder.
	 */
	public void filterDownloadedList(List<Music> list) {
		if (list == null) {
			return;
		}
		// i moves on only when nothing was removed, because a removal shifts the next item into
		// position i.
		for (int i = 0; i < list.size(); ) {
			Music music = list.get(i);
			if (music == null || !isExistCacheFile(music.getUrl(), music.getId(), BelsazoConstant.DOWNLOAD_FORMAT_MUSIC)) {
				list.remove(i);
			} else {
				i++;
			}
		}
	}

	/**
	 * True when the music can be played: its file is downloaded, or it has a url and there is a
	 * network to stream it.
	 */
	public boolean checkNetworkStateForMusic(Music music) {
		if (music == null) {
			return false;
		}
		if (isExistCacheFile(music.getUrl(), music.getId(), BelsazoConstant.DOWNLOAD_FORMAT_MUSIC)) {
			return true;
		}
		if (music.getUrl() == null || music.getUrl().isEmpty()) {
			return false;
		}
		MyConfig myconfig = getConfig();
		// The network type is refreshed before it is read.
		myconfig.checkNetwork();
		return myconfig.getNetworkType() != BelsazoConstant.NETWORK_TYPE_NONE;
	}

	/* ---------------------------------------------------------------------------------------- */
	/* 轨迹                                                                                     */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * Keeps only the newest BelsazoConstant.MAX_TRAILS_IN_LOCAEL trail files of the user
	 * ("uid_startTime.json" in the trail folder) and deletes the older ones; the server still has
	 * them.
	 */
	public void clearTrailByLimit(int uid) {
		String sTrailPath = getConfig().getTrailPath();
		if (sTrailPath == null) {
			return;
		}
		File[] files = new File(sTrailPath).listFiles();
		if (files == null) {
			return;
		}
		String sPrefix = uid + "_";
		List<File> trails = new ArrayList<File>();
		final HashMap<File, Long> startTimes = new HashMap<File, Long>();
		for (int i = 0; i < files.length; i++) {
			String sName = files[i].getName();
			// Only this user's files count; "0_" files and other users' trails are never deleted
			// here.
			if (!files[i].isFile() || !sName.startsWith(sPrefix) || !sName.endsWith(".json")) {
				continue;
			}
			try {
				// Drops the prefix and ".json" (5 characters), e.g. "7_123456.json" with prefix
				// "7_" gives 123456.
				long lStartTime = Long.parseLong(sName.substring(sPrefix.length(), sName.length() - 5));
				startTimes.put(files[i], lStartTime);
				trails.add(files[i]);
			} catch (NumberFormatException e) {
				// not a trail file
			}
		}
		if (trails.size() <= BelsazoConstant.MAX_TRAILS_IN_LOCAEL) {
			return;
		}
		// 最新的排在前面
		Collections.sort(trails, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				// Start times come from the map, so names are parsed once. Comparing avoids a
				// subtraction that could overflow when cast to int.
				long l1 = startTimes.get(f1);
				long l2 = startTimes.get(f2);
				return l1 == l2 ? 0 : (l1 > l2 ? -1 : 1);
			}
		});
		// After the newest-first sort, index MAX_TRAILS_IN_LOCAEL onward holds the older trails.
		for (int i = BelsazoConstant.MAX_TRAILS_IN_LOCAEL; i < trails.size(); i++) {
			trails.get(i).delete();
		}
	}

	/* ---------------------------------------------------------------------------------------- */
	/* 图片                                                                                     */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * Decodes an image file, subsampled by a power of two as long as it stays at least about
	 * dWidth x dHeight. Null when the file is missing or can't be decoded.
	 */
	public Bitmap decodeFile(String sFilename, double dWidth, double dHeight) {
		if (sFilename == null || !new File(sFilename).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the size. A file that cannot be decoded leaves outWidth/outHeight
		// non-positive, and the loop below is skipped.
		BitmapFactory.decodeFile(sFilename, options);

		int iSample = 1;
		if (options.outWidth > 0 && options.outHeight > 0 && dWidth > 0 && dHeight > 0) {
			// Halves while both sides stay at or above the target. E.g. 4000x3000 for 1000x1000
			// gives sample 2 (2000x1500), because 3000 / 4 = 750 is too small.
			while (options.outWidth / (iSample * 2) >= dWidth && options.outHeight / (iSample * 2) >= dHeight) {
				iSample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = iSample;
		return BitmapFactory.decodeFile(sFilename, options);
	}

	/**
	 * The local file of a user's photo.
	 */
	public String getPhotoFilename(int uid) {
		return getConfig().getDataPath() + uid + "_photo.jpg";
	}

	/**
	 * The photo of the current user, or null.
	 */
	public Bitmap getPhotoFile() {
		int uid = 0;
		if (getConfig().getPersonInfo() != null) {
			uid = getConfig().getPersonInfo().getId();
		}
		return getPhotoFile(uid);
	}

	/**
	 * The photo of a user, or null when there is none.
	 */
	public Bitmap getPhotoFile(int uid) {
		return decodeFile(getPhotoFilename(uid), BelsazoConstant.PHOTO_STAND_SIZE, BelsazoConstant.PHOTO_STAND_SIZE);
	}

	/**
	 * A new round bitmap (the centre square of bm cut to a circle); bm itself is left as it is,
	 * so the caller may recycle it. Null for null.
	 */
	public Bitmap getRounderPhoto(Bitmap bm) {
		if (bm == null || bm.isRecycled()) {
			return null;
		}
		int iWidth = bm.getWidth();
		int iHeight = bm.getHeight();
		int iSize = Math.min(iWidth, iHeight);
		if (iSize <= 0) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(iSize, iSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Shifts the shader so the centre square lands at the origin, e.g. 300x200 gives a size of
		// 200 and a shift of -50 in x.
		matrix.setTranslate(-(iWidth - iSize) / 2f, -(iHeight - iSize) / 2f);
		shader.setLocalMatrix(matrix);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		float fRadius = iSize / 2f;
		canvas.drawCircle(fRadius, fRadius, fRadius, paint);
		return output;
	}

	/**
	 * Saves a picture as the JPEG sDestFile, scaled down to fit PHOTO_STAND_SIZE square.
	 */
	public void adjustPhotoToFitSize(String sSrcFile, String sDestFile) {
		Bitmap bmp = decodeFile(sSrcFile, BelsazoConstant.PHOTO_STAND_SIZE, BelsazoConstant.PHOTO_STAND_SIZE);
		if (bmp == null) {
			return;
		}
		adjustPhotoToFitSize(bmp, sDestFile);
		bmp.recycle();
	}

	/**
	 * Saves bmp as the JPEG sDestFile, scaled down (aspect kept) to fit PHOTO_STAND_SIZE square;
	 * bmp is not recycled.
	 */
	public void adjustPhotoToFitSize(Bitmap bmp, String sDestFile) {
		if (bmp == null || bmp.isRecycled() || sDestFile == null) {
			return;
		}
		int iWidth = bmp.getWidth();
		int iHeight = bmp.getHeight();
		int iMax = Math.max(iWidth, iHeight);
		Bitmap scaled = bmp;
		if (iMax > BelsazoConstant.PHOTO_STAND_SIZE) {
			double dScale = (double) BelsazoConstant.PHOTO_STAND_SIZE / iMax;
			// At least 1, so a very thin picture cannot be scaled to a width or height of 0, which
			// createScaledBitmap rejects.
			int iNewWidth = Math.max(1, (int) (iWidth * dScale));
			int iNewHeight = Math.max(1, (int) (iHeight * dScale));
			scaled = Bitmap.createScaledBitmap(bmp, iNewWidth, iNewHeight, true);
		}

		File f = new File(sDestFile);
		File parent = f.getParentFile();
		// The folder is created first, so FileOutputStream can create the file.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Only the copy made here is recycled; bmp belongs to the caller.
			if (scaled != bmp) {
				scaled.recycle();
			}
		}
	}

	/**
	 * The average colour of the centre square of the picture (half of its shorter side), as
	 * 0xffRRGGBB; 0 for no picture.
	 */
	public int getMainColorOfBitmap(Bitmap bmp) {
		if (bmp == null || bmp.isRecycled()) {
			return 0;
		}
		int iWidth = bmp.getWidth();
		int iHeight = bmp.getHeight();
		// E.g. 400x300 gives a 150 square from (125, 75).
		int iSize = Math.min(iWidth, iHeight) / 2;
		// When half the shorter side is 0 (a side of 1 pixel), that whole side is used instead.
		if (iSize <= 0) {
			iSize = Math.min(iWidth, iHeight);
		}
		if (iSize <= 0) {
			return 0;
		}
		int iLeft = (iWidth - iSize) / 2;
		int iTop = (iHeight - iSize) / 2;
		int[] pixels = new int[iSize * iSize];
		bmp.getPixels(pixels, 0, iSize, iLeft, iTop, iSize, iSize);

		// Sums in long; each channel adds at most 255 per pixel.
		long lRed = 0, lGreen = 0, lBlue = 0;
		for (int i = 0; i < pixels.length; i++) {
			lRed += Color.red(pixels[i]);
			lGreen += Color.green(pixels[i]);
			lBlue += Color.blue(pixels[i]);
		}
		int iCount = pixels.length;
		// Color.rgb sets alpha to 0xff.
		return Color.rgb((int) (lRed / iCount), (int) (lGreen / iCount), (int) (lBlue / iCount));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* 启动画面                                                                                 */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * The splash background that InitThread downloads from the url given by the server.
	 */
	public String getSplashBgFilename() {
		return getConfig().getDataPath() + "splash_bg.jpg";
	}

	/**
	 * The downloaded splash background, or null when there is none.
	 */
	public Bitmap getSpalashBg() {
		// Subsampled only while the picture stays at least 720x1280.
		return decodeFile(getSplashBgFilename(), 720.0, 1280.0);
	}

	/**
	 * The logo of the store the app came from (the UMENG_CHANNEL number of the manifest, kept by
	 * SystemConfig): 1 360, 2 Baidu, 3 Lenovo, 4 Tencent; 0 for any other channel (no logo).
	 */
	public int getSplashId() {
		int iChannel = 0;
		if (getConfig().getSystemConfig() != null) {
			iChannel = getConfig().getSystemConfig().getChannel();
		}
		switch (iChannel) {
		case 1:
			return R.drawable.channel_360;
		case 2:
			return R.drawable.channel_baidu;
		case 3:
			return R.drawable.channel_lenovo;
		case 4:
			return R.drawable.channel_tencent;
		default:
			return 0;
		}
	}

	/* ---------------------------------------------------------------------------------------- */
	/* 音乐分类页面                                                                             */
	/* ---------------------------------------------------------------------------------------- */

	private CategoryPageInfo getPageData(int iPage) {
		// Any page other than the scene page is treated as the genre page.
		return iPage == BelsazoConstant.MUSIC_PAGE_SCENE ? getConfig().getScenePageData()
				: getConfig().getGenrePageData();
	}

	private void addPageDataIndex(int iPage) {
		if (iPage == BelsazoConstant.MUSIC_PAGE_SCENE) {
			getConfig().addScenePageDataIndex();
		} else {
			getConfig().addGenrePageDataIndex();
		}
	}

	/**
	 * Fills a category page (iPage 0 genre, 1 scene) from the local database: one category per
	 * scene or genre of the dictionary that has musics there, with up to 3 of them. The page's data
	 * index goes up, so the page shows it.
	 */
	public void setMusicLocaleData(int iPage) {
		MyConfig myconfig = getConfig();
		MusicInfoDB db = myconfig.getDatabase();
		CategoryPageInfo pageInfo = getPageData(iPage);
		if (db == null || pageInfo == null) {
			return;
		}

		boolean bScene = iPage == BelsazoConstant.MUSIC_PAGE_SCENE;
		Dictionary dictionary = Dictionary.getInstance();
		String[] names = bScene ? dictionary.getSceneArray() : dictionary.getGenreArray();
		List<CategoryInfo> list = new ArrayList<CategoryInfo>();
		if (names != null) {
			// 第0项是“全部”
			for (int i = 1; i < names.length; i++) {
				int iValue = bScene ? dictionary.getSceneByString(names[i]) : dictionary.getGenreByString(names[i]);
				// The id goes as the scene argument for scenes and as the genre argument for
				// genres.
				List<Music> musics = bScene ? db.getMusics("" + iValue, null) : db.getMusics(null, "" + iValue);
				if (musics == null || musics.isEmpty()) {
					continue;
				}
				CategoryInfo info = new CategoryInfo();
				if (bScene) {
					info.sScene = names[i];
				} else {
					info.sGenre = names[i];
				}
				info.arrayAlbums = musics;
				list.add(info);
			}
		}
		// An empty result keeps the page's old list. The index is still raised, so the page
		// refreshes.
		if (!list.isEmpty()) {
			pageInfo.setList(list);
		}
		addPageDataIndex(iPage);
		if (myconfig.isLogOut()) {
			Log.d(myconfig.getTag(), "setMusicLocaleData:" + iPage + "," + list.size());
		}
	}

	/**
	 * Asks the server for the categories of a page (iPage 0 genre, 1 scene); the reply comes to
	 * handler as message 1000 with "resultString", to be given to processMusicNetData.
	 */
	public void setMusicNetData(int iPage, Handler handler) {
		RequestSynthesizer requestSynthesizer = RequestSynthesizer.getInstance();
		String sRequest;
		if (iPage == BelsazoConstant.MUSIC_PAGE_SCENE) {
			sRequest = requestSynthesizer.getMuiscSceneString(-1, -1);
		} else {
			sRequest = requestSynthesizer.getMuiscGenreString(-1, -1);
		}
		BelsazoRequestTask requestTask = new BelsazoRequestTask(handler, 0);
		requestTask.execute(sRequest);
	}

	/**
	 * Puts the categories of a server reply into the page (iPage 0 genre, 1 scene) and raises its
	 * data index; the mixes are also kept in the database, for setMusicLocaleData. False when the
	 * reply has no category list.
	 */
	public boolean processMusicNetData(int iPage, String sResult) {
		MyConfig myconfig = getConfig();
		NetParse netParse = NetParse.getInstance();
		List<CategoryInfo> list;
		if (iPage == BelsazoConstant.MUSIC_PAGE_SCENE) {
			list = netParse.parseMusicSceneCategory(sResult);
		} else {
			list = netParse.parseMusicGenreCategory(sResult);
		}
		CategoryPageInfo pageInfo = getPageData(iPage);
		if (list == null || pageInfo == null) {
			return false;
		}

		MusicInfoDB db = myconfig.getDatabase();
		if (db != null) {
			for (int i = 0; i < list.size(); i++) {
				CategoryInfo info = list.get(i);
				// Only non-empty music lists are stored.
				if (info != null && info.arrayAlbums != null && !info.arrayAlbums.isEmpty()) {
					db.addMusicList(info.arrayAlbums);
				}
			}
		}

		// Unlike setMusicLocaleData, an empty list from the server replaces the old one.
		pageInfo.setList(list);
		addPageDataIndex(iPage);
		if (myconfig.isLogOut()) {
			Log.d(myconfig.getTag(), "processMusicNetData:" + iPage + "," + list.size());
		}
		return true;
	}

	/* ---------------------------------------------------------------------------------------- */
	/* 用户                                                                                     */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * After a user's settings are loaded: the music of the expert mode must be one the database
	 * knows; when it is not (or none is set), the first downloaded music is taken, or none.
	 */
	public void setPlayingMusic() {
		MyConfig myconfig = getConfig();
		UserConfig userConfig = myconfig.getUserConfig();
		MusicInfoDB db = myconfig.getDatabase();
		if (userConfig == null || db == null) {
			return;
		}
		int iMusicId = userConfig.getExpertMusic();
		// A set music that the database knows is kept as it is.
		if (iMusicId > 0 && db.getMusicById(iMusicId) != null) {
			return;
		}
		List<Music> list = db.getDownloadedMusics(null);
		// The downloaded flag in the database may be out of date, so the files decide.
		filterDownloadedList(list);
		userConfig.setExpertMusic(list != null && !list.isEmpty() ? list.get(0).getId() : 0);
		if (list != null) {
			list.clear();
		}
	}

	/**
	 * Turns the push messages on or off as the user's notification setting says.
	 */
	public void applyMessagePush() {
		MyConfig myconfig = getConfig();
		Context context = getContext();
		if (context == null || myconfig.getUserConfig() == null) {
			return;
		}
		PushAgent pushAgent = PushAgent.getInstance(context);
		if (myconfig.getUserConfig().getNotification()) {
			pushAgent.enable();
		} else {
			pushAgent.disable();
		}
	}

	/**
	 * A new random id for this installation; SystemConfig keeps it.
	 */
	public String generateUUID(Context context) {
		return UUID.randomUUID().toString();
	}

	public boolean isEmail(String sEmail) {
		if (sEmail == null) {
			return false;
		}
		// Trimmed only for the check, so surrounding spaces pass; the caller's text keeps them.
		return EMAIL_PATTERN.matcher(sEmail.trim()).matches();
	}

	/* ---------------------------------------------------------------------------------------- */
	/* 系统                                                                                     */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * True while this app's process is the foreground one (one of its screens is shown); false
	 * after the user has left the app.
	 */
	public boolean isAppOnForeground() {
		Context context = getContext();
		if (context == null) {
			return false;
		}
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String sPackageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (sPackageName.equals(process.processName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True on the Android emulator, where there is no map; from the build's marks (generic
	 * fingerprint, sdk product, goldfish/ranchu hardware).
	 */
	public boolean isEmulator(Activity activity) {
		String sFingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
		String sModel = Build.MODEL == null ? "" : Build.MODEL;
		String sProduct = Build.PRODUCT == null ? "" : Build.PRODUCT;
		String sHardware = Build.HARDWARE == null ? "" : Build.HARDWARE;
		String sBrand = Build.BRAND == null ? "" : Build.BRAND;
		String sDevice = Build.DEVICE == null ? "" : Build.DEVICE;
		return sFingerprint.startsWith("generic")
				|| sFingerprint.startsWith("unknown")
				|| sModel.contains("google_sdk")
				|| sModel.contains("Emulator")
				|| sModel.contains("Android SDK built for")
				|| sHardware.equals("goldfish")
				|| sHardware.equals("ranchu")
				|| sProduct.equals("sdk")
				|| sProduct.equals("google_sdk")
				|| sProduct.startsWith("sdk_")
				|| (sBrand.startsWith("generic") && sDevice.startsWith("generic"));
	}

	/**
	 * Shows the message for an error code on the info bar: the app's own text when the code is
	 * known (NetParse.getErrorString, which covers the server codes and the local input checks),
	 * otherwise the server's message, otherwise "unknown error".
	 */
	public void showErrorMsg(int error, String sMsg, InfoBar infoBar) {
		if (infoBar == null) {
			return;
		}
		Context context = infoBar.getContext();
		String sText;
		int iMsgId = NetParse.getInstance().getErrorString(error);
		// 0 means the app has no text of its own for this code.
		if (iMsgId != 0) {
			sText = context.getResources().getString(iMsgId);
		} else if (sMsg != null && !sMsg.isEmpty()) {
			sText = sMsg;
		} else {
			sText = context.getResources().getString(R.string.rsp_error_unknown_error);
		}
		infoBar.smoothSetAndShowMessage(sText, InfoBar.MSG_TYPE_ERROR);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* 对话框                                                                                   */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * A screen shown inside the tab host has no window of its own, so its dialogs go on the
	 * host's window.
	 */
	private Context getDialogContext(Activity activity) {
		return activity.getParent() != null ? activity.getParent() : activity;
	}

	/**
	 * Closes the dialog if it is showing; returns null, to be put back in the caller's field.
	 */
	public SweetAlertDialog destroyWatingDialog(SweetAlertDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		return null;
	}

	/**
	 * Closes the given dialog and shows a wait dialog (spinning wheel and the text iContent) that
	 * the back key does not close; destroyWatingDialog closes it when the work is done.
	 */
	public SweetAlertDialog createWatingDialog(SweetAlertDialog dialog, Activity activity, int iContent) {
		destroyWatingDialog(dialog);
		if (activity == null) {
			return null;
		}
		SweetAlertDialog waitDialog = new SweetAlertDialog(getDialogContext(activity), SweetAlertDialog.PROGRESS_TYPE);
		// The owner is set so that mSweetDialogFinishListener and mSweetDialogExitListener can
		// find the screen.
		waitDialog.setOwnerActivity(activity);
		if (iContent != 0) {
			waitDialog.setContentText(activity.getResources().getText(iContent));
		}
		// Not cancelable, so the back key does not close it while the work runs.
		waitDialog.setCancelable(false);
		waitDialog.show();
		return waitDialog;
	}

	/**
	 * Closes the given dialog and shows a question: title, text and buttons are string ids, a
	 * cancel text of 0 (or a title/text of 0) leaves that part out. A button with a null listener
	 * just closes the dialog. backListener, if any, runs when the back key closes the dialog.
	 * Returns the new dialog, to be kept in the caller's field.
	 */
	public SweetAlertDialog showAlertDialog(SweetAlertDialog dialog, Activity activity, int iTitle, int iContent,
			int iConfirm, int iCancel, SweetAlertDialog.OnSweetClickListener confirmListener,
			SweetAlertDialog.OnSweetClickListener cancelListener,
			final SweetAlertDialog.OnSweetClickListener backListener) {
		// The caller's previous dialog is closed first, so one field never leaves a dialog showing
		// behind the new one.
		destroyWatingDialog(dialog);
		if (activity == null) {
			return null;
		}
		final SweetAlertDialog alertDialog = new SweetAlertDialog(getDialogContext(activity), SweetAlertDialog.NORMAL_TYPE);
		alertDialog.setOwnerActivity(activity);
		if (iTitle != 0) {
			alertDialog.setTitleText(activity.getResources().getText(iTitle));
		}
		if (iContent != 0) {
			alertDialog.setContentText(activity.getResources().getText(iContent));
		}
		if (iConfirm != 0) {
			alertDialog.setConfirmText(activity.getResources().getText(iConfirm));
		}
		if (iCancel != 0) {
			alertDialog.setCancelText(activity.getResources().getText(iCancel));
		}
		alertDialog.setConfirmClickListener(confirmListener);
		alertDialog.setCancelClickListener(cancelListener);
		// Without a backListener, the back key only closes the dialog.
		if (backListener != null) {
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					backListener.onClick(alertDialog);
				}
			});
		}
		alertDialog.show();
		return alertDialog;
	}

	/**
	 * Asks whether to leave the app; "ok" closes the outermost screen (the tab host), which ends
	 * the app.
	 */
	public SweetAlertDialog checkExit(SweetAlertDialog dialog, Activity activity) {
		return showAlertDialog(dialog, activity, R.string.dialog_default_title, R.string.query_exit,
				R.string.ok, R.string.cancel, mSweetDialogExitListener, mSweetDialogCancelListener, null);
	}
}
