/*
 * Scans for nearby Bluetooth devices and lets the user pick one whose name starts with the bolt
 * prefix, or an unnamed one. It then opens A2DP first and, after A2DP leaves connecting or becomes
 * connected, opens a GAIA link that carries text or emoji display commands. MyHandlerX receives
 * both this activity's own messages (dialog, scan finished, one-second status poll) and GaiaLink's
 * messages, and routes each back to an activity method. Shared state is gaiaState (0 to 3),
 * a2dpState, bEnableSendCmd (which gates every send) and the target device mGeekeryBolt. The
 * target address and LED mode persist in the "config" preferences; onResume starts polling and
 * connecting, and onPause stops polling and scanning and drops GAIA.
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
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.csr.gaia.android.library.GaiaLink;
import com.belsazo.sdk.adapter.BluetoothDevicesAdapter;
import com.belsazo.sdk.adapter.EmojiAdapter;
import com.belsazo.sdk.base.WeakActivityHandler;
import com.belsazo.sdk.bean.Bolt_gaia_t;
import com.belsazo.sdk.bean.ConnServListener;
import com.belsazo.sdk.view.InfoBar;
import com.belsazo.sdk.view.alertview.SweetAlertDialog;

import java.util.ArrayList;

/** 
 * <p>1.连接A2DP</p>
 * <p>2.连接GAIA</p>
 * <p>3.传输数据</p>
 */
public class PairBluetoothActivity extends BaseActivity {

	/**
	 * Local message codes for MyHandlerX; any what value not listed here falls through to
	 * handleGaiaMessage as a GaiaLink message.
	 */
	private static final int MSG_DEVICE_DISCOVERY = 101;
	private static final int MSG_DISCOVERY_FINISHED = 102;
	private static final int MSG_CONNECT_REQUEST = 109;
	private static final int MSG_DISCONNECT_REQUEST = 110;
	private static final int MSG_REFRESH_STATUS = 111;

	private static final String TAG = "belsazo";
	/**
	 * processFoundedDevice keeps and counts devices by this prefix, so renaming it changes which
	 * devices appear and which can be auto-selected.
	 */
	private static final String GEEKERY_BOLT_PREFIX = "Geekery Bolt";

	private BluetoothAdapter mBluetoothAdapter;
	private Dialog mDialog;
	private ArrayList<BluetoothDevice> mBluetoothDevices;
	/**
	 * The target device: restored from the saved address, picked in the dialog, or auto-selected;
	 * confirmDisconnect sets it back to null.
	 */
	private BluetoothDevice mGeekeryBolt;
	private ConnServListener listener;
	private BluetoothDevicesAdapter adapter;

    private ImageView iv_a2dp_connect_status,iv_gaia_connect_status;
    private InfoBar mInfoBar;

    private View radio_led_default,radio_led_bright_forever;
    private RadioGroup radiogroup_push_type;

	private GridView gv_push_emoji;
	private EmojiAdapter emojiAdapter;
	private EditText txt_push_text;
	private int select_emoji_index = 0;

    private TextView textBtAddress;
    private View layout_edit,viewDisconnected,viewConnected;

	/**
	 * The count and index cover prefix-matching devices found since the dialog opened;
	 * iSelectBtIndex stays -1 until the user taps a row.
	 */
	private int iGeekeryBoltCount,iGeekeryBoltIndex,iSelectBtIndex;
	/** GAIA状态: 0断开, 1连接中, 2已连接, 3断开中 */
	private int gaiaState = 0;
	/**
	 * Previous A2DP profile state; refreshA2dpState compares it with the new state to detect
	 * transitions before overwriting it.
	 */
	private int a2dpState = BluetoothProfile.STATE_DISCONNECTED;
	/**
	 * Becomes true only when GAIA state 2 is applied; sendCsrCommand drops every command while it
	 * is false.
	 */
	private boolean bEnableSendCmd = false;
	/**
	 * bDiscorying is set when a scan starts and blocks connectedGeekeryBolt until cancelDiscovery
	 * or the auto-select clears it; bLedBrightForever picks a display count of 200 instead of 5.
	 */
	private boolean bDiscorying = false,bLedBrightForever;
	
	private MyHandlerX mHandlerX;
	private String mGeekeryBoltAddress;

