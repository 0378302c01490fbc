/*
 * Serializable holder for one dictionary entry: the int value used in lookups, its display name,
 * and the type code that places it in a category, plus id and sort fields that the three-argument
 * constructor leaves at zero.
 */
package com.belsazo.sdk.base;

import java.io.Serializable;

public class DictonaryInfo implements Serializable{	
	
	private static final long serialVersionUID = 1L;

	private int id;
	
	private int sort;
	
	private int type;
	
	private String name;
	
	private int value;
	
	public DictonaryInfo(){
		
	}
	
	public DictonaryInfo(int value, String name, int type){
		clear();
		this.value = value;
		this.name = name;
		this.type = type;
	}
	
	public void clear(){
		id=0;
		name=null;
		sort=0;
		type=0;
		value=0;
	}
	
	/**
	 * Copies field by field, and the name string is shared rather than copied. A null argument
	 * throws NullPointerException.
	 */
	public void setDictonaryInfo(DictonaryInfo dictonaryInfo){
		id=dictonaryInfo.id;
		name=dictonaryInfo.name;
		sort=dictonaryInfo.sort;
		type=dictonaryInfo.type;
		value=dictonaryInfo.value;
		
	}
	
	public String getName(){
		return name;
	}
	public void setName(String sValue){
		name=sValue;
	}

	public int getType(){
		return type;
	}
	
	public void setType(int iValue){
		type=iValue;
	}
	
	public int getId(){
		return id;
	}
	
	public void setId(int iValue){
		id=iValue;
	}
	
	public int getSort(){
		return sort;
	}
	
	public void setSort(int iValue){
		sort=iValue;
	}
	
	public int getValue(){
		return value;
	}
	
	public void setValue(int iValue){
		value=iValue;
	}
}
