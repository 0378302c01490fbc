/*
 * Tracks active music download threads in a shared list and restarts unfinished downloads from
 * records kept in a properties file. checkDownloadingCache reads each record and checks that the
 * partial file on disk has the recorded total size. It then either starts a download thread
 * through downloadMusic or deletes the record. Other code registers and removes threads with
 * AddDownload and RemoveDownload. downloadMusic calls getDownloadingThreadByMusic to look up a
 * song by id before starting a new thread for it, and stopAll halts and drops every listed thread.
 */
package com.belsazo.sdk.base;

import com.belsazo.sdk.task.MusicDownloadThread;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadManager {
	
	private static DownloadManager instance;

	private MyConfig myconfig;
	private BelsazoUtil util;
	private List<MusicDownloadThread> mDownloadThreadList;
	
	public DownloadManager(){
		myconfig = MyConfig.getInstance();
		util = BelsazoUtil.getInstance(); 
		
		if (mDownloadThreadList == null){
			mDownloadThreadList = new ArrayList<MusicDownloadThread>();
		}
	}

	/**
	 * Returns true when a thread for this music is already listed or a new one was prepared and
	 * started. Returns false when the music is not in the database or prepare fails. The new
	 * thread gets a cache path built from the music URL and id, plus the saved progress map from
	 * the record.
	 */
	private boolean downloadMusic(int iMusicId, HashMap<String, Integer> hashMap){
		boolean bOK = false;
		Music music = myconfig.getDatabase().getMusicById(iMusicId);
		if (music != null){
			 if (getDownloadingThreadByMusic(music) >=0){
				 bOK = true;
			 }
			 else{
 				MusicDownloadThread thread = new MusicDownloadThread(null, 0);
 				thread.setMusicInfo(music);
 				
 				String sMusicUrl = music.getUrl();
 				String sFile = util.getCacheFilePath(sMusicUrl, music.getId(), 1);
    			thread.setDownloadParam(sMusicUrl, sFile);
 				thread.setDownloadInfo(hashMap);
 				thread.pauseDownload();
 				
 				if (thread.prepare()){
 					thread.start();
 					bOK = true;
 				}
			 }
		}
		return bOK;
	}
	
	/**
	 * Points prop at the downloading-record file if it names another file, checks every record,
	 * and saves the pruned file at the end.
	 */
	public void checkDownloadingCache(){
		//检查缓存文件，如果有缓存，就再次下载
		PropUtil prop = PropUtil.getInstance();
		
		
		if (prop == null)
			return ;
		
		if (!myconfig.getDownloadingPropName().equals(prop.getFilename())){
			prop.setFilename(myconfig.getDownloadingPropName());
		}
		
		int iSize = prop.getTags().size();
		if (iSize <=0){
			return;
		}
		
		String sItemName;
		String sItemValue;
    	String sFile;
    	boolean bOK;
    	HashMap<String, Integer> hashDownloadInfo;  
    	int iRealTotal;
    	int i=0;
    	Integer totalSize;
		// i advances only for kept records; after a removal i stays put and the size of the tag
		// list is read again on each pass.
		while(i<prop.getTags().size()){
			sItemName = prop.getTags().get(i);
			sItemValue = prop.getStringValue(sItemName);
			bOK = false;
			
			//清除无效的下载记录
			hashDownloadInfo = new HashMap<String, Integer>();
			if (util.parseDownloadInfo(sItemValue, hashDownloadInfo)){
				iRealTotal = hashDownloadInfo.get("headTotal")+hashDownloadInfo.get("bodyTotal");
				
				// The partial file must be exactly head plus body plus tail bytes. For example,
				// totals of 100, 900 and 24 require a 1024-byte file, and any other length drops
				// the record.
				totalSize = iRealTotal + hashDownloadInfo.get("tailTotal");
				// The record name doubles as the file stem, giving the music path, then the name,
				// then ".down".
				sFile = myconfig.getMusicPath()+sItemName+".down";
    			
				File f = new File(sFile);
    			if (f.exists() && f.length() == totalSize){
    				bOK = downloadMusic(hashDownloadInfo.get("id"), hashDownloadInfo);
    			}
			}
			
			if (!bOK){
				prop.removeItem(sItemName);
			}
			else{
				i++;
			}
		}		
		prop.saveProp();
	}
	
	public void clear(){
		if (mDownloadThreadList != null)
			mDownloadThreadList.clear();
	}
	
	public List<Integer> getDownloadingMusicList(){
		if (mDownloadThreadList == null)
			return null;
		else{
			List<Integer> array = new ArrayList<Integer>();
			for(int i=0;i<mDownloadThreadList.size();i++){
				if (mDownloadThreadList.get(i) != null && mDownloadThreadList.get(i).getMusicInfo() != null)
					array.add(mDownloadThreadList.get(i).getMusicInfo().getId());
			}
			
			return array;
		}
	}
	
	public static DownloadManager getInstance(){
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}
	
	/**
	 * Matches by music id and returns the list index, or -1 when the music is null or no listed
	 * thread has that id.
	 */
	public int getDownloadingThreadByMusic(Music music){
		if (mDownloadThreadList == null){
			return -1;
		}
		else{
			if (music != null){
				MusicDownloadThread thread;
				Music oMusic;
				int i;
				for(i=0;i<mDownloadThreadList.size();i++){
					thread = mDownloadThreadList.get(i);
					oMusic = thread.getMusicInfo();
					
					if (music.getId() == oMusic.getId()){
						return i;
					}
				}
				return -1;
			}
			else{
				return -1;
			}
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<MusicDownloadThread> getList() {
		return mDownloadThreadList;
	}	
	
	public int getCount(){
		return mDownloadThreadList == null ? 0 : mDownloadThreadList.size();
	}
	
	public void AddDownload(MusicDownloadThread info){
		if (mDownloadThreadList == null)
			return;
		
		if (info == null)
			return;
		
		mDownloadThreadList.add(info);
	}
	
	/**
	 * Removes only the first thread whose getId() matches.
	 */
	public void RemoveDownload(MusicDownloadThread info){
		if (mDownloadThreadList == null)
			return;
		
		if (info == null)
			return;		
		
		for(int i=0;i<mDownloadThreadList.size();i++){
			if (mDownloadThreadList.get(i).getId() == info.getId()){
				mDownloadThreadList.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Stops every listed thread, skipping null slots, then empties the list.
	 */
	public void stopAll(){
		if (mDownloadThreadList == null)
			return;
		
		MusicDownloadThread thread;
        int iSize = mDownloadThreadList.size();
		for(int i=0;i<iSize;i++){
			thread = mDownloadThreadList.get(i);
			if (thread != null){
				thread.stopDownload();
			}
		}
		mDownloadThreadList.clear();
	}
}
