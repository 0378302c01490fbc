/*
 * Holds the app's configuration in one shared instance. Fixed server addresses, ports and version
 * numbers come from the bundled asset file belsazo.prop, while user-editable settings and runtime
 * state live in the private SharedPreferences file "config". loadSystemConfig must run with a
 * non-null Context before most getters return loaded values: it reads preferences first, then the
 * asset file, then fills the channel, version name and uuid from the package or a generator.
 * saveSystemConfig writes the persistent settings back, and the
 * getPreferenceTempValue/savePreferenceTempValue pair stores GPS, login, logging, registration and
 * music state in the same file. Setters change memory only until one of the save methods commits.
 */
package com.belsazo.sdk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Locale;

/**
 * 描述： 保存所有的系统配置参数，固定参数放在assets中，可修改参数放在preference中
 */
public class SystemConfig
{
    /**
     * Created on the first getInstance call and then shared, so every caller reads and writes the
     * same fields.
     */
    private static SystemConfig instance = null;

    // 偏好配置
    private String mLastUsername; // 上次登录用户名
    private String mLastPassword; // 上次登录密码
    private boolean bRememberPassword; // 记住密码
    
    private String sSplashUrl; //开机启动画面图片url
    
    /**
     * Persisted under last_login_string; loads as an empty string when never saved.
     */
    private String mLastLoginString;

    private int mLastUid; // 上次登录用户id
    private boolean bAutoLogin; // 自动登录

    /**
     * Loads as true when the first_startup key is absent, so a fresh install reports a first start
     * until false is set and saveSystemConfig commits it.
     */
    private boolean bFisrtStartup; // 第一次启动

    private boolean debugMode; // 调试模式

    // app版本
    private String app_version;

    // uuid
    private String uuid;

    // 渠道属性
    private int app_channel;

    /**
     * iVersionInNet, mVersionUrl and mVersionIntroduction are never loaded or saved by this class;
     * they hold only what the setters put in during the current process.
     */
    private int iVersionInNet; // 网络上的版本

    private String mVersionUrl; // 网络上的版本地址

    private String mVersionIntroduction; // 版本介绍

    private int selectedMusic; // 当前跑步音乐

    /* 正式服务器配置参数 */
    private String web_main_server; // 主服务器
    private String web_livingshow_server; // 直播服务器
    private String web_category; // 版本类别

    /**
     * Each port is read from the asset file with 0 passed as the default to PropUtil.getIntValue.
     */
    private int web_main_server_port; // 主服务器端口
    private int web_livingshow_server_socket_port; // 直播服务器 连接端口
    private int web_livingshow_server_upload_port; // 直播服务器 上传端口

    /* 测试服务器配置 */
    private String test_main_server; // 测试主服务器
    private String test_livingshow_server; // 测试直播服务器
    private String test_category; // 版本类别

    private int test_main_server_port; // 测试主服务器端口
    private int test_livingshow_server_socket_port; // 测试直播服务器 连接端口
    private int test_livingshow_server_upload_port; // 测试直播服务器 上传端口

    /* 咪咕彩铃服务器 */
    private String migu_server; // 咪咕服务器
    private int migu_server_port; // 咪咕服务器端口
    private String wechat_api_server; // 微信接口服务器 (WXEntryActivity 换取 access_token)

    /* 版本参数 */
    private int network_request_version; // 网络接口版本
    private int database_version; // 数据库版本
    private String release_date; // 发布日期

    // 此处用于保存临时参数值
    private boolean bGPSLocated; // GPS是否锁定
    /**
     * These runtime values, together with selectedMusic, are persisted only by
     * savePreferenceTempValue, never by saveSystemConfig.
     */
    private boolean bLoginSuccess; // 是否登录成功
    private double dGpsLat; // GPSLat
    private double dGpsLng; // GPSLng
    private boolean bRegisting; // 是否正在注册
    private boolean bNeedSaveLog; // 是否需要保存log

