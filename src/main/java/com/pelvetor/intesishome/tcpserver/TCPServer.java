/*
 * Keeps one long-lived TCP connection to the server, sending queued JSON commands and applying the
 * JSON messages it pushes back to the local database. A single TCPServer instance owns at most one
 * TCPSocketThread at a time, and that thread connects, retries and polls. It sends everything in
 * the shared mPackets queue and then reads complete brace-delimited messages, which
 * processIncomingMsg dispatches by their "command". Other threads feed the queue through send and
 * pushPacket, and registered activities hear about connection changes. connect must be called
 * first, because it supplies the context, address and port that establishConnection and the socket
 * thread rely on.
 */
package com.pelvetor.intesishome.tcpserver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.util.Log;

import com.pelvetor.intesishome.activities.BaseActivity;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.Config;
import com.pelvetor.intesishome.model.objects.Status;
import com.pelvetor.intesishome.utils.Net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class that manages connection, communication and commands of TCP packets exchanged with the server
 */

public class TCPServer {

    private static final String TAG = "TCPServer";

    /**
     * The running socket thread, or null when none runs; the thread sets it back to null as it
     * exits, and establishConnection starts a new one only while it is null.
     */
    private TCPSocketThread mThread;
    private static final int CONNECTION_RETRIES = 3;
    private Context mContext;
    private static TCPServer sTCPServerInstance;
    private String mServerIP;
    private int mServerPort;
    /**
     * Outgoing JSON strings waiting to be sent, filled by other threads and drained by the socket
     * thread, each side locking on the list itself.
     */
    private final ArrayList<String> mPackets = new ArrayList<>();
    private int mSeqNum = 0;
    /**
     * Activities that receive onConnectionChange callbacks, and whose count decides when the
     * auto-disconnect timer is armed.
     */
    private final ArrayList<BaseActivity> mActivityArray = new ArrayList<>();
    /**
     * Created with the no-argument constructor, so it posts to the Looper of whichever thread
     * first builds the instance through getInstance.
     */
    private final Handler mHandler = new Handler();
    private final AutoDisconnectRunnable mAutoDisconnectRunnable = new AutoDisconnectRunnable();
    private static final int DELAY_AUTODISCONNECT = 1000;

    //change types in JSONs received
    public static final int CHANGE_TYPE_SCENE = 1;
    /**
     * The change codes below are matched against the "type" field of each entry in a has_changes
     * message's "changes" array.
     */
    public static final int CHANGE_TYPE_PATTERNS = 3;
    public static final int CHANGE_TYPE_PATTERN_DELETED = 5;
    public static final int CHANGE_TYPE_PATTERN_ORDER = 6;
    public static final int CHANGE_TYPE_PATTERN_NAME_COLOR = 7;

    /**
     * internal class auto disconnect runnable
     * disconnect on timer expired
     */
    private class AutoDisconnectRunnable implements Runnable {

        @Override
        public void run() {
            disconnect();
        }
    }

    /**
     * notify all registered activities of change in TCP socket connection
     */
    private void notifyConnectionChange(boolean connectionStatus){
        // Called only from the socket thread, so activities receive these callbacks off the main
        // thread.
        for (BaseActivity ba : mActivityArray) {
            ba.onConnectionChange(connectionStatus);
        }
    }

    /**
     * activity registration
     */
    public void registerActivity(BaseActivity activity) {
        // Cancels any pending auto-disconnect, so an activity that registers within
        // DELAY_AUTODISCONNECT of the last one leaving keeps the connection open.
        mHandler.removeCallbacks(mAutoDisconnectRunnable);
        mActivityArray.add(activity);
    }

    /**
     * activity disconnection
     */
    public void unRegisterActivity(BaseActivity activity) {
        mActivityArray.remove(activity);
        // The disconnect is delayed rather than immediate, so moving from one activity to another
        // does not drop and rebuild the socket.
        if (mActivityArray.size() == 0) {
            // ok, shut down connection
            mHandler.postDelayed(mAutoDisconnectRunnable, DELAY_AUTODISCONNECT);
        }
    }

    /**
     * check connection status
     */
    public boolean isConnected() {
        // A thread that has been told to end reports false here even before it exits and clears
        // mThread.
        return mThread != null && mThread.isRunning();
    }

    /**
     * thread class implementation
     */
    private class TCPSocketThread extends Thread {

