/*
 * Fetches one URL on a background thread and turns the outcome into a string: the UTF-8 body on
 * HTTP 200, or a "{code:N}" string for a non-200 status or for no network. The constructor fixes
 * the handler and the HTTP method mode. execute passes the URL to doInBackground, which performs
 * the request and stores the string in mResult. onPostExecute then notifies the handler on the UI
 * thread. The request type is a caller-set tag that the request itself never reads.
 */
package com.belsazo.sdk.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.MyConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one HTTP request off the UI thread and keeps the body, or a "{code:N}" JSON string, in
 * mResult for getResultString; the handler only gets MSG_REQUEST_FINISH on completion and must read
 * the result itself.
 */
public class RequestTask extends AsyncTask<String, Integer, String> {
    /**
     * Written only in doInBackground; stays null before that, for a null or empty URL, or when an
     * exception stops a result string from being built.
     */
    private String mResult;
    private Handler mHandler;
    /**
     * Stored and returned only; the request logic never reads it.
     */
    private int iRequestType;
    private int mMode = 0;

    private MyConfig myconfig = MyConfig.getInstance();


    /**
     * A mode of 0 makes the request a POST; any other value keeps HttpURLConnection's default
     * method, GET.
     */
    public RequestTask(Handler mHandler, int mode) {
        this.mHandler = mHandler;
        mMode = mode;
    }


    public void setRequestType(int iRequestType) {
        this.iRequestType = iRequestType;
    }

    public int getRequestType() {

        return iRequestType;

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }


    @Override
    protected String doInBackground(String... params) {
        String sResult = null;
        // Only the first parameter is used; a null or empty URL returns null and leaves mResult
        // untouched.
        String sUrl = params[0];
        if (sUrl == null) {
            return null;
        } else {
            if (sUrl.isEmpty()) {
                return null;
            }
        }

        if (myconfig.isLogOut()) {
            Log.d(myconfig.getTag(), "url:" + sUrl);
        }

        // Refreshes the network state so that the following getNetworkType check reflects the
        // current connection.
        myconfig.checkNetwork();
        // No network available: report code 6 without connecting
        if (myconfig.getNetworkType() == 0) {
            sResult = "{code:6}";
            mResult = "{code:6}";
        } else {
            int iUrlCode;
            HttpURLConnection urlConn = null;
            try {
                URL url = new URL(sUrl);
                urlConn = (HttpURLConnection) url.openConnection();
                // Both the connect phase and each read of the body are bounded at 3000 ms.
                urlConn.setConnectTimeout(3000);
                urlConn.setReadTimeout(3000);

                if (mMode == 0) urlConn.setRequestMethod("POST");
                urlConn.connect();

                iUrlCode = urlConn.getResponseCode();
                if (myconfig.isLogOut()) {
                    Log.d(myconfig.getTag(), "getResponseCode:" + iUrlCode);
                }
                // Any other status is encoded in the same shape as the offline case, for example a
                // 404 becomes "{code:404}".
                if (iUrlCode == HttpURLConnection.HTTP_OK) {
                    ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
                    InputStream inStream = urlConn.getInputStream();
                    byte[] buff = new byte[1024];
                    int rc = 0;
                    int iTempTotalLen = 0;
                    // Reads in chunks of up to 1024 bytes until -1, so a 2500-byte body arrives in
                    // at least three reads; the running total is only logged.
                    while ((rc = inStream.read(buff)) != -1) {
                        swapStream.write(buff, 0, rc);
                        iTempTotalLen += rc;
                    }
                    if (myconfig.isLogOut()) {
                        Log.d(myconfig.getTag(), "contentLength:" + iTempTotalLen);
                    }
                    byte[] in2b = swapStream.toByteArray();
                    // The body is always decoded as UTF-8, whatever charset the response declares.
                    sResult = new String(in2b, "UTF-8");

                    inStream.close();
                    swapStream.close();
                } else {
                    sResult = "{code:" + iUrlCode + "}";
                }
                if (myconfig.isLogOut()) {
                    Log.d(myconfig.getTag(), "result:" + sResult);
                }
                urlConn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }
            mResult = sResult;
        }

        return sResult;
    }

    public String getResultString() {

        return mResult;

    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        super.onProgressUpdate(values);
    }


    @Override
    protected void onPostExecute(String result) {
        // The message carries no data, so the receiver must call getResultString on this task;
        // with a null handler no notification is sent.
        if (mHandler != null) mHandler.sendEmptyMessage(BelsazoConstant.MSG_REQUEST_FINISH);
        super.onPostExecute(result);
    }
}
