package com.belsazo.sdk.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belsazo.sdk.base.BelsazoConstant;

/**
 * Opens the app database (BelsazoConstant.DATABASE_NAME, version DATABASE_VERSION) for
 * MusicInfoDB, with the two tables it reads and writes: MusicInfo (the mixes known to the app,
 * their download state IsDown 0/1/2 and the ",uid," list of users in IsCollect) and RunLogInfo
 * (the run records).
 */
public class MusicInfoDBOpenHelper extends SQLiteOpenHelper {

	/**
	 * "if not exists" lets onUpgrade run this over an existing table without an error. Id has no
	 * autoincrement here, unlike RunLogInfo.Id.
	 */
	private static final String CREATE_MUSIC_INFO = "create table if not exists MusicInfo ("
			+ "Id integer primary key, "
			+ "AlbumUrl text, "
			+ "AlbumUrl2 text, "
			+ "Author text, "
			+ "Bpm integer, "
			+ "Name text, "
			+ "Scene text, "
			+ "Genre text, "
			+ "TimeStamp text, "
			+ "TrackLength integer, "
			+ "Url text, "
			+ "Introduction text, "
			+ "DownloadCount integer default 0, "
			+ "CollectCount integer default 0, "
			+ "IsDown integer default 0, "
			+ "IsCollect text)";

	/**
	 * Autoincrement keeps ids of deleted runs from being handed out again. Uploaded and Score are
	 * 0 unless the insert sets them.
	 */
	private static final String CREATE_RUN_LOG_INFO = "create table if not exists RunLogInfo ("
			+ "Id integer primary key autoincrement, "
			+ "UserID integer, "
			+ "Type integer, "
			+ "Mode integer, "
			+ "Bpm integer, "
			+ "BpmMatch integer, "
			+ "Uploaded integer default 0, "
			+ "Score integer default 0, "
			+ "LocationType integer, "
			+ "RunTime integer, "
			+ "StartTime integer, "
			+ "EndTime integer, "
			+ "Distance integer, "
			+ "StartLng real, "
			+ "EndLng real, "
			+ "StartLat real, "
			+ "EndLat real, "
			+ "Trail text, "
			+ "Step integer, "
			+ "Calorie integer)";

	public MusicInfoDBOpenHelper(Context context) {
		super(context, BelsazoConstant.DATABASE_NAME, null, BelsazoConstant.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_MUSIC_INFO);
		db.execSQL(CREATE_RUN_LOG_INFO);
	}

	/**
	 * No older layout of these tables is known, so an upgrade only adds the tables that are
	 * missing and keeps the stored mixes and runs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A column added to a CREATE text is not added to a table that already exists, because of
		// "if not exists".
		onCreate(db);
	}
}
