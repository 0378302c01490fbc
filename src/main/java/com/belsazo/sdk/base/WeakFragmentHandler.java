/*
 * Handler base class that reaches its Fragment only through a WeakReference. getRefercence returns
 * null after the Fragment is collected or after setDiscardMsgFlag, so subclasses must check for
 * null before touching it.
 */
package com.belsazo.sdk.base;

import android.os.Handler;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public class WeakFragmentHandler extends Handler {

    WeakReference<Fragment> mFragment;

    private boolean bDiscardMsg = false;

    public WeakFragmentHandler(Fragment fragment) {
        mFragment = new WeakReference<Fragment>(fragment);
        bDiscardMsg = false;
    }

    /**
     * The argument is not read: discarding always becomes permanent and the reference is cleared.
     */
    public void setDiscardMsgFlag(boolean bDiscard) {
        bDiscardMsg = true;
        mFragment.clear();
    }

    protected Fragment getRefercence() {
        Fragment fragment = null;
        fragment = mFragment.get();
        if (bDiscardMsg) {
            fragment = null;
        } else {
            if (fragment == null) {
                fragment = null;
            }
        }
        return fragment;
    }

}
