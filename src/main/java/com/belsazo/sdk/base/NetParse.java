/*
 * Turns JSON response strings from the server into typed values, lists and app state. The generic
 * getters parse the whole string into a JSONObject on every call and read one key through the
 * shared JSonParser. They fall back to a default, or null, on empty input or a JSONException, and
 * log the result when MyConfig logging is on. The many named getters just fix the key. The login
 * and register handlers read a nested "user" value as a string, pull fields from it with those
 * getters, copy them into MyConfig's person, statistics, system and user configs, and then load
 * per-user data for that id. parseRunLog applies added and removed run logs to the database before
 * recording the sync time.
 */
package com.belsazo.sdk.base;

import android.util.Log;

import com.belsazo.sdk.BelsazoApplication;
import com.belsazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetParse {
	private static NetParse instance = null;
	private MyConfig myconfig;
	private JSonParser json;
	public NetParse(){
		myconfig = MyConfig.getInstance();
		json = JSonParser.getInstance();
	}
	/**
	 * Lazily creates the shared instance on the first call and returns that same object
	 * afterwards.
	 */
	public static NetParse getInstance(){
		if(instance == null){
			instance = new NetParse();
		}
		return instance;
	}
	// Maps a server response code to a string resource id, or 0 if the code is unknown.
	public int getErrorString(int error){
		int msg = 0;
		// Several codes share a message: 4 and 1003 both give user_exist, 5 and 1200 both give
		// age_error, and 2000 and 3002 both give user_not_exist.
		switch(error){
		case 1:
			msg = R.string.rsp_error_username_length_error;
			break;
		case 2:
			msg = R.string.rsp_error_password_length_error;
			break;
		case 3:
			msg = R.string.rsp_error_email_error;
			break;
		case 4:
			msg = R.string.rsp_error_user_exist;
			break;
		case 5:
			msg = R.string.rsp_error_age_error;
			break;
		case 6:
			msg = R.string.check_network;
			break;
		case 10:
			msg = R.string.rsp_error_unknown_error;
			break;
		case 1000:
			msg = R.string.rsp_error_email_exist;
			break;
		case 1001:
			msg = R.string.rsp_error_email_empty;
			break;
		case 1002:
			msg = R.string.rsp_error_username_empty;
			break;
		case 1003:
			msg = R.string.rsp_error_user_exist;
			break;
		case 1200:
			msg = R.string.rsp_error_age_error;
			break;
		case 1201:
			msg = R.string.rsp_error_sex_error;
			break;
		case 1202:
			msg = R.string.rsp_error_user_type_error;
			break;
		case 2001:
			msg = R.string.rsp_error_password_error;
			break;
		case 2000:
		case 3002:
			msg = R.string.rsp_error_user_not_exist;
			break;
		default: break;
		}
		return msg;
	}
	/**
	 * Parses sResult afresh on each call, so reading several keys from one response parses it
	 * several times. If sResult or sTag is null or empty, nothing is parsed or logged and the
	 * default comes back unchanged. If parsing or the lookup throws a JSONException, the default
	 * is kept but the value is still logged.
	 */
	public int getIntValueByTag(String sResult,String sTag,int defaultValue){
		int iValue = defaultValue;
		if(sResult != null && !sResult.isEmpty() && sTag != null && !sTag.isEmpty()){
			try {
				JSONObject jsonObject = new JSONObject(sResult);
				iValue = json.getIntValue(jsonObject, sTag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(myconfig.isLogOut()){
				Log.d(myconfig.getTag(),sTag+":"+iValue);
			}
		}
		return iValue;
	}
	public long getLongValueByTag(String sResult,String sTag,long defaultValue){
		long iValue = defaultValue;
		if(sResult != null && !sResult.isEmpty() && sTag != null && !sTag.isEmpty()){
			try {
				JSONObject jsonObject = new JSONObject(sResult);
				iValue = json.getLongValue(jsonObject, sTag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(myconfig.isLogOut()){
				Log.d(myconfig.getTag(),sTag+":"+iValue);
			}
		}
		return iValue;
	}
	/**
	 * Same flow as the int version, with null as the fallback, so callers must treat null as
	 * absent or unparsable.
	 */
	public String getStringValueByTag(String sResult,String sTag){
		String sValue = null;
		if(sResult != null && !sResult.isEmpty() && sTag != null && !sTag.isEmpty()){
			try {
				JSONObject jsonObject = new JSONObject(sResult);
				sValue = json.getStringValue(jsonObject, sTag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(myconfig.isLogOut()){
				Log.d(myconfig.getTag(),sTag+":"+sValue);
			}
		}
		return sValue;
	}
	/**
	 * The value is read as a double, so a fractional value such as 1.75 keeps its fraction.
	 */
	public double getDoubleValueByTag(String sResult,String sTag,double defaultValue){
		double iValue = defaultValue;
		if(sResult != null && !sResult.isEmpty() && sTag != null && !sTag.isEmpty()){
			try {
				JSONObject jsonObject = new JSONObject(sResult);
				iValue = json.getDoubleValue(jsonObject, sTag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(myconfig.isLogOut()){
				Log.d(myconfig.getTag(),sTag+":"+iValue);
			}
		}
		return iValue;
	}
	public int getRetCode(String sResult){
		// The fallback 10 maps to rsp_error_unknown_error in getErrorString, so an empty or
		// unparsable response is shown as an unknown error.
		return getIntValueByTag(sResult,"code",10/*UNKONWN ERROR*/);
	}
	public String getShare(String sResult){
		return getStringValueByTag(sResult,"share");
	}
	public int getVersionInNet(String sResult){
		return getIntValueByTag(sResult,"androidVersion",0);
	}
	/**
	 * Two-level lookup: the "userRun" value is read as a string, and that string is parsed as JSON
	 * to read "detail". The method returns null when "userRun" is missing.
	 */
	public String getRunLogTrail(String sResult){
		String sLog;
		sLog = getStringValueByTag(sResult,"userRun");
		if(sLog == null)
			return null;
		return getStringValueByTag(sLog,"detail");
	}
	public String getVersionUrl(String sResult){
		return getStringValueByTag(sResult,"androidUpgradeUrl");
	}
	public String getVersionIntroduction(String sResult){
		return getStringValueByTag(sResult,"androidVersionIntroduction");
	}
	public String getBagPayAddress(String sResult) {
		return getStringValueByTag(sResult,"BAGPayAddress");
	}
	public String getShinePayAddress(String sResult) {
		return getStringValueByTag(sResult,"SHINEPayAddress");
	}
	public String getBoltPayAddress(String sResult) {
		return getStringValueByTag(sResult,"BOLTPayAddress");
	}
	public String getLightPayAddress(String sResult) {
		return getStringValueByTag(sResult,"LIGHTPayAddress");
	}
	public String getWatchPayAddress(String sResult) {
		return getStringValueByTag(sResult,"WATCHPayAddress");
	}
	public String getSplashBg(String sResult){
		return getStringValueByTag(sResult,"homeBackgroundImage");
	}
	public String getRspMsg(String sResult){
		return getStringValueByTag(sResult,"msg");
	}
	public int getAge(String sResult){
		return getIntValueByTag(sResult,"age",0);
	}
	public int getGender(String sResult){
		return getIntValueByTag(sResult,"gender",0);
	}
	public int getType(String sResult){
		return getIntValueByTag(sResult,"type",0);
	}
	/**
	 * The default 0 matters: setLoginInfoByRequestResult treats a height of 0 as missing and then
	 * keeps the stored body profile.
	 */
	public double getHeight(String sResult){
		return getDoubleValueByTag(sResult,"height",0);
	}
	public double getWeight(String sResult){
		return getDoubleValueByTag(sResult,"weight",0);
	}
	public int getUID(String sResult){
		return getIntValueByTag(sResult,"id",0);
	}
	public int getMark(String sResult){
		return getIntValueByTag(sResult,"mark",0);
	}
	public String getLiveShowingUrl(String sResult){
		return getStringValueByTag(sResult,"url");
	}
	public String getUsername(String sResult){
		return getStringValueByTag(sResult,"name");
	}
	public String getEmail(String sResult){
		return getStringValueByTag(sResult,"email");
	}
	public String getAvatar(String sResult){
		return getStringValueByTag(sResult,"avatar");
	}
	public long getCalorie(String sResult){
		return getLongValueByTag(sResult,"calorie",0);
	}
	public long getDistance(String sResult){
		return getLongValueByTag(sResult,"distance",0);
	}
	public long getStep(String sResult){
		return getLongValueByTag(sResult,"step",0);
	}
	public long getRunTime(String sResult){
		return getLongValueByTag(sResult,"runTime",0);
	}
	
	/**
	 * Returns null for empty input, and also when parsing fails before the list is built. The log
	 * line is null-guarded for that reason.
	 */
	public List<Integer> getCollects(String sResult){
		List<Integer> list = null;
		if(sResult == null || sResult.isEmpty())
			return list;
		JSONArray array;
		try {
			JSONObject jsonObject = new JSONObject(sResult);
			
			array = json.getArray(jsonObject, "collectIds");
			list = json.getCollects(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(myconfig.isLogOut() && list != null){
			Log.d(myconfig.getTag(),"get collectIds:"+list.size());
		}
		return list;
	}
	/**
	 * Returns null when the input or tag is empty or the array is missing. A JSONException partway
	 * through the loop returns the categories added so far.
	 */
	public List<CategoryInfo> parseMusicCategoryByTag(String sResult,String sTag){
		List<CategoryInfo> arayCategory = null;
		if(sResult == null || sResult.isEmpty()){
		}
		else if(sTag == null || sTag.isEmpty()){
		}
		else{
			JSONArray arrayobj = null;
			try {
				JSONObject jsonObject = new JSONObject(sResult);
				arrayobj = json.getArray(jsonObject, sTag);
				if(arrayobj == null){
					return null;
				}
				if(arayCategory == null){
					arayCategory = new ArrayList<CategoryInfo>();
				}
				for(int i = 0;i < arrayobj.length();i++){
					CategoryInfo category = new CategoryInfo();
					// Each category gets a fresh album list before getCategoryByIndex fills it.
					category.arrayAlbums = new ArrayList<>();
					json.getCategoryByIndex(arrayobj, category, i);
					arayCategory.add(category);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arayCategory;
	}
	public List<CategoryInfo> parseMusicSceneCategory(String sResult){
		return parseMusicCategoryByTag(sResult,"scene");
	}
	public List<CategoryInfo> parseMusicGenreCategory(String sResult){
		return parseMusicCategoryByTag(sResult,"genre");
	}
	
	/**
	 * Entries that getAlbumInfo returns as null are skipped. Because the list is created before
	 * the loop, an exception partway through returns the entries parsed so far rather than null.
	 */
	public List<Music> getMusicListByTag(String sResult,String sTag){
		List<Music> arayAlbums = null;
		if(sResult == null || sResult.isEmpty()){
		}
		else{
			JSONArray arrayobj = null;
			try {
				JSONObject jsonObject = new JSONObject(sResult);
				arrayobj = json.getArray(jsonObject, sTag);
				if(arayAlbums == null){
					arayAlbums = new ArrayList<Music>();
				}
				for(int i = 0;i < arrayobj.length();i++){
					Music info = json.getAlbumInfo((JSONObject)arrayobj.get(i));
					if(info != null){
						arayAlbums.add(info);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arayAlbums;
	}
	public List<Music> getMusicList(String sResult){
		return getMusicListByTag(sResult,"mix");
	}
	public List<Music> getMusicListByFind(String sResult){
		return getMusicListByTag(sResult,"mixList");
	}
	public List<DictonaryInfo> getDictionaryList(String sResult){
		List<DictonaryInfo> arayDictionary = null;
		if(sResult == null || sResult.isEmpty()){
		}
		else{
			JSONArray arrayobj = null;
			try {
				JSONObject jsonObject = new JSONObject(sResult);
				arrayobj = json.getArray(jsonObject, "dic");
				// The list is created only when "dic" has at least one element, so an empty array
				// yields null rather than an empty list.
				if(arrayobj.length() > 0){
					arayDictionary = new ArrayList<DictonaryInfo>();
				}
				for(int i = 0;i < arrayobj.length();i++){
					DictonaryInfo info = json.getDictonaryInfo((JSONObject)arrayobj.get(i));
					if(info != null){
						arayDictionary.add(info);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arayDictionary;
	}
	/**
	 * Returns false without doing anything when the input is empty or no database is available.
	 * The steps run in order: add the "new" logs, delete the "remove" logs, then store
	 * "lastAddTime". A failure at any step returns false before the sync time is stored, so the
	 * previous sync point is kept.
	 */
	public boolean parseRunLog(String sResult){
		if(sResult == null || sResult.isEmpty())
			return false;
		if(myconfig.getDatabase() == null)
			return false;
		List<RunLogInfo> list = null;
		try {
			JSONObject jsonObject = new JSONObject(sResult);
			JSONArray arrayobj;
			arrayobj = json.getArray(jsonObject, "new");
			if(arrayobj != null){
				if(list == null){
					list = new ArrayList<RunLogInfo>();
				}
				for(int i = 0;i < arrayobj.length();i++){
					RunLogInfo info = json.getRunLogInfo((JSONObject)arrayobj.get(i));
					list.add(info);
				}
				// All new logs are written as one batch. If addRunLogList fails, the removals and
				// the sync-time update are skipped.
				if(list != null && list.size() > 0){
					if(!myconfig.getDatabase().addRunLogList(list)){
						list.clear();
						return false;
					}
				}
			}
			arrayobj = json.getArray(jsonObject, "remove");
			if(arrayobj != null && (arrayobj.length() > 0)){
				// Removed logs are identified by their "startTime" values and deleted for the
				// current person's id.
				int uid = myconfig.getPersonInfo().getId();
				long[] idlist = new long[arrayobj.length()];
				for(int i = 0;i < arrayobj.length();i++){
					idlist[i] = json.getLongValue((JSONObject)arrayobj.get(i), "startTime");
				}
				if(!myconfig.getDatabase().deleteRunLog(uid, idlist)){
					if(list != null){
						list.clear();
					}
					return false;
				}
			}
			// This step is reached even when neither array is present, so a response holding only
			// "lastAddTime" still advances the sync time.
			long lastUpdateTime = json.getLongValue(jsonObject,"lastAddTime");
			myconfig.getUserConfig().setLastLogSynicTime(lastUpdateTime);
		} catch (JSONException e) {
			e.printStackTrace();
			if(list != null){
				list.clear();
			}
			return false;
		}
		
		// The local list is cleared on every exit path.
		if(list != null){
			list.clear();
		}
		return true;
	}
	/**
	 * The "user" value is read as a string and parsed again by each tag getter, so it must itself
	 * be JSON object text. Returns false if it is absent or empty.
	 */
	public boolean setLoginInfoByRequestResult(String sResult){
		if(sResult == null || sResult.isEmpty())
			return false;
		
		String sUserInfo = null;
		try {
			JSONObject jsonObject = new JSONObject(sResult);
			sUserInfo = json.getStringValue(jsonObject, "user");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(sUserInfo == null || sUserInfo.isEmpty())
			return false;
		
		int id = getUID(sUserInfo);
		String name = getUsername(sUserInfo);
		String email = getEmail(sUserInfo);
		// Collect ids are read from the top-level response, not from the nested user object.
		List<Integer> list = getCollects(sResult);
		int iGender = getGender(sUserInfo);
		int iAge = getAge(sUserInfo);
		int iType = getType(sUserInfo);
		double dHeight = getHeight(sUserInfo);
		double dWeight = getWeight(sUserInfo);
		String avatar = getAvatar(sUserInfo);
		
		if(myconfig.isLogOut()){
			Log.d(myconfig.getTag(),"login info:id:"+id+",name:"+name+","+
					",Gender:"+iGender+",Age:"+iAge+",Type:"+iType+",Height"+dHeight+",Weight:"+dWeight);
		}
		
		long lStep = getStep(sUserInfo);
		long lDistance = getDistance(sUserInfo);
		long lRunTime = getRunTime(sUserInfo);
		long dCalorie = getCalorie(sUserInfo);
		if(myconfig.isLogOut()){
			Log.d(myconfig.getTag(),"login info:step:"+lStep+",distance:"+lDistance+","+
					",runtime:"+lRunTime+",Calorie:"+dCalorie);
		}
		
		myconfig.getRunStatisticsInfo().setDistance(lDistance);
		myconfig.getRunStatisticsInfo().setSteps(lStep);
		myconfig.getRunStatisticsInfo().setRuntime(lRunTime);
		myconfig.getRunStatisticsInfo().setCalorie(dCalorie);
		
		myconfig.getPersonInfo().setId(id);
		myconfig.getPersonInfo().setName(name);
		myconfig.getPersonInfo().setEmail(email);
		// The body profile is replaced only when age, height and weight are all positive. For
		// example, age 30, height 175.5 and weight 0 leave the stored age, gender, type, height
		// and weight unchanged.
		if(iAge > 0 && dHeight > 0 && dWeight > 0){
			myconfig.getPersonInfo().setAge(iAge);
			myconfig.getPersonInfo().setGender(iGender);
			myconfig.getPersonInfo().setType(iType);
			myconfig.getPersonInfo().setHeight(dHeight);
			myconfig.getPersonInfo().setWeight(dWeight);
		}
		myconfig.getPersonInfo().getFavorite().setList(list);
		myconfig.getPersonInfo().setAvatar(avatar);
		myconfig.getSystemConfig().setLoginSuccess(true);
		myconfig.getSystemConfig().setAutoLogin(true);
		// Reads the id set just above, so this line must stay after setId.
		myconfig.getSystemConfig().setLastUid(myconfig.getPersonInfo().getId());
		// Saves the login flags and last uid before the per-user config and recent list are loaded
		// for this id.
		myconfig.getSystemConfig().saveSystemConfig(BelsazoApplication.getContext());
		myconfig.getUserConfig().loadUserConfig(id);
		Recent recent = Recent.getInstance();
		recent.loadRecent(id);
		BelsazoUtil util = BelsazoUtil.getInstance();
		util.setPlayingMusic();
		util.applyMessagePush();
		return true;
	}
	/**
	 * Stores only id and name. Unlike login, it does not set the last uid or call
	 * saveSystemConfig.
	 */
	public boolean setRegisteInfoByRequestResult(String sResult){
		if(sResult == null || sResult.isEmpty())
			return false;
		
		String sUserInfo = null;
		try {
			JSONObject jsonObject = new JSONObject(sResult);
			sUserInfo = json.getStringValue(jsonObject, "user");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(sUserInfo == null || sUserInfo.isEmpty())
			return false;
		
		int id = getUID(sUserInfo);
		String name = getUsername(sUserInfo);
		
		if(myconfig.isLogOut()){
			Log.d(myconfig.getTag(),"registe info:id:"+id+",name:"+name);
		}
		myconfig.getPersonInfo().setId(id);
		myconfig.getPersonInfo().setName(name);
		myconfig.getSystemConfig().setLoginSuccess(true);
		myconfig.getSystemConfig().setAutoLogin(true);
		myconfig.getUserConfig().loadUserConfig(id);
		BelsazoUtil util = BelsazoUtil.getInstance();
		util.applyMessagePush();
		Recent recent = Recent.getInstance();
		recent.loadRecent(id);
		return true;
	}
	/*
	 * Returns the liveShow message string stored under the given tag.
	 */
	public String getLiveShowMessage(String sResult,String tag_message){
		return getStringValueByTag(sResult, tag_message);
	}
}
