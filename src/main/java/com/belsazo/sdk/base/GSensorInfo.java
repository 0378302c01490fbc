/*
 * Holds one timestamped three-axis sample plus the int c in public mutable fields, and can be
 * serialized. The no-argument constructor zeroes every field through clear(). setGSensorInfo
 * copies every field from another instance and throws NullPointerException if that instance is
 * null.
 */
package com.belsazo.sdk.base;

import java.io.Serializable;

public class GSensorInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	public long  time;
	public float x;
	public float y;
	public float z;
	public int c;
	
	public GSensorInfo() {
		clear();
	}
	
	public GSensorInfo(long time,  float x,float y,float z,int c) {
		this.time = time;
		this.x = x;
		this.y = y;
		this.z = z;
		this.c = c;
	}
	
	public void setGSensorInfo(GSensorInfo info) {
		time = info.time;
		x = info.x;
		y = info.y;
		z = info.z;
		c = info.c;
	}
	
	public void clear() {
		time = 0;
		x = 0;
		y = 0;
		z = 0;
		c = 0;
	}
}
