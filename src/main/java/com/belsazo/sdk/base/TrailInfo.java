package com.belsazo.sdk.base;

/**
 * One point of a run's trail: when (ms), where, how exact (metres) and how it was taken. used is 1
 * for a point that counts for the trail, sportState is BelsazoConstant.SPORT_STATE_SPORT or
 * SPORT_STATE_PAUSE.
 */
public class TrailInfo {

	private long time;
	/**
	 * Both are doubles, so a point keeps its full precision.
	 */
	private double lat;
	private double lng;
	private int type;
	private double accuracy;
	/**
	 * Starts at 0, so a point counts for the trail only once setUsed(1) has been called.
	 */
	private int used;
	private int sportState;
	private double altitude;
	private float bearing;
	private float speed;

	/**
	 * Every field starts at 0 until the setters fill it, so an unset point reads as lat 0, lng 0.
	 */
	public TrailInfo() {

	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public int getUsed() {
		return used;
	}

	public void setUsed(int used) {
		this.used = used;
	}

	public int getSportState() {
		return sportState;
	}

	public void setSportState(int sportState) {
		this.sportState = sportState;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public float getBearing() {
		return bearing;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}
}
