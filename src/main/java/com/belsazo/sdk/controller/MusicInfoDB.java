/*
 * Stores and queries song records (table MusicInfo) and exercise log records (table RunLogInfo) in
 * a local SQLite database reached through a MusicInfoDBOpenHelper. Public methods build SQL text
 * by string concatenation and pass it to a few private helpers: executeSql for writes,
 * isExistBySql for existence checks, getIntFiledBySql for a single integer, and getMusicsBySql or
 * getRunLogsBySql to turn cursor rows into Music and RunLogInfo objects. A song row holds a
 * download state in IsDown (0 stored or locally removed, 1 downloaded, 2 downloading) and, in
 * IsCollect, a comma-wrapped list of the ids of users who collected it. Favorite and log queries
 * use the user id read from MyConfig's person info at call time. getInstance lazily creates one
 * shared instance, yet both constructors stay public.
 */
package com.belsazo.sdk.controller;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.belsazo.sdk.BelsazoApplication;
import com.belsazo.sdk.base.Music;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.RunLogInfo;

import java.util.ArrayList;
import java.util.List;

/*数据库管理类（内部管理），其他用户禁止使用该类
 * 
 * 
 */
public class MusicInfoDB {
	// 当前实例
	private static MusicInfoDB _single = null;
	// 数据库管理实例
	private MusicInfoDBOpenHelper helper;
	// 系统设置
	private MyConfig bandBase = MyConfig.getInstance();

	// 构造函数，单例模式
	public MusicInfoDB() {
		// Takes its Context from BelsazoApplication so that getInstance needs no argument; that
		// context must exist before the first call.
		helper = new MusicInfoDBOpenHelper(BelsazoApplication.getContext());
	}

	/*
	 * context SDK主context
	 * 
	 * 说明：单例模式下为了保持数据库管理类的正常运行，请务必使用SDK主context
	 */
	public MusicInfoDB(Context context) {
		// Instances built this way are separate from the getInstance one and own their own helper.
		helper = new MusicInfoDBOpenHelper(context);
	}

	/**
	 * 获取单例实例
	 * 
	 * @return 数据库管理类实例
	 */
	public static MusicInfoDB getInstance() {
		// Created on the first call; later calls return the same object until the process ends.
		if (_single == null)
			_single = new MusicInfoDB();

		return _single;
	}

	// 关闭数据库
	public void close() {
		if (helper != null) {
			// Closing the helper does not end this object's use: later methods call
			// getWritableDatabase, which reopens the database.
			helper.close();
		}
	}

