/*
 * A demo screen that drives DownloadService for two fixed downloads and one upload, then reports
 * their progress. In onCreate it creates the download directory and binds to the service. Once the
 * connection arrives, it keeps the service reference and registers a download listener and an
 * upload listener. onDestroy removes both listeners and unbinds. Buttons start two downloads
 * (urls[0] and urls[1] into the matching localPath entries), toggle pause or resume, cancel them,
 * and upload the first local file. Download callbacks match the event's remote URL against urls[0]
 * or urls[1] and write the event name plus getDownloadInfo text into tv_info1 or tv_info2. Upload
 * results go to tv_info3.
 */
package com.belsazo.sdk.view.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belsazo.sdk.Config;
import com.belsazo.sdk.R;
import com.belsazo.sdk.common.FileUtils;
import com.belsazo.sdk.common.Logger;
import com.belsazo.sdk.common.download.DownloadInfoListener;
import com.belsazo.sdk.common.download.DownloadService;
import com.belsazo.sdk.common.download.UploadInfo;
import com.belsazo.sdk.common.download.UploadInfoListener;
import com.belsazo.sdk.model.database.DataReqStatus;
import com.belsazo.sdk.model.database.DownloadInfo;

public class DemoDownloadActivity extends BaseActivity {

	/**
	 * Null until onServiceConnected runs, so every button action that needs it does nothing before
	 * the connection arrives.
	 */
	private DownloadService mService;
	private TextView tv_info1;
	private TextView tv_info2;
	private TextView tv_info3;
	
	private Button btn_pause_download1;
	private Button btn_pause_download2;
	
	/**
	 * Paired by index with localPath. The buttons and listeners only use indices 0 and 1.
	 */
	private String[] urls = {"http://media.example//1000/fa4f3dd58b4644a5af14293b5550c7ce.m4a",
						"http://media.example//1000/088c9f92bd3f4391ab54f71466b336df.m4a",
						"http://media.example//1000/4eff0c17ec6c497fa4c3e9b93af650c9.m4a",
						"http://media.example//1000/fa8d32dc96dc4cb0992a0f529d99dd2e.m4a"};
	/**
	 * Each path lies under Config.PATH_DOWN_MUSIC, which onCreate creates before any download can
	 * be started.
	 */
	private String[] localPath = {Config.PATH_DOWN_MUSIC + "2100092.m4a", 
								Config.PATH_DOWN_MUSIC + "2100105.m4a", 
								Config.PATH_DOWN_MUSIC + "2100162.m4a", 
								Config.PATH_DOWN_MUSIC + "2100026.m4a"};

