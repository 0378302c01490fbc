/*
 * Ordered list of CategoryInfo entries. clear empties every entry and then the list, and setList
 * runs clear on the current list before adopting the new one.
 */
package com.belsazo.sdk.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个页面对象，同时描述了此场景+类型对象之间的顺序，用于界面
 * 
 *
 */
public class CategoryPageInfo {
	private List<CategoryInfo> mList = new ArrayList<CategoryInfo>();

	/**
	 * @return the mList
	 */
	public List<CategoryInfo> getList() {
		return mList;
	}

	/**
	 * @param list the mList to set
	 */
	public void setList(List<CategoryInfo> list) {
		// Clearing also empties the old entries themselves, so passing the current list back in
		// leaves it empty.
		if(null != mList){
			clear();
		}
		mList = list;
	}
	
	public void clear(){
		if(mList==null){
			return;
		}
		int iLength = mList.size();
		for(int i=0;i<iLength;i++){
			CategoryInfo info = mList.get(i);
			if(null == info)continue;
			info.clear();
		}
		mList.clear();
	}
	
	public void AddCategory(CategoryInfo info){
		if(null == info || mList == null) return ;
		mList.add(info);
	}

}
