/*
 * Handler base class that holds its Service weakly. getRefercence yields null once the Service is
 * collected or once setDiscardMsgFlag has run.
 */
package com.belsazo.sdk.base;

import android.app.Service;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakServiceHandler extends Handler {

	WeakReference<Service> mService;
	
	private boolean bDiscardMsg = false;
	
	public WeakServiceHandler(Service activity) {
		mService = new WeakReference<Service>(activity);
		bDiscardMsg = false;
	}
	
	/**
	 * Ignores its argument, always enables discarding and drops the reference for good.
	 */
	public void setDiscardMsgFlag(boolean bDiscard) {
		bDiscardMsg = true;
		mService.clear();
	}
	
	protected Service getRefercence() {
		Service service = null;
		service = mService.get();
		if (bDiscardMsg) {
			service = null;
		} else {
			if (service == null) {
				service = null;
			}
		}
		
		return service;
	}

}
