/*
 * Keeps the ids of favorite music in one shared list and converts it to and from a comma-separated
 * string for storage. The list is null until one of the setList methods runs. Until then
 * AddFavorite and RemoveFavorite do nothing and the count methods report 0.
 */
package com.belsazo.sdk.base;

import java.util.ArrayList;
import java.util.List;

public class Favorite{
	
	private static Favorite instance;

	List<Integer> mArrayFavorite;
	
	public void clear(){
		if (mArrayFavorite != null)
			mArrayFavorite.clear();
	}
	
	public static Favorite getInstance(){
		if (instance == null) {
			instance = new Favorite();
		}
		return instance;
	}

	public List<Integer> getList() {
		return mArrayFavorite;
	}	
	
	public int getCount(){
		return mArrayFavorite == null ? 0 : mArrayFavorite.size();
	}
	
	/**
	 * Clears the old list before replacing it with a different list, so any caller still holding
	 * the old list sees it emptied. The new list is kept by reference.
	 */
	public void setList(List<Integer> array){
		if (mArrayFavorite != null && mArrayFavorite != array){
			mArrayFavorite.clear();
		}
		
		mArrayFavorite = array;
	}
	
	public int getFavoriteCount(){
		return mArrayFavorite == null ? 0 : mArrayFavorite.size();
	}
	
	/**
	 * Each stored Integer is unboxed for the comparison, so ids are matched by value.
	 */
	public boolean isAddToFavorite(int iMusicId){
		if (mArrayFavorite != null){
            int iSize = mArrayFavorite.size();
			for(int i=0;i<iSize;i++){
				if (mArrayFavorite.get(i) == iMusicId){
					return true;
				}
			}
			return false;
		}
		else{
			return false;
		}
	}
	
	public void AddFavorite(int  iMusicId){
		//添加收藏
		if (mArrayFavorite != null){
			if (!isAddToFavorite(iMusicId))
				mArrayFavorite.add(iMusicId);
		}
	}
	
	/**
	 * remove(int) removes by position, which is why the loop finds the index first.
	 */
	public void RemoveFavorite(int iMusicId){
		if (mArrayFavorite != null){
			if (isAddToFavorite(iMusicId)){
                int iSize = mArrayFavorite.size();
				for(int i=0;i<iSize;i++){
					if (mArrayFavorite.get(i) == iMusicId){
						mArrayFavorite.remove(i);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Appends a comma after every id, so ids 3 and 7 give "3,7,", and an empty or null list gives
	 * an empty string.
	 */
	public String formatStringFromArray(){
		String sValue;
		
		if (mArrayFavorite == null)
			sValue = "";
		else{
			sValue = "";

            int iSize = mArrayFavorite.size();
			for(int i=0;i<iSize;i++){
				sValue += mArrayFavorite.get(i) + ",";
			}
		}
		
		return sValue;
	}
	
	/**
	 * Always leaves a non-null, emptied list before parsing. Empty pieces, such as the one after
	 * the trailing comma that formatStringFromArray writes, are skipped, so that output reads back
	 * to the same ids. A non-numeric piece throws NumberFormatException after the earlier ids were
	 * added.
	 */
	public void setList(String sValue){
		if (mArrayFavorite == null)
			mArrayFavorite = new ArrayList<Integer>();	
		
		if (mArrayFavorite != null)
			mArrayFavorite.clear();
		
		if (sValue == null || sValue.isEmpty()){
			return ;
		}
		
		String[] arrayString = sValue.split(",");
		
		if (arrayString == null || arrayString.length==0)
			return ;
		
		for(int i=0;i<arrayString.length;i++){
			if (arrayString[i] != null && !arrayString[i].isEmpty()){				
				mArrayFavorite.add(Integer.parseInt(arrayString[i]));
			}			
		}
	}
}
