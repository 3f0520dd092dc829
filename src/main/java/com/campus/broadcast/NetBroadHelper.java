/*
 * Controls an audio live stream over MQTT. A single shared instance builds JSON start, heartbeat
 * and stop messages and publishes them under a device topic prefix read from preferences. It
 * reports broker replies to the registered RtmpCallBackInterface. initMqttClient creates the
 * client and its options, installs a callback that filters replies by the user code, and calls
 * connect, which subscribes to every topic under the prefix on a background thread. publishMessage
 * rebuilds the client when it is not connected and sends each payload on a one-shot executor.
 * startHeartTimer and the heartTimeOut flag form a watchdog that stops the stream when heartbeat
 * replies stop coming.
 */
package com.campus.broadcast;

import android.text.TextUtils;

import com.campus.aihuavideo.networkutils.UrlHelper;
import com.campus.application.MyApplication;
import com.campus.broadcast.bean.BroadPLBase;
import com.campus.broadcast.bean.HeartPLBean;
import com.campus.broadcast.bean.RespPLBean;
import com.campus.broadcast.bean.StartPLBean;
import com.campus.conmon.CampusApplication;
import com.campus.http.okgo.JsonUtils;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * 网络直播控制
 */
public class NetBroadHelper {
    /**
     * Created lazily by getInstence and then reused, so every caller shares the same MQTT client,
     * timer and flags.
     */
    static NetBroadHelper instance;

    /**
     * Every call replaces the result callback with callBack, so only the most recent caller
     * receives onResult.
     */
    public static NetBroadHelper getInstence(String zone, RtmpCallBackInterface callBack) {
        if (instance == null)
            instance = new NetBroadHelper();
        instance.setRtmpCallBack(callBack);
        return instance;
    }

    /**
     * Watchdog flag: each heart timer tick sets it to true, and a successful heartbeat reply
     * clears it. Two ticks with no reply in between mean a timeout.
     */
    private boolean heartTimeOut;
    private ScheduledExecutorService heartTimer;
    private RtmpCallBackInterface rtmpCallBack;
    private RtmpTimeOutInterface timeOutCallBack;
    private MqttClient mqttClient;
    /**
     * Built once in initMqttClient and reused by every later connect, so reconnects keep the same
     * settings.
     */
    private MqttConnectOptions connectOptions;
    // message queued until the client is connected
    private String pendingTopic;
    private String pendingPayload;