	/*
	 * 新曲数据入库
	 * 
	 * music 新曲结构
	 * 
	 * 返回值：是否操作成功
	 */
	private boolean addToMusicInfo(Music music) {
		// Missing helper or song gives false without touching the database.
		if (helper == null || music == null)
			return false;

		boolean flag = true;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// The 16 placeholders bind in column order; IsDown starts at 0 and IsCollect at NULL,
			// so a newly stored song counts as neither downloaded nor collected by anyone.
			db.execSQL("insert into MusicInfo"
					+ "(Id, AlbumUrl, AlbumUrl2, Author, Bpm, Name, Scene, Genre, TimeStamp, TrackLength, Url, Introduction, DownloadCount, CollectCount, IsDown, IsCollect ) "
					+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { music.getId(), music.getalbumUrl(),
							music.getalbumUrl2(), music.getAuthor(),
							music.getBpm(), music.getName(), music.getScene(),
							music.getGenre(), music.getTimeStamp(),
							music.getTrackLength(), music.getUrl(),
							music.getIntroduction(), music.getDownloadCount(),
							music.getCollectCount(), 0, null });

		} catch (SQLiteException e) {
			// Only SQLiteException is caught and turned into false; other runtime exceptions reach
			// the caller.
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/*
	 * 往运动日志表添加新的运动记录
	 * 
	 * log 运动日志结构
	 * 
	 * 返回值：是否操作成功
	 */
	private boolean addToRunLogInfo(RunLogInfo log) {
		if (helper == null || log == null)
			return false;

		boolean flag = true;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// Binds the 19 log getters in the same order as the 19 listed columns; reordering one
			// side without the other shifts values into wrong columns.
			db.execSQL(
					"insert into RunLogInfo"
							+ "(UserID, Type, Mode, Bpm, BpmMatch, Uploaded, Score, LocationType, RunTime, StartTime, EndTime, Distance, StartLng, EndLng, StartLat, EndLat, Trail, Step, Calorie) "
							+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { log.getUid(), log.getType(), log.getMode(),
							log.getBpm(), log.getBpmMatch(),
							log.getUploaded(), log.getScore(),
							log.getLocationType(), log.getRunTime(),
							log.getStartTime(), log.getEndTime(),
							log.getDistance(), log.getStartLng(),
							log.getEndLng(), log.getStartLat(),
							log.getEndLat(), log.getTrail(), log.getStep(),
							log.getCalorie() });

		} catch (SQLiteException e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/*
	 * 新曲入库
	 * 
	 * music 曲目信息
	 * 
	 * 返回值：是否添加成功
	 */
	private boolean addMusic(Music music) {
		return addToMusicInfo(music);
	}

	/*
	 * 歌曲列表入库
	 * 
	 * list 曲目列表
	 * 
	 * 返回值：是否全部添加成功，如果曲目列表为空，返回false
	 */
	public boolean addMusicList(List<Music> list) {
		// Null or empty input gives false before any database work.
		if (list == null || list.size() <= 0)
			return false;

		// 遍历列表，经过该列表后，数据库可能会越来越大
		for (int i = 0; i < list.size(); i++) {
			// 该曲存在，直接处理下一首
			if (checkMusicExist(list.get(i))) {
				// Songs already present by Id are skipped, not updated, so their stored download
				// and collect fields are kept.
				continue;
			}

			// Stops at the first failed insert with no transaction, so earlier rows stay; for [A
			// exists, B new, C fails, D] A is skipped, B stored, false returned and D never tried.
			if (!addMusic(list.get(i)))
				return false;
		}

		return true;
	}

	/*
	 * 执行SQL语句（update、delete等）
	 * 
	 * sql SQL语句
	 * 
	 * 返回值：是否操作成功
	 */
	private boolean executeSql(String sql) {
		// Null or empty SQL gives false instead of reaching SQLite.
		if (helper == null || sql == null || sql.isEmpty())
			return false;

		boolean flag = true;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL(sql);

		} catch (SQLiteException e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/*
	 * 更新数据
	 * 
	 * music 曲目信息
	 * 
	 * 返回值：是否成功
	 */
	private boolean updateMusic(Music music) {
		if (music == null)
			return false;

		// Writes only the two counters; e.g. counts 3 and 1 for Id 42 give "update MusicInfo set
		// DownloadCount=3,CollectCount=1 where Id=42".
		String sql = "update MusicInfo set DownloadCount=" + music.getDownloadCount();
		sql += ",CollectCount=" + music.getCollectCount();
		sql += " where Id=" + music.getId();
		return executeSql(sql);
	}

	/*
	 * 根据sql语句获取某个字段值
	 * 
	 * sql SQL语句 field 数据库字段名 defValue 默认值
	 * 
	 * 返回值：执行结果，如果没有结果，就是默认值
	 */
	private int getIntFiledBySql(String sql, String field, int defValue) {
		// Returns defValue when there is no helper or SQL, and also when SQLiteException is
		// thrown.
		if (helper == null || sql == null || sql.isEmpty())
			return defValue;

		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				// The column is found by name, so the query must alias its expression to match
				// field, as the count queries do with "as count".
				defValue = cursor.getInt(cursor.getColumnIndex(field));
				cursor.close();
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return defValue;
	}

	/*
	 * 判断SQL查询是否有结果
	 * 
	 * sql SQL语句
	 * 
	 * 返回值：是否存在
	 */
	private boolean isExistBySql(String sql) {
		if (helper == null || sql == null || sql.isEmpty())
			return false;

		boolean flag = false;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				// True when the query yields at least one row; the row's contents are ignored.
				if (cursor.moveToFirst()) {
					flag = true;
				}
				cursor.close();
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/*
	 * 同步新曲结构
	 * 
	 * music 新曲结构 count 为1时表示已下载
	 * 
	 * 返回值：同步后的曲目
	 */
	public Music SynchronizeMusic(Music music, int count) {
		if (music == null)
			return null;

		// 同步下载次数
		if (count == 1 && music.getDownloadCount() <= 0) {
			music.setDownloadCount(1);
		}

		// 如果存在，更新；否则，添加
		if (checkMusicExist(music)) {
			// 同步收藏次数
			boolean isCollected = bandBase.getPersonInfo().getFavorite()
					.isAddToFavorite(music.getId());
			// Applied only to songs already stored: if the current user's favorites hold this Id
			// and the counter is 0 or less, it becomes 1.
			if (isCollected && music.getCollectCount() <= 0) {
				music.setCollectCount(1);
			}

			// updateMusic writes both counters from this object over the stored row.
			updateMusic(music);

		} else {
			// New songs are inserted with the counts as adjusted above; the favorite check is not
			// applied to them.
			addMusic(music);
		}

		// Returns the same object it was given, changed in place.
		return music;
	}

	/*
	 * 修改歌曲下载状态
	 * 
	 * music 曲目信息 isCheck 是否是检查，如果true,不修改下载次数
	 * 
	 * 返回值：是否成功
	 */
	public boolean downMusic(Music music, boolean isCheck) {
		if (music == null)
			return false;

		// With isCheck false the counter is raised inside SQL; Id 7 gives "update MusicInfo set
		// IsDown=1  ,DownloadCount=DownloadCount+1 where Id=7".
		String sql = "update MusicInfo set IsDown=1 ";
		if (!isCheck)
			sql += " ,DownloadCount=DownloadCount+1";
		sql += " where Id=" + music.getId();
		return executeSql(sql);
	}

	/*
	 * 修改一批歌曲为下载状态
	 * 
	 * musics 曲目Id列表
	 * 
	 * 返回值：是否成功，如果列表为空，返回false
	 */
	public boolean setDownFlagForList(List<Integer> musics) {
		boolean ret = false;

		if (musics == null || musics.size() <= 0)
			return ret;

		String sql = "update MusicInfo set IsDown=1 ";
		// Ids [3, 8] produce "where Id=3 or Id =8"; one id produces a single condition.
		sql += " where Id=" + musics.get(0);
		for (int i = 1; i < musics.size(); i++) {
			sql += " or Id =" + musics.get(i);
		}

		return executeSql(sql);
	}

	/*
	 * 设置歌曲为下载中状态
	 * 
	 * music 曲目信息
	 * 
	 * 返回值：是否成功
	 */
	public boolean downingMusic(Music music) {
		if (music == null)
			return false;

		// State 2 is the one counted by getDownloadingCountInDB and listed by
		// getDownloadingMusics.
		String sql = "update MusicInfo set IsDown=2 ";
		sql += " where Id=" + music.getId();
		return executeSql(sql);
	}

	/*
	 * 修改歌曲为删除状态
	 * 
	 * music 曲目信息
	 * 
	 * 返回值：是否成功（注意：该歌曲在数据库中的记录仍然存在，没被删除）
	 */
	public boolean deleteMusicInLocale(Music music) {
		if (music == null)
			return false;

		// The row stays with its counters and collect list; IsDown 0 only drops it from the
		// downloaded and downloading queries.
		String sql = "update MusicInfo set IsDown=0 ";
		sql += " where Id=" + music.getId();
		return executeSql(sql);
	}

	/*
	 * 从数据中获取下载的曲目个数
	 * 
	 * 返回值：已下载曲目个数
	 */
	public int getDownloadedCountInDB() {
		String sql = "select count(Id) as count from MusicInfo ";
		sql += " where IsDown = 1 ";
		// Aliased "count" so getIntFiledBySql can find the column; yields 0 when no rows match.
		return getIntFiledBySql(sql, "count", 0);
	}

	/*
	 * 从数据库中获取下载中的曲目个数
	 * 
	 * 返回值：下载中曲目个数
	 */
	public int getDownloadingCountInDB() {
		String sql = "select count(Id) as count from MusicInfo ";
		sql += "where IsDown = 2 ";

		return getIntFiledBySql(sql, "count", 0);
	}

	/*
	 * 从数据库中获取收藏歌的个数
	 * 
	 * 返回值：收藏歌曲个数
	 */
	public int getFavoriteCountInDB() {
		String sql = "select count(Id) as count from MusicInfo ";
		// Wrapping the id in commas keeps ids apart: for user 1 the pattern '%,1,%' matches
		// ",1,12," but not ",12,".
		sql += "where IsCollect like '%," + bandBase.getPersonInfo().getId()
				+ ",%'";

		return getIntFiledBySql(sql, "count", 0);
	}

	/*
	 * 从数据库中获取收藏歌的列表
	 * 
	 * 返回值：收藏歌曲Id列表
	 */
	public List<Integer> getFavoritesInDB() {
		// Null means no helper; otherwise a list is returned, possibly empty.
		List<Integer> ids = null;

		if (helper == null)
			return ids;

		String sql = "select Id  from MusicInfo ";
		sql += "where IsCollect  like '%,"
				+ bandBase.getPersonInfo().getId() + ",%'";

		// Unlike the private helpers, no try block here, so SQLiteException reaches the caller.
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null) {
			ids = new ArrayList<Integer>();
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("Id"));
				ids.add(id);
			}
			cursor.close();
		}

		return ids;
	}

	/*
	 * 将一批歌曲从收藏列表中清除
	 * 
	 * list 曲目列表
	 * 
	 * 返回值：是否全部成功，如果列表为空，也为成功
	 */
	public boolean cancelMusicFavoriteByList(List<Music> list) {
		// Null gives false; any other list, even empty, gives true, since switchMusicCollect
		// reports nothing back.
		if (list == null)
			return false;

		for (int i = 0; i < list.size(); i++) {
			switchMusicCollect(list.get(i), false);
		}
		return true;
	}

	/*
	 * 撤销或收藏曲目
	 * 
	 * music 曲目信息 bCollect 是否收藏
	 */
	public void switchMusicCollect(Music music, boolean bCollect) {
		// Reads IsCollect, adds or removes the current user's ",id," token and writes it back;
		// music and helper must be non-null.
		SQLiteDatabase db = helper.getWritableDatabase();

		// 取得当前收藏状态
		String sql = "select IsCollect from MusicInfo where id = "
				+ music.getId();
		Cursor cursor = db.rawQuery(sql, null);
		String oldString = "";
		// If no row has this Id the value stays empty and the final update matches no row.
		while (cursor.moveToNext()) {
			oldString = cursor.getString(cursor.getColumnIndex("IsCollect"));
		}
		cursor.close();

		// A NULL column reads as null and is treated as an empty list.
		if (oldString == null) {
			oldString = "";
		}

		oldString.trim();
		// The token is comma-wrapped so that removing user 1 leaves user 12 alone.
		String mString = "," + bandBase.getPersonInfo().getId() + ",";
		if (bCollect) {
			// 收藏当前歌曲，并且当前歌曲不在Favorite列表中
			if (oldString.indexOf(mString) != -1) {
				// Already collected by this user: nothing is written.
				return;
			} else {
				// 第一个加入的
				if (oldString.isEmpty()) {
					// The first collector gives ",5,"; the next append relies on the stored value
					// ending in a comma, so adding 7 gives ",5,7,".
					oldString = mString;
				} else {
					oldString += bandBase.getPersonInfo().getId() + ",";
				}
			}

		} else {
			// 撤销收藏，并且当前歌曲在Favorite中
			int index = oldString.indexOf(mString);
			if (index == -1) {
				return;
			} else {
				// 当前只剩这一首，刚好被删除
				if (oldString.equals(mString)) {
					// When the token was the whole value the column is cleared; this text is left
					// unquoted below so SQL stores NULL.
					oldString = "null";
				} else {
					// Replacing the token with one comma keeps the list's shape: ",5,7,9," minus
					// ",7," gives ",5,9,".
					oldString = oldString.replace(mString, ",");
				}
			}
		}

		// Every value except the NULL keyword is quoted as a string literal.
		if (!oldString.equals("null")) {
			oldString = "'" + oldString + "'";
		}

		// CollectCount is copied from the object as given; this method does not change it.
		sql = "update MusicInfo set IsCollect=" + oldString + ",CollectCount="
				+ music.getCollectCount() + " ";
		sql += "where Id=" + music.getId();
		db.execSQL(sql);
	}

	/*
	 * 更新一批歌曲的修改内容（主要记录收藏次数和下载次数）
	 * 
	 * list 曲目列表
	 */
	public void updateModifyInfo(List<Music> list) {
		if (list == null || list.size() <= 0)
			return;

		for (int i = 0; i < list.size(); i++) {
			// Each row is updated by Id; individual results are ignored and nothing is returned.
			updateMusic(list.get(i));
		}
	}

	/*
	 * 查看曲目是否存在于数据库中
	 * 
	 * music 曲目信息
	 * 
	 * 返回值：是否存在，不存在返回false
	 */
	public boolean checkMusicExist(Music music) {
		// music must be non-null, as getId is called directly; existence is decided by Id alone.
		String sql = "select Id from MusicInfo where Id=" + music.getId();
		return isExistBySql(sql);
	}

	/*
	 * 清空数据库
	 */
	public void clearCache() {
		// Removes every row of both tables for all users; the tables stay in place.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from MusicInfo");
		db.execSQL("delete from RunLogInfo");
	}

	/*
	 * 根据SQL语句取得曲目列表
	 * 
	 * sql SQL语句
	 * 
	 * 返回值：曲目列表
	 */
	public List<Music> getMusicsBySql(String sql) {
		// Null for missing helper or SQL; otherwise a list, empty when nothing matches.
		if (helper == null || sql == null || sql.isEmpty())
			return null;

		List<Music> list = new ArrayList<Music>();
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			// Columns are found by name, so the query must select all of them, which is why
			// callers use select *.
			int Id = cursor.getInt(cursor.getColumnIndex("Id"));
			String albumUrl = cursor.getString(cursor
					.getColumnIndex("AlbumUrl"));
			String albumUrl2 = cursor.getString(cursor
					.getColumnIndex("AlbumUrl2"));
			String author = cursor.getString(cursor.getColumnIndex("Author"));
			int bpm = cursor.getInt(cursor.getColumnIndex("Bpm"));
			String name = cursor.getString(cursor.getColumnIndex("Name"));
			String scene = cursor.getString(cursor.getColumnIndex("Scene"));
			String genre = cursor.getString(cursor.getColumnIndex("Genre"));
			String timeStamp = cursor.getString(cursor
					.getColumnIndex("TimeStamp"));
			int trackLength = cursor.getInt(cursor
					.getColumnIndex("TrackLength"));
			String url = cursor.getString(cursor.getColumnIndex("Url"));
			String intro = cursor
					.getString(cursor.getColumnIndex("Introduction"));
			int downCount = cursor.getInt(cursor
					.getColumnIndex("DownloadCount"));
			int collectCount = cursor.getInt(cursor
					.getColumnIndex("CollectCount"));

			// Constructor order differs from column order: the introduction comes last, after the
			// two counters.
			Music item = new Music(Id, albumUrl, albumUrl2, author, bpm, name,
					scene, genre, timeStamp, trackLength, url, downCount,
					collectCount, intro);

			if (item != null) {
				list.add(item);
			}
		}
		if (cursor != null)
			cursor.close();

		return list;
	}

