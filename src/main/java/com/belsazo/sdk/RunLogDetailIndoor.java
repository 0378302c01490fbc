/*
 * Shows one stored indoor run record in detail and lets the user share it as an uploaded
 * screenshot or delete it. onCreate calls init, which binds the text views, loads the record from
 * the database by the "uid" and "startTime" intent extras, then fills the views. Sharing calls
 * saveScreen to write a JPEG of the page under the data path, uploads it with ShareUploadTask, and
 * on a zero return code opens a share dialog whose buttons start AuthShareHelper. Deleting asks
 * for confirmation. When logged in, it sends a server request and removes the local row only after
 * a zero return code; otherwise it removes the row at once and finishes. mRunLog and
 * mShareFilename are read by all these paths.
 */
package com.belsazo.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.RunLogInfo;
import com.belsazo.sdk.task.DownloadThread;
import com.belsazo.sdk.task.BelsazoRequestTask;
import com.belsazo.sdk.task.ShareUploadTask;
import com.belsazo.sdk.utils.AuthShareHelper;
import com.belsazo.sdk.view.InfoBar;
import com.belsazo.sdk.view.alertview.SweetAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Also serves as the map screenshot listener, but shareLog calls onMapScreenShot itself with null,
 * so the capture here runs without any map bitmap.
 */
