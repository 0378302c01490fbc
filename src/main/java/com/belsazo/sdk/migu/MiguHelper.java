/*
 * Runs a set of ringtone service calls against an enabler server and reports each result to a
 * caller-supplied Handler. Every public call except the fast path of miguInit runs on a
 * ThreadManager network thread. It builds a GET URL from the shared base domain, an endpoint path,
 * the app id, net mode and IMSI plus any extra parameters, fetches it with HttpCore.get, and posts
 * the raw response string with its own MSG_* code. The base domain is fixed in the constructor,
 * and the weakly held Context is read on every request.
 */
package com.belsazo.sdk.migu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cmsc.cmmusic.init.GetAppInfoInterface;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.SystemConfig;
import com.belsazo.sdk.utils.HttpCore;
import com.tencent.open.utils.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Hashtable;

public class MiguHelper {
	/**
	 * The message codes go in Message.what, so one Handler can tell apart the replies to the
	 * different calls.
	 */
	public static final int MSG_INIT=1;
	public static final int MSG_OPEN_CHECK=2;
	public static final int MSG_GET_CURRENT_RINGTONE=3;
	public static final int MSG_SET_RINGTONE=4;
	public static final int MSG_OPEN_RINGTONE=5;
	public static final int MSG_GET_RINGTONE_LIBRARY=6;
	public static final int MSG_ORDER_RINGTONE=7;
	// The enabler server comes from the settings (belsazo.prop: migu_server, migu_server_port).
	private final String ENABLER_URL_DOMAIN;
	/**
	 * A weak reference does not keep the caller's Context alive; once it is collected, get()
	 * returns null and that null is passed to GetAppInfoInterface.
	 */
	private WeakReference<Context> mContext;
	private Handler mUIHandler ;

	public MiguHelper(Context ctx,Handler handler){
		mContext = new WeakReference<>(ctx);
		mUIHandler = handler;
		SystemConfig config = MyConfig.getInstance().getSystemConfig();
		ENABLER_URL_DOMAIN = "http://" + config.getMiguServer() + ":" + config.getMiguServerPort() + "/mi-gu/";
	}
	
	/**
	 * Builds "url?appId=A&netMode=N&imsi=I" and then adds "&key=value" for each extra parameter in
	 * HashMap iteration order, so the order of extras is not fixed. Values are appended exactly as
	 * given, with no encoding step here.
	 */
	private String buildRequestParams(String url, HashMap<String,String> params){
		StringBuilder result = new StringBuilder();
    	result.append(String.format("%s?" +
    			"appId=%s&" +
    			"netMode=%s&" +
    			"imsi=%s", url,
    			GetAppInfoInterface.getAppid(mContext.get()),
    			GetAppInfoInterface.getNetMode(mContext.get()),
    			GetAppInfoInterface.getIMSI(mContext.get())));
    	// A null map adds nothing, which is how the query-only endpoints call it.
    	if(params != null){
    		for(String key : params.keySet()){
    			result.append("&").append(key).append("=").append(params.get(key));
    		}
    	}
    	Log.e("TT","buildRequestParams:"+result.toString());
    	return result.toString();
	}

