/*
 * Per-session container for the sixteen table DAOs defined by DaoMaster. For each DAO, the
 * constructor copies its configuration from the master's map and gives the copy its own identity
 * scope. It then builds the DAO over that copy with this session and registers it under its entity
 * class. clear empties every identity scope, so later loads build fresh objects from the database.
 * All fields are final and set once in the constructor, and the getters return those same
 * instances.
 */
package com.belsazo.sdk.model.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Session-owned copies of the master's configurations; each one holds the identity scope, or
     * entity cache, for its table.
     */
    private final DaoConfig dataReqStatusDaoConfig;
    private final DaoConfig settingConfigsDaoConfig;
    private final DaoConfig sportRecordDaoConfig;
    private final DaoConfig stepInfoDaoConfig;
    private final DaoConfig trailPointDaoConfig;
    private final DaoConfig downloadInfoDaoConfig;
    private final DaoConfig musicInfoDaoConfig;
    private final DaoConfig customAlbumDaoConfig;
    private final DaoConfig customAlbumListDaoConfig;
    private final DaoConfig favoriteMusicDaoConfig;
    private final DaoConfig recentMusicDaoConfig;
    private final DaoConfig localMusicDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig searchHistoryDaoConfig;
    private final DaoConfig advertisementDaoConfig;
    private final DaoConfig playingMusicDaoConfig;

    /**
     * One DAO per table, each bound to the matching configuration above and to this session.
     */
    private final DataReqStatusDao dataReqStatusDao;
    private final SettingConfigsDao settingConfigsDao;
    private final SportRecordDao sportRecordDao;
    private final StepInfoDao stepInfoDao;
    private final TrailPointDao trailPointDao;
    private final DownloadInfoDao downloadInfoDao;
    private final MusicInfoDao musicInfoDao;
    private final CustomAlbumDao customAlbumDao;
    private final CustomAlbumListDao customAlbumListDao;
    private final FavoriteMusicDao favoriteMusicDao;
    private final RecentMusicDao recentMusicDao;
    private final LocalMusicDao localMusicDao;
    private final MessageDao messageDao;
    private final SearchHistoryDao searchHistoryDao;
    private final AdvertisementDao advertisementDao;
    private final PlayingMusicDao playingMusicDao;

    /**
     * daoConfigMap must hold an entry for every DAO class used below, as registered by DaoMaster;
     * a missing entry yields null, and the clone call then throws.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning leaves the master's shared config untouched, so each session gets its own cache
        // rather than sharing one across sessions.
        dataReqStatusDaoConfig = daoConfigMap.get(DataReqStatusDao.class).clone();
        // With IdentityScopeType.Session this attaches a cache keyed by entity id, while None
        // attaches none.
        dataReqStatusDaoConfig.initIdentityScope(type);

        settingConfigsDaoConfig = daoConfigMap.get(SettingConfigsDao.class).clone();
        settingConfigsDaoConfig.initIdentityScope(type);

        sportRecordDaoConfig = daoConfigMap.get(SportRecordDao.class).clone();
        sportRecordDaoConfig.initIdentityScope(type);

        stepInfoDaoConfig = daoConfigMap.get(StepInfoDao.class).clone();
        stepInfoDaoConfig.initIdentityScope(type);

        trailPointDaoConfig = daoConfigMap.get(TrailPointDao.class).clone();
        trailPointDaoConfig.initIdentityScope(type);

        downloadInfoDaoConfig = daoConfigMap.get(DownloadInfoDao.class).clone();
        downloadInfoDaoConfig.initIdentityScope(type);
        
        musicInfoDaoConfig = daoConfigMap.get(MusicInfoDao.class).clone();
        musicInfoDaoConfig.initIdentityScope(type);

        customAlbumDaoConfig = daoConfigMap.get(CustomAlbumDao.class).clone();
        customAlbumDaoConfig.initIdentityScope(type);
        
        customAlbumListDaoConfig = daoConfigMap.get(CustomAlbumListDao.class).clone();
        customAlbumListDaoConfig.initIdentityScope(type);
        
        favoriteMusicDaoConfig = daoConfigMap.get(FavoriteMusicDao.class).clone();
        favoriteMusicDaoConfig.initIdentityScope(type);
        
        recentMusicDaoConfig = daoConfigMap.get(RecentMusicDao.class).clone();
        recentMusicDaoConfig.initIdentityScope(type);
        
        localMusicDaoConfig = daoConfigMap.get(LocalMusicDao.class).clone();
        localMusicDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        advertisementDaoConfig = daoConfigMap.get(AdvertisementDao.class).clone();
        advertisementDaoConfig.initIdentityScope(type);

        // The last table follows the same clone-then-scope pair; a new table needs this pair plus
        // a field, a DAO construction and a registration.
        playingMusicDaoConfig= daoConfigMap.get(PlayingMusicDao.class).clone();
        playingMusicDaoConfig.initIdentityScope(type);

        // Each DAO is built after its config's initIdentityScope call, because the DAO takes its
        // entity cache from the config when it is constructed.
        dataReqStatusDao = new DataReqStatusDao(dataReqStatusDaoConfig, this);
        settingConfigsDao = new SettingConfigsDao(settingConfigsDaoConfig, this);
        sportRecordDao = new SportRecordDao(sportRecordDaoConfig, this);
        stepInfoDao = new StepInfoDao(stepInfoDaoConfig, this);
        trailPointDao = new TrailPointDao(trailPointDaoConfig, this);
        downloadInfoDao = new DownloadInfoDao(downloadInfoDaoConfig, this);
        musicInfoDao = new MusicInfoDao(musicInfoDaoConfig, this);
        customAlbumDao = new CustomAlbumDao(customAlbumDaoConfig, this);
        customAlbumListDao = new CustomAlbumListDao(customAlbumListDaoConfig, this);
        favoriteMusicDao = new FavoriteMusicDao(favoriteMusicDaoConfig, this);
        recentMusicDao = new RecentMusicDao(recentMusicDaoConfig, this);
        localMusicDao = new LocalMusicDao(localMusicDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        advertisementDao = new AdvertisementDao(advertisementDaoConfig, this);
        playingMusicDao = new PlayingMusicDao(playingMusicDaoConfig, this);

        // Maps each entity class to its DAO, so session-level calls such as insert or load on an
        // entity find the right DAO by the entity's class.
        registerDao(DataReqStatus.class, dataReqStatusDao);
        registerDao(SettingConfigs.class, settingConfigsDao);
        registerDao(SportRecord.class, sportRecordDao);
        registerDao(StepInfo.class, stepInfoDao);
        registerDao(TrailPoint.class, trailPointDao);
        registerDao(DownloadInfo.class, downloadInfoDao);
        registerDao(MusicInfo.class, musicInfoDao);
        registerDao(CustomAlbum.class, customAlbumDao);
        registerDao(CustomAlbumList.class, customAlbumListDao);
        registerDao(FavoriteMusic.class, favoriteMusicDao);
        registerDao(RecentMusic.class, recentMusicDao);
        registerDao(LocalMusic.class, localMusicDao);
        registerDao(Message.class, messageDao);
        registerDao(SearchHistory.class, searchHistoryDao);
        registerDao(Advertisement.class, advertisementDao);
        registerDao(PlayingMusic.class, playingMusicDao);
    }
    
    /**
     * Empties the entity cache of every table without touching stored rows; objects already handed
     * out stay as they are, but later queries build new instances.
     */
    public void clear() {
        dataReqStatusDaoConfig.getIdentityScope().clear();
        settingConfigsDaoConfig.getIdentityScope().clear();
        sportRecordDaoConfig.getIdentityScope().clear();
        stepInfoDaoConfig.getIdentityScope().clear();
        trailPointDaoConfig.getIdentityScope().clear();
        downloadInfoDaoConfig.getIdentityScope().clear();
        musicInfoDaoConfig.getIdentityScope().clear();
        customAlbumDaoConfig.getIdentityScope().clear();
        customAlbumListDaoConfig.getIdentityScope().clear();
        favoriteMusicDaoConfig.getIdentityScope().clear();
        recentMusicDaoConfig.getIdentityScope().clear();
        localMusicDaoConfig.getIdentityScope().clear();
        messageDaoConfig.getIdentityScope().clear();
        searchHistoryDaoConfig.getIdentityScope().clear();
        advertisementDaoConfig.getIdentityScope().clear();
        playingMusicDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the single DAO built in the constructor, unchanged for the life of this
     * session.
     */
    public DataReqStatusDao getDataReqStatusDao() {
        return dataReqStatusDao;
    }

    public SettingConfigsDao getSettingConfigsDao() {
        return settingConfigsDao;
    }

    public SportRecordDao getSportRecordDao() {
        return sportRecordDao;
    }

    public StepInfoDao getStepInfoDao() {
        return stepInfoDao;
    }

    public TrailPointDao getTrailPointDao() {
        return trailPointDao;
    }
    
    public DownloadInfoDao getDownloadInfoDao() {
        return downloadInfoDao;
    }

    public MusicInfoDao getMusicInfoDao() {
        return musicInfoDao;
    }

    public CustomAlbumDao getCustomAlbumDao() {
        return customAlbumDao;
    }

    public CustomAlbumListDao getCustomAlbumListDao() {
        return customAlbumListDao;
    }
    
    public FavoriteMusicDao getFavoriteMusicDao() {
        return favoriteMusicDao;
    }

    public RecentMusicDao getRecentMusicDao() {
        return recentMusicDao;
    }
    
    public LocalMusicDao getLocalMusicDao() {
        return localMusicDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    /**
     * AdvertisementHelper reaches this DAO through the application's shared session on every call
     * it makes.
     */
    public AdvertisementDao getAdvertisementDao() {
        return advertisementDao;
    }

    public PlayingMusicDao getPlayingMusicDao(){
        return playingMusicDao;
    }
}