	private DownloadInfoListener downloadListener;
	private UploadInfoListener uploadInfoListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo_download);
		initViews();
		
		// The target directory must exist before a download writes into it.
		FileUtils.makeDirs(Config.PATH_DOWN_MUSIC);
		
		Intent i = new Intent(this, DownloadService.class);
		// Binding is asynchronous. BIND_AUTO_CREATE starts the service if it is not running, and
		// mService is only set later in onServiceConnected.
		bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);

	}

	@Override
	protected void initViews() {
		tv_info1 = (TextView) findViewById(R.id.tv_info1);
		tv_info2 = (TextView) findViewById(R.id.tv_info2);
		tv_info3 = (TextView) findViewById(R.id.tv_info3);
		btn_pause_download1 = (Button) findViewById(R.id.btn_pause_download1);
		btn_pause_download2 = (Button) findViewById(R.id.btn_pause_download2);
		
		// Built in initViews, which runs before bindService, so both listeners already exist by
		// the time the connection registers them.
		downloadListener = new DownloadInfoListener() {
			
			@Override
			public void onPrepare(DownloadInfo downloadInfo) {
				Logger.i("TT", "DemoDownloadActivity-->dispatchNotSupportBt");
				if(downloadInfo != null){
					String url = downloadInfo.getRemoteUrl();
					Logger.i("TT", "DemoDownloadActivity-->dispatchNotSupportBt url:"+url);
					// Events are routed by comparing the remote URL with urls[0] first, then
					// urls[1]. Events for any other URL are logged but leave both views unchanged.
					if(urls[0].equals(url)){
						tv_info1.setText("dispatchNotSupportBt" + getDownloadInfo(downloadInfo));
					}else if(urls[1].equals(url)){
						tv_info2.setText("dispatchNotSupportBt" + getDownloadInfo(downloadInfo));
					}
				}
			}
			
			@Override
			public void onDownloading(DownloadInfo downloadInfo) {
				if(downloadInfo != null){
					String url = downloadInfo.getRemoteUrl();
					if(urls[0].equals(url)){
						tv_info1.setText("dispatchDownloading" + getDownloadInfo(downloadInfo));
					}else if(urls[1].equals(url)){
						tv_info2.setText("dispatchDownloading" + getDownloadInfo(downloadInfo));
					}
				}
				
			}
			
			@Override
			public void onPause(DownloadInfo downloadInfo) {
				if(downloadInfo != null){
					String url = downloadInfo.getRemoteUrl();
					Logger.i("TT", "DemoDownloadActivity-->dispatchDownPause url:"+url);
					if(urls[0].equals(url)){
						tv_info1.setText("dispatchDownPause" + getDownloadInfo(downloadInfo));
					}else if(urls[1].equals(url)){
						tv_info2.setText("dispatchDownPause" + getDownloadInfo(downloadInfo));
					}
				}
				
			}
			
			@Override
			public void onCompleted(DownloadInfo downloadInfo) {
				if(downloadInfo != null){
					String url = downloadInfo.getRemoteUrl();
					Logger.i("TT", "DemoDownloadActivity-->dispatchDownCompleted url:"+url);
					if(urls[0].equals(url)){
						tv_info1.setText("dispatchDownCompleted" + getDownloadInfo(downloadInfo));
					}else if(urls[1].equals(url)){
						tv_info2.setText("dispatchDownCompleted" + getDownloadInfo(downloadInfo));
					}
				}
			}
			
			@Override
			public void onCancel(DownloadInfo downloadInfo) {
				if(downloadInfo != null){
					String url = downloadInfo.getRemoteUrl();
					Logger.i("TT", "DemoDownloadActivity-->dispatchDownCancel url:"+url);
					if(urls[0].equals(url)){
						tv_info1.setText("dispatchDownCancel" + getDownloadInfo(downloadInfo));
					}else if(urls[1].equals(url)){
						tv_info2.setText("dispatchDownCancel" + getDownloadInfo(downloadInfo));
					}
				}
			}
			
			@Override
			public void onFail(DownloadInfo downloadInfo, String errorMsg) {
				if(downloadInfo != null){
					String url = downloadInfo.getRemoteUrl();
					Logger.i("TT", "DemoDownloadActivity-->dispatchDownFail url:"+url);
					if(urls[0].equals(url)){
						// The service's error message is placed before the download details in the
						// displayed text.
						tv_info1.setText("dispatchDownFail "+ errorMsg + getDownloadInfo(downloadInfo));
					}else if(urls[1].equals(url)){
						tv_info2.setText("dispatchDownFail "+ errorMsg + getDownloadInfo(downloadInfo));
					}
				}
			}
			
			@Override
			public void onExist(DownloadInfo downloadInfo) {
				if(downloadInfo != null){
					String url = downloadInfo.getRemoteUrl();
					Logger.i("TT", "DemoDownloadActivity-->onExist url:"+url);
					if(urls[0].equals(url)){
						tv_info1.setText("onExist" + getDownloadInfo(downloadInfo));
					}else if(urls[1].equals(url)){
						tv_info2.setText("onExist" + getDownloadInfo(downloadInfo));
					}
				}
			}
		};
		
		
		uploadInfoListener = new UploadInfoListener() {
			
			@Override
			public void onSuccess(UploadInfo uploadInfo) {
				Logger.i("TT", "DemoDownloadActivity-->upload onSuccess");
				if(uploadInfo != null){
					String localFilePath = uploadInfo.getLocalFilePath();
					// If the local path is null or empty, tv_info3 keeps its previous text.
					if(!TextUtils.isEmpty(localFilePath)){
						Logger.i("TT", "DemoDownloadActivity-->upload onSuccess localFilePath:"+localFilePath);
						tv_info3.setText("文件上传成功: " + localFilePath);
					}
				}
			}
			
			@Override
			public void onFail(UploadInfo uploadInfo,  int errorCode) {
				Logger.i("TT", "DemoDownloadActivity-->upload onFail");
				if(uploadInfo != null){
					String localFilePath = uploadInfo.getLocalFilePath();
					if(!TextUtils.isEmpty(localFilePath)){
						Logger.i("TT", "DemoDownloadActivity-->upload onFail localFilePath:"+localFilePath);
						tv_info3.setText("文件上传失败: " + localFilePath + " 错误码:"+errorCode);
					}
				}
			}
		};

	}

	@Override
	protected void requestingCountChang(int requestingCount) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners are removed while the service reference is still held and before unbinding, so
		// they are not left registered with the service.
		if(mService != null){
			mService.removeDownloadListener(downloadListener);
			mService.removeUploadListener(uploadInfoListener);
		}
		if(serviceConnection != null){
			unbindService(serviceConnection);
		}
	}
	
	
	
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.i("TT", "DemoDownloadActivity-->onServiceConnected");
			// The binder is cast to GetServiceClass only after the component's class name matches
			// DownloadService.NAME.
			if(DownloadService.NAME.equals(name.getClassName())){ //需要判断是否是同一个服务
				mService = ((DownloadService.GetServiceClass)service).getService();
				
				if(mService != null){
					if(downloadListener != null){
						Logger.i("TT", "DemoDownloadActivity-->onServiceConnected addDownloadListener");
						mService.addDownloadListener(downloadListener);
					}
					
					if(uploadInfoListener != null){
						Logger.i("TT", "DemoDownloadActivity-->onServiceConnected addUploadListener");
						mService.addUploadListener(uploadInfoListener);
					}
				}
			}
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Applies the same class-name check before removing the listeners registered on
			// connect.
			if(DownloadService.NAME.equals(name.getClassName())){
				if(mService != null){
					if(downloadListener != null){
						mService.removeDownloadListener(downloadListener);
					}
					
					if(uploadInfoListener != null){
						mService.removeUploadListener(uploadInfoListener);
					}
				}
			}
		}
	};
	

	/**
	 * 数据请求完成后的通知，通过requestId找到对应的数据，并取回请求的结果
	 */
	@Override
	protected void dataUpdateNotify(int requestId) {
		// The status is fetched asynchronously, and its result arrives in getDataReqStatusNotify.
		getDataReqStatusAsync(requestId);
		Logger.i("TT", "dataUpdateNotify-->requestId:" + requestId);
	}

	/**
	 * 取回数据请求的状态通知
	 */
	@Override
	protected void getDataReqStatusNotify(DataReqStatus dataReqResult) {
		// Unlike the data-request demo, this screen only logs the result and updates no view.
		Logger.i("TT", "getDataReqStatusNotify requestId:"+ dataReqResult.getRequestId() +"\n result:"+dataReqResult.getResult());
	}

	/**
	 * 请求失败时返回的结果信息
	 */
	@Override
	protected void processReqError(int requestId, String error) {
		Toast.makeText(this, "发生了错误啊,requestId:"+ requestId + " error:"+error,Toast.LENGTH_SHORT).show();
	}

	public void doClick(View v) { 
		switch (v.getId()) {
		case R.id.btn_download1:
			// makeDownload is called statically with this context, so starting a download does not
			// depend on the binding having completed.
			DownloadService.makeDownload(this, urls[0], localPath[0], 1);
			break;
			
		case R.id.btn_pause_download1:
			if(mService != null){
				// Status 1 is paused and the label switches to resume. Status 2 is resumed and the
				// label switches back. Any other status changes nothing, and the status is queried
				// a second time when the first check fails.
				if(mService.getDownloadStatus(urls[0]) == 1){
					mService.pauseDownload(urls[0]);
					btn_pause_download1.setText("恢复下载音乐1");
				}else if(mService.getDownloadStatus(urls[0]) == 2){
					mService.resumeDownload(urls[0]);
					btn_pause_download1.setText("暂停下载音乐1");
				}
			}
			break;
			
		case R.id.btn_cancel_download1:
			if(mService != null){
				// Cancelling does not reset the pause button's label, which keeps whatever text
				// the last toggle set.
				mService.cancelDownload(urls[0]);
			}
			break;
		case R.id.btn_download2:
			DownloadService.makeDownload(this, urls[1], localPath[1], 1);
			break;
			
		case R.id.btn_pause_download2:
			if(mService != null){
				// Same toggle as for the first download, applied to urls[1] and its own button
				// label.
				if(mService.getDownloadStatus(urls[1]) == 1){
					mService.pauseDownload(urls[1]);
					btn_pause_download2.setText("恢复下载音乐2");
				}else if(mService.getDownloadStatus(urls[1]) == 2){
					mService.resumeDownload(urls[1]);
					btn_pause_download2.setText("暂停下载音乐2");
				}
			}
			break;
			
		case R.id.btn_cancel_download2:
			if(mService != null){
				mService.cancelDownload(urls[1]);
			}
			break;
		case R.id.btn_upload:
			// Uploads the file of the first download, with a fixed server address and the "music"
			// argument. It is also a static call, so it does not need mService.
			DownloadService.makeUpload(this, "http://192.168.1.108", localPath[0], "music");
			break;
		default:
			break;
		}	
	}
	
	/**
	 * 获取下载信息
	 */
	private String getDownloadInfo(DownloadInfo info){
		// A null info yields a single space. Otherwise %n falls after the URL, so the name and
		// sizes start on a new line with a leading comma, as in "-->url:...\n,name:...".
		String ret = " ";
		if(info != null){
			ret = String.format("-->url:%s%n,name:%s,current size:%s,total size:%s",
					info.getRemoteUrl(),
					info.getName(),
					info.getCurrentSize(),
					info.getTotalSize());
		}
		return ret;
	}
}