	/*
	 * 根据条件检索数据库，获得列表
	 * 
	 * limit 限制最大数量 scene 场景 genre 方式 text 检索关键字（歌名）
	 * 
	 * 返回值：曲目列表
	 */
	public List<Music> getAllMusics(int limit, String scene, String genre,
			String text) {
		// "Id > 0" opens a WHERE clause so every later filter can begin with "and".
		String sql = "select * from MusicInfo where Id > 0 ";
		String limitStr = " order by  Id desc ";
		// A limit of 0 or less means no limit; 20 gives " order by  Id desc  limit 0, 20".
		if (limit > 0)
			limitStr += " limit 0, " + limit;

		// Scene wins over genre; genre is used only when scene is empty. sqlEscapeString quotes
		// the comma-wrapped pattern so ",run," matches only a whole list entry.
		if (scene != null && !scene.isEmpty())
			sql += " and Scene like "
					+ DatabaseUtils.sqlEscapeString("%," + scene + ",%");

		else if (genre != null && !genre.isEmpty())
			sql += " and Genre like "
					+ DatabaseUtils.sqlEscapeString("%," + genre + ",%");

		// Single quotes are doubled so the term stays inside the literal; % and _ in it still act
		// as LIKE wildcards.
		if (text != null && !text.isEmpty())
			sql += " and name like '%" + text.replace("'", "''") + "%'";

		// Ordering and limit go last, after all filters, as SQL requires.
		sql += limitStr;
		return getMusicsBySql(sql);
	}

