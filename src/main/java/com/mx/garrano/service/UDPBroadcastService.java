/*
 * Finds the device bound to the current account over UDP on Wi-Fi, logs in to it and keeps the
 * link alive with heartbeats. Link state is published to shared preferences and to
 * "device.udp.info.action" broadcasts. ReceiveThread reads packets from the shared UdpClientSocket
 * and passes each "#"-framed JSON packet to parseUDPData, which dispatches on "command": a
 * devicesBroad whose MAC matches DEVICECODE leads to sendLogin, a successful login reply stores
 * the token and starts HeartHandler, and each heart reply republishes the link as up. The receive
 * thread, the heart HandlerThread and NetworkReceiver share the flags, IP, token and timestamps,
 * and resetLinkState clears most of them. onCreate builds the handler before startSocket launches
 * the receive thread.
 */
package com.mx.garrano.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tool;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.utils.udp.UdpClientSocket;

import java.io.IOException;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

public class UDPBroadcastService extends Service {
    //监听网络状态
    private NetworkReceiver networkReceiver;
    /**
     * Runs heartbeats on its own HandlerThread; message what=1 is the only message it handles, and
     * removing it stops the heartbeat chain.
     */
    private Handler heartHandler;
    private ReceiveThread receiveThread;
    /**
     * Shared by two threads: the receive thread calls receive() and the heart thread calls send().
     */
    private UdpClientSocket socket;

    private boolean networkConnected = false;    // 网络是否可用（wifi）

    private boolean loggedIn = false;            // 标记是否已登录

    private boolean loginPending = false;        // 标记登录报文是否已发送、但响应未收到
    /**
     * While not logged in this cycles 0, 1, 2 and back to 0 on missed packets; the value 2
     * triggers a direct login to the DEVICE_IP preference.
     */
    private int retryCount = 0;                // 未收到报文的次数
    /**
     * Set by sendLogin and cleared before a devicesBroad is handled; while it is empty
     * HeartHandler sends nothing.
     */
    private String serverIp = "";               // 设备的IP地址
    private String token = "";                  // 设备的token，用于心跳报文
    private long loginSentTime = 0;             // 登录报文最近发送时间，用于判断登录超时
    /**
     * Refreshed both when a heartbeat is sent and when a heart reply arrives; parseUDPData treats
     * a gap of more than 5000 ms as a lost link.
     */
    private long lastHeartTime = 0;             // 心跳报文最近发送时间，用于判断心跳报文响应的通信状态
    private final int pollCount = 1;
    /**
     * Checked on every pass of the receive loop and set only in onDestroy.
     */
    private boolean stopped = false;			//线程是否停止

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        //初始化全局存储的设备连接状态
        PreferencesUtils.putSharePre(this, "device_udp_link_state", false);
        // Clears any connected state and task JSON left from an earlier run, so readers of these
        // preferences see a disconnected device until a heartbeat succeeds.
        PreferencesUtils.putSharePre(this, "deviceUDPCurrTasks", "");

