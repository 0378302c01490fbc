// Stand-in for China Mobile's com.cmsc.cmmusic.init.GetAppInfoInterface (cmmusic / Migu SDK): what the
// Migu service needs to know about the app and the phone, read from the device.
//  - getAppid: the app's Migu app id, from the <meta-data android:name="cmmusic_appid"> of the
//    <application> in the manifest (null when absent);
//  - getIMSI: the SIM's subscriber id (TelephonyManager.getSubscriberId), null without a SIM or without
//    permission to read it;
//  - getNetMode: the type name of the active network ("WIFI", "MOBILE", ...), "" with no network.
package com.cmsc.cmmusic.init;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class GetAppInfoInterface {
	public static final String META_APPID = "cmmusic_appid";

	public static String getAppid(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData == null || !info.metaData.containsKey(META_APPID)) return null;
			// a numeric value in the manifest comes back as an Integer
			return String.valueOf(info.metaData.get(META_APPID));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) return null;
		try {
			return tm.getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getNetMode(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) return "";
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "WIFI";
		case ConnectivityManager.TYPE_MOBILE:
			return "MOBILE";
		default:
			return info.getTypeName();
		}
	}
}