	/*
	 * 根据条件检索数据库，获取数据库中登记的下载的曲目列表
	 * 
	 * @param text 检索关键字（歌名）
	 * 
	 * @return 曲目列表
	 */
	public List<Music> getDownloadedMusics(String text) {
		String sql = "select * from MusicInfo ";

		// Only state 1, fully downloaded songs.
		sql += "where IsDown = 1";

		if (text != null && !text.isEmpty())
			sql += " and name like '%" + text.replace("'", "''") + "%'";

		return getMusicsBySql(sql);
	}

	/*
	 * 根据条件检索数据库，获取数据库中登记的下载中的曲目列表
	 * 
	 * @param text 检索关键字（歌名）
	 * @return 曲目列表
	 */
	public List<Music> getDownloadingMusics(String text) {
		String sql = "select * from MusicInfo ";

		sql += "where IsDown = 2";

		if (text != null && !text.isEmpty())
			sql += " and name like '%" + text.replace("'", "''") + "%'";

		return getMusicsBySql(sql);
	}

	/*
	 * 根据条件检索数据库，获取数据库中登记的收藏的曲目列表
	 * 
	 * @param text 检索关键字（歌名）
	 * @return 曲目列表
	 */
	public List<Music> getFavoriteMusics(String text) {
		String sql = "select * from MusicInfo ";

		// Same comma-wrapped user match as getFavoriteCountInDB.
		sql += "where IsCollect like '%," + bandBase.getPersonInfo().getId()
				+ ",%'";

		if (text != null && !text.isEmpty())
			sql += " and name like '%" + text.replace("'", "''") + "%'";

		return getMusicsBySql(sql);
	}