	private GaiaLink gaiaLink;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairbt);
        setPageName("PairBluetoothActivity");
        init();
    }

    private void init() {
    	initViews();
    	initBluetooth();
    	initOther();
    	// Scans at startup only when initOther restored no saved device, so a known device is
    	// reconnected instead of searched for.
    	if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mGeekeryBolt == null) {
    		doDiscovery();
    	}
	}
    
    private void initViews() {
    	layout_edit = findViewById(R.id.layout_edit);
    	textBtAddress = (TextView)findViewById(R.id.bt_address);
    	viewDisconnected = findViewById(R.id.disconnected_tip);
    	viewConnected = findViewById(R.id.connected_tip);
    	if(myconfig.getSystemConfig() != null) {
    		if(myconfig.getSystemConfig().getDebugMode()) {
    		    textBtAddress.setVisibility(View.VISIBLE);
    		}
    	}
    	
    	iv_a2dp_connect_status = (ImageView)findViewById(R.id.iv_a2dp_connect_status);
    	iv_gaia_connect_status = (ImageView)findViewById(R.id.iv_gaia_connect_status);
    	mInfoBar = (InfoBar)findViewById(R.id.infobar);
    	
    	radio_led_default = findViewById(R.id.default_mode);
    	radio_led_bright_forever = findViewById(R.id.bright_forever);
    	
    	radiogroup_push_type = (RadioGroup)this.findViewById(R.id.radiogroup_push_type);
    	// The listener only swaps which input is visible; btn_send later decides between text and
    	// emoji by checking the text field's visibility.
    	radiogroup_push_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_text:
					txt_push_text.setVisibility(View.VISIBLE);
					gv_push_emoji.setVisibility(View.GONE);
					layout_edit.setBackgroundResource(R.drawable.push_text_selected);
					break;
				case R.id.radio_emoji:
					gv_push_emoji.setVisibility(View.VISIBLE);
					txt_push_text.setVisibility(View.GONE);
					layout_edit.setBackgroundResource(R.drawable.push_emoji_selected);
					break;
				default:
					break;
				}
			}
		});
    	
    	txt_push_text = (EditText)this.findViewById(R.id.txt_push_text);
    	gv_push_emoji = (GridView)this.findViewById(R.id.gv_push_emoji);
    	gv_push_emoji.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
    	emojiAdapter = new EmojiAdapter(this);
		gv_push_emoji.setAdapter(emojiAdapter);
    	gv_push_emoji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored 1-based: tapping position 0 stores 1. An index of 0 means nothing is
				// chosen, and btn_send only sends values from 1 to 15.
				select_emoji_index = position + 1;
    			emojiAdapter.setSelectedPosition(position);
    			emojiAdapter.notifyDataSetInvalidated();
			}
		});
	}
    
    private void initBluetooth() {
    	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mBluetoothDevices = new ArrayList<BluetoothDevice>();
		adapter = new BluetoothDevicesAdapter(this, mBluetoothDevices);
    	// With no adapter, no receiver is registered; onDestroy checks the same null condition
    	// before unregistering.
    	if (mBluetoothAdapter == null) {
    		mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.bt_not_supported), 1);
		} else {
			IntentFilter intent = new IntentFilter();
	        intent.addAction(BluetoothDevice.ACTION_FOUND);
	        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	        registerReceiver(mReceiver, intent);
		}
	}
    
    private void releaseResource() {
    	if(mBluetoothDevices != null) {
    		mBluetoothDevices.clear();
    	}
    	mBluetoothDevices = null;
    }
    
    @Override
    protected void onDestroy() {
    	mHandlerX.setDiscardMsgFlag(true);
    	if(mBluetoothAdapter != null) {
    		unregisterReceiver(mReceiver);
    	}
    	releaseResource();
    	super.onDestroy();
	}
    
    private void initOther() {
    	// The handler becomes GaiaLink's receive handler, so link events reach
    	// MyHandlerX.handleMessage next to the local messages.
    	if(gaiaLink == null) {
	    	gaiaLink = new GaiaLink(GaiaLink.Transport.BT_GAIA);
    	}
		if(mHandlerX == null) {
			mHandlerX = new MyHandlerX(this);
			gaiaLink.setReceiveHandler(mHandlerX);
		}
		getGeekeryBoltAddress();
    	getLedMode();
		// Only a valid saved address yields a target device; otherwise mGeekeryBolt stays null and
		// init starts a scan.
		if (mGeekeryBoltAddress != null) {
			mGeekeryBolt = mBluetoothAdapter.getRemoteDevice(mGeekeryBoltAddress);
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// refresh re-posts itself every second, and onPause removes the pending post to stop the
    	// loop.
    	refresh();
    	connectedGeekeryBolt();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	mHandlerX.removeMessages(MSG_REFRESH_STATUS);
    	// Unlike cancelDiscovery, this leaves bDiscorying as it is.
    	cancelDisovery();
    	disconnectGAIA();
    }
    
    private void cancelDisovery() {
    	if(mBluetoothAdapter != null) {
	        if (mBluetoothAdapter.isDiscovering()) {
	        	mBluetoothAdapter.cancelDiscovery();
	        }
    	}
    }
    
    /** 扫描附近蓝牙设备 */
    private void doDiscovery() {
    	if (mBluetoothAdapter == null) {
    		return;
		}
    	if (mBluetoothAdapter.isEnabled()) {
    		if(mBluetoothDevices != null) {
    			mBluetoothDevices.clear();
    		}
	        // Calling this during a scan only cancels it; a later call starts a fresh scan with an
	        // emptied list.
	        if (mBluetoothAdapter.isDiscovering()) {
	        	mBluetoothAdapter.cancelDiscovery();
	        	mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.bt_cancel_discovery), 1);
	        } else {
	        	bDiscorying = true;
	        	// The dialog is opened through the handler so it is already showing the shared
	        	// device list when ACTION_FOUND results arrive.
	        	mHandlerX.sendEmptyMessage(MSG_DEVICE_DISCOVERY);
	            mBluetoothAdapter.startDiscovery();
	        }
		}
	}

    /** 刷新A2DP状态 */
    private void refreshA2dpState()
    {
    	if(mBluetoothAdapter == null) {
    		return;
    	}
    	boolean bGaiaConnect = false;
    	// This is the adapter-wide A2DP state, not the state of mGeekeryBolt specifically.
    	int state = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
    	Log.d(TAG, "a2dp state:" + state + ",old:" + a2dpState);
		switch (state) {
		case BluetoothProfile.STATE_DISCONNECTED:
		case BluetoothProfile.STATE_DISCONNECTING:
	    	// Image level 0 means disconnected, 1 connected and 2 connecting; the icon is disabled
	    	// while connecting. Messages appear only when the state changes.
	    	iv_a2dp_connect_status.setImageLevel(0);
	    	iv_a2dp_connect_status.setEnabled(true);
	    	if(a2dpState != state) {
	    		mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.a2dp_disconnected), 1);
	    	}
			break;
		case BluetoothProfile.STATE_CONNECTED:
	    	iv_a2dp_connect_status.setImageLevel(1);
	    	iv_a2dp_connect_status.setEnabled(true);
	    	if(a2dpState != state) {
	    		mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.a2dp_connected), 0);
	    	}
			break;
		case BluetoothProfile.STATE_CONNECTING:
	    	iv_a2dp_connect_status.setImageLevel(2);
	    	iv_a2dp_connect_status.setEnabled(false);
	    	if(a2dpState != state) {
	    		mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.bt_connecting), 0);
	    	}
	    	break;
		default:
			break;
		}
		// GAIA is attempted when A2DP leaves connecting or enters connected. For example, old 1
		// (connecting) and new 2 (connected) satisfy both tests, yet connectGAIA runs once and
		// does nothing unless gaiaState is 0 and a target exists.
		if(a2dpState == BluetoothProfile.STATE_CONNECTING && state != BluetoothProfile.STATE_CONNECTING) {
			bGaiaConnect = true;
		}
		if(a2dpState != BluetoothProfile.STATE_CONNECTED && state == BluetoothProfile.STATE_CONNECTED) {
			bGaiaConnect = true;
		}
    	Log.d(TAG, "bGaiaConnect:"+bGaiaConnect);
		if(bGaiaConnect) {
			connectGAIA();
		}
    	a2dpState = state;
    }
    
    /** 刷新GAIA状态 */
    private void refreshGaiaState(int state)
    {
    	Log.d(TAG, "gaia state:" + state + ",old:" + gaiaState);
		switch (state) {
		// States 0 and 3 are both shown as disconnected and block sending.
		case 0:
		case 3:
	    	bEnableSendCmd = false;
	    	iv_gaia_connect_status.setImageLevel(0);
	    	iv_gaia_connect_status.setEnabled(true);
	    	if(gaiaState != state) {
	    		mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.gaia_disconnected), 1);
	    	}
			break;
		case 2:
			bEnableSendCmd = true;
	    	iv_gaia_connect_status.setImageLevel(1);
	    	iv_gaia_connect_status.setEnabled(true);
	    	if(gaiaState != state) {
	    		mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.gaia_connected), 0);
	    	}
			break;
		case 1:
	    	iv_gaia_connect_status.setImageLevel(2);
	    	iv_gaia_connect_status.setEnabled(false);
	    	if(gaiaState != state) {
	    		mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.bt_connecting), 0);
	    	}
	    	break;
		default:
			break;
		}
    	// refresh passes gaiaState itself, so a message only appears when something else changed
    	// the value. connectGAIA sets 1 directly, so no connecting message is shown for GAIA.
    	gaiaState = state;
    }
    
    private void refresh() {
    	// The next poll is scheduled before the work, so the one-second loop continues even if a
    	// later step returns early.
    	mHandlerX.sendEmptyMessageDelayed(MSG_REFRESH_STATUS, 1000);
    	// With Bluetooth off, GAIA is forced to 0 so the UI shows disconnected and connectGAIA can
    	// try again later.
    	if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
    		gaiaState = 0;
    	}
    	refreshA2dpState();
    	refreshGaiaState(gaiaState);
    	// The connected tip requires both links: GAIA state 2 and A2DP connected.
    	if(gaiaState == 2 && 
    	   a2dpState == BluetoothProfile.STATE_CONNECTED) {
    		viewConnected.setVisibility(View.VISIBLE);
    		viewDisconnected.setVisibility(View.GONE);
    	} else {
    		viewConnected.setVisibility(View.GONE);
    		viewDisconnected.setVisibility(View.VISIBLE);
    	}
    	refreshLedMode();
    }
   
    private void connectA2DP() {
    	if(mBluetoothAdapter != null && mGeekeryBolt != null 
    	   && mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_DISCONNECTED) {
    		Log.d(TAG, "connectA2DP");
    		listener = new ConnServListener(mGeekeryBolt);
    		mBluetoothAdapter.getProfileProxy(getApplicationContext(), listener, BluetoothProfile.A2DP);
    	}
	}
    
    private void connectGAIA() {
    	if(mGeekeryBolt != null && gaiaState == 0) {
    		Log.d(TAG, "connectGAIA");
    		try {
    			// gaiaState becomes 1 before connecting, so repeated polls skip connectGAIA while
    			// an attempt is pending.
    			gaiaState = 1;
    			gaiaLink.connect(mGeekeryBolt.getAddress());
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    private void disconnectGAIA() {
    	// gaiaState is not reset here; it returns to 0 when GaiaLink reports DISCONNECTED or
    	// ERROR, or when refresh finds Bluetooth off.
    	if(gaiaState != 0) {
    		try {
    			gaiaLink.disconnect();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /** csr message處理 */
    public void handleGaiaMessage(Message msg) {
    	// msg.what is mapped to GaiaLink.Message; only codes that MyHandlerX does not claim arrive
    	// here.
    	switch (GaiaLink.Message.valueOf(msg.what)) {
		case UNHANDLED:
			Log.d(TAG, "gaia unhandled");
			break;
		case CONNECTED:
			Log.d(TAG, "gaia connected");
			refreshGaiaState(2);
			if(mGeekeryBolt != null) {
				// The address is persisted only once GAIA connects, so a device that was picked
				// but never linked is not remembered.
				saveGeekeryBoltAddress(mGeekeryBolt.getAddress());
			}
			// This send goes through because refreshGaiaState(2) has just enabled bEnableSendCmd.
			showText("DATA OK",5);
			break;
		case ERROR:
			Log.d(TAG, "gaia error");
			refreshGaiaState(0);
			break;
		case DEBUG:
			Log.d(TAG, "gaia debug");
			break;
		case DISCONNECTED:
			Log.d(TAG, "gaia disconnected");
			refreshGaiaState(0);
			showText("DATA NG",5);
			break;
		case STREAM:
			Log.d(TAG, "gaia stream");
			break;
		default:
			break;
		}
	}
    
    /** 過濾藍牙設備 */
    private void processFoundedDevice(BluetoothDevice device) {
		if (device != null && mBluetoothDevices != null) {
			// Unnamed devices are listed but never counted toward auto-select. contains() stops
			// repeated ACTION_FOUND reports for one device from duplicating rows.
			if (device.getName() == null
					|| device.getName().startsWith(GEEKERY_BOLT_PREFIX)) {
				if(!mBluetoothDevices.contains(device)){
					mBluetoothDevices.add(device);
					adapter.notifyDataSetChanged();
					
					if (device.getName() != null
							&& device.getName().startsWith(GEEKERY_BOLT_PREFIX)) {
						iGeekeryBoltCount++;
						// Example: finding a bolt, an unnamed device and then a second bolt gives
						// 3 rows, a count of 2 and an index of 2, so no auto-select happens.
						iGeekeryBoltIndex = mBluetoothDevices.size() - 1;
					}
				}
			}
		}
	}
       
    private void processConnectRequest() {
    	connectedGeekeryBolt();
    }
    
    private void processDisconnectRequest() {
    	disconnectGAIA();
    }
    
    private void connectedGeekeryBolt()
    {
    	if(mGeekeryBolt != null && mBluetoothAdapter.isEnabled()) {
    		Log.d(TAG, "connectedGeekeryBolt");
    		// No connection is attempted while scanning. A2DP comes first, GAIA only follows an
    		// already connected A2DP, and connecting or disconnecting states are left for the poll
    		// to follow up.
    		if(!bDiscorying && !mBluetoothAdapter.isDiscovering())
    		{
    			if(a2dpState == BluetoothProfile.STATE_DISCONNECTED)
    			{
    				connectA2DP();
    			}
    			else if(a2dpState == BluetoothProfile.STATE_CONNECTED)
    			{
    				connectGAIA();
    			}
    		}
    	}
    }
    
    private void openBt() {
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// onActivityResult checks request code 12 and starts a scan if the user enabled Bluetooth.
		startActivityForResult(enableBtIntent, 12);
    }
    
    private final SweetAlertDialog.OnSweetClickListener mDialogDisconnectListener = new SweetAlertDialog.OnSweetClickListener(){
		@Override
		public void onClick(SweetAlertDialog sweetAlertDialog) {
			sweetAlertDialog.dismiss();
			confirmDisconnect();
		}
    };
    
    private void confirmDisconnect() {
    	// Overwrites the saved address with an empty string; only GAIA is dropped here, and the
    	// A2DP link is not touched.
    	saveGeekeryBoltAddress("");
    	disconnectGAIA();
    	// With no target, the next status-icon tap scans instead of reconnecting.
    	mGeekeryBolt = null;
    }
    
    private void refreshLedMode() {
    	if(bLedBrightForever) {
    		// The selected mode gets the list_down color and the other gets list_up.
    		radio_led_bright_forever.setBackgroundColor(getResources().getColor(R.color.belsazo_color_list_down));
    		radio_led_default.setBackgroundColor(getResources().getColor(R.color.belsazo_color_list_up));
    	} else {
    		radio_led_bright_forever.setBackgroundColor(getResources().getColor(R.color.belsazo_color_list_up));
    		radio_led_default.setBackgroundColor(getResources().getColor(R.color.belsazo_color_list_down));
    	}
    }
    
    public void myClickHandler(View v) {
    	if (mBluetoothAdapter == null) {
    		return;
		}
    	switch (v.getId()) {
		case R.id.bt_address:
			if (!mBluetoothAdapter.isEnabled()) {
				openBt();
			} else {
				doDiscovery();
			}
			break;
		case R.id.iv_a2dp_connect_status:
		case R.id.iv_gaia_connect_status:
			// While GAIA is not idle and A2DP is anything but disconnected (including connecting),
			// a tap asks for confirmation, and confirming runs confirmDisconnect.
			if((gaiaState != 0) && (a2dpState != BluetoothProfile.STATE_DISCONNECTED))
			{
				mSweetAlertDialog = util.showAlertDialog(mSweetAlertDialog, this
						, R.string.warning, R.string.gaia_diconnect_query
						, R.string.ok, R.string.cancel
						, mDialogDisconnectListener, util.mSweetDialogCancelListener, null);
				return;
			}

			if (!mBluetoothAdapter.isEnabled()) {
				openBt();
			} else if(mGeekeryBolt == null) {
				doDiscovery();
			} else {
				connectedGeekeryBolt();
			}
			break;
		case R.id.default_mode:
			bLedBrightForever = false;
			refreshLedMode();
			saveLedMode();
			break;
		case R.id.bright_forever:
			bLedBrightForever = true;
			refreshLedMode();
			saveLedMode();
			break;
		case R.id.btn_send:
			// The count is stored in anim_count: 200 when the LED mode is bright-forever, 5
			// otherwise.
			int displaycount;
			if(bLedBrightForever)
			{
				displaycount = 200;
			}
			else
			{
				displaycount = 5;
			}
			if(gaiaState != 2) {
				mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.bt_not_connected), 1);
			}
			else
			{
				// Text mode sends the typed text and saves it; empty text sends a default string
				// and saves nothing. Emoji mode sends only a chosen index from 1 to 15.
				if(txt_push_text.getVisibility() == View.VISIBLE){
					String text = txt_push_text.getText().toString();
					if(!TextUtils.isEmpty(text)) {
						showText(text,displaycount);
						// -1 is saved as the emoji index when text is sent; sending an emoji saves
						// an empty text.
						saveGeekeryTextOrEmoji(text, -1);
					} else {
						showText("Geekery Bolt",displaycount);
					}
				}else if(select_emoji_index>=1 && select_emoji_index <= 15){
					showEmoji(select_emoji_index,1,displaycount);
					saveGeekeryTextOrEmoji(null, select_emoji_index);
				}	
			}
			break;
		case R.id.tv_backrunmain:
			setResult(RESULT_OK);
			this.finish();
			break;
		default:
			break;
		}
    }
    
    private void saveGeekeryBoltAddress(final String address)
    {
    	// A null address is ignored. The write uses commit, and the field and label are updated to
    	// match.
    	if (address != null) {
    		SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
			preferences.edit().putString("bt_address", address).commit();
			mGeekeryBoltAddress = address;
			textBtAddress.setText(getResources().getText(R.string.bt_address)+mGeekeryBoltAddress);
		}
    }
  
    private void saveGeekeryTextOrEmoji(String sText, int iIndex)
    {
    	String sBtText = TextUtils.isEmpty(sText)?"":sText;
    	SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();   
		editor.putString("bt_custom_text", sBtText); 
		editor.putInt("bt_custom_emoji", iIndex);
		editor.commit();  
    }
    
    private void getGeekeryBoltAddress()
    {
    	SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);  
    	String address = preferences.getString("bt_address", "");
    	// Only a 17-character value is accepted; anything else leaves mGeekeryBoltAddress null,
    	// and no device is restored.
    	if(address!=null && address.length()==17){
    		mGeekeryBoltAddress = address;
    		textBtAddress.setText(getResources().getText(R.string.bt_address)+mGeekeryBoltAddress);
    	}
    }
    
    private void getLedMode() {
    	SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);  
    	bLedBrightForever = preferences.getBoolean("led_mode", false);
    }
    
    private void saveLedMode()
    {
    	SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();   
		editor.putBoolean("led_mode", bLedBrightForever);
		editor.commit();  
    }
    
    /**
     * Found devices are filtered immediately, while the end of a scan is passed through the
     * handler so the dialog update runs with the other handler work.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive action:" + action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                processFoundedDevice(device);
            }
            else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            	mHandlerX.sendEmptyMessage(MSG_DISCOVERY_FINISHED);
            }
        }
    };
    
    private void cancelDiscovery() {
    	bDiscorying = false;
    	// Clearing the flag lets connectedGeekeryBolt proceed right after the dialog closes.
    	if (mBluetoothAdapter.isDiscovering()) {
        	mBluetoothAdapter.cancelDiscovery();
        }
    }
    
    private void processDiscovery() {
    	// The dialog shares adapter and mBluetoothDevices with the receiver, so devices found
    	// later appear in the open list.
    	View view = LayoutInflater.from(this).inflate(R.layout.bt_connect_dialog, null);
    	ListView list = (ListView)view.findViewById(R.id.list);
    	list.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				((BluetoothDevicesAdapter)parent.getAdapter()).setCheckPostion(index);
				adapter.notifyDataSetInvalidated();
				// Tapping a row makes that device the target at once; confirm then connects it.
				iSelectBtIndex = index;
				mGeekeryBolt = mBluetoothDevices.get(index);
				textBtAddress.setText(getResources().getText(R.string.bt_address)+mGeekeryBolt.getAddress());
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
				// Confirm requires a tapped row, because iSelectBtIndex is reset to -1 each time
				// the dialog opens.
				if(iSelectBtIndex!=-1){
					mDialog.dismiss();
					cancelDiscovery();
					connectedGeekeryBolt();
				}
				else{
					mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.select_geekery_bolt), 0);
				}
			}
		});
    	
    	// Reset when the dialog opens so the auto-select counts cover only this scan.
    	iSelectBtIndex = -1;
    	iGeekeryBoltCount = 0;
    	iGeekeryBoltIndex = -1;
    	mDialog = new Dialog(this,R.style.bt_connect_dialog);
    	// The dialog cannot be cancelled, so only the two buttons or the auto-select close it.
    	mDialog.setCancelable(false);
    	mDialog.setContentView(view);
    	mDialog.show();
    }
    
    private void processDiscoveryFinished() {
    	if(mDialog != null && mDialog.isShowing())  {
			mDialog.findViewById(R.id.pb_search_indicator).setVisibility(View.GONE);
			((TextView)mDialog.findViewById(R.id.bt_connect_dialog_title)).setText(R.string.nearby_bt_device);
			
			// 只找到一个设备时自动选中并连接
			if(iGeekeryBoltCount == 1) {
				mGeekeryBolt = mBluetoothDevices.get(iGeekeryBoltIndex);
	    		textBtAddress.setText(getResources().getText(R.string.bt_address)+mGeekeryBolt.getAddress());
				mDialog.dismiss();
	    		// Cleared directly because discovery has already finished, so connectedGeekeryBolt
	    		// is not blocked.
	    		bDiscorying = false;
	    		connectedGeekeryBolt();
			}
	    }
    }
    
    private void sendCsrCommand(int command, byte[] payload) {
    	// Commands are dropped silently when the payload is null or the GAIA link is not ready.
    	if(payload == null
    	  || !bEnableSendCmd) {
    		return;
    	}
		
    	try {
			// A send that throws is logged and the command is lost, with no retry.
			gaiaLink.sendCommand(10, command, payload);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    private void showText(final String text, int count)
    {
    	if (text != null) {
    		Bolt_gaia_t data = new Bolt_gaia_t();
    		data.cmd = 5;
    		// getBytes() uses the platform default charset. The count is cast to a byte, so 200 is
    		// stored as -56, the same bit pattern 0xC8.
    		data.data = text.getBytes();
    		data.anim_count = (byte)count;
    		  		
    		sendCsrCommand(1760, data.toBytes());
		}
    }
    
    private void showEmoji(int index,int animation,int count)
    {
		Bolt_gaia_t data = new Bolt_gaia_t();
		data.cmd = 9;
		data.color_format = 2;
		// The emoji number goes in the first data byte; btn_send passes 1 as the animation flag.
		data.data[0] =(byte) index;
		data.flag = (byte)animation;
		data.anim_count = (byte)count;
		sendCsrCommand(1760, data.toBytes());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Request 12 comes from openBt; a successful result starts a scan right away.
    	if(requestCode == 12) {
    		if(resultCode == RESULT_OK) {
				doDiscovery();
			}
    	}
    }
    
	static class MyHandlerX extends WeakActivityHandler {
		public MyHandlerX(Activity activityHost) { super(activityHost); }
		@Override
		public void handleMessage(Message msg) {
			// The handler holds the activity weakly, so a message that arrives after the activity
			// is gone is dropped.
			PairBluetoothActivity activity = (PairBluetoothActivity) getRefercence();
			if (activity != null) {
				Log.d(TAG, "PairBluetoothActivity message:" + msg.what);
				// Local codes are matched first; every other code is treated as a GaiaLink
				// message.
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
				case MSG_DISCONNECT_REQUEST:
					activity.processDisconnectRequest();
					break;
				case MSG_REFRESH_STATUS:
					activity.refresh();
					break;
				default:
					activity.handleGaiaMessage(msg);
					break;
				}
			}
		}
	}
}
