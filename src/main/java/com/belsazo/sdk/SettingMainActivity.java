/*
 * Shows and edits the user's workout settings screen: onResume copies values from myconfig's user
 * and system config into the switch rows and summaries, and onPause and several switch clicks copy
 * the switch states back and save them. Row clicks open sub-screens, and two of them return
 * results through onActivityResult, which can close this screen after a cancelled login or tell
 * the parent MusicMainActivity to change page. A MiguHelper is given MiGuHandler, which decodes
 * JSON replies, records whether the ringtone service is open and shows the outcome of opening it
 * in the InfoBar. Logout clears stored login data, signs out of QQ and starts LoginActivity.
 */
package com.belsazo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belsazo.sdk.base.Dictionary;
import com.belsazo.sdk.base.GuiderManager;
import com.belsazo.sdk.base.Music;
import com.belsazo.sdk.migu.MiguHelper;
import com.belsazo.sdk.utils.AccessTokenKeeper;
import com.belsazo.sdk.view.InfoBar;
import com.belsazo.sdk.view.SettingItem;
import com.belsazo.sdk.view.alertview.SweetAlertDialog;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 *
 */
public class SettingMainActivity extends BaseActivity {
    private InfoBar mInfoBar;
    private View guider_bg;
    /**
     * Shared singleton; its mode switch decides whether the guide overlay is shown on this screen.
     */
    private GuiderManager guiderManager = GuiderManager.getInstance();

