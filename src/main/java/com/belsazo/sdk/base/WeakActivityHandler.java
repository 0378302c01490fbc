/*
 * Handler base class that holds its Activity only through a WeakReference, so queued messages do
 * not keep the Activity alive. Subclasses call getRefercence, which returns null once the Activity
 * has been collected or after setDiscardMsgFlag.
 */
package com.belsazo.sdk.base;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakActivityHandler extends Handler {

    WeakReference<Activity> mActivity;
    
    private boolean bDiscardMsg = false;
    
    public WeakActivityHandler(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
        bDiscardMsg = false;
    }
    
    /**
     * Any argument, even false, turns discarding on and clears the reference; nothing turns it
     * back off.
     */
    public void setDiscardMsgFlag(boolean bDiscard) {
        bDiscardMsg = true;
        mActivity.clear();
    }
    
    protected Activity getRefercence() {
        Activity activity = null;
        activity = mActivity.get();
        if (bDiscardMsg) {
            activity = null;
        } else {
            if (activity == null) {
                activity = null;
            }
        }
        
        return activity;
    }

}
