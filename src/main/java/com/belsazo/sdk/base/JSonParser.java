/*
 * Turns server JSON into the SDK's data objects: albums (Music), category listings, dictionary
 * entries, time points, collect ids and run logs. A lazily created shared instance keeps the
 * BelsazoUtil and MyConfig it needs for formatting and logging. Small typed getters return a
 * default (null, 0, 0.0 or false) when the object is null or the key is absent, and most parse
 * methods build their result by chaining these getters, so missing fields become defaults instead
 * of errors. getCategoryByIndex picks one entry of a category array and fills a caller-supplied
 * CategoryInfo by passing each album object through getAlbumInfo.
 */
package com.belsazo.sdk.base;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用于解析数据
 * 
 *
 */
public class JSonParser {
    /**
     * Created on the first getInstance call and then reused; the public constructor can still make
     * separate instances.
     */
    static private JSonParser instance = null;
    private BelsazoUtil util;
    private MyConfig myconfig;

    /**
     * Captures the shared BelsazoUtil and MyConfig when the object is built; they are used for
     * scene and genre formatting and for logging.
     */
    public JSonParser() {
        util = BelsazoUtil.getInstance();
        myconfig = MyConfig.getInstance();
    }

    static public JSonParser getInstance() {
        if (instance == null) {
            instance = new JSonParser();
        }
        return instance;
    }

    public String getStringValue(JSONObject object, String name)
            throws JSONException {
        // Returns null both for a null object and for an absent key. A present key is handed to
        // JSONObject.getString, which throws JSONException if the value cannot be read as a
        // string.
        if (object != null && object.has(name)) {
            return object.getString(name);
        } else {
            return null;
        }
    }

    /**
     * The default is used only when the object is null or the key is absent; a present but
     * non-numeric value throws JSONException from getInt.
     */
    public int getIntValue(JSONObject object, String name, int defaultvalue)
            throws JSONException {
        if (object != null && object.has(name)) {
            return object.getInt(name);
        } else {
            return defaultvalue;
        }
    }

    /**
     * Missing int fields become 0, so a parsed 0 can mean "absent" as well as a real zero.
     */
    public int getIntValue(JSONObject object, String name) throws JSONException {
        return getIntValue(object, name, 0);
    }

    public double getDoubleValue(JSONObject object, String name,
                                 double defaultvalue) throws JSONException {
        if (object != null && object.has(name)) {
            return object.getDouble(name);
        } else {
            return defaultvalue;
        }
    }

    public double getDoubleValue(JSONObject object, String name)
            throws JSONException {
        return getDoubleValue(object, name, 0d);
    }

    public boolean getBooleanValue(JSONObject object, String name,
                                   boolean defaultvalue) throws JSONException {
        if (object != null && object.has(name)) {
            return object.getBoolean(name);
        } else {
            return defaultvalue;
        }
    }

    public boolean getBooleanValue(JSONObject object, String name)
            throws JSONException {
        return getBooleanValue(object, name, false);
    }

    public long getLongValue(JSONObject object, String name, long defaultvalue)
            throws JSONException {
        if (object != null && object.has(name)) {
            return object.getLong(name);
        } else {
            return defaultvalue;
        }
    }

    public long getLongValue(JSONObject object, String name)
            throws JSONException {
        return getLongValue(object, name, 0);
    }

    /**
     * Like getArray below, returns null for a missing key, but throws JSONException when the key
     * holds a value of another type.
     */
    public JSONObject getOjbect(JSONObject object, String name)
            throws JSONException {
        if (object != null && object.has(name)) {
            return object.getJSONObject(name);
        } else {
            return null;
        }
    }

    public JSONArray getArray(JSONObject object, String name)
            throws JSONException {
        if (object != null && object.has(name)) {
            return object.getJSONArray(name);
        } else {
            return null;
        }
    }