        //注册网络状态监听器
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        //当前是wifi网络则标记网络可用
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            // The starting value checks only the network type; later connectivity changes also
            // require stored credentials and the "broadcast" power.
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkConnected = true;
            }
        }

        //心跳线程
        HandlerThread heartThread = new HandlerThread("Heart Thread");
        heartThread.start();
        // The handler must exist before startSocket starts the receive thread, because a login
        // reply handled on that thread posts the first heartbeat to it.
        heartHandler = new HeartHandler(heartThread.getLooper());

        //初始化套接字
        startSocket();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        try {
            // 服务销毁，重置相关状态
            resetLinkState();
            // Clearing link state first also removes any queued heartbeat message.
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
            }
            // The flag is set before the interrupt so that a thread woken from its one-second
            // sleep, after run's catch resets state, sees stopped and leaves the loop.
            stopped = true;
            if (receiveThread != null) {
                receiveThread.interrupt();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 启动socket
     */
    private void startSocket() {
        try {
            // If construction throws SocketException, socket stays null and no receive thread is
            // started.
            socket = new UdpClientSocket(40005, 10*1000);
            // 启动数据接收线程
            if (receiveThread == null) {
                // A Thread can be started only once, so startSocket is called only from onCreate.
                receiveThread = new ReceiveThread();
            }
            receiveThread.start();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理检索到的设备信息
     *
     * @param responseData
     */
    private void handleDevicesBroad(JSONObject responseData) throws IOException, JSONException {
        // getString throws JSONException for a missing field; it propagates to ReceiveThread.run,
        // which resets the link.
        String jldevices = responseData.getString("jldevices");
        String ip = Tool.julongEmergencyPlanDecoding(responseData.getString("ip"));
        String mac = Tool.julongEmergencyPlanDecoding(responseData.getString("mac"));
        //判断扫描到的设备Mac地址与当前账户绑定的设备mac地址一致
        String deviceCode = PreferencesUtils.getSharePreStr(this, "DEVICECODE");
        // Only a device whose decoded MAC equals the stored DEVICECODE gets a login; broadcasts
        // from other devices are ignored.
        if(mac.equals(deviceCode)){
            sendLogin(ip);
        }
    }

    /**
     * 处理登录响应
     *
     * @param responseData
     */
    private void handleLoginResponse(JSONObject responseData) throws JSONException {
        String resultflag = responseData.getString("resultflag");
        String token = responseData.getString("token");
        String devicesid = responseData.getString("devicesid");
        // Any login reply, successful or not, ends the pending state and zeroes the retry counter.
        loginPending = false;
        retryCount = 0;
        // 登录成功
        if ("0".equals(resultflag)) {
            loggedIn = true;                     // 标记已登录
            this.token = token;
            // 保存token和设备IP地址
            PreferencesUtils.putSharePre(this, "device_udp_token", token);
            PreferencesUtils.putSharePre(this, "device_udp_ip", serverIp);
            // 开始心跳
            if (heartHandler != null) {
                // Removing before sending keeps a single heartbeat chain even if several login
                // replies arrive.
                heartHandler.removeMessages(1);
                heartHandler.sendEmptyMessage(1);
            }
        } else { // 登录失败
            // On failure serverIp is left as is, but the cleared token and loggedIn stop any
            // heartbeat from rescheduling.
            resetLinkState();
            this.token = "";
        }
    }

    /**
     * 处理心跳响应
     *
     * @param responseData
     */
    private void handleHeartResponse(JSONObject responseData) throws JSONException {
        String resultflag = responseData.getString("resultflag");

        if ("0".equals(resultflag)) {
            //正常回复心跳响应则设置设备的连接状态为已连接
            PreferencesUtils.putSharePre(this, "device_udp_link_state", true);
            // The stored and broadcast JSON is the reply's "data" object, not the whole packet.
            PreferencesUtils.putSharePre(this, "deviceUDPCurrTasks", responseData.toString());
            //更新设备连接状态
            Intent intent = new Intent("device.udp.info.action");
            intent.putExtra("device_udp_link_state", true);
            intent.putExtra("deviceUDPCurrTasks", responseData.toString());
            sendBroadcast(intent);
        } else {
            //心跳响应不正常
            resetLinkState();
        }
    }

    /**
     * 重置心跳状态
     */
    private void resetLinkState() {
        // 删除设备连接状态和正在执行的Task
        PreferencesUtils.putSharePre(this, "device_udp_link_state", false);
        PreferencesUtils.putSharePre(this, "deviceUDPCurrTasks", "");
        // 删除设备Ip地址
        PreferencesUtils.putSharePre(this, "device_udp_ip", "");
        // 删除设备token
        PreferencesUtils.putSharePre(this, "device_udp_token", "");
        // loginPending, serverIp and token are not touched here; callers clear those themselves
        // where needed.
        retryCount = 0;
        loggedIn = false;
        if (heartHandler != null) {
            heartHandler.removeMessages(1);
        }
    }

    /**
     * 构建登录报文
     *
     * @param sim 账户用户名
     * @param sid 账户密码
     * @return
     * @throws JSONException
     */
    private JSONObject buildLoginMessage(final String sim, final String sid) throws JSONException {
        // The result has the header fields from fillHeader plus data {user, password, ip}, with an
        // empty encodeStr.
        JSONObject loginMessage = new JSONObject();
        // 报文头部
        fillHeader(loginMessage, "login", "");
        // 报文数据
        JSONObject data = new JSONObject();
        data.put("user", sim);
        data.put("password", sid);

        //添加本机IP地址
        data.put("ip", Utils.getLocalIpAddress(this));

        loginMessage.put("data", data);
        return loginMessage;
    }

    /**
     * 构建心跳报文
     * @return
     * @throws JSONException
     */
    private JSONObject buildHeartMessage() throws JSONException {
        JSONObject message = new JSONObject();
        fillHeader(message, "heart", token);
        // 报文数据
        JSONObject extObject = new JSONObject();
        //添加本机IP地址
        extObject.put("ip", Utils.getLocalIpAddress(this));
        message.put("data", extObject);
        return message;
    }

    /**
     * 填充报文头部
     *
     * @param message UDP报文
     * @param command 命令标志
     */
    private void fillHeader(JSONObject message, final String command, String encodeStr) throws JSONException {
        message.put("command", command);
        message.put("commDesc", "commDesc");
        message.put("sid", "");
        message.put("sim", "");
        // Ten digits of month, day, hour, minute and second, with no year.
        message.put("timeStamp", Utils.formatDate(System.currentTimeMillis(), "MMddHHmmss"));
        // Login sends an empty value here; heartbeats carry the token from the login reply.
        message.put("encodeStr", encodeStr);
    }

    /**
     * 发送登录报文
     *
     * @param ip 目标设备IP地址
     */
    private void sendLogin(final String ip) throws IOException, JSONException {
        // Credentials are trimmed; if either is empty nothing is sent and loginPending keeps its
        // old value.
        String sim = PreferencesUtils.getSharePreStr(this, "account_username").trim();
        String sid = PreferencesUtils.getSharePreStr(this, "account_password").trim();
        // 构建登录报文，并发送
        if (sim.length() > 0 && sid.length() > 0) {
            JSONObject loginMessage = buildLoginMessage(sim, sid);
            // The leading and trailing "#" are what parseUDPData checks and strips on the
            // receiving side.
            socket.send(ip, 40006, ("#" + loginMessage.toString() + "#").getBytes());
            // These are set only after send returns; if send throws IOException, state is
            // unchanged and run resets the link.
            loginPending = true;    // 标记等待登录响应
            this.serverIp = ip;
            loginSentTime = System.currentTimeMillis();
        }
    }

    /**
     * 解析UDP数据报文
     *
     * @param data
     */
    public void parseUDPData(String data) throws IOException, JSONException {
        // Packets without "#" at both ends are dropped silently.
        if (data.startsWith("#")&& data.endsWith("#")) {
            data = data.substring(1,data.length()-1);
        } else { // 无效的数据，直接返回
            return;
        }
        JSONObject response = new JSONObject(data);
        String command = response.getString("command");
        if (loggedIn) {
            // 心跳响应已超时，重置登录状态，向主界面发送设备已断开消息
            if (System.currentTimeMillis() - lastHeartTime > 5000) {
                // Timeouts are only checked when some packet arrives. For example, with the last
                // heartbeat at t and any packet at t+6000, the link is reset, a disconnected
                // broadcast is sent and the packet itself is discarded.
                resetLinkState();
                Intent intent = new Intent("device.udp.info.action");
                intent.putExtra("device_udp_link_state", false);
                UDPBroadcastService.this.sendBroadcast(intent);
                return;
            }
            // 心跳响应
            if ("heart".equals(command)) {
                // Refreshed before the reply is handled below, so a valid heart reply pushes the
                // timeout forward.
                lastHeartTime = System.currentTimeMillis();
            }
        }

        // 若登录报文已发送，应答超时5秒后，重置状态，重新扫描设备
        else if (loginPending
                && System.currentTimeMillis() - loginSentTime > 5000) {
            // The login timeout applies only when not logged in: a packet arriving more than 5000
            // ms after the login was sent, with no reply yet, clears the pending flag so the next
            // devicesBroad can start a new login.
            resetLinkState();
            loginPending = false;
            return;
        }
        JSONObject responseData = response.getJSONObject("data");
        //发现设备的报文
        if (("devicesBroad").equals(command)) {
            //登录及正常通信状态下无需进行远程登录，只有断开链接状态且无需要登录状态的通知才能进行下次的登录
            if (!loggedIn && !loginPending) {
                // 清空设备IP，重新登录
                serverIp = "";
                // Discovery broadcasts are acted on only while neither logged in nor awaiting a
                // login reply; serverIp is cleared first so no heartbeat targets the previous
                // device.
                handleDevicesBroad(responseData);
            }
        }
        // 登录返回信息
        else if (("login").equals(command)) {
            handleLoginResponse(responseData);
        }
        //心跳回复报文
        else if (("heart").equals(command)) {
            handleHeartResponse(responseData);
        }
    }

    /**
     * 数据接收线程，接收报文并进行处理
     */
    private class ReceiveThread extends Thread {
        @Override
        public void run() {
            // Any exception, including malformed JSON, resets the link and the loop continues with
            // the next receive.
            while (!stopped) {
                try {
                    receiveOnce();
                } catch (Exception e) {
                    // 心跳异常时，中断心跳
                    resetLinkState();
                    e.printStackTrace();
                }
            }
        }

        private void receiveOnce() throws IOException, JSONException, InterruptedException {
            // Off Wi-Fi, or without credentials or power, the thread sleeps for one second per
            // pass instead of reading the socket.
            if (!networkConnected) {
                // 非wifi网络时等待网络变化，不空转
                Thread.sleep(1000);
                return;
            }
            String data = socket.receive();
            // 未登录，扫描设备
            if(!loggedIn){
                // 未收到报文计数
                if (data == null) {
                    // Trace: with the counter at 0, two null receives bring it to 2, a third wraps
                    // it to 0. A received packet leaves it unchanged, so at 2 each packet also
                    // re-sends the login until a login reply or reset zeroes it.
                    if (retryCount < 2) {
                        retryCount++;
                    }else {
                        retryCount = 0;
                    }
                }else{ //收到报文则进行处理
                    parseUDPData(data);
                }
                // The login goes straight to the stored DEVICE_IP, without waiting for a discovery
                // broadcast.
                if(retryCount ==2){
                    String ip = PreferencesUtils.getSharePreStr(getApplicationContext(), "DEVICE_IP");
                    if(!"".equals(ip)){
                        sendLogin(ip);
                    }
                }
            }
            // 登录心跳
            else {
                // Once logged in, a single missed receive drops the link.
                if (data == null ) { // 接收报文失败
                    resetLinkState();
                } else {
                    parseUDPData(data);
                }
            }
        }
    }

    /**
     * 心跳处理器
     */
    private class HeartHandler extends Handler {
        public HeartHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Without the "broadcast" power, an empty serverIp or no network, the message
                    // is consumed without rescheduling, so the heartbeat chain ends here.
                    if(Utils.isHavePower(getApplicationContext(),"broadcast")){
                        if("".equals(serverIp) || !networkConnected){
                            return;
                        }
                        try {
                            JSONObject message = buildHeartMessage();
                            socket.send(serverIp, 40006, ("#" + message.toString() + "#").getBytes());
                            // 刷新最近心跳时间
                            lastHeartTime = System.currentTimeMillis();
                            // 3秒后再次发送心跳
                            if (loggedIn && !"".equals(token)) {
                                // The chain continues every 3000 ms only while logged in with a
                                // token; resetLinkState both clears loggedIn and removes the
                                // pending message.
                                sendEmptyMessageDelayed(1, 3000);
                            }
                        } catch (Exception e) {
                            // A failed build or send drops the link, which also ends the chain.
                            resetLinkState();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 接收系统网络广播，判断当前网络是否可用
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 重置设备状态
            resetLinkState();
            // Every connectivity change drops the current link before the new network is examined,
            // so the device must be rediscovered.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // Defaults to unavailable; it becomes true only on Wi-Fi with non-empty credentials
            // and the "broadcast" power.
            networkConnected = false;
            if (netInfo != null) {
                // wifi网络下，账号有效且有广播权限时才标记网络可用
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    String username = PreferencesUtils.getSharePreStr(context, "account_username").trim();
                    String password = PreferencesUtils.getSharePreStr(context, "account_password").trim();
                    if (username.length() > 0 && password.length() > 0) {
                        if(Utils.isHavePower(getApplicationContext(),"broadcast")){
                            networkConnected = true;
                        }
                    }
                } else {
                    // 设备已断开消息
                    Intent newIntent = new Intent("device.udp.info.action");
                    // Leaving Wi-Fi or losing the network notifies listeners; Wi-Fi without
                    // credentials or power does not.
                    newIntent.putExtra("device_udp_link_state", false);
                    UDPBroadcastService.this.sendBroadcast(newIntent);
                }
            } else {
                // 设备已断开消息
                Intent newIntent = new Intent("device.udp.info.action");
                newIntent.putExtra("device_udp_link_state", false);
                UDPBroadcastService.this.sendBroadcast(newIntent);
            }

        }
    }

}
