package com.belsazo.sdk.utils;

import android.util.Log;

import com.belsazo.sdk.base.BelsazoConstant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking HTTP helper for callers that already run on a worker thread (the Migu ringtone
 * requests and the WeChat token request). It must not be called on the UI thread.
 */
public class HttpCore {

	/**
	 * Sends a GET to the full url and returns the body as UTF-8 text. Any status other than 200,
	 * a bad url or a network error gives null, so callers treat null as "no answer".
	 */
	public static String get(String url) {
		// Stays null unless a 200 answer is read in full.
		String sResult = null;
		if (url == null || url.isEmpty()) {
			return null;
		}

		HttpURLConnection urlConn = null;
		try {
			URL oUrl = new URL(url);
			urlConn = (HttpURLConnection) oUrl.openConnection();
			// Same connect and read bounds as the request tasks.
			urlConn.setConnectTimeout(3000);
			urlConn.setReadTimeout(3000);
			urlConn.setRequestMethod("GET");
			urlConn.connect();

			int iUrlCode = urlConn.getResponseCode();
			if (BelsazoConstant.IS_LOG_OUT) {
				Log.d(BelsazoConstant.TAG, "HttpCore.get:" + url + " code:" + iUrlCode);
			}
			if (iUrlCode == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				InputStream inStream = urlConn.getInputStream();
				byte[] buffer = new byte[1024];
				int iLen;
				while ((iLen = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, iLen);
				}
				// The body is decoded only once it is complete, so a multi-byte UTF-8 character
				// split across two 1024-byte reads stays whole.
				sResult = new String(outStream.toByteArray(), "UTF-8");
				inStream.close();
				outStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			sResult = null;
		} finally {
			if (urlConn != null) {
				// Runs on every path, including a non-200 status where the body is never read.
				urlConn.disconnect();
			}
		}
		return sResult;
	}
}
