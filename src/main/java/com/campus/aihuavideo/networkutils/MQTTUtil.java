/*
 * Holds one shared Paho MQTT client: getInstantce lazily creates the holder, initMqttClient builds
 * a client from the stored broker address and user code, registers callbacks and connects on a
 * background thread, and close disconnects and drops the holder. The connected flag links these
 * steps: it turns true only after the background connect succeeds, turns false on connection loss
 * or close, and while it is true initMqttClient keeps the current client. Incoming messages and
 * delivery confirmations go to whatever MQTTBack is set when they arrive.
 */
package com.campus.aihuavideo.networkutils;

import android.text.TextUtils;

import com.campus.application.MyApplication;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.PreferencesUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Mqtt操作类封装
 * mqtt单例操作封装类
 */
public class MQTTUtil {

    private static MQTTUtil instance;
    private MqttClient mqttClient;
    private MqttConnectOptions connectOptions;
    private boolean connected = false;
    /**
     * Read each time a callback fires, so setMqttBack may be called before or after
     * initMqttClient; when none is set, the events are dropped.
     */
    private MQTTBack listener;

    /**
     * 设置监听事件回调
     */
    private void setCallback() {
        // Registered on every new client before connect, because each initMqttClient call replaces
        // mqttClient and the earlier registration does not carry over.
        mqttClient.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                connected = false;
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                if (listener != null) {
                    listener.receiveMessage(topic, message);
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                if (listener != null) {
                    listener.publishSuccess(token);
                }
            }
        });
    }

    /**
     * MQTT单例对象
     *
     * @return
     */
    public static MQTTUtil getInstantce() {
        if (instance == null) {
            instance = new MQTTUtil();
        }
        return instance;
    }

    /**
     * 关闭
     */
    public void close() {
        try {
            connected = false;
            if (mqttClient.isConnected())
                mqttClient.disconnect();
            mqttClient.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Placed in finally so the holder is dropped even if disconnect throws; the next
            // getInstantce returns a fresh object with no client and no listener.
            instance = null;
        }
    }

    /**
     * 获取client对象
     *
     * @return
     */
    public MqttClient getMqttClient() {
        return mqttClient;
    }

    /**
     * 初始化client对象
     */
    public boolean initMqttClient() {
        // True only means the client and options were built; whether the connection succeeds shows
        // up later, and only through connected.
        boolean initResult = true;
        try {
            if (!connected) {
                String mcoTcp = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), CampusApplication.MQTTTCP);
                if (!TextUtils.isEmpty(mcoTcp)) {
                    UrlHelper.HOST_RTMP_MQTT = mcoTcp.endsWith("/") ? mcoTcp.substring(0, mcoTcp.length() - 1) : mcoTcp;
                }
                mqttClient = new MqttClient(UrlHelper.HOST_RTMP_MQTT, "GID_usr@@@" + PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "USER_CODE"), new MemoryPersistence());
                connectOptions = new MqttConnectOptions();
                //连接时，新建session
                connectOptions.setCleanSession(true);
                connectOptions.setUserName(UrlHelper.USERNAME_MQTT);
                connectOptions.setPassword(UrlHelper.PASSWORD_MQTT.toCharArray());
                connectOptions.setConnectionTimeout(10);
                connectOptions.setKeepAliveInterval(20);
                setCallback();
                //在子线程中连接，连接结果不在此处返回
                ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1);
                scheduler.execute(new Runnable() {
                    @Override
                    public void run() {
                        //如果网络不通，该函数阻塞时间为10s，报错
                        try {
                            mqttClient.connect(connectOptions);
                            // Set only when connect returns normally; on failure the flag stays
                            // false and no retry is made.
                            connected = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                });
                // Lets the submitted connect task finish, after which the worker thread ends.
                scheduler.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
            initResult = false;
        }
        return initResult;
    }

    /**
     * 设置回调
     *
     * @param listener
     */
    public void setMqttBack(MQTTBack listener) {
        this.listener = listener;
    }

    /**
     * 实现MQTT事件回调
     */
    public interface MQTTBack {
        /**
         * 接受到消息
         *
         * @param topic
         * @param payload
         */
        void receiveMessage(String topic, MqttMessage payload);

        /**
         * 发送成功
         *
         * @param token
         */
        void publishSuccess(IMqttDeliveryToken token);
    }
}
