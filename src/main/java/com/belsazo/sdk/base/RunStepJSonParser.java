/*
 * Converts step samples between RunStepInfo objects and JSON, writing each sample as an object
 * with "time" and "step" keys. getJsonByRunStepList wraps a list under an "array" key, and
 * getListFromString reads that same shape back, so the two form a round trip. Apart from
 * getRunStepInfo, which throws, JSON errors are printed and swallowed.
 */
package com.belsazo.sdk.base;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunStepJSonParser extends JSonParser{
	/**
	 * Returns null for a null object, and how missing keys are read depends on the inherited
	 * getters.
	 */
	public RunStepInfo getRunStepInfo(JSONObject rootObject)throws JSONException{
		RunStepInfo info = null;
		if (rootObject == null) {
			return info;
		}
		info  = new RunStepInfo();
		
		info.setTime(getLongValue(rootObject, "time"));
		info.setSteps(getIntValue(rootObject, "step"));
		
		return info;
	}
	
	private JSONObject getJsonByRunStepInfo(RunStepInfo runStepInfo) throws  JSONException{

		if (runStepInfo == null) {
			return null;
		}
		
		JSONObject jsonObject = new JSONObject();
		
		jsonObject.put("time",runStepInfo.getTime());
		jsonObject.put("step",runStepInfo.getSteps());
		return jsonObject;
	}
	
	/**
	 * Returns null both for a null input and when building the JSON throws.
	 */
	public String getStringByRunStepInfo(RunStepInfo runStepInfo){
		
		JSONObject json = null;
		try {
			json = getJsonByRunStepInfo(runStepInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json == null ? null : json.toString();
	}
	public String getJsonByRunStepList(List<RunStepInfo> listRunStepInfo) {

		String jsonValue = null;
		// Null or empty input yields null, not a string holding an empty array.
		if (listRunStepInfo == null || listRunStepInfo.size() == 0) {
			
			return jsonValue;
		}
		
		JSONObject rootObject = new JSONObject();
		
		JSONArray array = new JSONArray();
		int mSize = listRunStepInfo.size();
		
		try {
			for (int i=0; i<mSize; i++) {
				
				JSONObject jsonObject = getJsonByRunStepInfo(listRunStepInfo.get(i));
				
				// A null entry leaves index i unfilled, which JSONArray pads with null; reading
				// that back skips the padded entry.
				if(jsonObject !=  null)
					array.put(i, jsonObject);

			}
			rootObject.put("array", array);
			jsonValue = rootObject.toString();
		}  catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonValue;
	}
	
	public List<RunStepInfo> getListFromString(String jsonValue){
		List<RunStepInfo> list = null;
		if (jsonValue == null || jsonValue.isEmpty()) {
			return list;
		}
		
		try {
			JSONObject rootObject = new JSONObject(jsonValue);
			JSONArray mRunStepArray = getArray(rootObject, "array");

			// The list is created only after the root and the array are read, so a parse failure
			// there returns null, while a later failure returns the entries gathered so far.
			if (list == null) {
				list = new ArrayList<RunStepInfo>();
			}

			for(int j=0;j<mRunStepArray.length();j++){

				// optJSONObject gives null for padded or non-object entries; getRunStepInfo turns
				// those into null, and the loop skips them.
				JSONObject jobj=mRunStepArray.optJSONObject(j);
				RunStepInfo info = getRunStepInfo(jobj);
				if (info != null) {
					list.add(info);
				} 
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return list;
	}
}
