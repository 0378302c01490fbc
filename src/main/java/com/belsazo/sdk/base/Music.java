package com.belsazo.sdk.base;

import java.io.Serializable;

/**
 * One mix (album) as the server lists it and the MusicInfo table stores it. Serializable so a
 * screen can pass it on in a Bundle ("musicinfo").
 */
public class Music implements Serializable {

	/**
	 * A fixed id lets serialization accept the class after compatible field changes. Without it
	 * the id is computed from the class shape, and any change makes copies written earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is an int or a String, and both are Serializable, so a Music is written with no
	 * custom code. A field of a type that is not Serializable would make writing it fail with
	 * NotSerializableException.
	 */
	private int id;
	private String albumUrl;		// small cover picture
	private String albumUrl2;		// large cover picture
	private String author;
	private int bpm;
	private String name;
	private String scene;			// scene ids, as formatArrayFromNet leaves them
	private String genre;			// genre ids, as formatArrayFromNet leaves them
	private String timeStamp;		// the "mixMusics" text, parsed later by getTimeStampList
	private int trackLength;
	private String url;				// the audio file
	private int downloadCount;
	private int collectCount;
	private String introduction;

	/**
	 * Every String starts null and every number 0 until the setters fill them.
	 */
	public Music() {

	}

	/**
	 * The argument order is the one MusicInfoDB.getMusicsBySql reads the columns in: the two
	 * counts come before the introduction.
	 */
	public Music(int id, String albumUrl, String albumUrl2, String author, int bpm, String name,
			String scene, String genre, String timeStamp, int trackLength, String url,
			int downloadCount, int collectCount, String introduction) {
		this.id = id;
		this.albumUrl = albumUrl;
		this.albumUrl2 = albumUrl2;
		this.author = author;
		this.bpm = bpm;
		this.name = name;
		this.scene = scene;
		this.genre = genre;
		this.timeStamp = timeStamp;
		this.trackLength = trackLength;
		this.url = url;
		this.downloadCount = downloadCount;
		this.collectCount = collectCount;
		this.introduction = introduction;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getalbumUrl() {
		return albumUrl;
	}

	public void setalbumUrl(String albumUrl) {
		this.albumUrl = albumUrl;
	}

	public String getalbumUrl2() {
		return albumUrl2;
	}

	public void setalbumUrl2(String albumUrl2) {
		this.albumUrl2 = albumUrl2;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getBpm() {
		return bpm;
	}

	public void setBpm(int bpm) {
		this.bpm = bpm;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getTrackLength() {
		return trackLength;
	}

	public void setTrackLen(int trackLength) {
		this.trackLength = trackLength;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}

	public int getCollectCount() {
		return collectCount;
	}

	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
}