    private SettingItem itemType;
    private SettingItem itemMusic;
    private SettingItem itemHealty;
    private SettingItem itemExpert;
    private SettingItem itemOutDoor;
    private SettingItem itemSiri;
    private SettingItem itemSmartPause;
    private SettingItem itemRingtone;
    private TextView textLogout;
    /**
     * Built in onCreate with mHandler, the handler whose handleMessage decodes the replies
     * described by the case comments below.
     */
    private MiguHelper migu;
    private MiGuHandler mHandler;
    /**
     * Set only to true, by MiGuHandler when a status reply carries resCode 000000; while it is
     * false, clicking the ringtone switch offers to open the service instead of saving.
     */
    private boolean isOpenRingtone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_main);
        setPageName("SettingMainActivity");

        // The handler has to exist before MiguHelper is constructed, because the helper is given
        // it.
        mHandler = new MiGuHandler(this);
        migu = new MiguHelper(this, mHandler);
        migu.miguInit(this);
        initViews();
    }

    /**
     * Shows the overlay only while the mode switch is on; the first touch hides it, turns the
     * switch off and saves that, so later calls find the switch off.
     */
    private void initGuider() {
        if (guiderManager.getModeSwitch()) {
            guider_bg = findViewById(R.id.guider_bg);
            guider_bg.setVisibility(View.VISIBLE);

            guider_bg.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    guider_bg.setVisibility(View.GONE);
                    guiderManager.setModeSwitch(false);
                    guiderManager.saveGuider();
                    // Returning true consumes the touch, so it does not reach the rows under the
                    // overlay.
                    return true;
                }
            });
        }
    }

    private void initViews() {
        mInfoBar = (InfoBar) findViewById(R.id.infobar);
        itemType = (SettingItem) findViewById(R.id.type);
        itemSiri = (SettingItem) findViewById(R.id.siri);
        itemMusic = (SettingItem) findViewById(R.id.music);
        itemHealty = (SettingItem) findViewById(R.id.healty);
        itemExpert = (SettingItem) findViewById(R.id.expert);
        itemOutDoor = (SettingItem) findViewById(R.id.enviroment);
        itemSmartPause = (SettingItem) findViewById(R.id.pause);
        textLogout = (TextView) findViewById(R.id.logout);
        itemRingtone = (SettingItem) findViewById(R.id.ringtone);

        initGuider();

        // Saves first so the new expert mode is stored before the parent switches screens;
        // getParent is null unless this activity is embedded in a parent, and the cast expects
        // that parent to be a MusicMainActivity.
        itemExpert.setOnSwitchClickListener(new SettingItem.OnSwitchClickListener() {
            @Override
            public void onClick() {
                saveSetting();
                // 切换到专家界面
                MusicMainActivity main = (MusicMainActivity) getParent();
                if (main != null) {
                    main.switchExpertActivity();
                }
            }
        });

        itemSmartPause.setOnSwitchClickListener(new SettingItem.OnSwitchClickListener() {
            @Override
            public void onClick() {
                saveSetting();
            }
        });

        // The switch is saved here only once the ringtone service is known to be open; otherwise a
        // dialog offers to open it, and its OK button runs mDialogOpenRingtoneListener.
        itemRingtone.setOnSwitchClickListener(new SettingItem.OnSwitchClickListener() {
            @Override
            public void onClick() {
                if (isOpenRingtone) {
                    saveSetting();
                } else {
                    mSweetAlertDialog = util.showAlertDialog(mSweetAlertDialog, SettingMainActivity.this,
                                        R.string.dialog_default_title,
                                    R.string.not_open_ringtone, R.string.ok,
                                    R.string.cancel, mDialogOpenRingtoneListener, util.mSweetDialogCancelListener,
                                        null);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The returned dialog is kept in the same mSweetAlertDialog field used by the other
        // dialogs on this screen.
        mSweetAlertDialog = util.checkExit(mSweetAlertDialog, this);
    }

    /**
     * 返回运动类型。
     */
    private String getSportTypeId() {
        String strType = null;

        Dictionary dictionary = Dictionary.getInstance();
        // The stored sport type id is turned into a scene text by Dictionary; the result becomes
        // the type row summary.
        strType = dictionary.getSceneById(myconfig.getUserConfig().getSportType());

        return strType;
    }

    /**
     * Reads every shown value from myconfig; it runs from onResume, so changes made in the
     * sub-screens appear on return.
     */
    private void loadSetting() {
        itemHealty.setState(myconfig.getUserConfig().getHealthSynic());
        itemExpert.setState(myconfig.getUserConfig().getModeExpert());
        itemRingtone.setState(myconfig.getUserConfig().getRingtone());
        itemOutDoor.setState(myconfig.getUserConfig().getModeOutDoor());
        itemSmartPause.setState(myconfig.getUserConfig().getSmartPause());
        itemSiri.setSummary(getResources().getString(myconfig.getUserConfig().getEnableSiri() ? R.string.open : R.string.close));

        // The no-music flag wins over a chosen track; with neither, or with no database, the
        // summary stays empty. Example: no-music false and expert music 7 shows the name of track
        // 7.
        String sTextMusic = "";
        if (myconfig.getUserConfig().getExpertNoMusic()) {
            sTextMusic = getResources().getString(R.string.setting_no_music);
        } else if (myconfig.getUserConfig().getExpertMusic() > 0) {
            if (myconfig.getDatabase() != null) {
                Music music = myconfig.getDatabase().getMusicById(myconfig.getUserConfig().getExpertMusic());
                sTextMusic = music.getName();
            }
        }
        itemMusic.setSummary(sTextMusic);
        itemType.setSummary(getSportTypeId());

        // The logout entry is shown only while the system config marks a successful login.
        if (!myconfig.getSystemConfig().getLoginSuccess()) {
            textLogout.setVisibility(View.GONE);
        } else {
            textLogout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies five switch states into the user config and saves it; the type, music and Siri rows
     * only show summaries and are written by their own screens.
     */
    private void saveSetting() {
        myconfig.getUserConfig().setHealthSynic(itemHealty.getState());
        myconfig.getUserConfig().setModeExpert(itemExpert.getState());
        myconfig.getUserConfig().setModeOutDoor(itemOutDoor.getState());
        myconfig.getUserConfig().setSmartPause(itemSmartPause.getState());
        myconfig.getUserConfig().setRingtone(itemRingtone.getState());
        myconfig.getUserConfig().saveUserConfig();
    }

    @Override
    protected void onResume() {
        loadSetting();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Runs each time the screen leaves the foreground, so switch states are stored even when
        // no click handler saved them; myconfig then saves its important data as well.
        saveSetting();
        myconfig.saveImportantData();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInfoBar = null;
        // mTencent is only created by qqLogout, so it is null unless a logout ran on this screen.
        if (mTencent != null) {
            mTencent.releaseResource();
        }
    }

    /**
     * OK in the logout dialog: dismiss it, then run the sign-out and login sequence.
     */
    private final SweetAlertDialog.OnSweetClickListener mDialogLoginListener = new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            sweetAlertDialog.dismiss();

            startLoginActivity();
        }
    };

    /**
     * Clears the session step by step: QQ sign-out, stored access token, person info, then the
     * login flags, which are saved before LoginActivity starts with request code 20 so
     * onActivityResult can react to its outcome.
     */
    private void startLoginActivity() {
        // 取消腾讯QQ授权
        qqLogout();

        AccessTokenKeeper.clear(this);
        myconfig.getPersonInfo().clear();

        myconfig.getSystemConfig().setLoginSuccess(false);
        myconfig.getSystemConfig().setAutoLogin(false);
        myconfig.getSystemConfig().setLastLoginString("");
        myconfig.getSystemConfig().saveSystemConfig(BelsazoApplication.getContext());

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(SettingMainActivity.this, LoginActivity.class);
        startActivityForResult(intent, 20);
    }

    private void processLogout() {
        mSweetAlertDialog = util.showAlertDialog(mSweetAlertDialog, this,
                R.string.logout, R.string.logout_tip, R.string.ok,
                R.string.cancel, mDialogLoginListener, util.mSweetDialogCancelListener,
                null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 20 is the login screen started on logout, and cancelling it closes this screen
        // too; request 21 is the device screen, and RESULT_OK from it asks the parent
        // MusicMainActivity to go to its mix page.
        switch(requestCode) {
            // 登录
            case 20:
                if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                }
                break;
            // 设备设置
            case 21:
                if (resultCode == Activity.RESULT_OK) {
                    MusicMainActivity main = (MusicMainActivity) getParent();
                    if (main != null) {
                        main.gotoMixPage();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Public with a View argument, the form a layout onClick attribute calls; it routes each row
     * id to its sub-screen, only the device row expects a result (code 21), and ids not listed do
     * nothing.
     */
    public void myClickHandler(View v) {
        switch (v.getId()) {
            case R.id.type:
                startActivity(new Intent(this, SettingTypeActivity.class));
                break;
            case R.id.siri:
                startActivity(new Intent(this, SettingSiriActivity.class));
                break;
            case R.id.music:
                startActivity(new Intent(this, SettingMusicActivity.class));
                break;
            case R.id.other:
                startActivity(new Intent(this, OtherSettingActivity.class));
                break;
            case R.id.cache_manager:
                startActivity(new Intent(this, SettingCacheManagerActivity.class));
                break;
            case R.id.device:
                startActivityForResult(new Intent(this, AccessoriesActivity.class), 21);
                break;
            case R.id.faq:
                startActivity(new Intent(this, LocaleFAQActivity.class));
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.version:
                startActivity(new Intent(this, AboutVersionActivity.class));
                break;
            case R.id.logout:
                processLogout();
                break;
        }
    }
    // ---------------------------------------咪咕音乐----------------------
    private final SweetAlertDialog.OnSweetClickListener mDialogOpenRingtoneListener = new SweetAlertDialog
                                                            .OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            sweetAlertDialog.dismiss();

            // Asks MiguHelper to open the ringtone service; case 5 of MiGuHandler handles the
            // open-ringtone result.
            migu.openRingtone();
        }
    };

    /**
     * Static and holding the activity only weakly, so queued messages do not keep a closed
     * activity alive; each case checks the reference for null before use. msg.obj is parsed as
     * JSON, only an integer code of 0 is acted on, and msg.what picks the reply type.
     */
    private static class MiGuHandler extends Handler {
        private WeakReference<SettingMainActivity> mActivity;

        public MiGuHandler(SettingMainActivity activity) {
            mActivity = new WeakReference<SettingMainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SettingMainActivity activity = mActivity.get();
            // Messages with no obj are dropped without reaching super.handleMessage.
            if (msg != null && msg.obj != null) {
                String result = msg.obj.toString();
                if (result != null && !TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.optInt("code");
                        switch (msg.what) {
                            // 彩铃订购结果
                            case 1:
                                // A successful order is followed by a query of the open status.
                                if (code == 0) {
                                    if (activity != null)
                                        activity.migu.crbtOpenCheck();
                                }
                                break;
                            // 彩铃开通状态查询结果
                            case 2:
                                if (code == 0) {
                                    String openRingtoneXmlStr = json.optString("result");
                                    // The result field holds XML text; the service counts as open
                                    // only when it contains a resCode element of 000000, matched
                                    // as a plain substring.
                                    if (openRingtoneXmlStr.contains("<resCode>000000</resCode>")) {
                                        if (activity != null)
                                            activity.isOpenRingtone = true;
                                    }
                                }
                                break;
                            // 开通彩铃结果
                            case 5:
                                // Needs both the activity and its InfoBar, which onDestroy sets to
                                // null; resCode 301034 and 000000 each show a different message,
                                // and any other result shows nothing.
                                if (activity != null && activity.mInfoBar != null && code == 0) {
                                    String openRingtoneXmlStr = json.optString("result");
                                    if (openRingtoneXmlStr.contains("<resCode>301034</resCode>")) {
                                        activity.mInfoBar.smoothSetAndShowMessage(
                                                activity.getResources().getText(R.string.had_open_ringtone).toString(), 0);
                                    } else if (openRingtoneXmlStr.contains("<resCode>000000</resCode>")) {
                                        activity.mInfoBar.smoothSetAndShowMessage(
                                                activity.getResources().getText(R.string.open_ringtone_success).toString(), 0);
                                    }
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        // Unparseable replies are only logged; no state changes and no message is
                        // shown.
                        e.printStackTrace();
                    }
                }
                super.handleMessage(msg);
            }

        }
    }


    // ----------------------------------腾讯QQ-------------------------------------
    private Tencent mTencent;

    /**
     * QQ注销
     */
    private void qqLogout() {
        if (mTencent == null) {
            // Created on the first logout and reused after that; onDestroy releases it.
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }
        mTencent.logout(this);
    }
}
