/*
 * Wraps a step-count engine and also loads recorded sensor data. The constructor creates the
 * engine and resets its count. Start, stop, reset, count and data calls are forwarded only when
 * the engine exists, and return 0 otherwise. Two separate recorded sources can be loaded: a
 * tab-separated text file split into lines through setFilename, and a gsensor.json file read into
 * a GSensorInfo list. Each source has its own count and index accessors.
 */
package com.belsazo.sdk.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class PedometerCheck {
	private BaseStepCount mStepCount;
	public PedometerCheck() {
		init();
		resetStep();
	}
	private void init(){
		if(mStepCount == null){
			mStepCount = new FhqStepCount();
		}
	}
	public void resetStep(){
		if(checkVariableOK()){
			mStepCount.ResetStepCount();
		}
	}
	protected boolean checkVariableOK(){
		boolean bOK = true;
		if(mStepCount == null)
			bOK = false;
		return bOK;
	}
	public int getSteps(){
		int iSteps = 0;
		if(!checkVariableOK()){
			return iSteps;
		}
		iSteps = mStepCount.GetStepCount();
		return iSteps;
	}
	public void startStep(){
		if(checkVariableOK()){
			mStepCount.StartDetection();
		}
	}
	public void stopStep(){
		if(checkVariableOK()){
			mStepCount.StopDetection();
		}
	}
	public int addData(int x,int y,int z){
		int iMode = 0;
		if(!checkVariableOK())
			return iMode;
		// Samples passed without a time are stamped with the current wall-clock time in
		// milliseconds.
		Calendar todayStart = Calendar.getInstance();
		long l = todayStart.getTimeInMillis();
		iMode = mStepCount.ProcessAccelarationData(x, y, z, l);
		return iMode;
	}
	public int addData(int c,long time){
		int iMode = 0;
		if(!checkVariableOK())
			return iMode;
		iMode = mStepCount.ProcessAccelarationData(c, time);
		return iMode;
	}
	private String[] datas;
	/**
	 * Replaces any previously loaded lines; an empty name or a missing file leaves datas null, so
	 * getDataCount returns 0.
	 */
	public void setFilename(String sFilename){
		datas = parseFile(sFilename);
	}
	private String[] parseFile(String sFilename){
		String[] datas = null;
		if(sFilename == null || sFilename.isEmpty())
			return datas;
		String sFileContent = null;
		File file=new File(sFilename);
        FileInputStream in = null;
		try {
			if(file.exists()){
				in = new FileInputStream(file);
		        // The buffer is sized to the whole file length, and its contents are decoded as
		        // UTF-8.
		        byte[] buffer = new byte[(int)file.length()];
		        in.read(buffer);
		        sFileContent = EncodingUtils.getString(buffer, "UTF-8");
		        in.close();
			}
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		finally {
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if(sFileContent!=null  && !sFileContent.isEmpty()){
			// Lines are split only on CRLF, so a file with bare LF line ends comes back as a
			// single element.
			datas = sFileContent.split("\r\n");
		}
		return datas;
	}
	public int getDataCount(){
		if(datas == null)
			return 0;
		return datas.length;
	}
	/**
	 * Splits the line at iIndex on tabs and parses the field at position filed as a decimal
	 * integer. An iIndex outside 0 to count minus 1 returns 0.
	 */
	public int getFiledOfIndex(int iIndex,int filed){
		int iValue =0;
		if(iIndex >= 0 && iIndex < getDataCount()){
			String sData = datas[iIndex];
			String[] sTemp = sData.split("\t");
			iValue = Integer.parseInt(sTemp[filed]);
		}
		return iValue;
	}
	private List<GSensorInfo> mList;
	/**
	 * Replaces mList with the entries parsed from gsensor.json in the app storage path.
	 */
	public void readDataFromJson(){
        IncremFile increamFile = new IncremFile();
        increamFile.setFilename(BelsazoConstant.PATH_APP_STORAGE + "gsensor.json");
		String sContent = increamFile.readContentFromFile();
		GSensorJSonParser parser = new GSensorJSonParser();
		mList = parser.getListFromString(sContent);
	}
	public int getJsonDataCount(){
		if(mList == null){
			return 0;
		}
		return mList.size();
	}
	public int getValueOfIndex(int index){
		if(mList == null){
			return 0;
		}
		return mList.get(index).c;
	}
	public long getTimeOfIndex(int index){
		if(mList == null){
			return 0;
		}
		return mList.get(index).time;
	}
}