    /**
     * Drops the old subscription and connects the client again (a fresh one from initMqttClient,
     * or the one whose connection was lost).
     */
    public void connect() {
        // Failure to unsubscribe is only logged, so connect still goes on to reconnect and
        // subscribe.
        if (mqttClient != null) {
            try {
                mqttClient.unsubscribe(getTopicPrefix() + "/#");
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        // Connecting blocks for up to the connection timeout, so it runs on its own single-thread
        // executor. shutdown right after submission lets the queued task finish and then releases
        // the thread.
        ScheduledExecutorService mqttConnectService = new ScheduledThreadPoolExecutor(1);
        mqttConnectService.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String topicPrefix = getTopicPrefix();
                    mqttClient.connect(connectOptions);
                    mqttClient.subscribe(topicPrefix + "/#");
                    // Only the latest queued message is kept, because each disconnected publish
                    // overwrites both fields. Clearing them after sending makes it go out once.
                    if (pendingTopic != null && pendingPayload != null) {
                        publishMessage(pendingTopic, pendingPayload);
                        pendingTopic = null;
                        pendingPayload = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any connect or subscribe failure is reported as a failed result with null
                    // message and topic.
                    if (rtmpCallBack != null)
                        rtmpCallBack.onResult(false, null, null);
                }
            }
        });
        mqttConnectService.shutdown();
    }

    private void publishMessage(final String topic, final String payload) {
        // When not connected, the message is stored and the old client is closed and replaced by a
        // new one (unless its connect is still in progress), but the publish below is still
        // attempted at once; if it fails it is only logged, and the stored copy is sent after the
        // connect.
        if (mqttClient == null || !mqttClient.isConnected()) {
            pendingPayload = payload;
            pendingTopic = topic;
            boolean closed = true;
            if (mqttClient != null) {
                try {
                    mqttClient.close();
                } catch (MqttException e) {
                    closed = false;
                }
            }
            if (closed)
                initMqttClient();
        }
        ScheduledExecutorService service = new ScheduledThreadPoolExecutor(1);
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // QoS 2 asks for exactly-once delivery. retained is false, so clients that
                    // subscribe later do not receive this message.
                    mqttClient.publish(topic, payload.getBytes(), 2, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        service.shutdown();
    }

    /**
     * The stream URL ends with the user code, so start and heartbeat messages built with it name
     * the same stream as their live_id.
     */
    public String creatRtmpUrl() {
        return "rtmp://ngrok.example/audiolive/" + getUserCode();
    }

    public RtmpCallBackInterface getRtmpCallBack() {
        return rtmpCallBack;
    }

    public RtmpTimeOutInterface getTimeOutCallBack() {
        return timeOutCallBack;
    }

    /**
     * Every published and subscribed topic begins with this prefix, which embeds the stored device
     * code. Replies are told apart by the suffix that follows it.
     */
    private String getTopicPrefix() {
        return "device/GID_box@@@A8200_" + PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "DEVICECODE");
    }

    /**
     * 心跳
     *
     * @param zone
     */
    public void heartBeat(String zone) {
        // msg_id is the current time in milliseconds written as text. The payload also carries
        // ret=true, the stream id and URL, and the zone.
        HeartPLBean heartPLBean = new HeartPLBean();
        heartPLBean.setTimestamp(System.currentTimeMillis());
        heartPLBean.setMsg_id("" + System.currentTimeMillis());
        heartPLBean.setRet(true);
        heartPLBean.setLive_id(getUserCode());
        heartPLBean.setLive_url(creatRtmpUrl());
        heartPLBean.setZone(zone);
        String heartPayload = JsonUtils.getGson().toJson(heartPLBean);
        publishMessage(getTopicPrefix() + "/status/audiolive/heart", heartPayload);
    }

    public boolean initMqttClient() {
        boolean ret = true;
        // Cleared so that connectionLost reconnects this new client after an earlier stopMqtt.
        mqttStopped = false;
        try {
            // A host saved in preferences overrides the default in UrlHelper. A value ending in
            // "/" loses that last character before it is used.
            String mqttHost = com.campus.conmon.PreferencesUtils.getSharePreStr(MyApplication.getInstance(), CampusApplication.MQTTTCP);
            if (!TextUtils.isEmpty(mqttHost)) {
                UrlHelper.HOST_RTMP_MQTT = mqttHost.endsWith("/") ? mqttHost.substring(0, mqttHost.length() - 1) : mqttHost;
            }
            // Client id is "GID_usr@@@" plus the user code and "_audiolive", apart from the camera
            // client's (MQTTUtil), so the broker keeps both sessions.
            mqttClient = new MqttClient(UrlHelper.HOST_RTMP_MQTT, "GID_usr@@@" + getUserCode() + "_audiolive", new MemoryPersistence());
            connectOptions = new MqttConnectOptions();
            // With a clean session the broker keeps no subscriptions across connects, which is why
            // connect subscribes again every time. The connection timeout is 10 s and the
            // keep-alive is 20 s.
            connectOptions.setCleanSession(true);
            connectOptions.setUserName("admin");
            connectOptions.setPassword("<MQTT_PASSWORD>".toCharArray());
            connectOptions.setConnectionTimeout(10);
            connectOptions.setKeepAliveInterval(20);

            mqttClient.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    // Reconnects the same client through connect unless stopMqtt has set
                    // mqttStopped.
                    if (mqttStopped == false)
                        connect();
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    if (message == null || topic == null)
                        return;
                    String msg = message.toString();
                    if (msg == null || msg.length() == 0)
                        return;

                    try {
                        JSONObject object = new JSONObject(msg);
                        // A message with a ret field is first filtered by live_id, and other
                        // users' replies are dropped. org.json getString throws when live_id is
                        // missing, so such a message ends in the catch below as a failed result.
                        if (object.has("ret")) {
                            boolean ret = object.getBoolean("ret");
                            if (object != null && !object.getString("live_id").equals(getUserCode())) {
                                return;
                            }
                            // A failed start or heartbeat reply passes err_msg to the callback. A
                            // successful heartbeat only clears the watchdog flag and returns
                            // without calling onResult.
                            if (ret == false && topic.trim().endsWith("/status/audiolive/start")) {
                                rtmpCallBack.onResult(false, object.getString("err_msg"), topic);
                                return;
                            }
                            if (ret == true && topic.trim().endsWith("/status/audiolive/heart")) {
                                heartTimeOut = false;
                                return;
                            }
                            if (ret == false && topic.trim().endsWith("/status/audiolive/heart")) {
                                rtmpCallBack.onResult(false, object.getString("err_msg"), topic);
                                return;
                            }
                        }

                        // Reached by successful start replies, replies on other topics, and
                        // messages without ret. For example, a ret=true start reply carrying this
                        // user's live_id ends in onResult(true, msg, topic) with the raw JSON as
                        // msg.
                        RespPLBean response = JsonUtils.getGson().fromJson(msg.toString(),
                                RespPLBean.class);
                        if (response != null && response.getLive_id().equals(getUserCode())) {
                            if (!response.isRet()) {
                                if (rtmpCallBack != null)
                                    rtmpCallBack.onResult(false, response.getErr_msg(), topic);
                            } else {
                                if (topic.endsWith("/status/audiolive/heart"))
                                    heartTimeOut = false;
                                rtmpCallBack.onResult(true, msg, topic);
                            }
                        }
                    } catch (Exception e) {
                        // Any JSON, Gson or field error is reported as a failure with null message
                        // and topic.
                        if (rtmpCallBack != null)
                            rtmpCallBack.onResult(false, null, null);
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            // connect works asynchronously, so a true result only means the client was built, not
            // that it is connected.
            connect();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    public boolean isHeartTimeOut() {
        return heartTimeOut;
    }

    /**
     * A true value left over from an earlier run makes the first tick of startHeartTimer report a
     * timeout, so callers can clear it here.
     */
    public void setHeartTimeOut(boolean heartTimeOut) {
        this.heartTimeOut = heartTimeOut;
    }

    public void setRtmpCallBack(RtmpCallBackInterface rtmpCallBack) {
        this.rtmpCallBack = rtmpCallBack;
    }

    public void setTimeOutCallBack(RtmpTimeOutInterface timeOutCallBack) {
        this.timeOutCallBack = timeOutCallBack;
    }

    /**
     * 开始
     *
     * @param zone
     */
    public void start(String zone) {
        StartPLBean startPLBean = new StartPLBean();
        startPLBean.setTimestamp(System.currentTimeMillis());
        startPLBean.setMsg_id("" + System.currentTimeMillis());
        startPLBean.setLive_url(creatRtmpUrl());
        startPLBean.setLive_id(getUserCode());
        startPLBean.setZone(zone);
        String startPayload = JsonUtils.getGson().toJson(startPLBean);
        publishMessage(getTopicPrefix() + "/control/audiolive/start", startPayload);
    }

    public void startHeartTimer() {
        try {
            // Any previous timer is stopped first so that only one watchdog runs at a time.
            if (heartTimer != null)
                heartTimer.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        heartTimer = new ScheduledThreadPoolExecutor(1);
        // Ticks run every 15 s, the first one 15 s after the call. With ticks at 15 s and 30 s, a
        // successful heartbeat reply must arrive between them, or the 30 s tick stops the stream.
        heartTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // no heartbeat reply since the last tick: stop and report the timeout
                if (heartTimeOut) {
                    stop();
                    timeOutCallBack.onTimeOut();
                }
                heartTimeOut = true;
            }
        }, 15 * 1000, 15 * 1000, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        try {
            // The watchdog is stopped before the stop message is sent, so no timeout fires after a
            // deliberate stop. The stop payload carries only timestamp, msg_id and live_id.
            if (heartTimer != null)
                heartTimer.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        BroadPLBase baseBean = new BroadPLBase();
        baseBean.setTimestamp(System.currentTimeMillis());
        baseBean.setMsg_id("" + System.currentTimeMillis());
        baseBean.setLive_id(getUserCode());
        String stopPl = JsonUtils.getGson().toJson(baseBean);
        publishMessage(getTopicPrefix() + "/control/audiolive/stop", stopPl);
    }

    public void stopMqtt() {
        // Set first so that connectionLost, triggered by the disconnect below, does not reconnect;
        // initMqttClient clears it for the next session.
        mqttStopped = true;
        try {
            if (heartTimer != null)
                heartTimer.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // disconnect is called only while connected. close then releases the client, and a
            // closed client cannot connect again, so the next publishMessage builds a new one
            // through initMqttClient.
            if (mqttClient.isConnected())
                mqttClient.disconnect();
            mqttClient.close();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * True from stopMqtt until the next initMqttClient. connectionLost reads it to decide whether
     * to reconnect.
     */
    private boolean mqttStopped;

    /**
     * The user code read from preferences serves as the stream id, as part of the URL and client
     * id, and as the filter for incoming replies.
     */
    private String getUserCode() {
        return PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "USER_CODE");
    }

    /**
     * onResult is called from MQTT or executor threads, not the main thread. topic is null when a
     * connect or parse fails, and msg holds either error text or the raw reply JSON.
     */
    public interface RtmpCallBackInterface {
        void onResult(boolean isSuccess, String msg, String topic);

        void onStart();
    }

    /**
     * Called on the heart timer thread right after stop() when a tick finds no heartbeat reply
     * since the previous tick.
     */
    public interface RtmpTimeOutInterface {
        void onTimeOut();
    }

}
