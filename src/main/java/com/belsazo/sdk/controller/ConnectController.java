/*
 * Keeps one line-based TCP connection to a configured server on its own thread. It sends a JSON
 * handshake first, then forwards queued run figures and location samples as single-line JSON
 * strings about once a second. Callers set the server and identity before start, then feed data
 * through addRunData and addLocationData, which queue only while the working flag is set. A second
 * thread appends each received line to a shared buffer, which readMessage consumes under the
 * object lock. When the connection is lost, run closes it, waits six seconds and reconnects,
 * giving up after a bounded number of tries; stopRun ends the loop.
 */
package com.belsazo.sdk.controller;

import android.util.Log;

import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.NetParse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * 网络管理器
 */
public class ConnectController extends Thread{
    /**
     * Sent in the handshake; uid and mid are also sent in the closing message.
     */
    private int uid;
    private int mid;
    private int mode;

    /**
     * The constructor clears it; run sets it only when the first connect succeeds. It is cleared
     * by stopRun or when retries run out, which ends both the main loop and readThread.
     */
    private boolean bWorking = true;//线程工作标志
    /**
     * Cleared by readThread, sendMessage or the socket checks in run; run reacts to false by
     * closing and reconnecting.
     */
    private boolean bConnected;//是否连接

    private String sServer;
    private int port;
    private Socket socket;
    private PrintWriter writer;
    private BufferedReader reader;

    /**
     * With network, reconnecting stops once iCount reaches this value; with no network, it stops
     * once iCount exceeds it.
     */
    private final int RETRY_COUNT = 5;
    /**
     * Seconds waited after each close before the network is checked and a reconnect is tried.
     */
    private final int CONNECT_TIME_SPACE = 6;//s
    private MyConfig myconfig;
    private NetParse mNetParse;
    /**
     * Text from the first '{' up to, but not including, the next '}' of the last message that
     * readMessage found.
     */
    private String sMsgContent;

    /**
     * Holds one of the STATE_ constants below and is exposed through getConnectState.
     */
    private int iConnectedState;
    public static final int STATE_NOT_START=0;
    public static final int STATE_DISCONNECTED=1;
    public static final int STATE_CONNECTED=2;
    public static final int STATE_CONNECTING=3;

    /**
     * One queued run sample; the first constructor argument is stored as bpm.
     */
    private class runInfo{
        public runInfo(int index, int speed, int distance, int runTime, boolean bRunning){
            this.bpm = index;
            this.speed = speed;
            this.distance = distance;
            this.runTime = runTime;
            this.bRunning = bRunning;
        }
        public int bpm;
        public int speed;
        public int distance;
        public int runTime;
        public boolean bRunning;
    };

    private class runPos{
        public runPos(double lat, double lng, double angle){
            this.lat = lat;
            this.lng = lng;
            this.angle = angle;
        }
        public double lat;
        public double lng;
        public double angle;
    };