        private Socket mSocket;
        private BufferedInputStream mIn;
        private BufferedOutputStream mOut;
        private boolean mEnd = false;
        private static final int OPEN_TAG = 123;    // '{'
        private static final int CLOSE_TAG = 125;   // '}'
        /**
         * The value InputStream.read returns at end of stream.
         */
        private static final int NONE = -1;
        /**
         * Polling interval used while no incoming bytes are waiting, which also bounds how long
         * queued packets wait before being sent.
         */
        private static final long SLEEP_TIME_MS = 100;

        @Override
        public void run() {
            int attempt = 0;
            // Each pass either tries to open a socket or services an open one; the loop exits only
            // through mEnd, set by setEnd or by running out of retries.
            while (!mEnd) {
                if (isConnectionClosed()) {
                    try {
                        mSocket = new Socket();
                        // Waits up to 5000 ms for the connection before throwing into the retry
                        // branch below.
                        mSocket.connect(new InetSocketAddress(mServerIP, mServerPort), 5000);
                        mSocket.setKeepAlive(true);

                        mIn = new BufferedInputStream(mSocket.getInputStream());
                        mOut = new BufferedOutputStream(mSocket.getOutputStream());

                        // The retry counter counts consecutive failures only, so a successful
                        // connect resets it.
                        attempt = 0;
                        // Placed at the head of the queue so the connect request goes out before
                        // any set commands queued while offline. The token comes from a blocking
                        // login request on this thread; if that fails it is null, and unboxing it
                        // throws into the catch below, which counts as a failed attempt.
                        pushPacket(TCPMessage.createConnectRequestMessage(getNewTCPServerToken()), true);

                        notifyConnectionChange(true);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        attempt++;
                        try {
                            mSocket.close();
                            sleep(1000);
                        } catch (Exception i) {
                            i.printStackTrace();
                        }

                        // After three consecutive failed attempts the thread gives up and ends,
                        // and establishConnection is needed to start over.
                        if (attempt == CONNECTION_RETRIES) {
                            mEnd = true;
                        }

                    }
                } else {
                    try {
                        sendNextPendingMessage();

                        // available() avoids blocking on read, so the loop returns to sending
                        // queued packets at least every SLEEP_TIME_MS.
                        if (mIn.available() == 0) {
                            try {
                                sleep(SLEEP_TIME_MS);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            StringBuilder message = new StringBuilder();
                            // A first byte that is not '{' is read and dropped, so stray bytes
                            // between messages are skipped one per pass.
                            int tag = mIn.read();
                            int tagDepth;

                            if (tag == OPEN_TAG) {
                                message.append(((char) tag));
                                tagDepth = 1;

                                // Counts brace depth until the outer brace closes; for
                                // {"a":{"b":1}} the depth runs 1, 2, 1, 0 and the loop stops on
                                // the last '}'.
                                while (tagDepth > 0) {
                                    tag = mIn.read();
                                    // end of stream mid-message: the catch below closes the socket to reconnect
                                    if (tag == NONE) {
                                        throw new EOFException();
                                    }
                                    message.append((char) tag);
                                    if (tag == OPEN_TAG) {
                                        tagDepth++;
                                    }
                                    if (tag == CLOSE_TAG) {
                                        tagDepth--;
                                    }
                                }
                                processIncomingMsg(message.toString());
                            }
                        }
                    } catch (IOException e) {
                        // Any read or write failure closes the socket, so the next pass sees
                        // isConnectionClosed and reconnects without touching the retry counter.
                        e.printStackTrace();
                        try {
                            if (mSocket != null) {
                                mSocket.close();
                            }
                            sleep(1000);
                        } catch (Exception i) {
                            i.printStackTrace();
                        }
                    }

                }
            }
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs once as the thread exits, however it ended, so listeners always get a false
            // after the loop stops.
            notifyConnectionChange(false);
            // Clearing the field lets establishConnection start a fresh thread later.
            mThread = null;

        }

        /**
         * sends the messages waiting in the message buffer; does nothing if the buffer is empty
         */
        private void sendNextPendingMessage() {
            // Holding the queue lock for the whole drain blocks pushPacket callers while writes,
            // and the one-second pause after a failure, are in progress.
            synchronized (mPackets) {
                if (mPackets.isEmpty()) {
                    return;
                }
                do {
                    try {
                        String packetNext = mPackets.get(0);
                        mOut.write(packetNext.getBytes());
                        mOut.flush();
                        StringBuilder message = new StringBuilder();
                        message.insert(0, "-> ");
                        // connect requests carry the cloud token, so their content is not logged
                        if (packetNext.contains("\"connect_req\"")) {
                            message.append("connect_req");
                        } else {
                            message.append(new String(packetNext.getBytes(),
                                    "UTF-8"));
                        }
                        Log.d(TAG, message.toString());
                        // The packet leaves the queue only after a successful write and flush, so
                        // one that fails stays at the head and is retried after reconnecting.
                        mPackets.remove(0);

                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            mSocket.close();
                            sleep(1000);
                        } catch (Exception i) {
                            i.printStackTrace();
                        }
                    }
                } while (!mPackets.isEmpty() && !isConnectionClosed());
            }
        }

