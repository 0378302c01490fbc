package com.belsazo.sdk.base;

/**
 * One run record, as the RunLogInfo table and the server's sport log keep it. Times are in
 * milliseconds, the distance in metres; uploaded is 1 once the server has the record. A uid of -1
 * marks the month header rows that RunLogActivity inserts into its list.
 */
public class RunLogInfo {

	/**
	 * The position in each latitude and longitude pair matters.
	 */
	private int uid;
	private int type;
	private int mode;
	private int bpm;
	private int bpmMatch;
	private int uploaded;
	private int score;
	private int locationType;
	private long runTime;
	private long startTime;
	private long endTime;
	private int distance;
	private double startLat;
	private double endLat;
	private double startLng;
	private double endLng;
	private int step;
	private long calorie;
	private String trail;

	/**
	 * All numbers start at 0 and trail at null, so uploaded is 0 until it is set.
	 */
	public RunLogInfo() {

	}

	/**
	 * The latitudes come before the longitudes here, which is the order MusicInfoDB passes them
	 * in when it reads a row.
	 */
	public RunLogInfo(int uid, int type, int mode, int bpm, int bpmMatch, int uploaded, int score,
			int locationType, long runTime, long startTime, long endTime, int distance,
			double startLat, double endLat, double startLng, double endLng, int step,
			long calorie, String trail) {
		// Passing the points as start lat, start lng, end lat, end lng would put the start
		// longitude into endLat.
		this.uid = uid;
		this.type = type;
		this.mode = mode;
		this.bpm = bpm;
		this.bpmMatch = bpmMatch;
		this.uploaded = uploaded;
		this.score = score;
		this.locationType = locationType;
		this.runTime = runTime;
		this.startTime = startTime;
		this.endTime = endTime;
		this.distance = distance;
		this.startLat = startLat;
		this.endLat = endLat;
		this.startLng = startLng;
		this.endLng = endLng;
		this.step = step;
		this.calorie = calorie;
		this.trail = trail;
	}

	/**
	 * Copies every field of the given record into this one. A null record (no run stored yet)
	 * leaves this one as it is.
	 */
	public void setRunLog(RunLogInfo log) {
		if (log == null) {
			return;
		}
		// uid and uploaded are copied as well, so the copy keeps the owner and upload state of the
		// source.
		uid = log.uid;
		type = log.type;
		mode = log.mode;
		bpm = log.bpm;
		bpmMatch = log.bpmMatch;
		uploaded = log.uploaded;
		score = log.score;
		locationType = log.locationType;
		runTime = log.runTime;
		startTime = log.startTime;
		endTime = log.endTime;
		distance = log.distance;
		startLat = log.startLat;
		endLat = log.endLat;
		startLng = log.startLng;
		endLng = log.endLng;
		step = log.step;
		calorie = log.calorie;
		// trail is a String, which cannot change, so sharing the reference is the same as copying
		// it.
		trail = log.trail;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getBpm() {
		return bpm;
	}

	public void setBpm(int bpm) {
		this.bpm = bpm;
	}

	public int getBpmMatch() {
		return bpmMatch;
	}

	public void setBpmMatch(int bpmMatch) {
		this.bpmMatch = bpmMatch;
	}

	public int getUploaded() {
		return uploaded;
	}

	public void setUploaded(int uploaded) {
		this.uploaded = uploaded;
	}

	/**
	 * score has no setter. Only the full constructor and setRunLog give it a value.
	 */
	public int getScore() {
		return score;
	}

	public int getLocationType() {
		return locationType;
	}

	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}

	public long getRunTime() {
		return runTime;
	}

	public void setRunTime(long runTime) {
		this.runTime = runTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public double getStartLat() {
		return startLat;
	}

	public void setStartLat(double startLat) {
		this.startLat = startLat;
	}

	public double getEndLat() {
		return endLat;
	}

	public void setEndLat(double endLat) {
		this.endLat = endLat;
	}

	public double getStartLng() {
		return startLng;
	}

	public void setStartLng(double startLng) {
		this.startLng = startLng;
	}

	public double getEndLng() {
		return endLng;
	}

	public void setEndLng(double endLng) {
		this.endLng = endLng;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public long getCalorie() {
		return calorie;
	}

	public void setCalorie(long calorie) {
		this.calorie = calorie;
	}

	public String getTrail() {
		return trail;
	}

	public void setTrail(String trail) {
		this.trail = trail;
	}
}
