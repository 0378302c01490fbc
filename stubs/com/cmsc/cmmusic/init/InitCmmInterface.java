// Stand-in for China Mobile's com.cmsc.cmmusic.init.InitCmmInterface (cmmusic / Migu SDK): sets up the Migu
// environment, which needs a SIM (a subscriber id) and a network. The answer is a table with "code"
// ("0" = ready) and "desc".
package com.cmsc.cmmusic.init;

import android.content.Context;
import android.text.TextUtils;

import java.util.Hashtable;

public final class InitCmmInterface {
	public static Hashtable<String, String> initCmmEnv(Context context) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		if (TextUtils.isEmpty(GetAppInfoInterface.getIMSI(context))) {
			result.put("code", "1");
			result.put("desc", "未检测到SIM卡");
		} else if (TextUtils.isEmpty(GetAppInfoInterface.getNetMode(context))) {
			result.put("code", "2");
			result.put("desc", "网络不可用");
		} else {
			result.put("code", "0");
			result.put("desc", "初始化成功");
		}
		return result;
	}
}