	/*
	 * 根据条件检索数据库,获取数据库中登记的给出的Id列表的歌曲列表
	 * 
	 * @param ids 曲目Id列表
	 * @param text 检索关键字（歌名）
	 * @return 曲目列表
	 */
	public List<Music> getMusicByList(List<Integer> ids, String text) {
		if (ids != null && ids.size() > 0) {
			// The parentheses around the OR chain make the name filter apply to every id, not only
			// the last one.
			String sql = "select * from MusicInfo where ( Id = "
					+ String.valueOf(ids.get(0));

			for (int i = 1; i < ids.size(); i++) {
				sql += " or Id = " + ids.get(i);
			}

			sql += " ) ";

			if (text != null && !text.isEmpty())
				sql += " and name like '%" + text.replace("'", "''") + "%'";

			return getMusicsBySql(sql);
		}

		// Null or empty ids give null, not an empty list.
		return null;
	}

	/*
	 * 根据条件检索数据库推荐歌曲列表
	 * 
	 * @param scene 场景
	 * 
	 * @param genre 方式
	 * 
	 * @return 曲目列表
	 */
	public List<Music> getMusics(String scene, String genre) {

		String sql = "select * from MusicInfo ";
		String prefix = "";
		// Returns the three newest songs by Id.
		String suffix = " order by  Id desc limit 0,3";

		// Without scene or genre there is no WHERE, so the newest three of all songs are returned.
		if (scene != null && !scene.isEmpty())
			prefix += " where Scene like "
					+ DatabaseUtils.sqlEscapeString("%," + scene + ",%");
		else if (genre != null && !genre.isEmpty())
			prefix += " where Genre like "
					+ DatabaseUtils.sqlEscapeString("%," + genre + ",%");

		sql += prefix + suffix;
		return getMusicsBySql(sql);
	}

