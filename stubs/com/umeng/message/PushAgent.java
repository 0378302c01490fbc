// Stand-in for Umeng's com.umeng.message.PushAgent (Umeng push SDK). There is no push service here, so
// onAppStart, enable and disable do nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent sInstance;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) sInstance = new PushAgent();
		return sInstance;
	}

	public void onAppStart() {
	}

	public void enable() {
	}

	public void disable() {
	}
}