    public static SystemConfig getInstance()
    {
        if (instance == null)
        {
            instance = new SystemConfig();
        }
        return instance;
    }

    /**
     * Reads the integer UMENG_CHANNEL entry from the manifest meta-data. Returns 0 for a null
     * context or on any exception, including a null metaData bundle, which throws inside the try.
     * Bundle.getInt also yields 0 when the key is missing or holds another type.
     */
    private int getChannelOfPackage(Context context)
    {
        if (context == null)
        {
            return 0;
        }
        ApplicationInfo appInfo;
        int ichannel = 0;
        try
        {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            ichannel = appInfo.metaData.getInt("UMENG_CHANNEL");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ichannel;
    }

    /**
     * Returns null for a null context, an empty string if the package lookup throws, and otherwise
     * the package's versionName, which Android allows to be null.
     */
    private String getVersionOfPackage(Context context)
    {
        if (context == null)
        {
            return null;
        }
        PackageInfo packInfo;
        String version = "";
        try
        {
            packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Copies every fixed server, port and version key from belsazo.prop into fields.
     * setAssetsFilename must come before the reads, and releaseResource comes after the last one.
     * The context is used without a check, so this relies on loadSystemConfig having already
     * rejected null.
     */
    private void getPropValue(Context context)
    {
        PropUtil proputil = new PropUtil();

        proputil.setAssetsFilename(context, "belsazo.prop");
        web_main_server = proputil.getStringValue("web_main_server");
        web_livingshow_server = proputil.getStringValue("web_livingshow_server");
        web_category = proputil.getStringValue("web_category");

        web_main_server_port = proputil.getIntValue("web_main_server_port", 0);
        web_livingshow_server_socket_port = proputil.getIntValue("web_livingshow_server_socket_port", 0);
        web_livingshow_server_upload_port = proputil.getIntValue("web_livingshow_server_upload_port", 0);

        test_main_server = proputil.getStringValue("test_main_server");
        test_livingshow_server = proputil.getStringValue("test_livingshow_server");
        test_category = proputil.getStringValue("test_category");

        test_main_server_port = proputil.getIntValue("test_main_server_port", 0);
        test_livingshow_server_socket_port = proputil.getIntValue("test_livingshow_server_socket_port", 0);
        test_livingshow_server_upload_port = proputil.getIntValue("test_livingshow_server_upload_port", 0);

        migu_server = proputil.getStringValue("migu_server");
        migu_server_port = proputil.getIntValue("migu_server_port", 0);
        wechat_api_server = proputil.getStringValue("wechat_api_server");

        network_request_version = proputil.getIntValue("network_request_version", 0);
        database_version = proputil.getIntValue("database_version", 0);
        release_date = proputil.getStringValue("release_date");

        proputil.releaseResource();
    }

    /**
     * Fills the persistent settings from the config file. Missing keys fall back to empty strings,
     * false flags, uid 0 and first_startup true.
     */
    private void getPreferenceValue(Context context)
    {
        if (context == null)
        {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        mLastUsername = sp.getString("last_username", "");
        mLastPassword = sp.getString("last_password", "");
        sSplashUrl = sp.getString("splash_url", "");
        mLastLoginString = sp.getString("last_login_string", "");

        bRememberPassword = sp.getBoolean("remember_password", false);
        mLastUid = sp.getInt("last_uid", 0);
        bAutoLogin = sp.getBoolean("auto_login", false);
        bFisrtStartup = sp.getBoolean("first_startup", true);
        // -1 marks a channel that has never been stored, which lets loadSystemConfig tell it apart
        // from a stored 0 and fall back to the manifest.
        app_channel = sp.getInt("app_channel", -1);
        debugMode = sp.getBoolean("debug_mode", false);
        uuid = sp.getString("uuid", "");
    }

    /**
     * Loads the state written by savePreferenceTempValue. The context is dereferenced directly, so
     * it must not be null.
     */
    public void getPreferenceTempValue(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Coordinates are stored as strings, so they are parsed back here. A missing key gives
        // "0", which becomes 0.0. A string written by savePreferenceTempValue such as "31.23"
        // round-trips to 31.23. A non-numeric string makes parseDouble throw
        // NumberFormatException.
        dGpsLng = Double.parseDouble(sp.getString("dGpsLng", "0"));
        dGpsLat = Double.parseDouble(sp.getString("dGpsLat", "0"));
        bGPSLocated = sp.getBoolean("bGPSLocated", false);
        bLoginSuccess = sp.getBoolean("bLoginSuccess", false);
        bNeedSaveLog = sp.getBoolean("bNeedSaveLog", false);
        bRegisting = sp.getBoolean("bRegisting", false);
        selectedMusic = sp.getInt("selectedMusic", 0);

        // Booleans are printed as 1/0 because %d does not accept boolean. The default locale
        // decides the decimal separator used for %f.
        String ss = String.format(Locale.getDefault(), "getPreferenceTempValue bGPSLocated:%d,bLoginSuccess:%d,dGpsLng:%f,dGpsLat:%f",
                bGPSLocated ? 1 : 0, bLoginSuccess ? 1 : 0, dGpsLng, dGpsLat);
        Log.d("belsazo", ss);
    }

    /**
     * Writes the runtime state to the config file, doing nothing for a null context. Doubles go in
     * as strings through concatenation, so 116.4 is stored as "116.4". commit() writes
     * synchronously and blocks until the file is saved.
     */
    public void savePreferenceTempValue(Context context)
    {
        if (context == null)
        {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("dGpsLng", "" + dGpsLng);
        editor.putString("dGpsLat", "" + dGpsLat);
        editor.putBoolean("bGPSLocated", bGPSLocated);
        editor.putBoolean("bLoginSuccess", bLoginSuccess);
        editor.putBoolean("bNeedSaveLog", bNeedSaveLog);
        editor.putBoolean("bRegisting", bRegisting);
        editor.putInt("selectedMusic", selectedMusic);
        editor.commit();
    }

    /**
     * The order of steps matters. Preferences are read first so that app_channel is known before
     * the manifest is consulted. The asset file fills the server and version fields, which use
     * different keys. app_version is always re-read from the package because it is never
     * persisted.
     */
    public void loadSystemConfig(Context context)
    {
        if (context == null)
        {
            return;
        }
        getPreferenceValue(context);
        getPropValue(context);

        // A stored channel wins over the manifest. For example, on first run the key is missing,
        // so the channel is -1 and the manifest value (say 5) is used. Once saveSystemConfig
        // stores 5, later loads skip the manifest.
        if (app_channel < 0)
        {
            app_channel = getChannelOfPackage(context);
        }

        app_version = getVersionOfPackage(context);

        // A uuid is generated only when none was loaded. It stays in memory until saveSystemConfig
        // persists it, after which later loads reuse the stored value.
        if (uuid == null || uuid.isEmpty())
        {
            BelsazoUtil util = BelsazoUtil.getInstance();
            uuid = util.generateUUID(context);
        }
    }

    /**
     * Persists only the settings that getPreferenceValue reads. Asset values, app_version and the
     * runtime GPS/login state are not written. Passing null to putString removes the key, so a
     * null username loads back as an empty string.
     */
    public void saveSystemConfig(Context context)
    {
        if (context == null)
        {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("last_username", mLastUsername);
        editor.putString("last_password", mLastPassword);
        editor.putString("last_login_string", mLastLoginString);
        editor.putBoolean("remember_password", bRememberPassword);
        editor.putInt("last_uid", mLastUid);
        editor.putBoolean("auto_login", bAutoLogin);
        editor.putBoolean("first_startup", bFisrtStartup);
        editor.putString("splash_url", sSplashUrl);
        // Once stored, the channel is reused on every later load even if the manifest value
        // changes.
        editor.putInt("app_channel", app_channel);
        editor.putBoolean("debug_mode", debugMode);
        editor.putString("uuid", uuid);
        editor.commit();
    }

    public boolean getFirstStartup()
    {
        return bFisrtStartup;
    }

    public void setFirstStartup(boolean bValue)
    {
        bFisrtStartup = bValue;
    }

    public String getLastUsername()
    {
        return mLastUsername;
    }

    public void setLastusername(String sValue)
    {
        mLastUsername = sValue;
    }

    public String getLastPassword()
    {
        return mLastPassword;
    }

    public void setLastPassword(String sValue)
    {
        mLastPassword = sValue;
    }
    
    public String getLastLoginString()
    {
        return mLastLoginString;
    }

    public void setLastLoginString(String sValue)
    {
        mLastLoginString = sValue;
    }

    public boolean getRememberPassword()
    {
        return bRememberPassword;
    }

    public void setRememberPassword(boolean bValue)
    {
        bRememberPassword = bValue;
    }

    public int getLastUid()
    {
        return mLastUid;
    }

    public void setLastUid(int id)
    {
        mLastUid = id;
    }

    public boolean getAutoLogin()
    {
        return bAutoLogin;
    }

    public void setAutoLogin(boolean bAutoLogin)
    {
        this.bAutoLogin = bAutoLogin;
    }

    /**
     * Stays 0 until setVersionInNet is called, because nothing loads it.
     */
    public int getVersionInNet()
    {
        return iVersionInNet;
    }

    public void setVersionInNet(int iValue)
    {
        iVersionInNet = iValue;
    }

    public String getVersionUrl()
    {
        return mVersionUrl;
    }

    public void setVersionUrl(String sValue)
    {
        mVersionUrl = sValue;
    }

    public String getVersionIntroduction()
    {
        return mVersionIntroduction;
    }

    public void setVersionIntroduction(String sValue)
    {
        mVersionIntroduction = sValue;
    }

    public boolean getLoginSuccess()
    {
        return bLoginSuccess;
    }

    public void setLoginSuccess(boolean bSuccess)
    {
        bLoginSuccess = bSuccess;
    }

    public boolean getIsRegisting()
    {
        return bRegisting;
    }

    public void setIsRegisting(boolean bValue)
    {
        bRegisting = bValue;
    }

    public boolean getNeedSaveLog()
    {
        return bNeedSaveLog;
    }

    public void setNeedSaveLog(boolean bValue)
    {
        bNeedSaveLog = bValue;
    }

    public boolean getGPSLocated()
    {
        return bGPSLocated;
    }

    public void setGPSLocated(boolean bValue)
    {
        bGPSLocated = bValue;
    }

    /**
     * Holds the value last loaded by getPreferenceTempValue or set here. It reaches storage only
     * through savePreferenceTempValue.
     */
    public double getGPSLat()
    {
        return dGpsLat;
    }

    public void setGPSLat(double dValue)
    {
        dGpsLat = dValue;
    }

    public double getGPSLng()
    {
        return dGpsLng;
    }

    public void setGPSLng(double dValue)
    {
        dGpsLng = dValue;
    }

    public int getSelectedMusic()
    {
        return selectedMusic;
    }

    /**
     * Kept in memory and written under selectedMusic by savePreferenceTempValue; it defaults to 0
     * when loaded.
     */
    public void setSelectedMusic(int musicid)
    {
        selectedMusic = musicid;
    }

    /**
     * Comes from the asset file with a default of 0. A value set here is not persisted.
     */
    public int getNetworkRequestVersion()
    {
        return network_request_version;
    }

    public void setNetworkRequestVersion(int iValue)
    {
        network_request_version = iValue;
    }

    public int getDatabaseVersion()
    {
        return database_version;
    }

    public void setDatabaseVersion(int iValue)
    {
        database_version = iValue;
    }

    /**
     * After loadSystemConfig this holds the package versionName, or an empty string if the lookup
     * failed. A value set through setAppVersion is replaced on the next load.
     */
    public String getAppVersion()
    {
        return app_version;
    }
    
    /**
     * Null before loadSystemConfig runs. After loading it is either the stored value or a freshly
     * generated one.
     */
    public String getUUID()
    {
        return uuid;
    }

    public void setAppVersion(String sValue)
    {
        app_version = sValue;
    }

    /**
     * After loadSystemConfig this is either the stored channel or the manifest value, which is 0
     * when the lookup fails.
     */
    public int getChannel()
    {
        return app_channel;
    }

    public void setChannel(int iValue)
    {
        app_channel = iValue;
    }

    public String getWebMainServer()
    {
        return web_main_server;
    }

    public void setWebMainServer(String sValue)
    {
        web_main_server = sValue;
    }

    public String getWebLivingShowServer()
    {
        return web_livingshow_server;
    }

    public void setWebLivingShowServer(String sValue)
    {
        web_livingshow_server = sValue;
    }

    /**
     * Read from the web_category key of the asset file.
     */
    public String getMainServerCategory()
    {
        return web_category;
    }

    public void setMainServerCategory(String sValue)
    {
        web_category = sValue;
    }

    public int getWebMainServerPort()
    {
        return web_main_server_port;
    }

    public void setWebMainServerPort(int port)
    {
        web_main_server_port = port;
    }

    public int getWebLivingShowServerSocketPort()
    {
        return web_livingshow_server_socket_port;
    }

    public void setWebLivingShowServerSocketPort(int port)
    {
        web_livingshow_server_socket_port = port;
    }

    public int getWebLivingShowServerUploadPort()
    {
        return web_livingshow_server_upload_port;
    }

    public void setWebLivingShowServerUploadPort(int port)
    {
        web_livingshow_server_upload_port = port;
    }

    public String getWechatApiServer()
    {
        return wechat_api_server;
    }

    public void setWechatApiServer(String sValue)
    {
        wechat_api_server = sValue;
    }

    public String getReleaseDate()
    {
        return release_date;
    }

    public void setReleaseDate(String sValue)
    {
        release_date = sValue;
    }

    public String getTestMainServer()
    {
        return test_main_server;
    }

    public void setTestMainServer(String sValue)
    {
        test_main_server = sValue;
    }

    public String getTestLivingShowServer()
    {
        return test_livingshow_server;
    }

    public void setTestLivingShowServer(String sValue)
    {
        test_livingshow_server = sValue;
    }

    /**
     * Read from the test_category key of the asset file.
     */
    public String getTestServerCategory()
    {
        return test_category;
    }

    public void setTestServerCategory(String sValue)
    {
        test_category = sValue;
    }

    public int getTestMainServerPort()
    {
        return test_main_server_port;
    }

    public void setTestMainServerPort(int port)
    {
        test_main_server_port = port;
    }

    public int getTestLivingShowServerSocketPort()
    {
        return test_livingshow_server_socket_port;
    }

    public void setTestLivingShowServerSocketPort(int port)
    {
        test_livingshow_server_socket_port = port;
    }

    public int getTestLivingShowServerUploadPort()
    {
        return test_livingshow_server_upload_port;
    }

    public void setTestLivingShowServerUploadPort(int port)
    {
        test_livingshow_server_upload_port = port;
    }

    /**
     * Only the asset file sets this value; the class has no setter for it.
     */
    public String getMiguServer()
    {
        return migu_server;
    }

    public int getMiguServerPort()
    {
        return migu_server_port;
    }

    public void setMiguServerPort(int port)
    {
        migu_server_port = port;
    }

    public String getSplashBg()
    {
        return sSplashUrl;
    }

    public void setSplashBg(String sValue)
    {
        sSplashUrl = sValue;
    }
    
    /**
     * Persisted under debug_mode by saveSystemConfig and loaded as false when absent.
     */
    public boolean getDebugMode()
    {
        return debugMode;
    }

    public void setDebugMode(boolean mode)
    {
        this.debugMode = mode;
    }
}