	/*
	 * 根据曲目Id，获取数据库中曲目信息
	 * 
	 * @param musicid 曲目Id
	 * 
	 * @return 曲目信息
	 */
	public Music getMusicById(int musicid) {
		String sql = "select * from MusicInfo ";
		String prefix = "where Id = " + musicid;
		String suffix = " order by Id desc limit 0,1";
		sql += prefix + suffix;
		List<Music> list = getMusicsBySql(sql);

		if (list != null && list.size() > 0) {
			Music ret = list.get(0);
			// Clearing the list does not affect ret, which is still held.
			list.clear();
			return ret;
		}

		return null;
	}

	/*
	 * 根据SQL语句取得运动日志列表
	 * 
	 * @param sql SQL语句
	 * 
	 * @return 运动日志列表
	 */
	public ArrayList<RunLogInfo> getRunLogsBySql(String sql) {
		if (helper == null)
			return null;

		ArrayList<RunLogInfo> list = new ArrayList<RunLogInfo>();
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);

		// A closed cursor gives null instead of an empty list.
		if (cursor.isClosed() == true)
			return null;

		while (cursor.moveToNext()) {
			int uid = cursor.getInt(cursor.getColumnIndex("UserID"));
			int type = cursor.getInt(cursor.getColumnIndex("Type"));
			int mode = cursor.getInt(cursor.getColumnIndex("Mode"));
			int bpm = cursor.getInt(cursor.getColumnIndex("Bpm"));
			int bpmMatch = cursor.getInt(cursor.getColumnIndex("BpmMatch"));
			int uploaded = cursor.getInt(cursor.getColumnIndex("Uploaded"));
			int score = cursor.getInt(cursor.getColumnIndex("Score"));
			int locationType = cursor.getInt(cursor
					.getColumnIndex("LocationType"));

			int step = cursor.getInt(cursor.getColumnIndex("Step"));
			long calorie = cursor.getLong(cursor.getColumnIndex("Calorie"));
			long runTime = cursor.getLong(cursor.getColumnIndex("RunTime"));
			long startTime = cursor.getLong(cursor.getColumnIndex("StartTime"));
			long endTime = cursor.getLong(cursor.getColumnIndex("EndTime"));
			int distance = cursor.getInt(cursor.getColumnIndex("Distance"));
			double startLng = cursor.getDouble(cursor.getColumnIndex("StartLng"));
			double endLng = cursor.getDouble(cursor.getColumnIndex("EndLng"));
			double startLat = cursor.getDouble(cursor.getColumnIndex("StartLat"));
			double endLat = cursor.getDouble(cursor.getColumnIndex("EndLat"));
			String trail = cursor.getString(cursor.getColumnIndex("Trail"));

			// Constructor order differs from the insert order: latitudes come before longitudes,
			// and step and calorie before trail.
			RunLogInfo it = new RunLogInfo(uid, type, mode, bpm, bpmMatch,
					uploaded, score, locationType, runTime, startTime, endTime,
					distance, startLat, endLat, startLng, endLng, step,
					calorie, trail);

			list.add(it);
		}
		cursor.close();

