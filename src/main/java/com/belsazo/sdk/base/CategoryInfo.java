/*
 * Holds one scene and genre pair with its album list; clear nulls both strings and empties the
 * list in place.
 */
package com.belsazo.sdk.base;

import java.util.List;

/**
 * 场景+类型对象，保存了管理中心返回的数据，用于写入缓存中
 * 
 *
 */
public class CategoryInfo{
	public String sScene;
	public String sGenre;
	public List<Music> arrayAlbums;
	
	public void clear(){
		sScene = null;
		sGenre = null;
		if(null != arrayAlbums){
			arrayAlbums.clear();
		}
	}
	
}
