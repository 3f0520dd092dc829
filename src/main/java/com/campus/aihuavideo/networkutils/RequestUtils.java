/*
 * Resolves a playable stream URI for a device, either by a direct HTTP form POST or by an MQTT
 * request/reply exchange, and reports the outcome through one RtmpCallBackInterface. getInstence
 * refills the shared singleton's fields on every call, then getCheckUrlUdp picks the route: HTTP
 * only on Wi-Fi when UDPManager reports the host as inner, MQTT otherwise. Any HTTP failure, empty
 * body or unparsable reply falls back to getDeviceRtmpUrlMqtt. The MQTT path subscribes to the
 * device's status topic, publishes a start payload with a fresh UUID msg_id, accepts only the
 * reply carrying that msg_id, and arms a 20-second failure timer once publishing succeeds.
 */
package com.campus.aihuavideo.networkutils;

import android.text.TextUtils;
import android.util.Log;

import com.campus.aihuavideo.videobean.MqttStartPayloadBean;
import com.campus.aihuavideo.videobean.RtmpResultBean;
import com.campus.application.MyApplication;
import com.campus.conmon.PreferencesUtils;
import com.campus.http.okgo.JsonUtils;
import com.mx.garrano.http.NetworkControl;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * 操作获取RtmpUrl
 * 1.内外网按规则走，如果完全不通返回失败
 */
public class RequestUtils {
    /**
     * Single shared instance, created lazily without synchronization; every getInstence call
     * overwrites the fields of the previous caller, callback included.
     */
    static RequestUtils instance;

    /**
     * setId runs before setMac because setMac derives mac from id when mac is empty, e.g. id
     * "ab_1" with an empty mac yields mac "ab". A later call replaces the callback, so results of
     * a request still in flight go to the newest caller.
     */
    public static RequestUtils getInstence(String id, String mac, String usrId, String host, String port, String url, RtmpCallBackInterface callback) {
        if (instance == null) {
            instance = new RequestUtils();
        }
        instance.setId(id);
        instance.setMac(mac);
        instance.setUserId(usrId);
        instance.setmPortRequest(port);
        instance.setmHostRequest(host);
        instance.setRequestRtmpIP(url);
        instance.setRtmpCallBackInterface(callback);
        return instance;
    }

    private String id;
    private String mac;
    private String hostRequest;
    private String portRequest;
    private String userId;

    /**
     * Created once by initHttpClient and reused for every HTTP request.
     */
    OkHttpClient httpClient;
    private String rtmpIp;
    private RtmpCallBackInterface callback;
    private MqttClient mqttClient;
    /**
     * Last published start command; its msg_id is how MQTT replies are matched to it, and it is
     * overwritten to "received" after the first matching reply.
     */
    MqttStartPayloadBean startPayload;
    private boolean netReset;