		return list;
	}

	/*
	 * 取得最后一条运动日志
	 * 
	 * @return 最后一条运动日志
	 */
	public RunLogInfo getLastRunLog() {
		// Newest log of the current user by StartTime.
		String sql = "select * from RunLogInfo where UserID = "
				+ bandBase.getPersonInfo().getId();
		sql += " order by StartTime desc limit 0,1";

		ArrayList<RunLogInfo> list = getRunLogsBySql(sql);
		if (list != null && list.size() > 0) {
			RunLogInfo it = list.get(0);
			list.clear();
			return it;
		}

		return null;
	}

	/*
	 * 根据条件取得运动日志
	 * 
	 * uid 用户Id startTime 开始时间
	 * 
	 * 返回值：运动日志
	 */
	public RunLogInfo getRunLogByPara(int uid, long startTime) {
		// User id and start time together pick the log.
		String sql = "select * from RunLogInfo where UserID = " + uid;
		sql += " and StartTime = " + startTime;

		sql += " order by StartTime desc limit 0,1";

		ArrayList<RunLogInfo> list = getRunLogsBySql(sql);
		if (list != null && list.size() > 0) {
			RunLogInfo it = list.get(0);
			list.clear();
			return it;
		}

		return null;
	}

	/*
	 * 获取当前用户的所有运动日志
	 * 
	 * 返回值：运动日志
	 */
	public ArrayList<RunLogInfo> getAllRunLogs() {
		String sql = "select * from RunLogInfo where UserID ="
				+ bandBase.getPersonInfo().getId();

		sql += " order by StartTime desc";

		return getRunLogsBySql(sql);
	}

	/*
	 * 获取当前用户的所有没有同步到服务器上的运动日志
	 * 
	 * 返回值：运动日志列表
	 */
	public ArrayList<RunLogInfo> getAllNotSynicRunLogs() {
		String sql = "select * from RunLogInfo where UserID ="
				+ bandBase.getPersonInfo().getId();

		sql += " and Uploaded = 0 ";

		sql += " order by StartTime desc";

		return getRunLogsBySql(sql);
	}

	/*
	 * 添加一条新的运动日志到数据库中
	 * 
	 * @param log 运动日志
	 * 
	 * @return 操作执行结果
	 */
	public boolean addRunLog(RunLogInfo log) {
		return addToRunLogInfo(log);
	}

	/*
	 * 修改一条运动日志
	 * 
	 * runlog 运动日志（分数为0时，不修改分数）
	 * 
	 * 返回值：操作执行结果
	 */
	public boolean UpdateRunLog(RunLogInfo runlog) {
		String sql = "update RunLogInfo set Uploaded = " + runlog.getUploaded();
		// A score of 0 or less leaves the stored score as it is.
		if (runlog.getScore() > 0) {
			sql += ",Score = " + runlog.getScore();
		}

		// The trail text is quoted and its quotes escaped by sqlEscapeString.
		sql += ",Trail = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(runlog.getTrail()));
		// Rows are matched by StartTime alone, across every UserID.
		sql += " where StartTime = " + runlog.getStartTime();
		return executeSql(sql);
	}

	/*
	 * 判断某条运动日志是否存在于数据库中
	 * 
	 * runLog 运动日志
	 * 
	 * 返回值：是否存在
	 */
	public boolean isRunLogExist(RunLogInfo runLog) {
		if (runLog == null)
			return false;

		// Existence is decided by StartTime alone, the same key UpdateRunLog uses.
		String sql = "select Id from RunLogInfo where StartTime="
				+ runLog.getStartTime();
		return isExistBySql(sql);
	}

	/*
	 * 删除一条运动日志
	 * 
	 * runLog 运动日志
	 * 
	 * 返回值：操作执行结果
	 */
	public boolean deleteRunLog(RunLogInfo runLog) {
		if (runLog == null)
			return false;

		// Matched by both user and start time.
		String sql = "delete from RunLogInfo where UserID = " + runLog.getUid()
				+ " and startTime = " + runLog.getStartTime();

		return executeSql(sql);
	}

	/*
	 * 删除某个用户一批运动记录
	 * 
	 * uid 用户Id runlogTime[] 运动日志开始时间集合
	 * 
	 * 返回值：操作执行结果
	 */
	public boolean deleteRunLog(int uid, long runlogTime[]) {
		if (runlogTime != null) {
			// User 3 with times [100, 200] gives "delete from RunLogInfo where UserID = 3 and (
			// startTime=100 or startTime=200)"; an empty array leaves "and ()", which SQLite
			// rejects, so the result is false.
			String sql = "delete from RunLogInfo where UserID = " + uid
					+ " and (";
			for (int i = 0; i < runlogTime.length; i++) {
				if (i == 0) {
					sql += " startTime=" + runlogTime[i];
				} else {
					sql += " or startTime=" + runlogTime[i];
				}
			}

			sql += ")";

			return executeSql(sql);
		}

		return false;
	}

	/*
	 * 添加一批运动日志到数据库中，如果存在，更新，否则插入
	 * 
	 * list 运动日志列表
	 * 
	 * 返回值：操作执行结果，如果列表为空，这结果返回为false
	 */
	public boolean addRunLogList(List<RunLogInfo> list) {
		boolean ret = false;
		if (list == null || list.size() <= 0)
			return ret;

		// Stays true whatever each write returns; null entries are skipped.
		ret = true;
		for (int i = 0; i < list.size(); i++) {
			RunLogInfo it = list.get(i);
			if (it == null)
				continue;

			// Upsert keyed by StartTime: an existing log gets its upload flag, score and trail
			// updated, others are inserted whole.
			if (isRunLogExist(it)) {
				UpdateRunLog(it);
			} else {
				addToRunLogInfo(it);
			}
		}

		return ret;
	}
}