    /**
     * 此函数用于按序分类推荐，
     */
    public void getCategoryByIndex(JSONArray jArrayAlbum,
                                           CategoryInfo albumResultInfo, int index) throws JSONException {
        // 1.合法性检查
        if (jArrayAlbum == null || albumResultInfo == null)
            return;
        // 2.获取服务器返回的歌单
        int count = jArrayAlbum.length();
        // Cleared before the index check, so an out-of-range index or a missing "array" leaves the
        // caller's object in its cleared state instead of holding data from an earlier call.
        albumResultInfo.clear();
        if (index < 0 || index >= count) // 数据不存在
            return;
        // The cast throws ClassCastException if the element is not a JSON object.
        JSONObject jObj = (JSONObject) jArrayAlbum.get(index);
        JSONArray jObjArray = getArray(jObj, "array");
        if (jObjArray == null) // 数据开始标志不存在位
        {
            return;
        }
        count = jObjArray.length(); // 获取当前该分类下的专辑歌单
        // Scene and genre are copied as raw strings here, while getAlbumInfo passes each album's
        // own scene and genre through formatArrayFromNet.
        albumResultInfo.sScene = getStringValue(jObj, "scene");
        albumResultInfo.sGenre = getStringValue(jObj, "genre");
        // Logs scene, genre and album count only when MyConfig enables log output.
        if (myconfig.isLogOut()) {
            Log.d(myconfig.getTag(), "getCategoryByIndex:"
                    + albumResultInfo.sScene + ","
                    + albumResultInfo.sGenre
                    + "," + count);
        }
        for (int i = 0; i < count; i++) {// 将歌单添加到容器中去
            JSONObject albumObj = (JSONObject) jObjArray.get(i);
            Music albumInfo = getAlbumInfo(albumObj);
            // 添加到二级容器中
            if (albumInfo != null) {
                // The list is created on the first album added if the field is still null.
                if (albumResultInfo.arrayAlbums == null) {
                    albumResultInfo.arrayAlbums = new ArrayList<Music>();
                }
                albumResultInfo.arrayAlbums.add(albumInfo);
            }
        }
        return;
    }

    /**
     * 此函数用于从一段json对象中解析出一个专辑歌单
     */
    public Music getAlbumInfo(JSONObject albumObject)
            throws JSONException {
        if (albumObject == null)
            return null;
        // Absent keys leave int fields at 0 and string fields at null.
        Music albumInfo = new Music();
        albumInfo.setId(getIntValue(albumObject, "id"));
        albumInfo.setBpm(getIntValue(albumObject, "bpm"));
        albumInfo.setTrackLen(getIntValue(albumObject, "trackLength"));
        albumInfo.setDownloadCount(getIntValue(albumObject,
                "downloadCount"));
        albumInfo.setName(getStringValue(albumObject, "name"));
        albumInfo.setAuthor(getStringValue(albumObject, "author"));
        String sTemp = getStringValue(albumObject, "scene");
        sTemp = util.formatArrayFromNet(sTemp);
        albumInfo.setScene(sTemp);
        sTemp = getStringValue(albumObject, "genre");
        sTemp = util.formatArrayFromNet(sTemp);
        albumInfo.setGenre(sTemp);
        // The "mixMusics" text is stored unparsed through setTimeStamp; getTimeStampList can turn
        // text of that array form into TimeStamp objects.
        sTemp = getStringValue(albumObject, "mixMusics");
        albumInfo.setTimeStamp(sTemp);
        sTemp = getStringValue(albumObject, "introduce");
        albumInfo.setIntroduction(sTemp);
        sTemp = getStringValue(albumObject, "albumUrl");
        albumInfo.setalbumUrl(sTemp);
        sTemp = getStringValue(albumObject, "albumUrl_2");
        albumInfo.setalbumUrl2(sTemp);
        sTemp = getStringValue(albumObject, "url");
        albumInfo.setUrl(sTemp);
        albumInfo.setCollectCount(getIntValue(albumObject,
                "collectNumber"));
        return albumInfo;
    }

    /**
     * 此函数用于获取一段json对象中表示的字典
     */
    public DictonaryInfo getDictonaryInfo(JSONObject dictObject)
            throws JSONException {
        if (dictObject == null)
            return null;
        DictonaryInfo dictInfo = new DictonaryInfo();
        dictInfo.setId(getIntValue(dictObject, "id"));
        dictInfo.setName(getStringValue(dictObject, "name"));
        dictInfo.setSort(getIntValue(dictObject, "sort"));
        dictInfo.setType(getIntValue(dictObject, "type"));
        dictInfo.setValue(getIntValue(dictObject, "value"));
        return dictInfo;
    }

