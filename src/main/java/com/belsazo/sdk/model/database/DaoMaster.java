/*
 * Entry point to the database schema. It creates or drops the tables for sixteen DAOs and
 * registers each DAO class so that sessions can be built from it. OpenHelper creates every table
 * when the database file is first made. DevOpenHelper handles a version change by dropping every
 * table and creating them again, so stored rows are lost. Sessions from newSession share the
 * master's database and its per-DAO configuration map.
 */
package com.belsazo.sdk.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper as the database version; raising it makes existing databases go
     * through onUpgrade, which in DevOpenHelper wipes all tables.
     */
    public static final int SCHEMA_VERSION = 10;

    /**
     * A table added to the schema must be listed here, in dropAllTables, in the constructor below
     * and in DaoSession, or it is never created or never gets a DAO.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DataReqStatusDao.createTable(db, ifNotExists);
        SettingConfigsDao.createTable(db, ifNotExists);
        SportRecordDao.createTable(db, ifNotExists);
        StepInfoDao.createTable(db, ifNotExists);
        TrailPointDao.createTable(db, ifNotExists);
        DownloadInfoDao.createTable(db, ifNotExists);
        MusicInfoDao.createTable(db, ifNotExists);
        CustomAlbumDao.createTable(db, ifNotExists);
        CustomAlbumListDao.createTable(db, ifNotExists);
        FavoriteMusicDao.createTable(db, ifNotExists);
        RecentMusicDao.createTable(db, ifNotExists);
        LocalMusicDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        SearchHistoryDao.createTable(db, ifNotExists);
        AdvertisementDao.createTable(db, ifNotExists);
        PlayingMusicDao.createTable(db, ifNotExists);
    }

    /**
     * Covers the same tables as createAllTables, so a rebuild leaves no stale table behind and
     * misses none.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DataReqStatusDao.dropTable(db, ifExists);
        SettingConfigsDao.dropTable(db, ifExists);
        SportRecordDao.dropTable(db, ifExists);
        StepInfoDao.dropTable(db, ifExists);
        TrailPointDao.dropTable(db, ifExists);
        DownloadInfoDao.dropTable(db, ifExists);
        MusicInfoDao.dropTable(db, ifExists);
        CustomAlbumDao.dropTable(db, ifExists);
        CustomAlbumListDao.dropTable(db, ifExists);
        FavoriteMusicDao.dropTable(db, ifExists);
        RecentMusicDao.dropTable(db, ifExists);
        LocalMusicDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        SearchHistoryDao.dropTable(db, ifExists);
        AdvertisementDao.dropTable(db, ifExists);
        PlayingMusicDao.dropTable(db, ifExists);
    }

    /**
     * Leaves onUpgrade abstract, so each concrete subclass decides how a database moves between
     * schema versions.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only for a database file that has no tables yet.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Passes true so the drop still succeeds when a table did not exist under the old
            // version, for example one added in the new schema.
            dropAllTables(db, true);
            // Rebuilds the full current schema on the same database handle.
            onCreate(db);
        }
    }

    /**
     * Each registration puts a DaoConfig for that DAO class into daoConfigMap, which every
     * DaoSession later clones; a class missing here makes session construction fail on a null
     * lookup.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DataReqStatusDao.class);
        registerDaoClass(SettingConfigsDao.class);
        registerDaoClass(SportRecordDao.class);
        registerDaoClass(StepInfoDao.class);
        registerDaoClass(TrailPointDao.class);
        registerDaoClass(DownloadInfoDao.class);
        registerDaoClass(MusicInfoDao.class);
        registerDaoClass(CustomAlbumDao.class);
        registerDaoClass(CustomAlbumListDao.class);
        registerDaoClass(FavoriteMusicDao.class);
        registerDaoClass(RecentMusicDao.class);
        registerDaoClass(LocalMusicDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(SearchHistoryDao.class);
        registerDaoClass(AdvertisementDao.class);
        registerDaoClass(PlayingMusicDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Uses session-scoped identity, so within one session loading the same row twice returns
        // the same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller pick the identity scope, for example IdentityScopeType.None to keep no
        // entity cache.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
