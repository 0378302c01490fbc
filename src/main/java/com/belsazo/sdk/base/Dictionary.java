/*
 * Builds a lookup table of search filter options (scene, genre, BPM and duration) from Android
 * string-array resources, or from a list handed in later, and derives one display array per
 * category from it. Each entry pairs an int value with a display name and a type code. init or
 * setDictonaryList fills mArrayDictonary and then calls parseArray, which rebuilds the four String
 * arrays that the count and array getters read. The ById and ByString methods search the same list
 * linearly to translate between value and name within one category. A shared instance is created
 * lazily by getInstance from the application context.
 */
package com.belsazo.sdk.base;

import android.content.Context;

import com.belsazo.sdk.BelsazoApplication;
import com.belsazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class Dictionary {

	/**
	 * Created on the first getInstance call; the public constructors build separate instances with
	 * their own lists.
	 */
	private static Dictionary instance;
	/**
	 * Used only to read resources in init and parseArray, so it must be set before either runs;
	 * both constructors set it before calling init.
	 */
	private Context							context;

	// 以下字段用于初始化
	private List<DictonaryInfo>	mArrayDictonary;	//词典
	/**
	 * Each of these four arrays holds the "all" string at index 0, followed by the names of its
	 * category in list order; they are null until parseArray runs.
	 */
	private String[]	arrayStringScene;	//选择搜索场景列表
	private String[]	arrayStringGenre;	//选择搜索音乐风格列表
	private String[]    arrayStringBpm; //选择BPM列表
	private String[]    arrayStringDuration; //选择Duration列表

	/**
	 * Reads the application-wide context, so it can only run once that context is available.
	 */
	public Dictionary() {
		this.setContext(BelsazoApplication.getContext());
		init();
	}

	public Dictionary(Context context) {
		this.setContext(context);
		init();
	}
	
	/**
	 * Empties the entries but leaves the four display arrays as they are, so counts and arrays
	 * keep reporting the old data until init or setDictonaryList runs again, while the ById and
	 * ByString lookups return their not-found values.
	 */
	public void clear(){
		//清空缓存
		if (mArrayDictonary != null){
			mArrayDictonary.clear();
		}		
	}
	
	public void setContext(Context aContext) {
		context = aContext;
	}
	
	public static Dictionary getInstance() {
		if (instance == null) {
			instance = new Dictionary();
		}
		return instance;
	}
	
	/**
	 * A null or empty list is ignored and the current entries stay. Otherwise the old list is
	 * emptied in place, the given list is kept by reference rather than copied, and the display
	 * arrays are rebuilt from it.
	 */
	public void setDictonaryList(List<DictonaryInfo> array) {
		//初始化传入的词典信息
		if (array == null || array.isEmpty()) {
			return ;
		}
		
		if (mArrayDictonary != null)
			mArrayDictonary.clear();
		
		mArrayDictonary = null;
		mArrayDictonary = array;
		parseArray();
	}

	/**
	 * Rebuilds the entries from four pairs of resource arrays, each pair holding the names and the
	 * ids of one category. A pair is used only when both arrays have the same nonzero length;
	 * otherwise that category is skipped.
	 */
	public void init(){
		// Reuses the existing list when there is one, so a caller holding it sees it refilled.
		if (mArrayDictonary != null)
			mArrayDictonary.clear();

		if (mArrayDictonary == null)
			mArrayDictonary = new ArrayList<DictonaryInfo>();
		
        String[] arrayNameScene = context.getResources().getStringArray(R.array.nameScene);		
        String[] arrayIdScene = context.getResources().getStringArray(R.array.idScene);
        String[] arrayNameGenre = context.getResources().getStringArray(R.array.nameGenre);		
        String[] arrayIdGenre = context.getResources().getStringArray(R.array.idGenre);
		
		//构建查询词典，类型：2 场景，3 风格，5 BPM，6 时长
        int i;
		// Names and ids are matched by position: the i-th name gets the i-th id. Each id goes
		// through Integer.parseInt, so a non-numeric id throws NumberFormatException and leaves
		// the list part-filled.
		if (arrayNameScene.length == arrayIdScene.length && arrayNameScene.length > 0){
			for(i = 0;i<arrayNameScene.length;i++){
				mArrayDictonary.add(new DictonaryInfo(Integer.parseInt(arrayIdScene[i]), arrayNameScene[i], 2));
			}	
		}
		if (arrayNameGenre.length == arrayIdGenre.length && arrayNameGenre.length > 0){
			for(i = 0;i<arrayNameGenre.length;i++){
				mArrayDictonary.add(new DictonaryInfo(Integer.parseInt(arrayIdGenre[i]), arrayNameGenre[i], 3));
			}
		}
		
		String[] arrayNameBpm = context.getResources().getStringArray(R.array.SearchBpm);
        String[] arrayIdBpm = context.getResources().getStringArray(R.array.idBpm);
        String[] arrayNameDuration = context.getResources().getStringArray(R.array.SearchDuration);
        String[] arrayIdDuration = context.getResources().getStringArray(R.array.idDuration);
		
		if (arrayNameBpm.length == arrayIdBpm.length && arrayIdBpm.length > 0){
			for(i = 0;i<arrayNameBpm.length;i++){				
				mArrayDictonary.add(new DictonaryInfo(Integer.parseInt(arrayIdBpm[i]), arrayNameBpm[i], 5));
			}
		}		
		
		if (arrayNameDuration.length == arrayIdDuration.length && arrayIdDuration.length > 0){
			for(i = 0;i<arrayNameDuration.length;i++){
				mArrayDictonary.add(new DictonaryInfo(Integer.parseInt(arrayIdDuration[i]), arrayNameDuration[i], 6));
			}
		}	
				
        // Must follow the loads so the display arrays reflect the new entries.
        parseArray();

	}
	
    /**
     * Makes two passes over the entries: the first counts each type code, and the second copies
     * names into arrays sized count plus one. Slot 0 of every array is the "all" string, so each
     * array is created even when its category is empty. Example: two scene entries and one genre
     * entry give a scene array of length 3, a genre array of length 2, and BPM and duration arrays
     * holding only "all". Entries with any other type code are ignored.
     */
    private void parseArray(){
        // Cleared first so that an empty list leaves all four arrays null and the count getters
        // report 0.
        arrayStringScene = null;
        arrayStringGenre = null;
        arrayStringBpm = null;
        arrayStringDuration = null;
       
    	if (mArrayDictonary == null || mArrayDictonary.size() <= 0){
    		return ;
    	}

    	int i;
    	int iSceneCount;
    	int iGenreCount;
    	int iBpmCount;
    	int iDurationCount;

    	iSceneCount  = 0;
    	iGenreCount = 0;
    	iBpmCount = 0;
    	iDurationCount = 0;

    	for(i=0;i<mArrayDictonary.size();i++){
    		if (mArrayDictonary.get(i).getType() == 2){
                 iSceneCount ++;
    		}
    		else if (mArrayDictonary.get(i).getType() == 3){
                 iGenreCount ++;
            }
            else if(mArrayDictonary.get(i).getType() == 5){
                iBpmCount ++;
            }
            else if(mArrayDictonary.get(i).getType() == 6){
                iDurationCount ++;
            }
    	}

    	//每个列表的首项为“全部”
    	if (iGenreCount >= 0){
            arrayStringGenre = new String[iGenreCount+1];
            arrayStringGenre[0] = context.getResources().getString(R.string.all).toString();
    	}
    	if (iSceneCount >= 0){
    		arrayStringScene = new String[iSceneCount+1];
            arrayStringScene[0] = context.getResources().getString(R.string.all).toString();
        }
        if (iBpmCount >= 0){
            arrayStringBpm = new String[iBpmCount+1];
            arrayStringBpm[0] = context.getResources().getString(R.string.all).toString();
        }
        if (iDurationCount >= 0){
            arrayStringDuration = new String[iDurationCount+1];
            arrayStringDuration[0] = context.getResources().getString(R.string.all).toString();
        }

    	i = 0;
    	int iSceneIndex = 0;
    	int iGenreIndex = 0;
    	int iBpmIndex = 0;
    	int iDurationIndex = 0;

    	// Start at 1 because index 0 already holds the "all" entry.
    	iGenreIndex = iSceneIndex = iBpmIndex = iDurationIndex = 1;


    	for(i=0;i<mArrayDictonary.size();i++){
    		if (mArrayDictonary.get(i).getType() == 2){
    			arrayStringScene[iSceneIndex] = mArrayDictonary.get(i).getName();
                iSceneIndex ++;
    		}
    		else if (mArrayDictonary.get(i).getType() == 3){
                arrayStringGenre[iGenreIndex] = mArrayDictonary.get(i).getName();
                iGenreIndex ++;
            }
            else if(mArrayDictonary.get(i).getType() == 5){
                arrayStringBpm[iBpmIndex] = mArrayDictonary.get(i).getName();
                iBpmIndex ++;
            }
            else if(mArrayDictonary.get(i).getType() == 6){
                arrayStringDuration[iDurationIndex] = mArrayDictonary.get(i).getName();
                iDurationIndex ++;
            }
    	}
    }

	/**
	 * Subtracts one for the leading "all" slot; with the example above this returns 2 for scenes
	 * and 0 for BPM.
	 */
	public int getSceneCount(){
		return arrayStringScene == null ? 0 : arrayStringScene.length-1;
	}
	
	public int getGenreCount(){
		return arrayStringGenre == null ? 0 : arrayStringGenre.length-1;
	}

	public int getBpmCount(){
        return arrayStringBpm == null ? 0 : arrayStringBpm.length-1;
	}

    public int getDurationCount(){
        return arrayStringDuration == null ? 0 : arrayStringDuration.length-1;
    }
	
	/**
	 * Returns the internal array itself, so any change the caller makes is seen here until
	 * parseArray replaces it.
	 */
	public String[] getSceneArray(){
		return arrayStringScene;
	}
	
	public String[] getGenreArray(){
		return arrayStringGenre;
	}

	public String[] getBpmArray(){
        return arrayStringBpm;
	}
	public String[] getDurationArray(){
        return arrayStringDuration;
	}

	/**
	 * Returns the name of the first scene entry whose value matches, or null when the list is
	 * empty or nothing matches.
	 */
	public String getSceneById(int iValue){
		if (mArrayDictonary == null||mArrayDictonary.size() == 0){
			return null;
		}
	
		for (int i=0;i<mArrayDictonary.size();i++){
			if (mArrayDictonary.get(i).getType() == 2 && mArrayDictonary.get(i).getValue() == iValue){
				return mArrayDictonary.get(i).getName();
			}
		}				
		return null;
	}
	
	/**
	 * Compares names exactly with equals, so case and whitespace must match. Returns the first
	 * matching scene value. It also returns 0 for an empty list, a null or empty name, or no
	 * match, so a real value of 0 cannot be told apart from not found.
	 */
	public int getSceneByString(String sValue){
		if (mArrayDictonary == null||mArrayDictonary.size() == 0){
			return 0;
		}

		if (sValue == null || sValue.isEmpty()){
			return 0;
		}
		
		String sName;
		
		for (int i=0;i<mArrayDictonary.size();i++){
			sName = mArrayDictonary.get(i).getName();
			if (mArrayDictonary.get(i).getType() == 2 && sName.equals(sValue)){
				return mArrayDictonary.get(i).getValue();
			}
		}		
		return 0;
	}
	
	/**
	 * Same search as getSceneById, limited to genre entries.
	 */
	public String getGenreById(int iValue){
		if (mArrayDictonary == null||mArrayDictonary.size() == 0){
			return null;
		}
	
		for (int i=0;i<mArrayDictonary.size();i++){
			if (mArrayDictonary.get(i).getType() == 3 && mArrayDictonary.get(i).getValue() == iValue){
				return mArrayDictonary.get(i).getName();
			}
		}				
		return null;
	}
	
	/**
	 * Same rules as getSceneByString, limited to genre entries.
	 */
	public int getGenreByString(String sValue){
		if (mArrayDictonary == null||mArrayDictonary.size() == 0){
			return 0;
		}

		if (sValue == null || sValue.isEmpty()){
			return 0;
		}
		
		String sName;
		
		for (int i=0;i<mArrayDictonary.size();i++){
			sName = mArrayDictonary.get(i).getName();
			if (mArrayDictonary.get(i).getType() == 3 && sName.equals(sValue)){
				return mArrayDictonary.get(i).getValue();
			}
		}		
		return 0;
	}

    /**
     * Same search as getSceneById, limited to BPM entries.
     */
    public String getBpmById(int iValue){
        if (mArrayDictonary == null||mArrayDictonary.size() == 0){
            return null;
        }

        for (int i=0;i<mArrayDictonary.size();i++){
            if (mArrayDictonary.get(i).getType() == 5 && mArrayDictonary.get(i).getValue() == iValue){
                return mArrayDictonary.get(i).getName();
            }
        }
        return null;
    }

    /**
     * Same rules as getSceneByString, limited to BPM entries.
     */
    public int getBpmByString(String sValue){
        if (mArrayDictonary == null||mArrayDictonary.size() == 0){
            return 0;
        }

        if (sValue == null || sValue.isEmpty()){
            return 0;
        }

        String sName;

        for (int i=0;i<mArrayDictonary.size();i++){
            sName = mArrayDictonary.get(i).getName();
            if (mArrayDictonary.get(i).getType() == 5 && sName.equals(sValue)){
                return mArrayDictonary.get(i).getValue();
            }
        }
        return 0;
    }

    /**
     * Same search as getSceneById, limited to duration entries.
     */
    public String getDurationById(int iValue){
        if (mArrayDictonary == null||mArrayDictonary.size() == 0){
            return null;
        }

        for (int i=0;i<mArrayDictonary.size();i++){
            if (mArrayDictonary.get(i).getType() == 6 && mArrayDictonary.get(i).getValue() == iValue){
                return mArrayDictonary.get(i).getName();
            }
        }
        return null;
    }

    /**
     * Same rules as getSceneByString, limited to duration entries.
     */
    public int getDurationByString(String sValue){
        if (mArrayDictonary == null||mArrayDictonary.size() == 0){
            return 0;
        }

        if (sValue == null || sValue.isEmpty()){
            return 0;
        }

        String sName;

        for (int i=0;i<mArrayDictonary.size();i++){
            sName = mArrayDictonary.get(i).getName();
            if (mArrayDictonary.get(i).getType() == 6 && sName.equals(sValue)){
                return mArrayDictonary.get(i).getValue();
            }
        }
        return 0;
    }
}
