/*
 * Builds GET request URLs as plain strings for a remote service covering accounts, favorites, run
 * logs, music lookup, statistics and live sharing. Each public builder picks an endpoint path and
 * passes it to getBaseRequest, which adds the scheme, host, optional port, category, language and
 * channel. The builder then appends its own query parameters with "&". Server, port, category and
 * channel come from the MyConfig instance, and the language from the application locale. Device
 * name, model and SDK level are read once into static fields, and a shared object is reached
 * through getInstance; nothing here sends a request.
 */
package com.belsazo.sdk.base;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.belsazo.sdk.BelsazoApplication;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class RequestSynthesizer
{
    /**
     * Created lazily by getInstance; the public constructor still allows separate instances, each
     * with its own language.
     */
    private static RequestSynthesizer instance;
    /**
     * These three are read from Build once, when the class loads, so every request in the process
     * carries the same device name, model and SDK level.
     */
    private static String mDeviceName = android.os.Build.DEVICE;
    private static String mModuleName = Build.MODEL;
    private static int mSDKVersion = Build.VERSION.SDK_INT;
    /**
     * Language code of the context locale, for example "en", sent as lan on every URL; setLanguage
     * affects only URLs built afterwards.
     */
    private String sLanguage;

    private MyConfig myconfig = MyConfig.getInstance();

    public RequestSynthesizer()
    {
        // The application context must already be available when the first instance is built.
        this.sLanguage = BelsazoApplication.getContext().getResources().getConfiguration().locale.getLanguage();
    }


    public String getlanguage()
    {
        return sLanguage;
    }

    public void setLanguage(String sLanguage)
    {
        this.sLanguage = sLanguage;
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so all
     * callers share one language setting.
     */
    public static RequestSynthesizer getInstance()
    {
        if(instance == null)
        {
            instance = new RequestSynthesizer();
        }
        return instance;
    }

    private String getBaseRequest(String sServer, int port, String category, String sCommand)
    {
        String sRequest = null;

        if(sServer != null && category != null && sCommand != null && !sServer.isEmpty() && !sCommand.isEmpty())
        {
            sRequest = "http://"+sServer;
            // A port of zero or less leaves the port out, so the HTTP default applies.
            if(port > 0)
            {
                sRequest += ":"+port;
            }
            if(category != null && !category.isEmpty())
            {
                sRequest += "/"+category;
            }
            // The command must begin with "/" because it is joined straight onto the host or
            // category.
            sRequest += sCommand;

            // lan always opens the query and channel follows, so every builder can append its
            // parameters with a leading "&".
            sRequest += "?lan=" + sLanguage;
            sRequest += "&channel=" + myconfig.getSystemConfig().getChannel();
        }

        return sRequest;
    }

    /**
     * Uses the main server settings; getUploadVocieString is the only builder here that targets
     * another host.
     */
    private String getBaseRequest(String sCommand)
    {
        return getBaseRequest(myconfig.getMainServer(), myconfig.getMainServerPort(), myconfig.getCategory(), sCommand);
    }

    /**
     * A null or empty email yields null; otherwise username and password must be non-null, since
     * they are trimmed before the try block.
     */
    public String getRegisteString(String sUsername, String sEmail, String sPassword)
    {
        String sCommand = null;
        if(sEmail != null && !sEmail.isEmpty())
        {
            sCommand = "/user/register.json";
            sCommand = getBaseRequest(sCommand);

            sUsername = sUsername.trim();
            sPassword = sPassword.trim();
            sEmail = sEmail.trim();

            try
            {
                sCommand += "&email=" + URLEncoder.encode(sEmail, "UTF-8");
                sCommand += "&name=" + URLEncoder.encode(sUsername, "UTF-8");
                sCommand += "&password=" + URLEncoder.encode(sPassword, "UTF-8");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return sCommand;
    }

    /**
     * Follows the same null rule as registration and adds the static device name and model as
     * terminal and mobileType.
     */
    public String getLoginString(String sEmail, String sPassword)
    {
        String sCommand = null;
        if(sEmail != null && !sEmail.isEmpty())
        {
            sCommand = "/user/login.json";
            sCommand = getBaseRequest(sCommand);

            sEmail = sEmail.trim();
            sPassword = sPassword.trim();

            try
            {
                sCommand += "&email=" + URLEncoder.encode(sEmail, "UTF-8");
                sCommand += "&password=" + URLEncoder.encode(sPassword, "UTF-8");
                sCommand += "&terminal=" + URLEncoder.encode(mDeviceName, "UTF-8");
                sCommand += "&mobileType=" + URLEncoder.encode(mModuleName, "UTF-8");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        return sCommand;
    }

    /**
     * Parameters follow in the order token, openid, terminal, mobileType; the QQ, WX and WB
     * builders differ only in the endpoint path.
     */
    public String getLoginByQQString(String token, String openid)
    {
        String sCommand = "/user/login-qq.json";
        sCommand = getBaseRequest(sCommand);
        sCommand += "&token="+token;
        sCommand += "&openid="+openid;
        try
        {
            sCommand += "&terminal=" + URLEncoder.encode(mDeviceName, "UTF-8");
            sCommand += "&mobileType=" + URLEncoder.encode(mModuleName, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return sCommand;
    }

    public String getLoginByWXString(String token, String openid)
    {
        String sCommand = "/user/login-wx.json";
        sCommand = getBaseRequest(sCommand);
        sCommand += "&token="+token;
        sCommand += "&openid="+openid;
        try
        {
            sCommand += "&terminal=" + URLEncoder.encode(mDeviceName, "UTF-8");
            sCommand += "&mobileType=" + URLEncoder.encode(mModuleName, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sCommand;
    }

    public String getLoginByWBString(String token, String openid) {
        String sCommand = "/user/login-wb.json";
        sCommand = getBaseRequest(sCommand);
        sCommand += "&token="+token;
        sCommand += "&openid="+openid;
        try
        {
            sCommand += "&terminal=" + URLEncoder.encode(mDeviceName, "UTF-8");
            sCommand += "&mobileType=" + URLEncoder.encode(mModuleName, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sCommand;
    }

    /**
     * Numbers are appended in Java's default text form, so a height of 170 passed as a double
     * reads "170.0". Only the name is URL encoded, and it comes last.
     */
    public String getModifyString(int uid, String sName, int gender, int age, double height, double weight, int type)
    {
        String sCommand = "/user/modify-info.json";
        sCommand = getBaseRequest(sCommand);

        sCommand += "&uid=" + uid;
        sCommand += "&gender=" + gender;
        sCommand += "&age=" + age;
        sCommand += "&height=" + height;
        sCommand += "&weight=" + weight;
        sCommand += "&type=" + type;
        try
        {
            sCommand += "&name=" + URLEncoder.encode(sName, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return sCommand;
    }

    /**
     * A null or empty email yields null; otherwise the trimmed, encoded email is the only extra
     * parameter.
     */
    public String getForgetString(String sEmail)
    {
        String sCommand = null;
        if(sEmail != null && !sEmail.isEmpty())
        {
            sCommand = "/user/email-recovery-password.json";
            sCommand = getBaseRequest(sCommand);
            sEmail = sEmail.trim();
            try
            {
                sCommand +=  "&email=" + URLEncoder.encode(sEmail, "UTF-8");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return sCommand;
    }

    /**
     * Single-id form of the list overload below; both send the ids in the mids parameter.
     */
    public String getAddToFavoriteString(int uid, int mid)
    {
        String sCommand = "/user-collect/collect.json";
        sCommand = getBaseRequest(sCommand);

        sCommand +=  "&uid=" + uid;
        sCommand +=  "&mids=" + mid;
        return sCommand;
    }

    /**
     * A null or empty list yields null. Ids after the first are joined with commas, so [3, 7, 9]
     * becomes &mids=3,7,9.
     */
    public String getAddToFavoriteString(int uid, List<Integer> list)
    {
        String sCommand = null;
        if(list != null && list.size() > 0)
        {
            sCommand = "/user-collect/collect.json";
            sCommand = getBaseRequest(sCommand);

            sCommand +=  "&uid=" + uid;
            sCommand +=  "&mids=" + list.get(0);
            for(int i=1; i<list.size(); ++i)
            {
                sCommand +=  "," + list.get(i);
            }
        }
        return sCommand;
    }

    /**
     * index is sent as given; search is added only when non-empty, and it is URL encoded.
     */
    public String getFavoriteListString(int uid, int index, String search)
    {
        String sCommand = "/user-collect/page.json";
        sCommand = getBaseRequest(sCommand);

        sCommand +=  "&uid=" + uid;
        sCommand +=  "&index=" + index;
        try
        {
            if(search != null && !search.isEmpty())
            {
                sCommand +=  "&search=" + URLEncoder.encode(search, "UTF-8");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return sCommand;
    }

    /**
     * Copies each RunLogInfo getter into a parameter, in a fixed order; note that getMode is sent
     * under the name model. The log must be non-null.
     */
    public String getAddSportLogString(RunLogInfo log)
    {
        String sCommand = "/user-run/add-run.json";
        sCommand = getBaseRequest(sCommand);

        sCommand += "&uid=" + log.getUid();
        sCommand += "&type=" + log.getType();
        sCommand += "&model=" + log.getMode();
        sCommand += "&locationType=" + log.getLocationType();
        sCommand += "&bpm=" + log.getBpm();
        sCommand += "&bpmMatch=" + log.getBpmMatch();
        sCommand += "&step=" + log.getStep();
        sCommand += "&calorie=" + log.getCalorie();
        sCommand += "&runTime=" + log.getRunTime();
        sCommand += "&startTime=" + log.getStartTime();
        sCommand += "&endTime=" + log.getEndTime();
        sCommand += "&distance=" + log.getDistance();

        sCommand += "&startLng=" + log.getStartLng();
        sCommand += "&startLat=" + log.getStartLat();
        sCommand += "&endLng=" + log.getEndLng();
        sCommand += "&endLat=" + log.getEndLat();
        return sCommand;
    }

    public String getDelSportLogString(int uid, long startTime)
    {
        String sCommand = "/user-run/remove-run.json";
        sCommand = getBaseRequest(sCommand);

        sCommand += "&uid=" + uid;
        sCommand += "&startTime=" + startTime;
        return sCommand;
    }

    /**
     * A lastupdatetime of zero or less leaves out lastAddTime, so 0 sends only uid while 1700 adds
     * &lastAddTime=1700.
     */
    public String getSportLogString(int uid, long lastupdatetime)
    {
        String sCommand = "/user-run/history-run.json";
        sCommand = getBaseRequest(sCommand);

        sCommand += "&uid=" + uid;
        if(lastupdatetime > 0)
        {
            sCommand += "&lastAddTime=" + lastupdatetime;
        }
        return sCommand;
    }

    public String getMuiscSceneString(int index, int scene)
    {
        String sCommand = "/mix/page-scene.json";
        sCommand = getBaseRequest(sCommand);
        // Both values must be non-negative or neither is added; index 2 with scene -1 returns just
        // the base URL.
        if (index >= 0 && scene >= 0) {
            sCommand += "&index=" + index;
            sCommand += "&scene=" + scene;
        }
        return sCommand;
    }

    public String getMuiscGenreString(int index, int genre)
    {
        String sCommand = "/mix/page-genre.json";
        sCommand = getBaseRequest(sCommand);
        // Same rule as the scene builder: a negative index or genre drops both parameters.
        if (index >= 0 && genre >= 0) {
            sCommand += "&index=" + index;
            sCommand += "&genre=" + genre;
        }
        return sCommand;
    }

    /**
     * A negative value means no filter. Each of bpm, scene, genre and duration is added only when
     * it is zero or more, so bpm 120, scene -1, genre 3, duration -1 add &dicBpm=120&genre=3.
     * index is always sent.
     */
    public String getMuiscSearchString(int index, int bpm, int scene, int genre, int duration, String search)
    {
        String sCommand = "/mix/search-mix.json";
        sCommand = getBaseRequest(sCommand);

        sCommand += "&index=" + index;
        if(bpm >= 0) {
            sCommand += "&dicBpm=" + bpm;
        }

        if(scene >= 0) {
            sCommand += "&scene=" + scene;
        }
        if(genre >= 0) {
            sCommand += "&genre=" + genre;
        }
        if(duration >= 0) {
            sCommand += "&dicTrackLength=" + duration;
        }

        try {
            if(search != null && !search.isEmpty()) {
                sCommand += "&search=" + URLEncoder.encode(search, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sCommand;
    }

    public String getRunLogShareString(int uid)
    {
        String sCommand = "/user-run-share/share-add.json";
        sCommand = getBaseRequest(sCommand);

        sCommand += "&uid=" + uid;
        return sCommand;
    }

    public String getRunLogMarkString(int bpmMatch)
    {
        String sCommand = "/user-run/mark.json";
        sCommand = getBaseRequest(sCommand);

        sCommand += "&bpmMatch=" + bpmMatch;
        return sCommand;
    }

    public String getDownloadMusicString(int uid, int mid)
    {
        String sCommand = "/mix/inc-download.json";
        sCommand = getBaseRequest(sCommand);

        sCommand += "&uid=" + uid;
        sCommand += "&mid=" + mid;
        return sCommand;
    }

    /**
     * version is the number the caller passes, unlike getDeviceInfoString, which reads the app
     * version from the system config.
     */
    public String getAppInitString(int version){
        String sCommand = "/init.json";
        sCommand = getBaseRequest(sCommand);

        sCommand += "&version=" + version;

        return  sCommand;
    }

    /**
     * uid is sent only when positive. version and sdk come from the system config and the static
     * SDK level.
     */
    public String getDeviceInfoString(int uid){
        String sCommand = "/stat/user-devices-info.json";

        sCommand = getBaseRequest(sCommand);

        if(uid > 0){
            sCommand += "&uid="+uid;
        }

        sCommand += "&version=" + myconfig.getSystemConfig().getAppVersion();
        sCommand += "&sdk=" + mSDKVersion;

        TelephonyManager tm = (TelephonyManager) BelsazoApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // getSystemService can return null on devices without telephony; in that case the
        // operators parameter is left out entirely.
        if (tm != null) {
            String operator = tm.getSimOperatorName();
            sCommand += "&operators=" + operator;
        }

        // If the UUID is null, encode throws and the catch skips udid, terminal and mobileType
        // alike.
        try {
            sCommand += "&udid=" + URLEncoder.encode(myconfig.getSystemConfig().getUUID(), "UTF-8");
            sCommand += "&terminal=" + URLEncoder.encode(mDeviceName, "UTF-8");
            sCommand += "&mobileType=" + URLEncoder.encode(mModuleName, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sCommand;
    }

    public String getMusicInfoString(int mid)
    {
        String sCommand = "/mix/find-mix-list.json";
        sCommand = getBaseRequest(sCommand);

        sCommand += "&mids=" + mid;
        return sCommand;
    }

    /**
     * A null or empty list yields null; otherwise the ids are comma-joined into mids, as in the
     * favorites list builder.
     */
    public String getMusicInfoStringByList(List<Integer> list)
    {
        String sCommand = null;

        if(list != null && list.size() > 0)
        {
            sCommand = "/mix/find-mix-list.json";
            sCommand = getBaseRequest(sCommand);

            sCommand += "&mids=" + list.get(0);
            for(int i=1; i<list.size(); ++i)
            {
                sCommand +=  "," + list.get(i);
            }
        }
        return sCommand;
    }

    public String getUploadVocieString(int uid){
        String sCommand = "/live/send/send-voice.json";
        // Targets the live-showing server and its upload port in place of the main server, while
        // keeping the same category, language and channel.
        sCommand = getBaseRequest(myconfig.getLiveShowingServer(), myconfig.getLiveShowingUploadPort(), myconfig.getCategory(), sCommand);

        sCommand += "&uid=" + uid;
        return sCommand;
    }

    public String getLiveShowString(int uid, int mid, int mo){
        String sCommand = "/live-share/share.json";

        sCommand = getBaseRequest(sCommand);
        sCommand += "&uid=" + uid;
        sCommand += "&mid=" + mid;
        sCommand += "&mo=" + mo;
        return sCommand;

    }

    /**
     * The coordinates go in as doubles in their default text form, with longitude before latitude.
     */
    public String getUserBehaviorString(int uid, int mid, int type, double lng, double lat){
        String sCommand = "/stat/user-behavior.json";
        sCommand = getBaseRequest(sCommand);

        sCommand += "&uid=" + uid;
        sCommand += "&mid=" + mid;
        sCommand += "&type=" + type;
        sCommand += "&lng=" + lng;
        sCommand += "&lat=" + lat;
        return sCommand;
    }

    /**
     * Returns a one-field JSON body rather than a URL. JSONObject.quote wraps the text in double
     * quotes and escapes characters such as quotes, so hi"there becomes {"msg":"hi\"there"}.
     */
    public String getLiveShowMessageString(String sMsg){
        return "{\"msg\":"+JSONObject.quote(sMsg)+"}";
    }
}
