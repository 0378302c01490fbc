/*
 * Base for activities: gives each subclass the shared config, network parser, request builder and
 * utility singletons, reports page start, page end and events to the analytics agent, and turns
 * messages sent to its weak handler into overridable process* hooks. Subclasses set a page name in
 * onCreate before onResume, so that page events, lifecycle logs and the crash check carry it. When
 * the app is no longer in the foreground at onStop, it saves temporary data through the config
 * unless the config reports it already saved. checkCrashRecovery lets a subclass tell whether it
 * is being rebuilt after a low-memory kill.
 */
package com.belsazo.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.BelsazoUtil;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.NetParse;
import com.belsazo.sdk.base.RequestSynthesizer;
import com.belsazo.sdk.base.WeakActivityHandler;
import com.belsazo.sdk.view.MediaPlayingIcon;
import com.belsazo.sdk.view.alertview.SweetAlertDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity {

    protected MyConfig myconfig = MyConfig.getInstance();
    protected NetParse mNetParse = NetParse.getInstance();
    protected RequestSynthesizer mRequestSynthesizer = RequestSynthesizer.getInstance();
    protected BelsazoUtil util = BelsazoUtil.getInstance();

    /**
     * Waiting dialog shared with subclasses; it is torn down and cleared in onDestroy.
     */
    protected SweetAlertDialog mSweetAlertDialog;

    /**
     * Subclasses set this when they show a playing indicator; onDestroy releases its resources
     * when it is non-null.
     */
    protected MediaPlayingIcon mediaPlayingIcon;

    /**
     * Created together with this activity; background work posts its results here, and MyHandler
     * routes them to the process* hooks of this object.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * Serves as the analytics page name, the label in lifecycle logs and the suffix of the
     * preferences file that checkCrashRecovery reads.
     */
    private String mPageName;

    @Override
    protected void onStop() {
        super.onStop();
        // Saves only when the app as a whole is not in the foreground, so moving between the app's
        // own screens does not trigger a save.
        if (!util.isAppOnForeground()) {
            processSaveTempData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any subclass setup, so the config can check for memory recycling first.
        myconfig.checkMemoryRecycle();

        PushAgent.getInstance(this).onAppStart();
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
    }

    protected String getPageName() {
        return mPageName;
    }

    protected void setPageName(String sPageName) {
        mPageName = sPageName;
    }

    /**
     * True only when the page name is non-empty, the preferences file "config_" plus that name
     * holds lowMenKilled as true (false when the key is missing), and the config reports a
     * low-memory kill; a null or empty name returns false before the preferences are opened.
     */
    protected boolean checkCrashRecovery() {
        return !(mPageName == null || mPageName.isEmpty()) && getSharedPreferences("config_"
                + mPageName, Context.MODE_PRIVATE)
                .getBoolean("lowMenKilled", false)
                && myconfig.isLowMemKilled();
    }

    protected MyHandler getWeakHandler() {
        return myHandler;
    }

    @Override
    protected void onDestroy() {

        // Flags the handler to discard messages before the indicator and the dialog below are
        // released.
        myHandler.setDiscardMsgFlag(true);

        if (mediaPlayingIcon != null) {
            mediaPlayingIcon.releaseResource();
        }

        // Stores the returned value and then sets the field to null, so the activity keeps no
        // reference to the old dialog.
        mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);
        mSweetAlertDialog = null;

        if (myconfig.isLogOut()) {
            Log.d(myconfig.getTag(), "onDestroy:" + mPageName);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myconfig.isLogOut()) {
            Log.d(myconfig.getTag(), "onResume:" + mPageName);
        }
        // Paired with onPageEnd in onPause under the same name, so the name must not change
        // between the two calls.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (myconfig.isLogOut()) {
            Log.d(myconfig.getTag(), "onPause:" + mPageName);
        }
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    protected void processSaveTempData() {
        // Skips the low-memory save when the config reports the data already saved.
        if (!myconfig.isSavedData()) {
            myconfig.processLowMemory();
        }
    }

    protected void reportEvent(String eventName) {
        // A single-name event is sent with an empty string as its value.
        reportEvent(eventName, "");
    }

    protected void reportEvent(String eventName, String value) {
        MobclickAgent.onEvent(this, eventName, value);
    }

    protected void reportEvent(String eventId, Map<String, String> eventMap) {
        MobclickAgent.onEvent(this, eventId, eventMap);
    }

    /**
     * Sends one event with the keys Title, Dj, Genre, Durtion and Scene; a null title, DJ or
     * duration becomes an empty string.
     */
    protected void reportMixEvent(String eventId, String mixTitle, String mixDj, String mixGenre, String mixDuration
            , String mixScene) {
        // Trims, then drops at most one leading and one trailing comma, e.g. " ,House,Techno, "
        // becomes "House,Techno"; genre and scene must be non-null because trim is called on them.
        String sGenreTmp = mixGenre.trim();
        if (sGenreTmp.startsWith(",")) {
            sGenreTmp = sGenreTmp.substring(1);
        }

        if (sGenreTmp.endsWith(",")) {
            int iLength = sGenreTmp.length();
            sGenreTmp = sGenreTmp.substring(0, iLength - 1);
        }

        String sSceneTmp = mixScene.trim();
        if (sSceneTmp.startsWith(",")) {
            sSceneTmp = sSceneTmp.substring(1);
        }

        if (sSceneTmp.endsWith(",")) {
            int iLength = sSceneTmp.length();
            sSceneTmp = sSceneTmp.substring(0, iLength - 1);
        }

        HashMap<String, String> map_ekv = new HashMap<>();
        map_ekv.put("Title", mixTitle == null ? "" : mixTitle);
        map_ekv.put("Dj", mixDj == null ? "" : mixDj);
        map_ekv.put("Genre", sGenreTmp == null ? "" : sGenreTmp);
        map_ekv.put("Durtion", mixDuration == null ? "" : mixDuration);
        map_ekv.put("Scene", sSceneTmp == null ? "" : sSceneTmp);

        reportEvent(eventId, map_ekv);
    }

    /**
     * Resolves the weak reference for each message and does nothing once the activity is gone;
     * msg.what picks the hook, and any code not listed is ignored.
     */
    protected static class MyHandler extends WeakActivityHandler {

        public MyHandler(Activity act) {
            super(act);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity act = (BaseActivity) getRefercence();
            if (act != null) {
                switch (msg.what) {
                    case BelsazoConstant.MSG_REQUEST_FINISH:
                        // Request, download and upload results pass the Message on; the other
                        // codes call hooks that take no arguments.
                        act.processRequest(msg);
                        break;
                    case BelsazoConstant.MSG_DOWNLOAD_FINISH:
                        act.processDownloadFinish(msg);
                        break;
                    case BelsazoConstant.MSG_PROGRESS_UPDATE:
                        act.processUpdate();
                        break;
                    case BelsazoConstant.MSG_UPLOAD_FINISH:
                        act.processUploadFinish(msg);
                        break;
                    case BelsazoConstant.MSG_ANIMATION_TIMER:
                        act.processAnimationTimer();
                        break;
                    case BelsazoConstant.MSG_DELAY_PROCESS:
                        act.processDelayProcess();
                        break;
                    case BelsazoConstant.MSG_THREAD_FINISH:
                        act.processThreadFinish();
                        break;
                }
            }
        }
    }

    /**
     * The default hooks only log, and only when logging is on; subclasses override the hooks for
     * the messages they send.
     */
    protected void processRequest(Message msg) {
        if (myconfig.isLogOut()) {
            Log.d(myconfig.getTag(), "processRequest");
        }
    }

    /**
     * Progress updates do nothing by default, not even a log line.
     */
    protected void processUpdate() {
    }

    protected void processDownloadFinish(Message msg) {
        if (myconfig.isLogOut()) {
            Log.d(myconfig.getTag(), "processDownloadFinish");
        }
    }

    protected void processThreadFinish() {
        if (myconfig.isLogOut()) {
            Log.d(myconfig.getTag(), "processThreadFinish");
        }
    }

    protected void processDelayProcess() {
        if (myconfig.isLogOut()) {
            Log.d(myconfig.getTag(), "processDelayProcess");
        }
    }

    protected void processUploadFinish(Message msg) {
        if (myconfig.isLogOut()) {
            Log.d(myconfig.getTag(), "processUploadFinish");
        }
    }

    protected void processAnimationTimer() {
        if (myconfig.isLogOut()) {
            Log.d(myconfig.getTag(), "processAnimationTimer");
        }
    }

}
