/*
 * Keeps one user's settings in memory in a lazily created, process-wide object and stores them in
 * a private SharedPreferences file named "config_" plus the user id. loadUserConfig must run
 * first. It records the uid and Context that saving reuses, fills every field from the stored
 * values or from fixed defaults, and logs a few of them. The getters and setters change memory
 * only. saveUserConfig then writes all twenty stored values back in one commit.
 */
package com.belsazo.sdk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belsazo.sdk.BelsazoApplication;

import java.util.Locale;

public class UserConfig {

    /**
     * Stays null until the first getInstance call creates the object.
     */
    private static UserConfig instance = null;

    /**
     * Creates the object on the first call and returns that same object on later calls, so every
     * caller shares one set of settings.
     */
    public static UserConfig getInstance() {
        if (instance == null)
            instance = new UserConfig();

        return instance;
    }

    /**
     * Stays null until loadUserConfig gets a non-null Context; while it is null, saveUserConfig
     * writes nothing.
     */
    private Context mContext;

    /**
     * With a null context nothing changes, not even uid. Loading replaces every field, so unsaved
     * changes are lost. On a first launch with no stored file, each field takes its default, for
     * example sport_type 1, siri_time_index 2, siri_distance_index 3 and user_dpm 170.
     */
    public void loadUserConfig(int iUid, Context context) {
        if (context != null) {
            uid = iUid;
            mContext = context;

            // Each uid has its own file, so uid 42 reads "config_42", and switching users never
            // mixes their values.
            SharedPreferences preferences = mContext.getSharedPreferences("config_" + iUid, Context.MODE_PRIVATE);
            notification = preferences.getBoolean("notification", true);
            location = preferences.getBoolean("location", true);
            trail = preferences.getBoolean("trail", true);
            iSportType = preferences.getInt("sport_type", 1);
            bModeOutDoor = preferences.getBoolean("outdoor", true);
            bModeExpert = preferences.getBoolean("expert", true);
            bRingtone = preferences.getBoolean("ringtone", false);
            bHealtySynic = preferences.getBoolean("healty", true);
            bEnableSiri = preferences.getBoolean("siri", true);
            bUseMetronome = preferences.getBoolean("metronome", false);
            bExpertNoMix = preferences.getBoolean("expert_no_mix", true);
            bSmartPause = preferences.getBoolean("smart_pause", false);
            iSiriToneType = preferences.getInt("siri_type", 1);
            iSiriTimeIndex = preferences.getInt("siri_time_index", 2);
            iSiriDistanceIndex = preferences.getInt("siri_distance_index", 3);
            expertMusic = preferences.getInt("expert_music", 0);
            // The key name differs from the field name and must stay identical to the key used in
            // saveUserConfig, or the saved value would never be read back.
            lastLogSynicTime = preferences.getLong("lastRunLogUpdateTime", 0);

            userAvatar = preferences.getString("user_avatar", "");
            user_dpm = preferences.getInt("user_dpm", 170);
            bExitFromExpert = preferences.getBoolean("exit_from_expert", false);
            // The booleans are turned into 1 or 0 first because a %d conversion rejects a boolean
            // argument and String.format would throw.
            String sFormat = "loadUserConfig bModeOutDoor:%d,bEnableSiri:%d,bSmartPause:%d,iSiriToneType:%d,user_dpm:%d";
            String sLog = String.format(Locale.getDefault(), sFormat, bModeOutDoor ? 1 : 0,
                    bEnableSiri ? 1 : 0, bSmartPause ? 1 : 0, iSiriToneType, user_dpm);
            Log.d("belsazo", sLog);
        }
    }

    /**
     * Uses the application-wide Context from BelsazoApplication, so it can be called where no
     * Context is at hand.
     */
    public void loadUserConfig(int iUid) {
        loadUserConfig(iUid, BelsazoApplication.getContext());
    }