public class RunLogDetailIndoor extends BaseActivity
    implements AMap.OnMapScreenShotListener
{
    /**
     * Record on show; null when no row matches the uid and start time, in which case refresh draws
     * nothing and mShareFilename stays unset.
     */
    private RunLogInfo mRunLog;
    /**
     * Built as person id, underscore, record start time, then ".jpg"; e.g. id 7 and start time
     * 1500 give "7_1500.jpg". saveScreen writes it under the data path and shareInServer uploads
     * it under the same name.
     */
    private String mShareFilename;
    private TextView textStartTime;
    private TextView textRunTime;
    private TextView textDistance;
    private TextView textSpeed;
    private TextView textBpm;
    private TextView textCalorie;
    private TextView textSteps;
    private InfoBar mInfoBar;

    //share
    private Dialog mShareboard;
    /**
     * Local JPEG path and server share URL, kept by share so doShare can use them when a target is
     * tapped later.
     */
    private String mFilename;
    private String mUrl;

    /**
     * Closes the confirmation dialog before deleteLog, which may finish the activity.
     */
    private final SweetAlertDialog.OnSweetClickListener mDialogDeleteListener = new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sDialog) {
            sDialog.dismiss();
            deleteLog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the window layout
        setContentView(R.layout.activity_runlog_indoor);
        setPageName("RunLogDetailActivity");
        init(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        textStartTime = (TextView) findViewById(R.id.record_starttime);
        textRunTime = (TextView) findViewById(R.id.record_time);
        textDistance = (TextView) findViewById(R.id.record_distance);
        textSpeed = (TextView) findViewById(R.id.record_speed);
        textBpm = (TextView) findViewById(R.id.record_bpm);
        textCalorie = (TextView) findViewById(R.id.record_calorie);
        textSteps = (TextView) findViewById(R.id.record_steps);
        mInfoBar = (InfoBar) findViewById(R.id.infobar);
    }

    @Override
    protected void onDestroy() {
        // Saves the record keys with the flag false, marking a normal exit.
        saveTempData(false);
        super.onDestroy();
    }

    @Override
    protected void processSaveTempData() {
        super.processSaveTempData();
        // Stores the same keys as onDestroy, but with the flag set to true.
        saveTempData(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getLogData() {
        Intent intent = getIntent();
        // loadTempData may restore mRunLog from preferences, but the lookup below always replaces
        // it with the record named by the intent extras.
        if (checkCrashRecovery()) {
            loadTempData();
        }
        // Missing extras default to 0.
        long   startTime = intent.getLongExtra("startTime", 0);
        int    uid = intent.getIntExtra("uid", 0);
        mRunLog = myconfig.getDatabase().getRunLogByPara(uid, startTime);
        boolean checkAutoShare = intent.getBooleanExtra("auto_share", false);

        if (mRunLog != null) {
            mShareFilename = myconfig.getPersonInfo().getId() + "_" + mRunLog.getStartTime() + ".jpg";
            if (checkAutoShare) {
                // Only reached when a record was found; MSG_DELAY_PROCESS is posted 500 ms later,
                // and processDelayProcess answers it by calling shareLog.
                getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_DELAY_PROCESS, 500);
            }
        }
    }


    private void init(Bundle savedInstanceState){
        // Order matters: views must be bound and mRunLog loaded before refresh writes to them.
        initViews(savedInstanceState);
        getLogData();
        refresh();
    }

    /**
     * A null or empty remote name returns without doing anything. When prepare returns false the
     * thread is not started and the info bar shows the download-limit message.
     */
    public void downloadFile(String sRemoteFile, String sLocalFile) {
        if ((sRemoteFile == null) || (sRemoteFile.isEmpty())) {
            return ;
        }

        DownloadThread downloadThread = new DownloadThread(getWeakHandler(), 0);
        downloadThread.setDownloadParam(sRemoteFile, sLocalFile);
        boolean bRet = downloadThread.prepare();
        if (bRet == false) {
            mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.reach_max_download).toString(), 0);
        } else {
            downloadThread.start();
        }
    }

    private void refreshStartTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        long time = mRunLog.getStartTime();
        // A start time of 0 falls back to the current time, so the label shows now rather than the
        // epoch.
        if (time == 0) {
            time = Calendar.getInstance().getTimeInMillis();
        }

        Date curDate = new Date(time);
        String sTime = formatter.format(curDate);
        textStartTime.setText(sTime);
    }

    private void refreshSteps() {
        if (mRunLog != null) {
            String sSteps = getResources().getString(R.string.total_steps);
            // The label and count are joined by a colon; e.g. label "Steps" and 1200 steps give
            // "Steps:1200", iLen 6, left color on 0–6 and right color on 6–10.
            SpannableString ss = new SpannableString(sSteps + ":" + mRunLog.getStep());
            int iLen = sSteps.length() + 1;
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.splash_text_left_color)), 0, iLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.splash_text_right_color)), iLen, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSteps.setText(ss);
        }
    }

    private void refreshDistance(String sDistance) {
        if ((sDistance == null) || (sDistance.isEmpty())) {
            return ;
        }

        //create specific string
        SpannableString ss = new SpannableString(sDistance);
        // Splits at the decimal point: the integer part is light orange, the point and fraction
        // white; e.g. "3.25" gives iLen 1, with spans 0–1 and 1–4.
        int iLen = sDistance.indexOf('.');
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.belsazo_color_light_orange)), 0, iLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.belsazo_color_full_white)), iLen, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textDistance.setText(Html.fromHtml("<i>" + ss + "</i>"));
    }

    private void refresh(){
        if (mRunLog != null){
            // Stored run time is in milliseconds; e.g. 95000 becomes 95 seconds, used for both the
            // time label and the speed.
            long  lRunTime = mRunLog.getRunTime() / 1000;
            int    iDistance = mRunLog.getDistance();
            int    iBpm = mRunLog.getBpm();
            refreshStartTime();
            refreshSteps();
            // Each value is wrapped in <i> and parsed as HTML so it renders in italics.
            textCalorie.setText(Html.fromHtml("<i>" + mRunLog.getCalorie() + "</i>"));
            textRunTime.setText(Html.fromHtml("<i>" + util.formatTimeColonStyle(lRunTime) + "</i>"));
            refreshDistance(util.formatDistance(iDistance));
            textBpm.setText(Html.fromHtml("<i>" + iBpm + "</i>"));
            textSpeed.setText(Html.fromHtml("<i>" + util.formatSpeed(iDistance, lRunTime) + "</i>"));
        }
    }

    /**
     * Does nothing when mNetParse is null. Uploads the JPEG that saveScreen wrote, with a request
     * built for the user's id. If prepare fails, only a message is shown; otherwise a waiting
     * dialog stays up until processUploadFinish closes it.
     */
    private void shareInServer() {
        if (mNetParse != null) {
            String sRequest = mRequestSynthesizer.getRunLogShareString(myconfig.getPersonInfo().getId());
            ShareUploadTask uploadThread = new ShareUploadTask(getWeakHandler(), 0);
            String sRemote = mShareFilename;
            String sLocale = myconfig.getDataPath() + sRemote;
            uploadThread.setUploadParam(sRequest, sLocale, sRemote, "image");
            boolean bRet = uploadThread.prepare();
            if (bRet == false) {
                mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.reach_max_download).toString(), 0);
            } else {
                mSweetAlertDialog = util.createWatingDialog(mSweetAlertDialog, RunLogDetailIndoor.this, R.string.info_shareing);
                uploadThread.start();
            }
        }
    }

    /**
     * The server reply arrives in processRequest, which removes the local row only on success.
     * With no mNetParse nothing is sent and the activity stays open.
     */
    private void deleteLogInNet() {
        if (mNetParse != null) {
            String sRequest = mRequestSynthesizer.getDelSportLogString(myconfig.getPersonInfo().getId(), mRunLog.getStartTime());
            BelsazoRequestTask requestTask = new BelsazoRequestTask(getWeakHandler(), 0);
            requestTask.execute(sRequest);
        }
    }

    private void deleteLogInDB() {
        if (myconfig.getDatabase() != null) {
            myconfig.getDatabase().deleteRunLog(mRunLog);
        }
    }

    private void deleteLog() {
        // Set before either path, so the caller gets RESULT_OK whenever the activity finishes
        // after a delete.
        setResult(RESULT_OK);
        // Logged in: delete on the server first and wait for the reply. Otherwise delete locally
        // and close at once.
        if (myconfig.getSystemConfig().getLoginSuccess()) {
            deleteLogInNet();
        } else {
            deleteLogInDB();
            finish();
        }
    }

    private void shareLog() {
        // Capture the screen without a map bitmap
        onMapScreenShot(null);
    }

    private void processDelete() {
        // Confirm runs mDialogDeleteListener; cancel uses the shared util listener.
        mSweetAlertDialog = util.showAlertDialog(mSweetAlertDialog, RunLogDetailIndoor.this,
                R.string.delete,
                R.string.delete_item,
                R.string.ok,
                R.string.cancel,
                mDialogDeleteListener,
                util.mSweetDialogCancelListener, null);
    }

    /**
     * Picks the action by view id; any other id is ignored.
     */
    public void myClickHandler(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                shareLog();
                break;

            case R.id.btn_delete:
                processDelete();
                break;
        }
    }

    /**
     * Hides the button group so it stays out of the image. A given bitmap becomes the page
     * background; with null, the capture widens to the window's root view.
     */
    private void saveScreen(Bitmap bitmap) {

        View decorview = findViewById(R.id.myroot);
        if (decorview != null) {

            View btnGroup = findViewById(R.id.btn_group);
            if (btnGroup != null) {
                btnGroup.setVisibility(View.GONE);
                if (bitmap != null) {
                    decorview.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                } else {
                    decorview = decorview.getRootView();
                    Rect frame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                }

                // The drawing cache gives a bitmap of the view as currently drawn.
                decorview.setDrawingCacheEnabled(true);
                Bitmap bitmapScreen = decorview.getDrawingCache();

                if (bitmapScreen != null) {
                    // The buttons are shown again only when a bitmap was captured.
                    btnGroup.setVisibility(View.VISIBLE);

                    String sFileName = myconfig.getDataPath() + mShareFilename;

                    try {
                        File file = new File(sFileName);
                        FileOutputStream fos = new FileOutputStream(file);
                        if (fos != null) {
                            // Writes JPEG at quality 90 to the data path plus mShareFilename,
                            // replacing any earlier file for this record. Write errors are only
                            // printed; onMapScreenShot still goes on to upload.
                            bitmapScreen.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.flush();
                            fos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (decorview != null) {
                        // Frees the cache and the captured bitmap once the file is written.
                        decorview.destroyDrawingCache();
                    }

                    if (bitmapScreen != null) {
                        bitmapScreen.recycle();
                    }
                }
            }
        }
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        // The file must be written before the upload reads it, so the order of these two calls
        // matters.
        saveScreen(bitmap);
        shareInServer();
    }

    @Override
    protected void processDelayProcess() {
        super.processDelayProcess();
        shareLog();
    }

    @Override
    protected void processRequest(Message message) {
        super.processRequest(message);
        // Closes any waiting dialog before the reply is checked, so no path leaves it open.
        mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);

        if (mNetParse == null) {
            return ;
        }
        Bundle bundle = message.getData();
        if (bundle == null) {
            return ;
        }
        String sResult  = bundle.getString("resultString");
        // An empty reply shows a task error, and a nonzero code shows the server's message. A zero
        // code removes the local row and finishes.
        if ((sResult == null ) || (sResult.isEmpty())) {
            mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.task_error).toString(), 0);
        } else {
            int error = mNetParse.getRetCode(sResult);
            if (error != 0) {
                String sMsg = mNetParse.getRspMsg(sResult);
                util.showErrorMsg(error, sMsg, mInfoBar);
            } else {
                deleteLogInDB();
                finish();
            }
        }
    }

    @Override
    protected void processUploadFinish(Message message) {
        // Handles the reply to shareInServer: on a zero code, the server's share URL and the local
        // JPEG path open the share dialog.
        super.processUploadFinish(message);
        mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);

        if (mNetParse == null) {
            return ;
        }
        Bundle bundle = message.getData();
        if (bundle == null) {
            return ;
        }
        String sResult = bundle.getString("resultString");
        if ((sResult == null) || (sResult.isEmpty())) {
            mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.task_error).toString(), 0);
        } else {
            int error = mNetParse.getRetCode(sResult);
            if (error != 0) {
                String sMsg = mNetParse.getRspMsg(sResult);
                util.showErrorMsg(error, sMsg, mInfoBar);
            } else {
                String sLocale = myconfig.getDataPath() + mShareFilename;
                String sRemote = mNetParse.getShare(sResult);
                share(sLocale, sRemote);

            }
        }
    }

    /**
     * Does nothing when mRunLog is null. Only uid and start time are kept, which is enough to look
     * the row up again. The key "lowMenKilled" must match wherever it is read, and commit writes
     * synchronously.
     */
    private void saveTempData(boolean bLowMemKilled){
        if (mRunLog != null){
            SharedPreferences sp = getSharedPreferences("config_RunLogDetailActivity", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("lowMenKilled", bLowMemKilled);
            editor.putInt("uid", mRunLog.getUid());
            editor.putLong("startTime", mRunLog.getStartTime());
            editor.commit();
        }
    }

    /**
     * Reads the saved uid and start time (0 when absent) and looks the record up again; the result
     * is null when no row matches.
     */
    public void loadTempData(){
        SharedPreferences sp = getSharedPreferences("config_RunLogDetailActivity", 0);
        if (mRunLog == null){
            mRunLog = new RunLogInfo();
        }

        int uid = sp.getInt("uid", 0);
        long startTime = sp.getLong("startTime", 0);
        mRunLog = myconfig.getDatabase().getRunLogByPara(uid, startTime);
    }

    /**
     * Stores file and URL for doShare, builds the dialog on first use and reuses it on later
     * shares.
     */
    private void share(String sFilename, String url) {
        mFilename = sFilename;
        mUrl = url;

        if (mShareboard == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.shareboard_dialog, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mShareboard = new Dialog(this, R.style.alert_dialog);
            mShareboard.setContentView(view, params);
            Window dialogWindow = mShareboard.getWindow();
            // Makes the dialog window full width and as tall as its content.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
            dialogWindow.setAttributes(lp);
        }

        mShareboard.show();
    }

    /**
     * Each target starts AuthShareHelper with a code from 2000 to 2004, used both as an extra and
     * as the request code so onActivityResult can match the reply. The bundle carries title,
     * content, URL and image path. Codes 2000 and 2001 use the same builder with a true or false
     * first argument, and 2003 and 2004 build identical bundles. An unknown id starts nothing.
     */
    public void doShare(View view) {
        String sTitle = getResources().getString(R.string.my_score).toString();
        String sContent = getResources().getString(R.string.share_content).toString();
        Intent intent = new Intent(this, AuthShareHelper.class);

        switch (view.getId()) {
            case R.id.tv_share_to_qq:
                intent.putExtra("auth_share_request",  2000);
                Bundle bundle = AuthShareHelper.buildQQShareParams(true, mUrl, sTitle, sContent, mFilename, "\u4e50\u4eab\u52a8");
                intent.putExtra("tencent_share", bundle);
                startActivityForResult(intent,  2000);
                break;

            case R.id.tv_share_to_wechat:
                intent.putExtra("auth_share_request",  2003);
                bundle = AuthShareHelper.buildWechatShareParams(sTitle, sContent, mUrl, mFilename);
                intent.putExtra("wechat_share", bundle);
                startActivityForResult(intent,  2003);
                break;

            case R.id.tv_share_to_circle:
                intent.putExtra("auth_share_request",  2004);
                bundle = AuthShareHelper.buildWechatShareParams(sTitle, sContent, mUrl, mFilename);
                intent.putExtra("wechat_share", bundle);
                startActivityForResult(intent,  2004);
                break;

            case R.id.tv_share_to_weibo:
                intent.putExtra("auth_share_request",  2002);
                bundle = AuthShareHelper.buildWeiboShareParams(sTitle, mUrl, mFilename);
                intent.putExtra("sina_share", bundle);
                startActivityForResult(intent,  2002);
                break;

            case R.id.tv_share_to_qzone:
                intent.putExtra("auth_share_request",  2001);
                bundle = AuthShareHelper.buildQQShareParams(false, mUrl, sTitle, sContent, mFilename, "\u4e50\u4eab\u52a8");
                intent.putExtra("tencent_share", bundle);
                startActivityForResult(intent,  2001);
                break;

            default:
                break;
        }

        // The share dialog is closed after any button, even one that started nothing.
        if (mShareboard != null) {
            mShareboard.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any waiting dialog is closed whatever the result.
        mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);
        // Only a null intent goes to the base class; non-null results stay here.
        if(intent == null) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else {
            // For all five share codes, a non-empty result string is shown in the info bar. Other
            // codes and results that are not OK are ignored.
            if (resultCode == RESULT_OK) {
                String resultStr = intent.getStringExtra("auth_share_resultstr");
                switch (requestCode) {
                    case  2000:
                        if (!TextUtils.isEmpty(resultStr)) {
                            mInfoBar.smoothSetAndShowMessage(resultStr, 0);
                        }
                        break;
                    case  2003:
                        if (!TextUtils.isEmpty(resultStr)) {
                            mInfoBar.smoothSetAndShowMessage(resultStr, 0);
                        }
                        break;
                    case  2004:
                        if (!TextUtils.isEmpty(resultStr)) {
                            mInfoBar.smoothSetAndShowMessage(resultStr, 0);
                        }
                        break;
                    case  2002:
                        if (!TextUtils.isEmpty(resultStr)) {
                            mInfoBar.smoothSetAndShowMessage(resultStr, 0);
                        }
                        break;
                    case  2001:
                        if (!TextUtils.isEmpty(resultStr)) {
                            mInfoBar.smoothSetAndShowMessage(resultStr, 0);
                        }
                        break;

                    default:
                        break;

                }
            }
        }
    }
}
