// Stand-in for the error object of AMap's location SDK, as returned by AMapLocation.getAMapException():
// error code 0 means the fix is good.
package com.amap.api.location;

public class AMapLocException {
	public static final int ERROR_CODE_OK = 0;

	private final int mErrorCode;
	private final String mErrorMessage;

	public AMapLocException() {
		this(ERROR_CODE_OK, "success");
	}

	public AMapLocException(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
