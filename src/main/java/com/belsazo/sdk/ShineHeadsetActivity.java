/*
 * Runs a settings screen for a headset over Bluetooth. It finds the headset, either from an
 * address saved earlier or by a discovery scan shown in a dialog, and connects or disconnects its
 * A2DP profile. The user picks one of eight colours on a wheel or from a camera photo, and the
 * screen plays that colour's command as a sequence of sounds. A Handler moves work to the main
 * thread: discovery start and finish, and a status poll that repeats every second while the screen
 * is resumed. The same index, cmdIndex, selects entries in the colour, line, DTMF and voice
 * arrays, so all four must stay aligned and the same length.
 */
package com.belsazo.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsazo.sdk.adapter.ArrayWheelImageAdapter;
import com.belsazo.sdk.adapter.BluetoothDevicesAdapter;
import com.belsazo.sdk.base.WeakActivityHandler;
import com.belsazo.sdk.bean.ConnServListener;
import com.belsazo.sdk.controller.SoundPlayer;
import com.belsazo.sdk.view.AbstractWheel;
import com.belsazo.sdk.view.InfoBar;
import com.belsazo.sdk.view.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ShineHeadsetActivity extends BaseActivity {
    private static final String TAG = "belsazo";

    /**
     * Message codes handled by MyHandlerX. MSG_REFRESH_STATUS drives the one-second poll of the
     * A2DP state.
     */
    private static final int MSG_DEVICE_DISCOVERY = 101;
    private static final int MSG_DISCOVERY_FINISHED = 102;
    private static final int MSG_CONNECT_REQUEST = 109;

    private static final int MSG_REFRESH_STATUS = 111;

    /**
     * Discovery keeps devices whose name starts with this prefix. It also keeps devices that
     * report no name.
     */
    private static final String SHINE_HEADSET_PREFIX = "SHINE";

    private MyHandlerX mHandlerX;

    /**
     * A2DP state seen at the last poll. Each new poll is compared with it, so InfoBar messages
     * appear only when the state changes. connectedGeekeryShine reads it to decide whether to
     * connect.
     */
    private int a2dpState = BluetoothProfile.STATE_DISCONNECTED;

    private BluetoothAdapter mBluetoothAdapter;
    private ConnServListener listener;
    private ArrayList<BluetoothDevice> mBluetoothDevices;
    /**
     * Row picked in the discovery dialog. It is -1 until the user taps a row, and the confirm
     * button refuses to proceed while it is -1.
     */
    private int iSelectBtIndex;
    /**
     * Set when a scan starts and cleared on cancel, confirm or automatic selection. While it is
     * set, connectedGeekeryShine neither saves the address nor connects.
     */
    private boolean bDiscorying = false;

    private Dialog mDialog;

    private TextView textBtAddress;

    private String mGeekeryShineAddress;
    /**
     * The chosen headset. It comes from the saved address at start-up, a dialog tap, or the single
     * matching device found by a scan.
     */
    private BluetoothDevice mGeekeryShine;
    private ImageView imageShine;
    private ImageView blockeShine;
    private ImageView thumb;
    private TextView tv_connect_status;
    private TextView tv_connect_tip;

    private BluetoothDevicesAdapter adapter;

    private InfoBar mInfoBar;

    private ToneGenerator toneGenerator;

    private Animation anim_shine;

    private AbstractWheel wheel;

    /**
     * The count counts devices found in the current scan whose names start with the prefix. The
     * index holds the list position of the last one. When the count is exactly 1,
     * processDiscoveryFinished picks that device itself.
     */
    private int iGeekeryShineCount;
    private int iGeekeryShineIndex;

    private Bitmap mBmp;

    /**
     * Index 0..7 into all four colour tables below. It starts at 4 and changes on wheel scroll or
     * on a camera colour match.
     */
    private int cmdIndex;

    private boolean bSendingCmd = false;
    /**
     * Position of the next character of the DTMF command to play. bSendingCmd keeps a second
     * sequence from starting while one is still playing.
     */
    private int iCmdSendIndex = -1;

    private Timer mTimer;
    private MyTimerTask mTimerTask;

    private SoundPlayer soundPlayer;

    /**
     * The three drawable tables share index order: red, orange, yellow, green, cyan, blue, purple,
     * white.
     */
    private final int[] array_color = {
            R.drawable.block_red,
            R.drawable.block_orange,
            R.drawable.block_yellow,
            R.drawable.block_green,
            R.drawable.block_cyan,
            R.drawable.block_blue,
            R.drawable.block_purple,
            R.drawable.block_white};

    private final int[] array_color_shine = {
            R.drawable.block_red_shine,
            R.drawable.block_orange_shine,
            R.drawable.block_yellow_shine,
            R.drawable.block_green_shine,
            R.drawable.block_cyan_shine,
            R.drawable.block_blue_shine,
            R.drawable.block_purple_shine,
            R.drawable.block_white_shine
    };

    private final int[] array_line = {
            R.drawable.shine_red,
            R.drawable.shine_orange,
            R.drawable.shine_yellow,
            R.drawable.shine_green,
            R.drawable.shine_cyan,
            R.drawable.shine_blue,
            R.drawable.shine_purple,
            R.drawable.shine_white
    };

    /**
     * Each string is played one character at a time by playSingleDtmf. Row i of
     * synthesis_voice_cmd speaks the same three digits between two "jing" clips. For example,
     * "#810#" matches {jing, eight, one, zero, jing}.
     */
    private final String[] sDtmfCmd = {
            "#810#",
            "#830#",//orange
            "#630#",//yellow
            "#770#",//green
            "#791#",//青色
            "#783#",//蓝色
            "#813#",//紫色
            "#888#"
    };

    private final int[][] synthesis_voice_cmd = {
            {R.raw.jing, R.raw.eight, R.raw.one, R.raw.zero, R.raw.jing},
            {R.raw.jing, R.raw.eight, R.raw.three, R.raw.zero, R.raw.jing},
            {R.raw.jing, R.raw.six, R.raw.three, R.raw.zero, R.raw.jing},
            {R.raw.jing, R.raw.seven, R.raw.seven, R.raw.zero, R.raw.jing},
            {R.raw.jing, R.raw.seven, R.raw.nine, R.raw.one, R.raw.jing},
            {R.raw.jing, R.raw.seven, R.raw.eight, R.raw.three, R.raw.jing},
            {R.raw.jing, R.raw.eight, R.raw.one, R.raw.three, R.raw.jing},
            {R.raw.jing, R.raw.eight, R.raw.eight, R.raw.eight, R.raw.jing}
    };


    /**
     * Handles only the two actions registered in initBluetooth. Found devices are filtered at
     * once, and the end of discovery goes through the handler.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            Log.d(TAG, "onReceive action:" + action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                processFoundedDevice(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                mHandlerX.sendEmptyMessage(MSG_DISCOVERY_FINISHED);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shine_headset_setting);
        setPageName("ShineHeadsetActivity");

        init();
    }

    /**
     * The order matters. initViews runs first because initBluetooth may write to mInfoBar, and
     * getGeekeryShineAddress writes to textBtAddress. initOther creates mHandlerX, which
     * doDiscovery needs.
     */
    private void init() {
        initViews();
        initBluetooth();
        initWheel();
        initOther();
        // Scans on launch only when there is no saved headset and Bluetooth is on. An absent
        // adapter (null) skips the scan.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mGeekeryShine == null) {
            doDiscovery();
        }
    }

    private void initWheel() {
        wheel = (AbstractWheel) findViewById(R.id.wheel);
        ArrayWheelImageAdapter adapter = new ArrayWheelImageAdapter(this, array_color);
        adapter.setItemResource(R.layout.wheel_text_color_selector);
        adapter.setItemTextResource(R.id.text);
        wheel.setViewAdapter(adapter);

        // The wheel starts at the middle entry (8/2 = 4), and so does the command sent.
        int iSelect = array_line.length / 2;
        wheel.setCurrentItem(iSelect);
        cmdIndex = iSelect;
        blockeShine.setImageResource(array_color_shine[iSelect]);
        imageShine.setImageResource(array_line[iSelect]);
        // The colour is applied only when scrolling finishes, not on each item passed. The bounds
        // check ignores any index outside the eight entries.
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                int iIndex = wheel.getCurrentItem();
                if (iIndex >= 0 && iIndex < array_line.length) {
                    imageShine.setImageResource(array_line[iIndex]);
                    blockeShine.setImageResource(array_color_shine[iIndex]);
                    cmdIndex = iIndex;
                }
            }
        });
    }

    private void initViews() {
        textBtAddress = (TextView) findViewById(R.id.bt_address);
        mInfoBar = (InfoBar) findViewById(R.id.infobar);

        imageShine = (ImageView) findViewById(R.id.shine);
        blockeShine = (ImageView) findViewById(R.id.block_shine);
        thumb = (ImageView) findViewById(R.id.photo_thumb);

        tv_connect_status = (TextView) findViewById(R.id.tv_connect_status);
        tv_connect_tip = (TextView) findViewById(R.id.tv_connect_tip);
        anim_shine = AnimationUtils.loadAnimation(this, R.anim.splash_logo_shine);
        imageShine.startAnimation(anim_shine);
        blockeShine.startAnimation(anim_shine);

        // In debug mode the address text and the photo thumbnail are shown. The thumbnail's
        // visibility later decides whether onActivityResult builds the cropped preview.
        if (myconfig.getSystemConfig() != null && myconfig.getSystemConfig().getDebugMode()) {
            textBtAddress.setVisibility(View.VISIBLE);
            thumb.setVisibility(View.VISIBLE);
        }

    }

    private void initBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothDevices = new ArrayList<BluetoothDevice>();
        // The dialog's ListView and processFoundedDevice share this adapter and list. Changes to
        // the list must be followed by notifyDataSetChanged.
        adapter = new BluetoothDevicesAdapter(this, mBluetoothDevices);

        // Device does not support Bluetooth
        if (mBluetoothAdapter == null) {
            mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.bt_not_supported), 1);
        } else {
            // Register for broadcasts when a device is discovered
            IntentFilter intent = new IntentFilter();
            intent.addAction(BluetoothDevice.ACTION_FOUND);
            intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

            registerReceiver(mReceiver, intent);
        }
    }

    /**
     * Cancels the DTMF timer, recycles the preview bitmap and releases both audio players. Each
     * reference is set to null after use, so the method does nothing harmful if it runs again.
     */
    private void releaseResource() {
        if (mBluetoothDevices != null) {
            mBluetoothDevices.clear();
        }
        mBluetoothDevices = null;

        if (mBmp != null)
            mBmp.recycle();
        mBmp = null;

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        mTimer = null;

        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = null;


        if(toneGenerator != null){
            toneGenerator.release();
        }
        toneGenerator = null;

        if (soundPlayer != null) {
            soundPlayer.releaseResource();
        }
        soundPlayer = null;
    }

    @Override
    protected void onDestroy() {
        mHandlerX.setDiscardMsgFlag(true);
        if (mBluetoothAdapter != null) {
            // Unregisters under the same non-null test used at registration, so an unregistered
            // receiver is never removed.
            unregisterReceiver(mReceiver);
        }

        releaseResource();

        super.onDestroy();
    }

    private void initOther() {
        if (mHandlerX == null) {
            mHandlerX = new MyHandlerX(this);
        }

        // Reads the saved address first. If one exists, mGeekeryShine is set at once, and init
        // then skips the launch scan.
        getGeekeryShineAddress();

        if (mGeekeryShineAddress != null) {
            mGeekeryShine = mBluetoothAdapter.getRemoteDevice(mGeekeryShineAddress);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the repeating status poll. onPause stops it by removing the pending message, and
        // the next onResume starts it again.
        refresh();

        // Reconnects the saved or chosen headset when the screen comes back, for example after the
        // Bluetooth-enable prompt.
        connectedGeekeryShine();
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Stops the poll. Without this, refresh would keep posting itself every second while the
        // screen is hidden.
        mHandlerX.removeMessages(MSG_REFRESH_STATUS);

        // Stops an active scan but leaves bDiscorying as it is. Only cancelDiscovery clears that
        // flag.
        cancelDisovery();
    }

    private void cancelDisovery() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Works as a toggle. The device list is cleared first, then a scan that is already running is
     * cancelled, and otherwise a new scan starts. The message is posted before startDiscovery so
     * the dialog is queued to open; found devices fill the shared list behind it.
     */
    private void doDiscovery() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mBluetoothDevices != null) {
                mBluetoothDevices.clear();
            }

            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
                mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.bt_cancel_discovery), 1);
            } else {
                bDiscorying = true;
                mHandlerX.sendEmptyMessage(MSG_DEVICE_DISCOVERY);
                mBluetoothAdapter.startDiscovery();
            }
        }
    }

    /**
     * Reads the A2DP state for the whole adapter rather than for one device. It updates the status
     * text, icon and tip, and shows a message only on a change from the previous poll.
     * STATE_CONNECTING changes only the message, not the text.
     */
    private void refreshA2dpState() {
        if (mBluetoothAdapter == null) {
            return;
        }
        int state = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        Log.d(TAG, "a2dp state:" + state + ",old:" + a2dpState);

        switch (state) {
            case BluetoothProfile.STATE_CONNECTED: {
                Drawable rightDrawable = getResources().getDrawable(R.drawable.shine_headset_connected);
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());

                tv_connect_status.setText(R.string.shine_headset_connected);
                tv_connect_status.setCompoundDrawables(null, null, rightDrawable, null);
                tv_connect_tip.setText(R.string.disconnect_shine_headset_tip);

                if (a2dpState != state) {
                    mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.a2dp_connected), 0);
                }
                break;
            }
            case BluetoothProfile.STATE_CONNECTING:
                if (a2dpState != state) {
                    mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.bt_connecting), 0);
                }
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
            case BluetoothProfile.STATE_DISCONNECTING: {
                Drawable rightDrawable = getResources().getDrawable(R.drawable.shine_headset_disconnected);
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());

                tv_connect_status.setText(R.string.shine_headset_disconnected);
                tv_connect_status.setCompoundDrawables(null, null, rightDrawable, null);
                tv_connect_tip.setText(R.string.connect_shine_headset_tip);

                if (a2dpState != state) {
                    mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.a2dp_disconnected), 1);
                }
                break;
            }
        }

        boolean bGaiaConnect = false;
        if (a2dpState == BluetoothProfile.STATE_CONNECTING && state != BluetoothProfile.STATE_CONNECTING) {
            bGaiaConnect = true;
        }

        if (a2dpState != BluetoothProfile.STATE_CONNECTED && state == BluetoothProfile.STATE_CONNECTED) {
            bGaiaConnect = true;
        }

        Log.d(TAG, "bGaiaConnect:" + bGaiaConnect);

        // Stored last so the comparisons above can see the state from the previous poll.
        a2dpState = state;
    }

    /**
     * Posts the next poll before running this one. Each MSG_REFRESH_STATUS that is handled calls
     * refresh again, which keeps the one-second cycle going until onPause removes the message.
     */
    private void refresh() {
        mHandlerX.sendEmptyMessageDelayed(MSG_REFRESH_STATUS, 1000);

        refreshA2dpState();
    }

    /**
     * Connects only when the adapter reports A2DP fully disconnected. getProfileProxy delivers the
     * proxy to the listener asynchronously, and the listener is kept so disconnectA2dp can reach
     * it.
     */
    private void connectA2DP() {

        if (mBluetoothAdapter != null && mGeekeryShine != null) {
            if (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d(TAG, "connectA2DP");
                listener = new ConnServListener(mGeekeryShine);
                mBluetoothAdapter.getProfileProxy(getApplicationContext(), listener, BluetoothProfile.A2DP);
            }
        }
    }

    /**
     * Needs the listener from an earlier connectA2DP in this activity instance, and acts only when
     * A2DP is connected. The proxy is closed even if the reflective call throws.
     */
    private void disconnectA2dp() {

        if (mBluetoothAdapter != null && mGeekeryShine != null && listener != null) {
            if (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "disconnectA2dp");
                BluetoothProfile proxy = listener.getBluetoothheadset();
                try {
                    // BluetoothA2dp.disconnect(BluetoothDevice) is hidden, as connect is in ConnServListener.
                    proxy.getClass().getMethod("disconnect", BluetoothDevice.class).invoke(proxy, mGeekeryShine);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, proxy);
            }
        }
    }

    /**
     * Dedupes with contains, which for BluetoothDevice compares by hardware address. Unnamed
     * devices are listed but not counted. Only named devices that match the prefix update the
     * count and index used to pick a device automatically.
     */
    private void processFoundedDevice(BluetoothDevice device) {
        if (device == null || mBluetoothDevices == null) {
            return;
        }

        if (device.getName() == null || device.getName().startsWith(SHINE_HEADSET_PREFIX)) {
            if (!mBluetoothDevices.contains(device)) {
                mBluetoothDevices.add(device);
                Log.i("TT", "found device name:" + device.getAddress());
                adapter.notifyDataSetChanged();

                if (device.getName() != null && device.getName().startsWith(SHINE_HEADSET_PREFIX)) {
                    iGeekeryShineCount++;
                    iGeekeryShineIndex = mBluetoothDevices.size() - 1;
                }
            }
        }
    }

    private void processConnectRequest() {
        connectedGeekeryShine();
    }

    /**
     * Does nothing while a scan is in progress. The address is saved only in the 17-character
     * "XX:XX:XX:XX:XX:XX" form, the same form getGeekeryShineAddress accepts on the next launch.
     */
    private void connectedGeekeryShine() {
        if (mGeekeryShine != null && mBluetoothAdapter.isEnabled()) {
            Log.d(TAG, "connectedGeekeryShine");

            if (!bDiscorying && !mBluetoothAdapter.isDiscovering()) {
                String address = mGeekeryShine.getAddress();
                if (address != null && address.length() == 17) {
                    getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("shine_bt_address", address).commit();
                }

                // Uses the polled a2dpState, so a connection already under way is not started
                // again. connectA2DP checks the live state a second time.
                if (a2dpState == BluetoothProfile.STATE_DISCONNECTED) {
                    connectA2DP();
                }

            }
        }
    }

    private void openBt() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 12 is matched in onActivityResult, which starts discovery once Bluetooth
        // has been enabled.
        startActivityForResult(enableBtIntent, 12);
    }

    /**
     * Runs on the Timer thread, one tick every 800 ms, and plays one character for 400 ms. Digits
     * and '*' map to their DTMF tones. '#' and any other character map to TONE_DTMF_P. For "#810#"
     * five ticks play P, 8, 1, 0, P over about 3.2 s, then the timer is cancelled.
     */
    private void playSingleDtmf() {
        String sCmd = sDtmfCmd[cmdIndex];
        int iTone;
        char cTone = sCmd.charAt(iCmdSendIndex);
        switch (cTone) {
            case '1':
                iTone = ToneGenerator.TONE_DTMF_1;
                break;
            case '2':
                iTone = ToneGenerator.TONE_DTMF_2;
                break;
            case '3':
                iTone = ToneGenerator.TONE_DTMF_3;
                break;
            case '4':
                iTone = ToneGenerator.TONE_DTMF_4;
                break;
            case '5':
                iTone = ToneGenerator.TONE_DTMF_5;
                break;
            case '6':
                iTone = ToneGenerator.TONE_DTMF_6;
                break;
            case '7':
                iTone = ToneGenerator.TONE_DTMF_7;
                break;
            case '8':
                iTone = ToneGenerator.TONE_DTMF_8;
                break;
            case '9':
                iTone = ToneGenerator.TONE_DTMF_9;
                break;
            case '0':
                iTone = ToneGenerator.TONE_DTMF_0;
                break;
            case '*':
                iTone = ToneGenerator.TONE_DTMF_S;
                break;
            case '#':
            default:
                iTone = ToneGenerator.TONE_DTMF_P;
                break;
        }

        if(toneGenerator == null){
            // The generator is created on first use and kept until releaseResource. Its volume is
            // set 20 below the maximum.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME - 20);
        }

        // Stops any tone still sounding so each character starts cleanly.
        toneGenerator.stopTone();
        toneGenerator.startTone(iTone, 400);
        setVolumeControlStream(AudioManager.STREAM_DTMF);

        iCmdSendIndex++;
        // After the last character both the timer and the task are cancelled and set to null, so
        // the next call creates fresh ones.
        if (iCmdSendIndex >= sCmd.length()) {
            bSendingCmd = false;

            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
            }
            mTimer = null;

            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
            mTimerTask = null;
        }
    }

    /**
     * Starts only when no sequence is playing. The first tick runs at once because the delay is 0.
     */
    private void playDtmfTone() {
        if (!bSendingCmd) {
            bSendingCmd = true;
            iCmdSendIndex = 0;
            if (mTimer == null) {
                mTimer = new Timer();
            }

            mTimerTask = new MyTimerTask();
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 800);
        }
    }

    /**
     * Plays the five voice clips for the current colour with a 500 ms gap value for each clip. The
     * clips are read from the row of synthesis_voice_cmd chosen by cmdIndex.
     */
    private void playDtmfByResource() {
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer(this);
        }

        long[] seperateTime = new long[synthesis_voice_cmd[cmdIndex].length];
        for (int i = 0; i < seperateTime.length; i++) {
            seperateTime[i] = 500;
        }
        soundPlayer.playMutilSounds(synthesis_voice_cmd[cmdIndex], seperateTime);
    }


    /**
     * Nothing responds when the device has no Bluetooth adapter. The address text and the line
     * image act as one toggle: they disconnect when A2DP is not fully disconnected, and otherwise
     * ask to enable Bluetooth or start a scan.
     */
    public void myClickHandler(View v) {
        if (mBluetoothAdapter != null) {
            Intent intent;
            switch (v.getId()) {
                case R.id.bt_address:
                case R.id.shine:
                    if (a2dpState != BluetoothProfile.STATE_DISCONNECTED) {
                        disconnectA2dp();
                    } else {
                        if (!mBluetoothAdapter.isEnabled()) {
                            openBt();
                        } else {
                            doDiscovery();
                        }
                    }
                    break;
                case R.id.btn_send:
                    playDtmfByResource();
                    break;
                case R.id.tv_backrunmain:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case R.id.camera:
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Request code 10 returns a photo whose main colour selects a wheel entry.
                    startActivityForResult(intent, 10);
                    break;
            }
        }
    }

    private void getGeekeryShineAddress() {
        // An empty or malformed saved value leaves mGeekeryShineAddress null, and init then scans
        // on launch.
        String address = getSharedPreferences("config", Context.MODE_PRIVATE).getString("shine_bt_address", "");
        if (address != null && address.length() == 17) {
            mGeekeryShineAddress = address;
            textBtAddress.setText(getResources().getText(R.string.bt_address) + mGeekeryShineAddress);
        }
    }

    /**
     * Unlike cancelDisovery, this also clears bDiscorying so a later connect is allowed.
     */
    private void cancelDiscovery() {
        bDiscorying = false;

        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Builds a non-cancelable dialog over the shared device list. A row tap only records the
     * choice. The connection happens on confirm, or automatically when the scan finds exactly one
     * matching device.
     */
    private void processDiscovery() {
        View view = LayoutInflater.from(this).inflate(R.layout.bt_connect_dialog, null);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id) {
                ((BluetoothDevicesAdapter) parent.getAdapter()).setCheckPostion(index);
                // Redraws the list so the checked mark moves to the tapped row.
                adapter.notifyDataSetInvalidated();
                iSelectBtIndex = index;
                mGeekeryShine = mBluetoothDevices.get(index);
                textBtAddress.setText(getResources().getText(R.string.bt_address) + mGeekeryShine.getAddress());
            }
        });
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                cancelDiscovery();
            }
        });
        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iSelectBtIndex != -1) {
                    mDialog.dismiss();

                    bDiscorying = false;
                    if (mBluetoothAdapter.isDiscovering()) {
                        mBluetoothAdapter.cancelDiscovery();
                    }
                    connectedGeekeryShine();
                } else {
                    mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.select_geekery_bolt), 0);
                }

            }
        });
        // Resets the selection and counters each time the dialog opens, so results from an earlier
        // scan do not carry over.
        iSelectBtIndex = -1;
        iGeekeryShineCount = 0;
        iGeekeryShineIndex = -1;

        mDialog = new Dialog(this, R.style.bt_connect_dialog);
        mDialog.setCancelable(false);
        mDialog.setContentView(view);
        mDialog.show();

    }

    /**
     * Runs on ACTION_DISCOVERY_FINISHED and only while the dialog is showing. It hides the
     * progress spinner and retitles the dialog. With exactly one matching device it selects that
     * device, closes the dialog and connects. Otherwise the user must choose.
     */
    private void processDiscoveryFinished() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.findViewById(R.id.pb_search_indicator).setVisibility(View.GONE);
            ((TextView) mDialog.findViewById(R.id.bt_connect_dialog_title)).setText(R.string.nearby_bt_device);
            if (iGeekeryShineCount == 1) {
                mGeekeryShine = mBluetoothDevices.get(iGeekeryShineIndex);
                textBtAddress.setText(getResources().getText(R.string.bt_address) + mGeekeryShine.getAddress());
                mDialog.dismiss();

                bDiscorying = false;

                connectedGeekeryShine();
            }
        }
    }

    /**
     * Maps an RGB colour to a wheel index by the ratios of the other two channels to the largest
     * one. It returns -1 for black and for ratios that fit no branch. Examples: 0xFF8000 gives
     * g/r≈0.50, which is orange (1). r=0,g=200,b=180 gives b/g=0.9, which is cyan (4).
     * r=100,g=20,b=200 gives r/b=0.5, which is purple (6). r=255,g=0,b=200 gives g/r=0 with
     * b/r≈0.78, which fits no branch and returns -1.
     */
    private int getIndexByColor(int color) {
        int index = -1;

        int r = (0x00FF0000 & color) >> 16;
        int g = (0x0000FF00 & color) >> 8;
        int b = 0x000000FF & color;

        if (r != 0 || g != 0 || b != 0) {
            float gr, br, rg, bg, rb, gb;

            if (r >= g && r >= b) {
                gr = (float) (g * 1.0 / r);
                br = (float) (b * 1.0 / r);

                if (gr >= 0.7) {
                    if (br >= 0.7) {
                        index = 7;//white
                    } else {
                        index = 2;//yellow
                    }
                } else if (gr >= 0.3) {
                    index = 1;//orange
                } else if (gr < 0.7 && br < 0.7) {
                    index = 0;//red
                }
            } else if (g >= r && g >= b) {
                rg = (float) (r * 1.0 / g);
                bg = (float) (b * 1.0 / g);
                if (rg >= 0.7) {
                    if (bg >= 0.7) {
                        index = 7;//white
                    } else {
                        index = 2;//yellow
                    }
                } else if (bg >= 0.7 && rg < 0.5) {
                    index = 4;//cyan
                } else if (rg < 0.7 && bg < 0.7) {
                    index = 3;// green
                }
            } else {
                rb = (float) (r * 1.0 / b);
                gb = (float) (g * 1.0 / b);
                if (gb >= 0.7) {
                    if (rb >= 0.7) {
                        index = 7;//white
                    } else {
                        index = 4;//cyan
                    }
                } else if (rb >= 0.3 && gb < 0.5) {
                    index = 6;//purple
                } else if (rb < 0.7 && gb < 0.7) {
                    index = 5;//blue
                }
            }
        }

        return index;
    }

    /**
     * Sets the same four things as a finished wheel scroll, so camera and wheel selection give the
     * same state. The caller must pass an index from 0 to 7.
     */
    private void selectColorByIndex(int iIndex) {
        wheel.setCurrentItem(iIndex);
        imageShine.setImageResource(array_line[iIndex]);
        blockeShine.setImageResource(array_color_shine[iIndex]);
        cmdIndex = iIndex;
        wheel.invalidate();
    }


    /**
     * Crops a centred square half the shorter side long and scales it to 32x32. Example: 160x120
     * gives size 60, scale 32/60, and a crop origin of (50, 30).
     */
    private Bitmap getCalculateBitmapFromThumb(Bitmap bmp) {
        Matrix matrix = new Matrix();

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int size;
        if (w > h) {
            size = (int) (h * 0.5);
        } else {
            size = (int) (w * 0.5);
        }
        matrix.postScale((float) (32.0 / size), (float) (32.0 / size));
        int iLeft = (w - size) / 2;
        int iTop = (h - size) / 2;
        return Bitmap.createBitmap(bmp, iLeft, iTop, size, size, matrix, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            doDiscovery();
        } else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // Without an output URI, ACTION_IMAGE_CAPTURE returns a small thumbnail in the "data"
            // extra.
            Bitmap bmp = (Bitmap) data.getParcelableExtra("data");

            if (thumb.getVisibility() == View.VISIBLE) {
                // The previous preview is recycled before being replaced. releaseResource recycles
                // the last one.
                if (mBmp != null) {
                    mBmp.recycle();
                }
                mBmp = null;

                mBmp = getCalculateBitmapFromThumb(bmp);
                thumb.setImageBitmap(mBmp);
            }

            // The main colour is taken before the source bitmap is recycled, because it cannot be
            // read afterwards.
            int color = util.getMainColorOfBitmap(bmp);
            if (bmp != null) {
                bmp.recycle();
            }
            int index = getIndexByColor(color);
            if (index > -1) {
                selectColorByIndex(index);
            } else {
                mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.no_approximate_color), 0);
            }
        }
    }


    /**
     * Moves discovery, finish, connect and poll work onto the main thread. A message is ignored
     * when getRefercence returns no activity.
     */
    static class MyHandlerX extends WeakActivityHandler {
        public MyHandlerX(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShineHeadsetActivity activity = (ShineHeadsetActivity) getRefercence();
            if (activity != null) {
                Log.d(TAG,"PairBluetoothActivity message:" + msg.what);
                switch (msg.what) {
                    case MSG_DEVICE_DISCOVERY:
                        activity.processDiscovery();
                        break;
                    case MSG_DISCOVERY_FINISHED:
                        activity.processDiscoveryFinished();
                        break;
                    case MSG_CONNECT_REQUEST:
                        activity.processConnectRequest();
                        break;
                    case MSG_REFRESH_STATUS:
                        activity.refresh();
                        break;
                }
            }
        }
    }

    /**
     * Each tick plays the next character of the current DTMF command.
     */
    private class MyTimerTask extends TimerTask {
        public void run() {
            playSingleDtmf();
        }
    }

}
