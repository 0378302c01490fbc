/*
 * Application subclass that keeps a static application context, holds weakly referenced low-memory
 * listeners, and reacts to system callbacks. A language change updates the request builder's
 * language, asks the config to recycle memory, reinitializes the dictionary and starts an init
 * thread. A trim at the highest level notifies the config and then every live listener.
 */
package com.belsazo.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.belsazo.sdk.base.Dictionary;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.RequestSynthesizer;
import com.belsazo.sdk.task.InitThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BelsazoApplication extends Application {
		
	/**
	 * Set in init from onCreate, so getContext returns null until the application has been
	 * created.
	 */
	private static Context context;
	
	public interface OnLowMemoryListener {
		public void onLowMemoryReceived();
	}
	
	/**
	 * Weak references let listeners be collected without unregistering, and both loops below drop
	 * cleared entries as they walk.
	 */
	private ArrayList<WeakReference<OnLowMemoryListener>> mLowMemoryListeners;
	
    public static Context getContext() {
        return context;
    }
    
    public void registerOnLowMemoryListener(OnLowMemoryListener listener) {
    	if (listener == null || mLowMemoryListeners == null) return;
    	
    	mLowMemoryListeners.add(new WeakReference<BelsazoApplication.OnLowMemoryListener>(listener));
    }
    
    public void unregisterOnLowMemoryListener(OnLowMemoryListener listener) {
    	if (listener == null || mLowMemoryListeners == null) return;
    	
    	// i advances only when nothing is removed, so a removal never skips the entry that shifts
    	// down; with [A, cleared, B] and listener B, both later entries go and [A] remains.
    	for (int i=0; i<mLowMemoryListeners.size(); ) {
    		OnLowMemoryListener l = mLowMemoryListeners.get(i).get();
    		if (l == null || l == listener) {
    			mLowMemoryListeners.remove(i);
    		}
    		else {
    			i++;
    		}
    	}
    }
	
	private void init() {
		BelsazoApplication.context = this.getApplicationContext();
		
		if (mLowMemoryListeners == null)
			mLowMemoryListeners = new ArrayList<WeakReference<OnLowMemoryListener>>(); 
	}
	
	public void onCreate() {
		super.onCreate();
		
		init();
	}
	
	private void startInitThread() {
		InitThread thread = new InitThread(null);
		thread.start();
	}
	
	private void processLowMemory() {
		if (mLowMemoryListeners == null) return;
		
		for (int i=0; i<mLowMemoryListeners.size(); ) {
			OnLowMemoryListener l = mLowMemoryListeners.get(i).get();
    		if (l == null) {
    			mLowMemoryListeners.remove(i);
    		}
    		else {
    			l.onLowMemoryReceived();
    			i++;
    		}
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {	
		if (newConfig == null) return ;
		
		RequestSynthesizer requestSynthesizer = RequestSynthesizer.getInstance();
		String sLanguage = newConfig.locale.getLanguage();
		// When the language is the one the synthesizer already uses, only the superclass runs and
		// nothing is reloaded.
		if (requestSynthesizer.getlanguage().equals(sLanguage)) {
			super.onConfigurationChanged(newConfig);
			return ;
		}
		
		requestSynthesizer.setLanguage(sLanguage);
			
		/** Clear memory, when language changed */
		MyConfig myconfig = MyConfig.getInstance(); 
		if (myconfig != null) {
			if (myconfig.isLogOut()) {
				Log.d(myconfig.getTag(), "onConfigurationChanged:" + sLanguage);
			}
			myconfig.checkMemoryRecycle();
		}
		
		super.onConfigurationChanged(newConfig);
		
		Dictionary dictionary = Dictionary.getInstance();
		dictionary.init();
				
		startInitThread();		
	}
	
	public void onTrimMemory(int level) {
		
		MyConfig myconfig = MyConfig.getInstance();
		if (myconfig == null) return ;
		
		if (myconfig.isLogOut()) {
			Log.d(myconfig.getTag(), "BelsazoApplication onTrimMemory:" + level);
		}		
		// 80 is the value of TRIM_MEMORY_COMPLETE; lower levels are only logged and do not reach
		// the superclass.
		if (level >= 80) {
			myconfig.processLowMemory(context);
			processLowMemory();
			super.onTrimMemory(level);
		}
	}
}