        /**
         * check connection status
         */
        private boolean isConnectionClosed() {
            // A socket that was never created, was closed, never connected or had its input shut
            // down all count as closed.
            return mSocket == null || mSocket.isClosed() || !mSocket.isConnected() ||
                    mSocket.isInputShutdown();
        }

        /**
         * get new token from cloud API
         */
        private Long getNewTCPServerToken() {
            try {
                Net.NetInfo info = new Net.NetInfo();
                JSONObject json = Net.urlConnectJson(mContext, Api.getUrl(),
                        Api.getLoginPostData(mContext, Api.sUser, Api.sPassword), info);
                Config config = new Config(json.optJSONObject("config"));
                return config.getToken();
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * interrupt() cuts short a sleep in the loop, whose exception is caught and ignored, so
         * the thread checks mEnd sooner.
         */
        public void setEnd(){
            mEnd = true;
            interrupt();
        }

        public boolean isRunning() {
            return !mEnd;
        }

        /**
         * process incoming packet depending on its request type
         */
        private void processIncomingMsg(String strMessage) {
            JSONObject message = null;
            JSONObject dataObject = null;

            try {
                // Text that is not valid JSON, or that has no "data" object, skips the whole
                // switch below and is dropped.
                message = new JSONObject(strMessage);
                dataObject = message.optJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (dataObject != null) {
                String command = message.optString("command");

                switch (command) {
                    case "connect_rsp":
                        String status = dataObject.optString("status");
                        Log.i(TAG, String.format("<- CONNECT RESPONSE status:%s", status));
                        if (!"ok".equals(status)) {
                            // A refused connect response ends the whole thread rather than
                            // reconnecting.
                            mThread.setEnd();
                        }
                        break;

                    case "status":
                        long deviceId = dataObject.optLong("deviceId");
                        int uid = dataObject.optInt("uid");
                        int value = dataObject.optInt("value");
                        // These temperatures arrive as unsigned 16-bit values and are turned into
                        // signed ones; for example, 65526 becomes (65526 & 32767) - 32768 = 32758
                        // - 32768 = -10.
                        if ((uid == Api.UID.AMBIENT_TEMP.getVal() || uid == Api.UID.OUTDOOR_TEMP.getVal() || uid == Api.UID.TANK_WATER_TEMPERATURE.getVal()) && value > 32767) {
                            value = (value & 32767) - 32767 - 1;
                        }
                        Status dbStatus = new Status(deviceId, uid, value);
                        // An existing status row is updated; if there is none, a new row is added
                        // only when the device itself is already stored.
                        if (DbUtils.updateStatus(mContext, dbStatus)) {
                            Log.i(TAG, String.format("<- STATUS update deviceId:%d - uid:%d - value:%d", deviceId, uid, value));
                        } else {
                            if (DbUtils.getDevice(mContext, deviceId) != null) {
                                DbUtils.addStatus(mContext, dbStatus);
                            }
                        }

                        break;

                    case "rssi":
                        deviceId = dataObject.optLong("deviceId");
                        value = dataObject.optInt("value");
                        dbStatus = new Status(deviceId, Api.UID.RSSI.getVal(), value);
                        // Unlike status, an RSSI value for which no row exists is not inserted.
                        if (DbUtils.updateStatus(mContext, dbStatus)) {
                            Log.i(TAG, String.format("<- RSSI update deviceId:%d - value:%d", deviceId, value));
                        }
                        break;

                    case "timer_executed":
                        Log.i(TAG, String.format("<- Timer fired"));
                        break;

                    case "has_changes":
                        Log.i(TAG, String.format("<- Has changes "));
                        JSONArray changes = dataObject.optJSONArray("changes");
                        if (changes != null && changes.length() > 0) {
                            proccessHasChanges(changes);
                        }
                        break;

                    case "set_ack":
                        Log.i(TAG, String.format("<- ACK "));
                        break;

                    default:
                        Log.e(TAG, "UNKNOWN packet: "+message.toString());
                        break;
                }
            }
        }

        /**
         * process incoming 'has_changed' type packet
         */
        private void proccessHasChanges(JSONArray changes) {
            try {
                // Change types other than the five handled are ignored. An exception, such as a
                // missing "type" or "id", ends processing of all remaining entries.
                for (int i = 0; i < changes.length(); i++) {
                    JSONObject change = changes.getJSONObject(i);
                    int type = change.getInt("type");
                    switch (type) {
                        case TCPServer.CHANGE_TYPE_SCENE:
                            Api.SceneTask sceneTask = new Api.SceneTask(
                                        mContext,
                                        Api.SceneTask.METHOD_GET,
                                        null,
                                        change.getString("id"),
                                        null);
                                sceneTask.execute();
                            break;
                        case TCPServer.CHANGE_TYPE_PATTERNS:
                            Api.PatternTask patternTask = new Api.PatternTask(
                                    mContext,
                                    Api.PatternTask.METHOD_GET,
                                    null,
                                    change.getString("id"),
                                    null);
                            patternTask.execute();
                            break;
                        case TCPServer.CHANGE_TYPE_PATTERN_DELETED:
                            long patternId = change.getLong("id");
                            // A deleted pattern is removed only from the local database, while
                            // other change types start a task to fetch the item by its id.
                            DbUtils.deletePattern(mContext, DbUtils.getPatternFromId(mContext, patternId));
                            break;
                        case TCPServer.CHANGE_TYPE_PATTERN_ORDER:
                            patternTask = new Api.PatternTask(
                                    mContext,
                                    Api.PatternTask.METHOD_GET_ORDER,
                                    null,
                                    change.getString("id"),
                                    null);
                            patternTask.execute();
                            break;
                        case TCPServer.CHANGE_TYPE_PATTERN_NAME_COLOR:
                            patternTask = new Api.PatternTask(
                                    mContext,
                                    Api.PatternTask.METHOD_GET_NAME_COLOR,
                                    null,
                                    change.getString("id"),
                                    null);
                            patternTask.execute();
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private TCPServer() {}

    public static TCPServer getInstance() {
        // Lazily creates the single instance, taking the class lock only when none exists yet.
        if (sTCPServerInstance == null) {
            synchronized (TCPServer.class) {
                if (sTCPServerInstance == null) {
                    sTCPServerInstance = new TCPServer();
                }
            }
        }
        return sTCPServerInstance;
    }

    public void connect(Context applicationContext, String serverIP, int serverPort) {
        // Keeping the application context rather than the caller's avoids holding on to an
        // activity.
        mContext = applicationContext.getApplicationContext();
        mServerIP = serverIP;
        mServerPort =serverPort;
        establishConnection();
        // Each call registers a network callback that starts the thread when a suitable network
        // becomes available and ends it when that network is lost.
        initNetworkConnectionListener();
    }

    private void initNetworkConnectionListener(){
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();

        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback(){
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // Does nothing while a thread already exists, so this only revives a connection
                // after the previous thread has exited.
                establishConnection();

            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                disconnect();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
            }
        }
        );

    }

    public void disconnect() {
        // Only signals the thread; the socket closes and listeners are notified later, on the
        // thread itself.
        if (mThread != null && mThread.isRunning()) {
            mThread.setEnd();
            Log.i(TAG, String.format("TCPServer DISCONNECT"));
        }
    }

    public void send(long deviceId, long uid, long val) {
        // Set commands go to the tail of the queue and are sent in order once the socket thread is
        // connected.
        pushPacket(TCPMessage.createSetUIDMessage(deviceId, uid, val, getNextSeqNum()), false);
    }

    public void establishConnection() {
        // A port of 0 counts as not configured, so nothing starts before connect has supplied an
        // address and port.
        if (mServerIP != null && mServerPort != 0 && mThread==null) {
            Log.i(TAG, String.format("TCPServer CONNECT - serverIP=%s - serverPort=%d", mServerIP, mServerPort));
            mThread = new TCPSocketThread();
            mThread.start();
        }
    }

    public void pushPacket(String s, boolean toHead) {
        synchronized (mPackets) {
            if (toHead) {
                // Head insertion lets a packet jump ahead of everything already queued.
                mPackets.add(0, s);
            } else {
                mPackets.add(s);
            }
        }
    }

    /**
     *
     * @return the next SeqNo for a message (for matching the ack)
     */
    public int getNextSeqNum() {
        int ret;
        // Cycles 1, 2, …, 255, then 0, then 1 again; starting from the initial 0, the first
        // message gets 1 and the 256th gets 0.
        if (mSeqNum < 255) {
            ret = mSeqNum + 1;
        } else {
            ret = 0;
        }
        mSeqNum = ret;
        return ret;
    }

}
