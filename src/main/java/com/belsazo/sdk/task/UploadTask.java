/*
 * Runs one HTTP request on an AsyncTask background thread. When the given local file exists, it
 * streams that file as a single multipart/form-data part; otherwise it only connects to the URL.
 * doInBackground returns one of three things and stores it in mResult: the response body for HTTP
 * 200, a "{code:N}" string for other statuses or for no network, or null for an empty URL or an
 * early exception. Upload progress moves from the read loop through publishProgress into
 * onProgressUpdate. onPostExecute then sends MSG_UPLOAD_FINISH, and the handler reads the result
 * back through getResultString.
 */
package com.belsazo.sdk.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.MyConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadTask extends AsyncTask<String, Integer, String> {

    private Handler mHandler = null;
    /**
     * A mode of 0 sets the method to POST; any other value leaves HttpURLConnection's default
     * method.
     */
    private int mMode = 0;
    private String mResult;
    /**
     * Holds the last published percentage, from 0 to 100. doInBackground resets it to 0, and
     * afterwards only onProgressUpdate on the main thread changes it.
     */
    private int mPercent = 0;
    /**
     * Only kept for the caller to read back through getRequestType; the request itself never uses
     * it.
     */
    private int iRequestType;
    /**
     * When this is false, progress is still stored in mPercent, but no MSG_PROGRESS_UPDATE message
     * is sent.
     */
    private boolean bEnableSendUpdateProgress = false;

    private MyConfig myconfig = MyConfig.getInstance();

    public UploadTask(Handler handler, int mode) {
        mHandler = handler;
        mMode = mode;
    }

    public void setRequestType(int iRequestType) {
        this.iRequestType = iRequestType;
    }

    public int getRequestType() {
        return iRequestType;
    }

    public void setEnableSendUpdateProgress(boolean bEnable) {
        bEnableSendUpdateProgress = bEnable;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @SuppressWarnings("resource")
    @Override
    protected String doInBackground(String... params) {
        mPercent = 0;
        String sResult = null;
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";

        // params needs at least four values, in this order: the URL, the local file path, the
        // remote file name sent as filename, and the form field name. With fewer, this throws
        // before any work starts.
        String url=params[0];
        String sLocaleFile=params[1];
        String sRemoteFile=params[2];
        String sTag = params[3];

        if (url == null || url.isEmpty()) {
            return sResult;
        }

        if (myconfig.isLogOut()) {
            Log.d(myconfig.getTag(), "url:" + url);
            Log.d(myconfig.getTag(), "local:" + sLocaleFile);
            Log.d(myconfig.getTag(), "remote:" + sRemoteFile);
            Log.d(myconfig.getTag(), "tag:" + sTag);
        }

        // checkNetwork runs first so that getNetworkType reflects the current state; when no
        // network is found, no connection is opened.
        myconfig.checkNetwork();
        // No network available
        if (0 == myconfig.getNetworkType()) {
            sResult = "{code:6}";

            mResult = sResult;

            return mResult;
        }

        boolean bFileExist = false;
        long total=0;
        // A null, empty or missing path leaves bFileExist false, so the request is sent with no
        // body. total is the file size and serves as the progress denominator.
        if (sLocaleFile != null && !sLocaleFile.isEmpty()) {
            File file = new File(sLocaleFile);
            bFileExist = file.exists();
            total = file.length();
        }

        HttpURLConnection urlConn = null;
        try {
            URL myFileUrl = new URL(url);
            urlConn = (HttpURLConnection) myFileUrl.openConnection();
            if (0 == mMode) {
                urlConn.setRequestMethod("POST");
            }
            if (bFileExist) {
                if (myconfig.isLogOut()) {
                    Log.d(myconfig.getTag(), "UploadTask:" + sLocaleFile);
                }
                // Chunked streaming sends the body in 128 KiB chunks with no Content-Length, so
                // the file is never held in memory all at once. Reads time out after 5000 ms.
                urlConn.setReadTimeout(5000);
                urlConn.setChunkedStreamingMode(128*1024);
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Connection", "Keep-Alive");
                urlConn.setRequestProperty("Charset", "UTF-8");
                urlConn.setRequestProperty("Content-Type",
                        "multipart/form-data;boundary=" + boundary);
                DataOutputStream ds = new DataOutputStream(
                        urlConn.getOutputStream());
                // The part is written as a delimiter line, then Content-Disposition naming field
                // sTag and filename sRemoteFile, then a blank line before the raw bytes. No part
                // Content-Type is written.
                ds.writeBytes(twoHyphens + boundary + end);
                ds.writeBytes("Content-Disposition: form-data; name=\""+sTag+"\";filename=\""
                        + sRemoteFile + "\"" + end);
                ds.writeBytes(end);
                FileInputStream fStream = new FileInputStream(sLocaleFile);
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                int length = -1;
                int uploadFilePosition = 0;
                int percent = 0;
                int oldpercent = 0;
                while ((length = fStream.read(buffer)) != -1) {
                    ds.write(buffer, 0, length);
                    uploadFilePosition += length;
                    if (total > 0) {
                        // Example: with total 4096, the second 1024-byte read brings the position
                        // to 2048, which gives 50. A value is published only when the integer
                        // percent changes. An empty file keeps percent at 0 until the final 100.
                        percent = (int) (((float) uploadFilePosition / (float) total) * 100);
                    }
                    if (percent != oldpercent) {
                        publishProgress(percent);
                        oldpercent = percent;
                    }
                }
                // The closing CRLF and the delimiter with a trailing -- end the multipart body.
                // 100 is then published again even if the loop already reached it.
                ds.writeBytes(end);
                ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
                percent = 100;
                publishProgress(percent);
                fStream.close();
                ds.flush();
                ds.close();
            } else {
                if (myconfig.isLogOut()) {
                    Log.d(myconfig.getTag(), "UploadTask:Request");
                }
                urlConn.connect();
            }

            // getResponseCode sends the request if it has not gone out yet, then waits for the
            // status line.
            int iUrlCode = urlConn.getResponseCode();
            if (iUrlCode == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                InputStream inputStream = urlConn.getInputStream();
                byte[] data = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, len);
                }
                sResult = new String(outputStream.toByteArray(), "UTF-8");
                inputStream.close();
                outputStream.close();
            } else {
                // A status other than 200 is reported without reading the body; for example, 404
                // gives {code:404}.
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
        return mResult;
    }

    public String getResultString() {
        return mResult;
    }

    public int getUploadPercent() {
        return mPercent;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // The percent is stored before the handler is notified, so getUploadPercent already
        // returns it when message MSG_PROGRESS_UPDATE is handled.
        mPercent = progress[0];
        if (bEnableSendUpdateProgress && mHandler != null) {
            mHandler.sendEmptyMessage(BelsazoConstant.MSG_PROGRESS_UPDATE);
        }
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(String result) {
        if (mHandler != null) {
            // MSG_UPLOAD_FINISH carries no payload and is sent even for a null result; the handler
            // reads it through getResultString.
            mHandler.sendEmptyMessage(BelsazoConstant.MSG_UPLOAD_FINISH);
        }
        super.onPostExecute(result);
    }
}
