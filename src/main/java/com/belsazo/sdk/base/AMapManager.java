/*
 * Wraps the AMap location proxy. startLocate requests network-provider updates with a 1000 ms
 * interval and a 5 m distance, delivered to one shared listener. Each accepted fix is written into
 * the MyConfig system config as a located latitude and longitude, passed to the optional change
 * listener and stored as the last location. The signal level, the located flag and the locate type
 * are all derived from that stored fix. stopLocate removes updates and destroys the proxy, and a
 * later startLocate obtains a new proxy instance.
 */
package com.belsazo.sdk.base;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;

/**
 * 此类封装了AMapLocation从开始获取经纬度，到停止获取经纬度的过程中需要处理的接口，让调用者只需要关注对结果的表现
 * 
 *
 * 定位的相关功能可以使用此类
 */
public class AMapManager {
	private LocationManagerProxy mAMapLocationManager;
	private AMapLocation mLastLocationInfo;
	private final String TAG = "belsazo";
	private Context mContext;
	/**
	 * Shared config singleton; the location callback writes the GPS flag and coordinates into its
	 * system config on every accepted fix.
	 */
	protected MyConfig myconfig = MyConfig.getInstance();

	private AMapLocationListener locationListener = new AMapLocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			
		}
		
		@Override
		public void onLocationChanged(Location location) {
			
		}
		
		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			// A fix is accepted only when it carries an exception object with error code 0. A null
			// fix, or one with no exception object, is dropped without changing any state.
			if(aLocation!=null && aLocation.getAMapException()!=null && aLocation.getAMapException().getErrorCode() ==0){
				Log.d(TAG, "onLocationChanged: lat:"+aLocation.getLatitude()+",lng:"+aLocation.getLongitude()+",accuracy:"+aLocation.getAccuracy()+",provider:"+aLocation.getProvider());
				
				double latitude = aLocation.getLatitude();
				double longitude = aLocation.getLongitude();
				myconfig.getSystemConfig().setGPSLocated(true);
				myconfig.getSystemConfig().setGPSLat(latitude);
				myconfig.getSystemConfig().setGPSLng(longitude);
								
				// The external listener runs before the stored fix is replaced, so
				// getLastLocationInfo still returns the previous fix during that callback.
				if(locationChangeListener != null)locationChangeListener.onLocationChange(aLocation);
				mLastLocationInfo = new AMapLocation(aLocation);
			}
		}
	};
	
	private OnAMapLocationChangeListener locationChangeListener;
	public interface OnAMapLocationChangeListener{
		public void onLocationChange(final AMapLocation aLocation);
	}
	public void setOnAMapLocationChangeListener(OnAMapLocationChangeListener l){
		locationChangeListener = l;
	}
	
	private void init(){
		mLastLocationInfo = null;
	}
	
	/**
	 * 构造函数，context
	 * @param context
	 */
	public AMapManager(final Context context){
		mContext = context;
		init();
	}

	/**
	 * 获取最新的位置信息
	 * @return
	 */
	public AMapLocation getLastLocationInfo(){
		return mLastLocationInfo;
	}
	
	/**
	 * 取得当前的GPS信号强度，以Bar为单元， 强度分为0，1，2，3，4，5共6个强度
	 * @return
	 */
	public int getGpsSignalLevel(){
		// Bars are derived from the truncated accuracy divided by 10. For example, accuracy 23.7
		// gives 23, then 2, then 5-2 = 3 bars. Accuracy 60 gives 6, which is above 4, so 1 bar.
		// Accuracy 100 or more gives 0 bars.
		if(null == mLastLocationInfo){
			return 0;
		}else{
			int lAccuracy = (int)mLastLocationInfo.getAccuracy();
			int iSignal = lAccuracy/10;

			if(lAccuracy < 0)return 0;
			
			double lat = mLastLocationInfo.getLatitude();
			double lon = mLastLocationInfo.getLongitude();
			// A fix at exactly 0,0 with zero accuracy is treated as failed; otherwise zero
			// accuracy would score the full 5 bars.
			if(lat == 0.0 && lon == 0.0 && lAccuracy == 0){ //定位失败
				return 0;
			}
			
			if(iSignal >= 10) return 0;
			if(iSignal > 4){
				return 1;
			}else{
				return 5-iSignal;
			}
		}
	}
	
	/**
	 * 是否已经定位成功
	 * @return
	 */
	public boolean isLocated(){
		// Stays true after stopLocate, because stopping never clears the stored fix.
		return !(null == mLastLocationInfo);
	}
	
	/**
	 * 开始定位
	 * 
	 */
	public void startLocate(){
		if(null == mAMapLocationManager) {
			mAMapLocationManager = LocationManagerProxy.getInstance(mContext);
		}
		mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 1000, 5, locationListener);
		
		Log.d(TAG,"AMapManager startLocate");
	}
	
	/**
	 * 停止定位/请求位置等外部接口
	 * 调用本方法后，该管理类中的所有高德服务都会被停止
	 * 等到需要使用时，只需要调用开始定位接口，会重新创建定位管理对象
	 */
	public void stopLocate(){
		//停止定位
		if(null != mAMapLocationManager){
			if(null != mAMapLocationManager){
				mAMapLocationManager.removeUpdates(locationListener);
				// The proxy is destroyed and the field nulled, so startLocate must fetch a new
				// instance instead of reusing this one.
				mAMapLocationManager.destroy();
			}
			mAMapLocationManager = null;
			
			Log.d(TAG, "AMapManager stopLocate");
		}
		
	}

	/**
	 * 0:未知方式定位
	 * 2:已有定位来源（GPS及网络基站均按此返回）
	 * @return
	 */
	public int getGPSLocateType(){
		if(null != mLastLocationInfo){
			String sProvider = mLastLocationInfo.getProvider();
			if(null == sProvider || sProvider.isEmpty()){
				return 0;
			}else{
				return 2;
			}
		}
		return 0;
	}

}
