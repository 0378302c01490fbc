package com.belsazo.sdk.base;

/**
 * One time point of a mix, as JSonParser.getTimeStampList reads it from the "mixMusics" text: the
 * name of the track that starts there and its position.
 */
public class TimeStamp {

	private String name;
	private int position;

	/**
	 * The name starts null and the position 0 until the parser sets them.
	 */
	public TimeStamp() {

	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
