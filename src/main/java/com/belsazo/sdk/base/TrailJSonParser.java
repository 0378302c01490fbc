/*
 * Converts track points (TrailInfo) to and from compact JSON, wrapping a list as an object whose
 * single "array" key holds one object per point. Writing always includes time, lat, lng,
 * sportState and used, and adds type, accuracy, altitude, bearing and speed only in full mode.
 * Reading goes through the JSonParser value helpers, with used given an explicit default of 1.
 * JSON errors are printed and turned into null or partial results instead of being thrown.
 */
package com.belsazo.sdk.base;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述： 将trailinfo与json字符串相互转换。节省空间
 */

public class TrailJSonParser extends JSonParser
{
    /**
     * Serializes one point. Returns null when the info is null or a JSONException occurs.
     */
    public String getStringByTrailInfo(TrailInfo info, boolean bFullMode)
    {
        JSONObject jsonObj = null;
        try
        {
            jsonObj = getJsonByTrailInfo(info, bFullMode);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jsonObj == null ? null : jsonObj.toString();
    }

    /**
     * Expects the envelope produced by getJsonByTrailList. Returns null for null or empty input,
     * or when the text fails to parse before the list is created. A failure after that point
     * returns the points gathered so far.
     */
    public List<TrailInfo> getListFromString(String sValue)
    {
        if (sValue == null || sValue.isEmpty())
        {
            return null;
        }

        JSONObject jobject;
        List<TrailInfo> temp = null;
        TrailInfo info;
        try
        {
            jobject = new JSONObject(sValue);
            JSONArray arrayobj = getArray(jobject, "array");
            temp = new ArrayList<TrailInfo>();
            for (int i = 0; i < arrayobj.length(); i++)
            {
                info = getTrailInfo((JSONObject)arrayobj.get(i));
                if (info != null)
                {
                    temp.add(info);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return temp;
    }

    public TrailInfo getTrailInfo(JSONObject jobject)
    {
        if (jobject == null)
        {
            return null;
        }

        TrailInfo info = new TrailInfo();
        try
        {
            info.setTime(getLongValue(jobject, "time"));
            info.setLat(getDoubleValue(jobject, "lat"));
            info.setLng(getDoubleValue(jobject, "lng"));
            info.setType(getIntValue(jobject, "type"));
            // The key is spelled "accurace" to match what getJsonByTrailInfo writes, so both must
            // change together.
            info.setAccuracy(getDoubleValue(jobject, "accurace"));
            info.setUsed(getIntValue(jobject, "used", 1));
            info.setSportState(getIntValue(jobject, "sportState"));
            info.setAltitude(getDoubleValue(jobject, "altitude"));
            // TrailInfo takes floats for bearing and speed, so the double read from the JSON is
            // narrowed here.
            info.setBearing((float)getDoubleValue(jobject, "bearing"));
            info.setSpeed((float)getDoubleValue(jobject, "speed"));

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Returns null for a null info, which lets getJsonByTrailList skip it. Compact mode omits five
     * fields to save space.
     */
    private JSONObject getJsonByTrailInfo(TrailInfo info, boolean bFullMode) throws JSONException
    {
        if (info == null)
        {
            return null;
        }

        JSONObject jobject = new JSONObject();
        jobject.put("time", info.getTime());
        jobject.put("lat", info.getLat());
        jobject.put("lng", info.getLng());

        jobject.put("sportState", info.getSportState());
        jobject.put("used", info.getUsed());

        if (bFullMode)
        {
            jobject.put("type", info.getType());
            jobject.put("accurace", info.getAccuracy());
            jobject.put("altitude", info.getAltitude());
            jobject.put("bearing", info.getBearing());
            jobject.put("speed", info.getSpeed());
        }

        return jobject;
    }

    /**
     * Returns null for a null or empty list, or on a JSONException. Null entries are skipped, so a
     * list of three with one null yields an array of two objects.
     */
    public String getJsonByTrailList(List<TrailInfo> list, boolean bFullMode)
    {
        if (list == null || list.size() == 0)
        {
            return null;
        }

        JSONObject jobject = new JSONObject();
        JSONArray arrayobject = new JSONArray();
        JSONObject tempobject;
        int len = list.size();
        try
        {
            for (int i = 0; i < len; i++)
            {
                tempobject = getJsonByTrailInfo(list.get(i), bFullMode);
                if (tempobject != null)
                {
                    arrayobject.put(tempobject);
                }
            }
            jobject.put("array", arrayobject);
            return jobject.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