    /**
     * Started once by run after the first successful connect. It reads lines until the working
     * flag clears, sleeping a second when nothing arrives. Because the reader field is read on
     * every pass, it picks up the new reader after a reconnect.
     */
    private Thread readThread=new Thread() {
        public void run() {
            String sReceive;
            // Checked only once; inside the loop, a null reader during a reconnect just leads to
            // the one-second sleep.
            if(reader == null)
                return;
            while(isWorking() == true){
                try {
                    sReceive = null;
                    if(reader != null){
                        sReceive = reader.readLine();
                        // readLine returns null at end of stream; the connection is then marked
                        // lost so the main loop in run closes and reconnects.
                        if(sReceive == null)
                            setConnectedFlag(false);
                    }
                    if(sReceive == null || sReceive.isEmpty()){
                        if(myconfig.isLogOut())
                            Log.d(myconfig.getTag(), "readThread sleep");
                        Thread.sleep(1000);
                    }
                    else{
                        // Appends under the controller's lock, so it cannot interleave with
                        // readMessage trimming the same buffer.
                        synchronized (ConnectController.this) {
                            // readLine drops the line terminator, so consecutive lines join
                            // directly: {"a":1} then {"b":2} become {"a":1}{"b":2}.
                            sNetdata += new String (sReceive.getBytes(), "UTF-8");
                        }
                    }
                } catch (Exception e) {
                    setConnectedFlag(false);
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Must be called before start; run uses these for the first connect and for every reconnect.
     */
    public void setServerInfo(String strServerIP, int server_port){
        sServer = strServerIP;
        port = server_port;
    }

    /**
     * Only uid, mid and mode are stored, and they must be set before start because the handshake
     * sends them.
     */
    public void setInfo(int uid, int mid, int mode, String username, String musicname, String musicUrl, String musicLogoUrl){
        this.uid = uid;
        this.mid = mid;
        this.mode = mode;
    }

    String textArea = new String();
    private List<runPos> mPosList;
    private List<runInfo> mInfoList;

    /**
     * The lists are synchronized because callers add to them from their own thread while run
     * removes from them.
     */
    public ConnectController(){
        myconfig = MyConfig.getInstance();
        mNetParse = NetParse.getInstance();
        iConnectedState = this.STATE_NOT_START;
        bWorking = false;
        mPosList = Collections.synchronizedList(new ArrayList<runPos>());
        mInfoList = Collections.synchronizedList(new ArrayList<runInfo>());

        sNetdata = "";
    }

    /**
     * For example, uid 7, mode 1 and mid 3 give {"ui":7,"mo":"1","mi":3}; mode is written as a
     * quoted string.
     */
    private void sendInitData(){
        String send = "{\"ui\":"+uid;
        send += ",\"mo\":\"" +mode+"\"";
        send += ",\"mi\":"+mid+"}";
        if(myconfig.isLogOut())
            Log.d(myconfig.getTag(), "sendInitData:" + send);
        sendMessage(send);
    }

    /**
     * For example, uid 7 and mid 3 give {"ui":7,"mi":3,"msg":"_c_"}.
     */
    private void sendDeinitData(){
        String send = "{\"ui\":"+uid;
        send += ",\"mi\":"+mid;
        send += ",\"msg\":\"_c_\"}";
        if(myconfig.isLogOut())
            Log.d(myconfig.getTag(), "sendDeinitData:" + send);
        sendMessage(send);
    }

    /**
     * Samples given before run's first connect succeeds, or after stopRun, are dropped.
     */
    public void addLocationData(double lat, double lng, double angle){
        if(isWorking() == true){
            runPos node = new runPos(lat, lng, angle);
            mPosList.add(node);
        }
    }

    /**
     * The doubles use Java's default formatting, for example {"lat":1.5,"lng":2.25,"angle":90.0}.
     */
    private void sendLocationData(double lat, double lng, double angle){
        String send = "{\"lat\":"+lat;
        send += ",\"lng\":"+lng;
        send += ",\"angle\":"+angle+"}";
        if(myconfig.isLogOut())
            Log.d(myconfig.getTag(), "sendLocationData:" + send);
        sendMessage(send);
    }

    /**
     * lty is 0 while running and 1 otherwise: bpm 120, distance 500, runTime 60, speed 8, running
     * gives {"bpm":120,"dst":500,"rt":60,"lty":0,"ps":8}.
     */
    private void sendRunInfo(int bpm, int distance, int runTime, int speed, boolean bRunning){
        String send = "{\"bpm\":"+bpm;
        send += ",\"dst\":"+distance;
        send += ",\"rt\":"+runTime;
        send += ",\"lty\":"+(bRunning?0:1);
        send += ",\"ps\":"+speed+"}";
        if(myconfig.isLogOut())
            Log.d(myconfig.getTag(), "sendRunInfo:" + send);
        sendMessage(send);
    }

    /**
     * Asks NetParse for the msg value in the whole buffer. When it finds one, this saves that
     * first object's content and cuts the buffer just past the object's first '}'. For example,
     * {"msg":"x"}{"msg":"y"} leaves {"msg":"y"} for the next call. When the result is null or
     * empty, the buffer is left as it is.
     */
    synchronized public String readMessage(){
        String sReceive = getDataFromNet();
        String sMsg = mNetParse.getLiveShowMessage(sReceive, "msg");
        if(sMsg != null && !sMsg.isEmpty()){
            int index_start = sReceive.indexOf('{');
            int index_end = sReceive.indexOf('}', index_start);
            // The end index is exclusive, so the closing brace is not part of the content.
            sMsgContent = sReceive.substring(index_start ,index_end);
            sNetdata = sNetdata.substring(index_end + 1);
        }
        return sMsg;
    }
    public String getMsgContent(){
        return sMsgContent;
    }

    /**
     * Like addLocationData, this queues only while the working flag is set.
     */
    public void addRunData(int bpm, int distance, int runTime, int speed, boolean bRunning){
        if(isWorking() == true){
            runInfo node = new runInfo(bpm, speed, distance, runTime, bRunning);
            mInfoList.add(node);
        }
    }

    /*
   //连接服务器
   */
    private boolean connectServer(String remoteIP, int remotePort){
        // Any exception while opening the socket or wrapping its streams sets STATE_DISCONNECTED
        // and returns false. A failed handshake write does not, because sendMessage handles its
        // own errors.
        boolean bRet = true;
        try {
            if(myconfig.isLogOut())
                Log.d(myconfig.getTag(), "connectServer:" + remoteIP+","+remotePort);
            setConnectState(STATE_CONNECTING);
            socket = new Socket(remoteIP, remotePort);
            socket.setKeepAlive(true);//设置长连接
            // The writer has no auto-flush, which is why sendMessage flushes after each line.
            writer = new PrintWriter(socket.getOutputStream());
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            sendInitData();
            setConnectState(STATE_CONNECTED);

        }

        catch (Exception e) {
            setConnectState(this.STATE_DISCONNECTED);
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    /**
     * Does nothing before a connection exists or after closeConnection. PrintWriter hides write
     * errors, so a failed send is read from checkError and marks the connection lost.
     */
    private void sendMessage(String message){
        if(writer == null)
            return;
        try {
            writer.println(message);
            writer.flush();
            if(writer.checkError())
                setConnectedFlag(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //设置线程工作标志
    synchronized  private void setWorkingFlag(boolean bWork){
        bWorking = bWork;
    }

    //设置socket连接标志
    synchronized  private void setConnectedFlag(boolean bConn){
        // Keeps iConnectedState in step with the flag: true maps to STATE_CONNECTED and false to
        // STATE_DISCONNECTED.
        bConnected = bConn;
        setConnectState(bConn?this.STATE_CONNECTED:this.STATE_DISCONNECTED);
    }

    synchronized private void setConnectState(int state)
    {
        iConnectedState = state;
    }

    private boolean getConnectedFlag(){
        return bConnected;
    }

    /**
     * Only clears the flag. run finishes its current pass, then sends the closing message if still
     * connected and closes.
     */
    public void stopRun(){
        this.setWorkingFlag(false);
    }

    public int getConnectState(){
        return iConnectedState;
    }

    public boolean isWorking(){
        return bWorking;
    }

    /**
     * Received text that readMessage has not yet consumed; readThread appends to it and
     * readMessage trims it, both under this object's lock.
     */
    private String sNetdata;
    public String getDataFromNet(){
        return sNetdata;
    }

    /**
     * Closes the socket first so a pending read returns, then reader, writer and socket in that
     * order, and discards any unsent queued data. Returns false if a close throws, which leaves the
     * later fields open.
     */
    synchronized private boolean closeConnection(){
        boolean bRet = false;
        try {
            if(socket != null)
                socket.close();
            if(reader != null){
                reader.close();
                reader = null;
            }
            if(writer != null){
                writer.close();
                writer = null;
            }
            if(socket != null){
                socket.close();
                socket = null;
            }
            mPosList.clear();
            mInfoList.clear();
            bRet = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

	/*
	 * 线程循环
	 */
    public void run() {
        super.run();
        // Counts reconnect attempts since the last success and is reset to 0 each time a reconnect
        // succeeds.
        int iCount = 0;  //重连次数
        boolean bResult = connectServer(sServer,port);//连接
        // If the first connect fails, run ends at once with no retries and readThread never
        // starts.
        setWorkingFlag(bResult);
        if(isWorking() == true){

            // A Thread can be started only once, so this controller's run can go through this path
            // only once.
            readThread.start();
            setConnectedFlag(true);
            while(isWorking() == true){
                // closeConnection sets reader to null, so a null reader is treated as a lost
                // connection.
                if(reader == null)
                    setConnectedFlag(false);
                if(getConnectedFlag() == false){
                    closeConnection();
                    try {
                        Thread.sleep(CONNECT_TIME_SPACE * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Refreshes the network type before it is read.
                    myconfig.checkNetwork();
                    int networkType = myconfig.getNetworkType();
                    if(myconfig.isLogOut())
                        Log.d(myconfig.getTag(), "networkType:" + networkType);
                    // 0: no network available
                    if(networkType == 0)
                    {
                        // Without network, nothing is dialled. From a count of 0, passes at iCount
                        // 0 to 5 each add one, and the pass at 6 stops, so the seventh no-network
                        // check in a row ends the thread.
                        if(iCount > RETRY_COUNT)
                        {
                            setWorkingFlag(false);
                            break;
                        }
                        iCount ++;
                        continue;
                    }

                    // With network, iCount 0 to 4 each make one connect attempt, and the pass that
                    // finds iCount at 5 stops, after five failed attempts.
                    if(iCount >= RETRY_COUNT )// 最多尝试30s
                    {
                        setWorkingFlag(false);
                        break;
                    }
                    if(myconfig.isLogOut())
                        Log.d(myconfig.getTag(), "iTryCount:" + iCount);
                    bResult = connectServer(sServer,port);
                    iCount ++;
                    if(bResult)
                    {
                        // A success clears the count, so a later drop gets the full number of
                        // tries again.
                        setConnectedFlag(true);
                        iCount = 0;
                    }
                }
                // After a failed reconnect, the socket is null and the connected flag is still
                // false, so the next pass goes straight back to the reconnect branch.
                if(socket != null){
                    // These calls report only local close and shutdown state, so a drop by the
                    // server shows up mainly through readThread or a failed write.
                    if(socket.isClosed() == true || socket.isConnected() == false || socket.isOutputShutdown() == true || socket.isInputShutdown() == true){
                        setConnectedFlag(false);
                        if(myconfig.isLogOut())
                            Log.d(myconfig.getTag(), "liveshow shutdown:" + socket.isInputShutdown() + "," + socket.isOutputShutdown());
                    }
                    else{
                        try {
                            // Run samples are sent before positions, oldest first, and each is
                            // removed only after its send call returns.
                            while(mInfoList.size() > 0){
                                runInfo node = mInfoList.get(0);
                                sendRunInfo(node.bpm, node.distance, node.runTime, node.speed, node.bRunning);
                                mInfoList.remove(0);
                            }

                            while(mPosList.size() > 0){
                                runPos node = mPosList.get(0);
                                sendLocationData(node.lat, node.lng, node.angle);
                                mPosList.remove(0);
                            }
                            // This sleep paces the loop to roughly one drain per second.
                            Thread.sleep(1000);
                        }
                        catch (Exception e) {
                            setConnectedFlag(false);
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The closing message is sent only while the connection is still marked up; keep-alive
            // is turned off first and the state is reset to STATE_NOT_START.
            if(getConnectedFlag() == true){
                try {
                    socket.setKeepAlive(false);
                    sendDeinitData();
                    setConnectState(this.STATE_NOT_START);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs whether or not the closing message went out, so the socket is always released
            // when run ends here.
            closeConnection();
        }
    }

}