    /**
     * The 1000 ms connect, read and write limits make an unreachable inner host fail quickly so
     * the MQTT fallback starts soon; the interceptor passes each request through unchanged.
     */
    private void initHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            return chain.proceed(request);
                        }
                    })
                    .connectTimeout(1000, TimeUnit.MILLISECONDS)
                    .readTimeout(1000, TimeUnit.MILLISECONDS) //设置读取超时时间
                    .writeTimeout(1000, TimeUnit.MILLISECONDS) //设置写的超时时间
                    .build();
        }
    }

    /**
     * Carries no data; posted on EventBus each time a command is about to be published.
     */
    public class UpdateEvent {
    }

    /**
     * 重置网络状态
     */
    public static void reSetNet() {
        if (instance != null)
            instance.netReset = true;
    }

    /**
     * onStart is only called from the HTTP path; onResult gets (true, uri) on success and (false,
     * null) on every failure.
     */
    public interface RtmpCallBackInterface {
        void onStart();

        void onResult(boolean result, String url);
    }

    /**
     * 使用UDP判断网络的情况
     * 如果不是WIFI 直接走 MQTT
     * 否则UDP结果在内网的话，走Http
     * 如果UDP结果是外网的话走MQTT
     */
    public void getCheckUrlUdp() {
        // Without Wi-Fi the UDP check is skipped and MQTT is used directly.
        if (!NetworkControl.isWifi(MyApplication.getInstance())) {
            getDeviceRtmpUrlMqtt();
        } else {
            if (UDPManager.isInner(getmHostRequest())) {
                getDeviceRtmpUrl();
            } else {
                getDeviceRtmpUrlMqtt();
            }
        }
    }

    /**
     * wifi 环境下直接请求，失败时改走MQTT
     */
    public void getDeviceRtmpUrl() {
        // Must precede newCall below, since httpClient is null until the first initialization.
        initHttpClient();
        if (callback != null)
            callback.onStart();
        //协议定义请求参数
        FormBody requestBody = new FormBody.Builder().add("action", UrlHelper.RTMP_PARAM.ACTION_STREAM.getValue()).
                add("method", UrlHelper.RTMP_PARAM.MOTHOD_START.getValue()).
                add("type", UrlHelper.RTMP_PARAM.TYPE_LOCAL.getValue()).
                add("token", PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "TOKEN")).
                add("id", id).build();

        try {
            // A null or malformed rtmpIp makes building the request throw; the outer catch sends
            // that case to MQTT as well.
            final Request request = new Request.Builder().url(rtmpIp).post(requestBody).build();
            httpClient.newCall(request).
                    enqueue(new Callback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("geturl-Http", "error");
                            // Runs on OkHttp's dispatcher thread, so the fallback and any callback
                            // are invoked off the main thread.
                            getDeviceRtmpUrlMqtt();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response == null) {
                                Log.e("geturl-Http", "error");
                                getDeviceRtmpUrlMqtt();
                                return;
                            }
                            // The body can be read only once, so it is kept in resu for logging
                            // and parsing.
                            String resu = response.body().string();
                            Log.e("geturl-Http", "" + resu);
                            if (resu == null || resu.length() == 0) {
                                getDeviceRtmpUrlMqtt();
                                return;
                            }
                            //协议定义返回信息
                            RtmpResultBean result = null;
                            // A parse error or a reply without data throws here and is turned into
                            // the MQTT fallback by the catch below.
                            try {
                                result = JsonUtils.getGson().fromJson(resu.toString(), RtmpResultBean.class);
                                Log.e("geturl-Http", "" + result.getData().getUri());
                                if (callback != null) {
                                    callback.onResult(true, result.getData().getUri());
                                }
                            } catch (Exception e) {
                                Log.e("geturl-Http", "error");
                                getDeviceRtmpUrlMqtt();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            getDeviceRtmpUrlMqtt();
        }
    }

    private long startTime;

    /**
     * 请求RTMP流信息
     */
    public void getDeviceRtmpUrlMqtt() {
        // Kept so the elapsed time can be logged when a successful reply arrives.
        startTime = System.currentTimeMillis();
        //请求RTMP
        final String mqttTopic = "device/GID_box@@@A9300_" + mac;
        //先取消之前的订阅
        mqttClient = MQTTUtil.getInstantce().getMqttClient();
        if (mqttClient != null)
            try {
                // Drops the subscription left by an earlier request before subscribing again; an
                // error here is only printed and the request continues.
                mqttClient.unsubscribe(mqttTopic + UrlHelper.RTMPMQTT_ACTION_STATUS_STREAM);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        //初始化连接
        boolean result = MQTTUtil.getInstantce().initMqttClient();
        // When the client cannot be initialized the caller is told at once and nothing is
        // subscribed or published.
        if (!result) {
            if (callback != null)
                callback.onResult(false, null);
            return;
        }
        // Fetched again so subscribe and publish below use the client that initMqttClient
        // prepared.
        mqttClient = MQTTUtil.getInstantce().getMqttClient();
        final MQTTUtil.MQTTBack listener = new MQTTUtil.MQTTBack() {
            // Each listener owns a one-thread scheduler used only for its reply timeout.
            ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1);

            @Override
            public void receiveMessage(String topic, MqttMessage payload) {
                // Any arriving message cancels the pending timeout task, before the msg_id check
                // below.
                scheduler.shutdownNow();
                if (payload == null) {
                    if (callback != null)
                        callback.onResult(false, null);
                    return;
                }
                //协议定义返回信息
                String message = payload.toString();
                Log.e("mqttClient-arrived", "" + message + "~~~~" + topic);
                if (message == null || message.length() == 0) {
                    if (callback != null)
                        callback.onResult(false, null);
                    return;
                }
                try {
                    RtmpResultBean result = JsonUtils.getGson().fromJson(message.toString(), RtmpResultBean.class);
                    // Only a reply whose msg_id equals the published one is handled; e.g.
                    // publishing id X, a reply with X calls back, and after the id becomes
                    // "received" a repeated reply with X is ignored. Replies with other ids
                    // produce no callback.
                    if (RequestUtils.this.startPayload != null && RequestUtils.this.startPayload.getMsg_id().equals(result.getMsg_id())) {
                        RequestUtils.this.startPayload.setMsg_id("received");
                        if (!result.getRet()) {
                            if (callback != null)
                                callback.onResult(false, null);
                        } else {
                            Log.e("smartplay", "" + (System.currentTimeMillis() - startTime));
                            callback.onResult(true, result.getData().getUri());
                        }

                    }
                } catch (Exception e) {
                    if (callback != null)
                        callback.onResult(false, null);
                }
            }

            // The 20-second limit starts only after delivery is confirmed, so time spent
            // connecting does not count toward it.
            @Override
            public void publishSuccess(IMqttDeliveryToken token) {
                //发送成功后开始计时，20秒内没有收到回复则返回失败
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onResult(false, null);
                    }
                }, 20, TimeUnit.SECONDS);
            }
        };
        // Registered before subscribing and publishing so the reply cannot arrive before a
        // listener exists.
        MQTTUtil.getInstantce().setMqttBack(listener);
        //执行订阅并请求
        ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1);
        // Subscribe and publish run on a worker thread because the connection wait above can block
        // for up to ten seconds.
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //返回名称的规则为  设备 的  tag 头结构 加   "/status"  +  动作
                    String mqttClientTopic = "device/GID_box@@@A9300_" + mac;
                    // initMqttClient connects on a thread of its own; wait for it (its timeout is 10 s)
                    for (int i = 0; i < 100 && !mqttClient.isConnected(); i++) Thread.sleep(100);
                    // Subscribing before publishing ensures the status reply is not missed; an
                    // exception from either step reports failure.
                    mqttClient.subscribe(mqttClientTopic + UrlHelper.RTMPMQTT_ACTION_STATUS_STREAM);
                    publishStartCommand(id, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onResult(false, null);
                }
            }
        });
        // shutdown lets the queued task finish and then releases the worker thread.
        scheduler.shutdown();
    }

    /**
     * 发送指令
     * mode 为0时发送开始推流指令，否则发送获取设备信息指令
     */
    private void publishStartCommand(String deviceId, int mode) {
        // Observers are notified before every published command.
        EventBus.getDefault().post(new UpdateEvent());
        startPayload = new MqttStartPayloadBean();
        // A new random id per command lets receiveMessage tell this reply apart from stale ones.
        startPayload.setMsg_id(UUID.randomUUID().toString());
        startPayload.setType(UrlHelper.RTMP_PARAM.MQTT_TYPE_REMOTE.getValue());
        startPayload.setId(deviceId);
        startPayload.setTimestamp(System.currentTimeMillis());
        String mqttStartPayloadString = JsonUtils.getGson().toJson(startPayload);
        try {
            String messageTopic = "";
            // Mode 0 targets the stream control topic, any other mode the device control topic;
            // this class only calls it with 0.
            if (mode == 0)
                messageTopic = "device/GID_box@@@A9300_" + mac + UrlHelper.RTMPMQTT_ACTION_CONTROL_STREAM;
            else
                messageTopic = "device/GID_box@@@A9300_" + mac + UrlHelper.RTMPMQTT_ACTION_CONTROL_DEVICE;
            // Published with QoS 0 and not retained, so the command is sent once without
            // broker-side storage.
            mqttClient.publish(
                    messageTopic, mqttStartPayloadString.getBytes(), 0, false);
            Log.e("mqttClient-send", "" + mqttStartPayloadString + "~~~~" + messageTopic);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onResult(false, null);
        }
    }

    public String getmHostRequest() {
        return hostRequest;
    }

    public String getmPortRequest() {
        return portRequest;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
        // Falls back to the part of id before the first underscore when no mac is given.
        if (TextUtils.isEmpty(mac) && !TextUtils.isEmpty(id)) {
            this.mac = id.split("_")[0];
        }
        // Lowercased so topics built from it are consistent, e.g. "AB12" becomes "ab12".
        this.mac = this.mac.toLowerCase();
    }

    public void setRequestRtmpIP(String url) {
        rtmpIp = url;
    }

    public void setRtmpCallBackInterface(RtmpCallBackInterface callback) {
        this.callback = callback;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setmHostRequest(String host) {
        this.hostRequest = host;
    }

    public void setmPortRequest(String portRequest) {
        this.portRequest = portRequest;
    }
}
