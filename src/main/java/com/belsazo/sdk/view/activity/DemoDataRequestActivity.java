/*
 * A demo screen that writes and reads typed key-value pairs through SettingsHelper and shows the
 * outcome in tv_result. It also sends an app-init request through UserDataManager each time it
 * resumes. The returned request id is registered with the listener mechanism inherited from
 * BaseActivity. When dataUpdateNotify fires, the activity fetches that request's status
 * asynchronously, and getDataReqStatusNotify displays its result text. Request errors are shown as
 * a toast and logged. The spinner position picks the value type, and the same index mapping is
 * used for both writing and reading.
 */
package com.belsazo.sdk.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belsazo.sdk.R;
import com.belsazo.sdk.common.Logger;
import com.belsazo.sdk.model.api.ApiUtils;
import com.belsazo.sdk.model.database.DataReqStatus;
import com.belsazo.sdk.model.database.SettingsHelper;
import com.belsazo.sdk.model.manager.UserDataManager;

public class DemoDataRequestActivity extends BaseActivity  {
	private EditText txt_key;
	private EditText txt_value;
	private Spinner spinner_type;
	private TextView tv_result;

	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo_data_request);

		initViews();
	}

	@Override
	protected void initViews() {
		txt_key = (EditText) findViewById(R.id.txt_key);
		txt_value = (EditText) findViewById(R.id.txt_value);
		spinner_type = (Spinner) findViewById(R.id.spinner_type);
		tv_result = (TextView) findViewById(R.id.tv_result);
		loadingView = findViewById(R.id.loadingView);
	}

	@Override
	protected void requestingCountChang(int requestingCount) {
		if(loadingView != null){
			if(requestingCount > 0){
				loadingView.setVisibility(View.VISIBLE);
			}else{
				loadingView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new request, with a new id, is made on every resume. Returning to this screen twice
		// therefore registers two ids.
		int requestId = UserDataManager.getInstance().appInit(ApiUtils.getApkVersionCode());
		registerDataReqStatusListener(requestId);
		Logger.i("TT", "doClick-->requestId:" + requestId);
	}

	/**
	 * 数据请求完成后的通知，通过requestId找到对应的数据，并取回请求的结果
	 */
	@Override
	protected void dataUpdateNotify(int requestId) {
		getDataReqStatusAsync(requestId);
		Logger.i("TT", "dataUpdateNotify-->requestId:" + requestId);
	}

	/**
	 * 取回数据请求的状态通知
	 */
	@Override
	protected void getDataReqStatusNotify(DataReqStatus dataReqResult) {
		Logger.i("TT", "getDataReqStatusNotify requestId:"+ dataReqResult.getRequestId() +"\n result:"+dataReqResult.getResult());
		tv_result.setText(dataReqResult.getResult());
	}

	/**
	 * 请求失败时返回的结果信息
	 */
	@Override
	protected void processReqError(int requestId, String error) {
		Toast.makeText(this, "发生了错误啊,requestId:"+ requestId + " error:"+error,Toast.LENGTH_SHORT).show();
		Logger.i("TT", "发生了错误啊,requestId:"+ requestId + " error:"+error);

	}

	public void doClick(View v) { 
		switch (v.getId()) {
		case R.id.btn_read:
			readKeyValue();
			break;
			
		case R.id.btn_write:
			writeKeyValue();
			break;

		default:
			break;
		}	
	}

	/**
	 * 写入key-value值到数据库中
	 */
	private void writeKeyValue() {
		String key = txt_key.getText().toString();
		String value = txt_value.getText().toString();
		// The spinner index selects the type: 0 boolean, 1 int, 2 long, 3 float, 4 double, 5
		// string. readKeyValue uses the same order, so a value can only be read back correctly
		// with the same selection.
		int type = spinner_type.getSelectedItemPosition();
		if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
			try {
			switch (type) {
			case 0:
				// parseBoolean never throws. Any text other than "true" (ignoring case) is stored
				// as false, so "yes" becomes false.
				SettingsHelper.putBoolean(key, Boolean.parseBoolean(value));
				break;

			case 1:
				// Non-numeric or out-of-range text throws NumberFormatException here, as do the
				// long, float and double parses below; the catch reports it and writes nothing.
				SettingsHelper.putInt(key, Integer.parseInt(value));
				break;

			case 2:
				SettingsHelper.putLong(key, Long.parseLong(value));
				break;

			case 3:
				SettingsHelper.putFloat(key, Float.parseFloat(value));
				break;

			case 4:
				SettingsHelper.putDouble(key, Double.parseDouble(value));
				break;

			case 5:
				SettingsHelper.putString(key, value);
				break;
			}
			} catch (NumberFormatException e) {
				Toast.makeText(this, "value格式不正确!", Toast.LENGTH_SHORT).show();
				return;
			}

			// The %n tokens put key, value and type on separate lines, and the type is shown as
			// its spinner index.
			tv_result.setText(String.format("写入成功-->key:%s,%nvalue:%s,%ntype:%s ",key,value,type));
		}else{
			Toast.makeText(this, "key或value不能为空!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 读取key-value值
	 */
	private void readKeyValue() {
		String key = txt_key.getText().toString();
		// Stays empty if the spinner index matches none of the cases below.
		String value = "";
		int type = spinner_type.getSelectedItemPosition();
		if(!TextUtils.isEmpty(key)){
			// The second argument to each getter is the fallback passed to SettingsHelper, and it
			// differs by type. For example, a long read uses 1L and a string read uses
			// "null-string".
			switch (type) {
			case 0:
				value = String.valueOf(SettingsHelper.getBoolean(key, false));
				break;

			case 1:
				value = String.valueOf(SettingsHelper.getInt(key, 0));
				break;

			case 2:
				value = String.valueOf(SettingsHelper.getLong(key, 1L));
				break;

			case 3:
				value = String.valueOf(SettingsHelper.getFloat(key, 1.1f));
				break;

			case 4:
				value = String.valueOf(SettingsHelper.getDouble(key, 2.1d));
				break;

			case 5:
				value = SettingsHelper.getString(key, "null-string");
				break;
			}

			tv_result.setText(String.format("读取成功-->key:%s,%nvalue:%s,%ntype:%s",key,value,type));
		}else{
			Toast.makeText(this, "key不能为空!", Toast.LENGTH_SHORT).show();
		}
	}
}
