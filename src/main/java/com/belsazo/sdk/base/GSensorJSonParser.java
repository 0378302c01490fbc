/*
 * Converts G-sensor readings between GSensorInfo objects and JSON text. One reading is a flat
 * object; many readings are wrapped as {"array":[...]}. Reading goes from getListFromString
 * through getGSensorInfo for each element. Writing goes from getJsonByGSensorList or
 * getStringByGSensorInfo through getJsonByGSensorInfo. The public string methods catch
 * JSONException, print it and return null instead of throwing.
 */
package com.belsazo.sdk.base;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSensorJSonParser extends JSonParser {

	public GSensorJSonParser() {
		super();
	}

	// { "time":1447902768343, "x":-3.02, "y":53.58, "z":8.78, "c":3}
	public GSensorInfo getGSensorInfo(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}

		GSensorInfo si = new GSensorInfo();
		si.time = getLongValue(jsonObject, "time");
		// x, y and z are read as doubles and narrowed to float, so -3.02 is stored as the nearest
		// float value.
		si.x = (float) getDoubleValue(jsonObject, "x");
		si.y = (float) getDoubleValue(jsonObject, "y");
		si.z = (float) getDoubleValue(jsonObject, "z");
		si.c = getIntValue(jsonObject, "c");
		return si;
	}

	private JSONObject getJsonByGSensorInfo(GSensorInfo obj) throws JSONException {
		if (obj == null) {
			return null;
		}

		JSONObject jobj = new JSONObject();
		jobj.put("time", obj.time);
		jobj.put("x", obj.x);
		jobj.put("y", obj.y);
		jobj.put("z", obj.z);
		jobj.put("c", obj.c);
		return jobj;
	}

	public String getStringByGSensorInfo(GSensorInfo obj) {
		JSONObject jobj = null;
		try {
			jobj = getJsonByGSensorInfo(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null both for a null reading and for a failed conversion.
		return jobj == null ? null : jobj.toString();
	}

	// { "array":[{...},{...},{...}...]}
	public String getJsonByGSensorList(List<GSensorInfo> obj) {
		if (obj == null || obj.size() == 0) {
			return null;
		}

		JSONObject jsonObject = new JSONObject();
		JSONArray jarray = new JSONArray();
		JSONObject jobj = null;
		int count = obj.size();
		try {
			for (int i = 0; i < count; i++) {
				jobj = getJsonByGSensorInfo(obj.get(i));
				if (jobj != null) {
					// Putting at index i keeps list positions. A null entry leaves its index
					// unset, and org.json fills that gap with JSON null once a later index is put.
					jarray.put(i, jobj);
				}
			}

			// create object
			jsonObject.put("array", jarray);
			return jsonObject.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return null;
	}

	public List<GSensorInfo> getListFromString(String obj) {
		if (obj == null || obj.isEmpty()) {
			return null;
		}

		List<GSensorInfo> mList = null;
		JSONObject jobj = null;

		try {
			jobj = new JSONObject(obj);
			JSONArray jarr = getArray(jobj, "array");
			// The list is created only after the "array" lookup. A JSONException before this point
			// returns null; one after it returns the readings added so far.
			if (mList == null) {
				mList = new ArrayList<GSensorInfo>();
			}
			for (int i = 0; i < jarr.length(); i++) {
				// A null element in the array (as written for a null list entry) is not a
				// JSONObject, so it reads as null and is skipped.
				GSensorInfo si = getGSensorInfo(jarr.optJSONObject(i));
				if (si != null) {
					mList.add(si);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mList;
	}
}
