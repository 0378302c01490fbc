/*
 * Base for tab-host screens, mirroring the activity base: shared singletons, a waiting dialog,
 * analytics page and event reporting, and a weak handler that turns message codes into overridable
 * process* hooks. It differs by calling the temporary-data save on every onPause, as well as on
 * onStop when the app is in the background, and by holding a TabHost field for subclasses. It does
 * not log lifecycle steps. checkCrashRecovery reports whether the screen is coming back after a
 * low-memory kill.
 */
package com.belsazo.sdk;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.TabHost;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.BelsazoUtil;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.NetParse;
import com.belsazo.sdk.base.RequestSynthesizer;
import com.belsazo.sdk.base.WeakActivityHandler;
import com.belsazo.sdk.view.alertview.SweetAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class BaseTabActivity extends TabActivity {

    protected MyConfig myconfig = MyConfig.getInstance();
    protected NetParse mNetParse = NetParse.getInstance();
    protected RequestSynthesizer mRequestSynthesizer = RequestSynthesizer.getInstance();
    protected BelsazoUtil util = BelsazoUtil.getInstance();

    protected SweetAlertDialog mSweetAlertDialog;

    /**
     * Starts false; this class never sets or reads it.
     */
    protected boolean bLowMemKilled = false;

    /**
     * Not assigned in this class; subclasses set it.
     */
    protected TabHost mTabHost;

    private MyHandler myHandler = new MyHandler(this);
    private String mPageName;

    @Override
    protected void onStop() {
        super.onStop();
        // Saves only when no screen of the app is in the foreground.
        if (!util.isAppOnForeground()) {
            processSaveTempData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any subclass setup.
        myconfig.checkMemoryRecycle();

        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
    }

    protected String getPageName() {
        return mPageName;
    }

    protected void setPageName(String sPageName) {
        mPageName = sPageName;
    }

    protected MyHandler getWeakHandler() {
        return myHandler;
    }

    @Override
    protected void onDestroy() {

        // The discard flag is set before the dialog is destroyed.
        myHandler.setDiscardMsgFlag(true);

        mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);
        mSweetAlertDialog = null;

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls the save on every pause, not only when the app is in the background;
        // processSaveTempData still skips the work whenever the config reports the data already
        // saved.
        processSaveTempData();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Same three-part test as the activity base: a non-empty page name, lowMenKilled true in the
     * "config_" plus name preferences (false when missing), and a low-memory kill reported by the
     * config; e.g. a null name returns false without touching the preferences.
     */
    protected boolean checkCrashRecovery() {
        return !(mPageName == null || mPageName.isEmpty()) && getSharedPreferences("config_"
                + mPageName, Context.MODE_PRIVATE)
                .getBoolean("lowMenKilled", false)
                && myconfig.isLowMemKilled();
    }

    protected void processSaveTempData() {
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

    protected void reportEvent(String eventName, Map<String, String> eventMap) {
        MobclickAgent.onEvent(this, eventName, eventMap);
    }

    /**
     * Resolves the tab activity through the weak reference for each message; a null reference or
     * an unlisted code does nothing.
     */
    protected static class MyHandler extends WeakActivityHandler {

        public MyHandler(Activity act) {
            super(act);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseTabActivity act = (BaseTabActivity) getRefercence();
            if (act != null) {
                switch (msg.what) {
                    case BelsazoConstant.MSG_REQUEST_FINISH:
                        // Only request results receive the Message.
                        act.processRequest(msg);
                        break;
                    case BelsazoConstant.MSG_DOWNLOAD_FINISH:
                        act.processDownloadFinish();
                        break;
                    case BelsazoConstant.MSG_PROGRESS_UPDATE:
                        act.processUpdate();
                        break;
                    case BelsazoConstant.MSG_UPLOAD_FINISH:
                        act.processUploadFinish();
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
     * The default hooks only log when logging is enabled; subclasses override the ones they need.
     */
    protected void processRequest(Message msg) {
        if (myconfig.isLogOut()) {
            Log.d(myconfig.getTag(), "processRequest");
        }
    }

    /**
     * Empty: progress ticks are ignored unless a subclass overrides this.
     */
    protected void processUpdate() {
    }

    protected void processDownloadFinish() {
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

    protected void processUploadFinish() {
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
