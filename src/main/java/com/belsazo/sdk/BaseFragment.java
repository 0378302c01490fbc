/*
 * Fragment counterpart of the activity base: holds the same shared singletons and waiting dialog,
 * reports page start, page end and events to the analytics agent with the host activity as
 * context, and routes messages from its weak handler to overridable process* hooks. Temporary data
 * is saved at onStop only when the app is no longer in the foreground. Subclasses set the page
 * name before onResume, so the paired page events carry it.
 */
package com.belsazo.sdk;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.BelsazoUtil;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.NetParse;
import com.belsazo.sdk.base.RequestSynthesizer;
import com.belsazo.sdk.base.WeakFragmentHandler;
import com.belsazo.sdk.view.alertview.SweetAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class BaseFragment extends Fragment {

    protected MyConfig myconfig = MyConfig.getInstance();
    protected NetParse mNetParse = NetParse.getInstance();
    protected RequestSynthesizer mRequestSynthesizer = RequestSynthesizer.getInstance();
    protected BelsazoUtil util = BelsazoUtil.getInstance();

    protected SweetAlertDialog mSweetAlertDialog;

    /**
     * Built with this fragment; its messages reach the hooks below only while the weak reference
     * still resolves.
     */
    private MyHandler myHandler = new MyHandler(this);
    private String mPageName;

    @Override
    public void onStop() {
        super.onStop();
        // Same rule as the activity base: the save runs only when the whole app is in the
        // background.
        if (!util.isAppOnForeground()) {
            processSaveTempData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myconfig.checkMemoryRecycle();

        MobclickAgent.openActivityDurationTrack(false);
        // Passes the host activity as the context, because the fragment itself is not a Context.
        MobclickAgent.updateOnlineConfig(getActivity());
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
    public void onDestroy() {

        // The discard flag is set before the dialog is released.
        myHandler.setDiscardMsgFlag(true);

        // Stores the returned dialog and then clears the field, so this fragment keeps no
        // reference to the old dialog.
        mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);
        mSweetAlertDialog = null;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageEnd in onPause needs the same mPageName, so the page events stay paired.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(getActivity());
    }

    protected void processSaveTempData() {
        // Skipped when the config already reports the data saved.
        if (!myconfig.isSavedData()) {
            myconfig.processLowMemory();
        }
    }

    protected void reportEvent(String eventName) {
        reportEvent(eventName, "");
    }

    protected void reportEvent(String eventName, String value) {
        MobclickAgent.onEvent(getActivity(), eventName, value);
    }

    protected void reportEvent(String eventId, Map<String, String> eventMap) {
        MobclickAgent.onEvent(getActivity(), eventId, eventMap);
    }

    /**
     * Fetches the fragment through the weak reference for each message and drops the message when
     * the reference is null; unlisted what codes are ignored.
     */
    protected static class MyHandler extends WeakFragmentHandler {

        public MyHandler(BaseFragment obj) {
            super(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment obj = (BaseFragment) getRefercence();
            if (obj != null) {
                switch (msg.what) {
                    case BelsazoConstant.MSG_REQUEST_FINISH:
                        obj.processRequest(msg);
                        break;
                    case BelsazoConstant.MSG_DOWNLOAD_FINISH:
                        // Unlike the activity base, the download and upload hooks here get no
                        // Message; only request results carry it.
                        obj.processDownloadFinish();
                        break;
                    case BelsazoConstant.MSG_PROGRESS_UPDATE:
                        obj.processUpdate();
                        break;
                    case BelsazoConstant.MSG_UPLOAD_FINISH:
                        obj.processUploadFinish();
                        break;
                    case BelsazoConstant.MSG_ANIMATION_TIMER:
                        obj.processAnimationTimer();
                        break;
                    case BelsazoConstant.MSG_DELAY_PROCESS:
                        obj.processDelayProcess();
                        break;
                    case BelsazoConstant.MSG_THREAD_FINISH:
                        obj.processThreadFinish();
                        break;
                }
            }
        }
    }

    /**
     * The defaults only log when logging is enabled; override a hook to act on its message.
     */
    protected void processRequest(Message msg) {
        if (myconfig.isLogOut()) {
            Log.d(myconfig.getTag(), "processRequest");
        }
    }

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