	/**
	 * 在执行其他咪咕业务前首先调用本函数，获取初始化结果
	 * @param ctx
	 */
	public void miguInit(final Context ctx) {
		// With an IMSI already readable, success is reported at once on the calling thread.
		// Otherwise initCmmEnv runs on a network thread.
		String imsi = GetAppInfoInterface.getIMSI(ctx);
		if (imsi != null && !TextUtils.isEmpty(imsi)) {
			Message msg = new Message();
			msg.what = MSG_INIT;
			// The fast path sends a fixed String, while the other path sends a Hashtable, so the
			// receiver must check the type of msg.obj.
			msg.obj = "{code=0,desc=初始化成功}";
			// Without a handler the result is dropped and nothing else reports it.
			if (mUIHandler != null)
				mUIHandler.sendMessage(msg);
		} else {
			ThreadManager.executeOnNetWorkThread(new Runnable() {
				@Override
				public void run() {
					Hashtable<String, String> table = InitCmmInterface
							.initCmmEnv(ctx);
					Message msg = new Message();
					msg.what = MSG_INIT;
					// The Hashtable from initCmmEnv is forwarded unchanged, and the receiver
					// interprets its keys.
					msg.obj = table;
					if (mUIHandler != null)
						mUIHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * 彩铃业务-->开通检测
	 */
	public void crbtOpenCheck() {
        ThreadManager.executeOnNetWorkThread(new Runnable() {
			@Override
			public void run() {
				// The request runs off the calling thread because HttpCore.get blocks on the
				// network.
				String urlPrefix = ENABLER_URL_DOMAIN+"crbt/open/check.json";
				String url = buildRequestParams(urlPrefix,null);
				String rs = HttpCore.get(url);
				// The response is forwarded unparsed in msg.obj; obtainMessage reuses a pooled
				// Message rather than allocating one.
				if (mUIHandler != null) {
					mUIHandler.obtainMessage(MSG_OPEN_CHECK, rs)
							.sendToTarget();
				}
			}
		});
	}
	
	/**
	 * 彩铃业务-->开通
	 */
	public void openRingtone(){
        ThreadManager.executeOnNetWorkThread(new Runnable() {
			@Override
			public void run() {
				// Same request-and-forward pattern as the open check, but the reply carries
				// MSG_OPEN_RINGTONE.
				String urlPrefix = ENABLER_URL_DOMAIN+"crbt/open.json";
				String url = buildRequestParams(urlPrefix,null);
				String rs = HttpCore.get(url);
				if (mUIHandler != null) {
					mUIHandler.obtainMessage(MSG_OPEN_RINGTONE, rs)
							.sendToTarget();
				}
			}
		});
	}
	
	/**
	 * 彩铃业务-->获取当前彩铃
	 */
	public void getCurrentRingtone(){
		ThreadManager.executeOnNetWorkThread(new Runnable() {
			@Override
			public void run() {
				// Queries the current ringtone for this subscriber, identified only by the appId,
				// netMode and imsi parameters.
				String urlPrefix = ENABLER_URL_DOMAIN+"crbt/msisdn/query.json";
				String url = buildRequestParams(urlPrefix,null);
				String rs = HttpCore.get(url);
				if (mUIHandler != null) {
					mUIHandler.obtainMessage(MSG_GET_CURRENT_RINGTONE, rs)
							.sendToTarget();
				}
			}
		});
	}
	
	/**
	 * 彩铃业务-->获取彩铃库
	 */
	public void getRingtoneLibrary(){
		ThreadManager.executeOnNetWorkThread(new Runnable() {
			@Override
			public void run() {
				// Queries the ringtone box (library), and the reply carries
				// MSG_GET_RINGTONE_LIBRARY.
				String urlPrefix = ENABLER_URL_DOMAIN+"crbt/box/query.json";
				String url = buildRequestParams(urlPrefix,null);
				String rs = HttpCore.get(url);
				if (mUIHandler != null) {
					mUIHandler.obtainMessage(MSG_GET_RINGTONE_LIBRARY, rs)
							.sendToTarget();
				}
			}
		});
	}
	
	/**
	 * 彩铃业务-->订购
	 */
	public void orderRingtone(final String musicId){
		ThreadManager.executeOnNetWorkThread(new Runnable() {
			@Override
			public void run() {
				String urlPrefix = ENABLER_URL_DOMAIN+"crbt/order.json";
				HashMap<String, String> params = new HashMap<>();
				// A null musicId is kept in the HashMap, and StringBuilder.append then writes the
				// text "null", giving "...&musicId=null".
				params.put("musicId", musicId);
				String url = buildRequestParams(urlPrefix,params);
				String rs = HttpCore.get(url);
				if (mUIHandler != null) {
					mUIHandler.obtainMessage(MSG_ORDER_RINGTONE, rs)
							.sendToTarget();
				}
			}
		});
	}
	
	/**
	 * 彩铃业务-->设置默认彩铃
	 */
	public void setRingtone(final String crbtId){
		ThreadManager.executeOnNetWorkThread(new Runnable() {
			@Override
			public void run() {
				String urlPrefix = ENABLER_URL_DOMAIN+"crbt/box/default.json";
				HashMap<String, String> params = new HashMap<>();
				// The id goes through buildRequestParams the same way as musicId in orderRingtone.
				params.put("crbtId", crbtId);
				String url = buildRequestParams(urlPrefix,params);
				String rs = HttpCore.get(url);
				if (mUIHandler != null) {
					mUIHandler.obtainMessage(MSG_SET_RINGTONE, rs)
							.sendToTarget();
				}
			}
		});
	}

}