    /**
     * Writes under the uid of the last successful load and builds the file name the same way as
     * loading, so each key round-trips to its field.
     */
    public void saveUserConfig() {
        if (mContext != null) {
            SharedPreferences preferences = mContext.getSharedPreferences("config_" + uid, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("notification", notification);
            editor.putBoolean("location", location);
            editor.putBoolean("trail", trail);
            editor.putInt("sport_type", iSportType);
            editor.putBoolean("outdoor", bModeOutDoor);
            editor.putBoolean("expert", bModeExpert);
            editor.putBoolean("ringtone", bRingtone);
            editor.putBoolean("healty", bHealtySynic);
            editor.putBoolean("siri", bEnableSiri);
            editor.putBoolean("metronome", bUseMetronome);
            editor.putBoolean("expert_no_mix", bExpertNoMix);
            editor.putBoolean("smart_pause", bSmartPause);
            editor.putInt("siri_type", iSiriToneType);
            editor.putInt("siri_time_index", iSiriTimeIndex);
            editor.putInt("siri_distance_index", iSiriDistanceIndex);
            editor.putInt("expert_music", expertMusic);
            editor.putLong("lastRunLogUpdateTime", lastLogSynicTime);
            editor.putString("user_avatar", userAvatar);
            editor.putInt("user_dpm", user_dpm);
            editor.putBoolean("exit_from_expert", bExitFromExpert);
            // commit writes to disk synchronously and blocks the calling thread until the write
            // finishes.
            editor.commit();
        }
    }

    /**
     * Set only by loadUserConfig and used only to choose the preferences file; it is never stored
     * inside the file.
     */
    private int uid;

    private boolean notification;

    private boolean location;

    private boolean trail;

    private int iSportType;

    private boolean bModeOutDoor;

    private boolean bModeExpert;

    private boolean bRingtone;

    private boolean bHealtySynic;

    private boolean bEnableSiri;

    private boolean bUseMetronome;

    private boolean bExpertNoMix;

    private int iSiriToneType;

    private int iSiriTimeIndex;

    private int iSiriDistanceIndex;

    private int expertMusic;

    private long lastLogSynicTime;

    private String userAvatar;

    private boolean bSmartPause;

    private int user_dpm;

    private boolean bExitFromExpert;

    public boolean getNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public boolean getLocation() {
        return location;
    }

    public void setLocation(boolean location) {
        this.location = location;
    }

    public boolean getTrail() {
        return trail;
    }

    public void setTrail(boolean trail) {
        this.trail = trail;
    }

    public int getSportType() {
        return iSportType;
    }

    public void setSportType(int iValue) {
        iSportType = iValue;
    }

    public boolean getModeOutDoor() {
        return bModeOutDoor;
    }

    public void setModeOutDoor(boolean bEnable) {
        bModeOutDoor = bEnable;
    }

    public boolean getModeExpert() {
        return bModeExpert;
    }

    public void setModeExpert(boolean bEnable) {
        bModeExpert = bEnable;
    }

    public boolean getRingtone() {
        return bRingtone;
    }

    public void setRingtone(boolean bRingtone) {
        this.bRingtone = bRingtone;
    }

    public boolean getSmartPause() {
        return bSmartPause;
    }

    public void setSmartPause(boolean bEnable) {
        bSmartPause = bEnable;
    }

    public boolean getHealthSynic() {
        return bHealtySynic;
    }

    public void setHealthSynic(boolean bEnable) {
        bHealtySynic = bEnable;
    }

    public boolean getEnableSiri() {
        return bEnableSiri;
    }

    public void setEnableSiri(boolean bEnable) {
        bEnableSiri = bEnable;
    }

    public boolean getUseMetronome() {
        return bUseMetronome;
    }

    public void setUseMetronome(boolean bEnable) {
        bUseMetronome = bEnable;
    }

    public int getSiriToneType() {
        return iSiriToneType;
    }

    public void setSiriToneType(int iValue) {
        iSiriToneType = iValue;
    }

    public int getSiriTimeIndex() {
        return iSiriTimeIndex;
    }

    public void setSiriTimeIndex(int iValue) {
        iSiriTimeIndex = iValue;
    }

    public int getSiriDistanceIndex() {
        return iSiriDistanceIndex;
    }

    public void setSiriDistanceIndexe(int iValue) {
        iSiriDistanceIndex = iValue;
    }

    /**
     * Reads the flag kept under the "expert_no_mix" key, which is true when nothing has been
     * saved.
     */
    public boolean getExpertNoMusic() {
        return bExpertNoMix;
    }

    public void setExpertNoMusic(boolean bValue) {
        bExpertNoMix = bValue;
    }

    public int getExpertMusic() {
        return expertMusic;
    }

    public void setExpertMusic(int musicid) {
        expertMusic = musicid;
    }

    public long getLastLogSynicTime() {
        return lastLogSynicTime;
    }

    /**
     * Changes only memory; the value reaches disk under "lastRunLogUpdateTime" on the next
     * saveUserConfig and loads as 0 when absent.
     */
    public void setLastLogSynicTime(long lValue) {
        lastLogSynicTime = lValue;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String sValue) {
        userAvatar = sValue;
    }

    public int getUserDpm() {
        return user_dpm;
    }

    public void setUserDpm(int iValue) {
        user_dpm = iValue;
    }

    public boolean getExitFromExpert() {
        return bExitFromExpert;
    }

    public void setExitFromExpert(boolean bValue) {
        bExitFromExpert = bValue;
    }
}