    /**
     * 此函数用于获取一段json对象中表示的时间点
     */
    private TimeStamp getTimeStampInfo(JSONObject timeStampObject)
            throws JSONException {
        if (timeStampObject == null)
            return null;
        TimeStamp timeStampInfo = new TimeStamp();
        timeStampInfo.setName(getStringValue(timeStampObject, "name"));
        timeStampInfo.setPosition(getIntValue(timeStampObject, "position"));
        return timeStampInfo;
    }

    /*
     * 此函数用于从服务器返回的json串中解析出收藏信息
     */
    public List<Integer> getCollects(JSONArray jCollectArray)
            throws JSONException {
        // A null array gives null, while an empty array gives an empty list.
        if (jCollectArray == null)
            return null;
        int count = jCollectArray.length(); // 收藏的个数
        List<Integer> collectList = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            // Each element is turned into text and then parsed, so both 12 and "12" give 12; a
            // non-numeric element throws NumberFormatException.
            collectList.add(Integer.parseInt(jCollectArray.get(i).toString()));
        }
        return collectList;
    }

    /**
     * 此函数用于t将一段text中歌单时间点信息放到容器中
     */
    public List<TimeStamp> getTimeStampList(String timeStamp)
            throws JSONException {
        // 1.合法性检查
        if (timeStamp == null || timeStamp.isEmpty()) // 无时间点信息
            return null;
        // 2.将信息添加到容器中去
        List<TimeStamp> resultList = new ArrayList<TimeStamp>();
        // Text that is not a JSON array throws JSONException here.
        JSONArray jArray = new JSONArray(timeStamp);
        TimeStamp timeStampInfo = null;
        for (int i = 0; i < jArray.length(); i++) {
            // Every element must be a JSON object, or the cast throws ClassCastException.
            JSONObject jobj = (JSONObject) jArray.get(i);
            timeStampInfo = getTimeStampInfo(jobj);
            if (timeStampInfo != null)
                resultList.add(timeStampInfo);
        }
        return resultList;
    }

    /**
     * 此函数用于从一段json对象中解析出跑步日志
     */
    public RunLogInfo getRunLogInfo(JSONObject jsonObject)
            throws JSONException {
        if (jsonObject == null)
            return null;
        RunLogInfo runLogInfo = new RunLogInfo();
        // Some JSON keys differ from the setter names: "detail" fills the trail and "model" fills
        // the mode.
        runLogInfo.setUid(getIntValue(jsonObject, "uid")); // 用户用户标志
        runLogInfo.setTrail(getStringValue(jsonObject, "detail")); // 跑步轨迹
        runLogInfo.setType(getIntValue(jsonObject, "type")); // 跑步是否使用节奏匹配
        runLogInfo.setMode(getIntValue(jsonObject, "model")); // 工作模式
        runLogInfo.setBpm(getIntValue(jsonObject, "bpm")); // 跑步所使用的音乐弹着
        runLogInfo.setBpmMatch(getIntValue(jsonObject, "bpmMatch")); // 需要匹配的速度
        runLogInfo.setStep(getIntValue(jsonObject, "step")); // 跑步当前左脚步数
        runLogInfo.setCalorie(getLongValue(jsonObject, "calorie")); // 消耗能量||千卡
        runLogInfo.setLocationType(getIntValue(jsonObject, "locationType")); // 足迹点数
        runLogInfo.setRunTime(getLongValue(jsonObject, "runTime")); // 跑步时长||ms
        runLogInfo.setStartTime(getLongValue(jsonObject, "startTime")); // 开始跑步时间
        runLogInfo.setEndTime(getLongValue(jsonObject, "endTime")); // 结束跑步时间
        // Read as long and narrowed to int, so only values within int range are kept unchanged.
        runLogInfo.setDistance((int) getLongValue(jsonObject, "distance")); // 跑步路程||m
        runLogInfo.setStartLng(getDoubleValue(jsonObject, "startLng")); // 起始点经度
        runLogInfo.setEndLng(getDoubleValue(jsonObject, "endLng")); // 结束点经度
        runLogInfo.setStartLat(getDoubleValue(jsonObject, "startLat")); // 起始点纬度
        runLogInfo.setEndLat(getDoubleValue(jsonObject, "endLat")); // 结束点纬度
        // Set to 1 without reading any JSON key, so every record parsed here is marked as
        // uploaded.
        runLogInfo.setUploaded(1); // 1-已经上传
        return runLogInfo;
    }
}
