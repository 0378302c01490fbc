// Stand-in for the error object of AMap's location SDK, as returned by AMapLocation.getAMapException():
// error code 0 means the fix is good. The stand-in's fixes (from LocationManagerProxy.feed or Android's
// location manager) are all good.
package com.amap.api.location;

public class AMapLocException {
	public static final int ERROR_CODE_OK = 0;

	public int getErrorCode() {
		return ERROR_CODE_OK;
	}
}
