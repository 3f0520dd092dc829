/*
 * Shared constants for the video streaming link: MQTT credentials, the MQTT broker address, the
 * RTMP stream prefix and server path, MQTT topic suffixes and the action strings sent in control
 * requests. HOST_RTMP_MQTT is not final: MQTTUtil.initMqttClient overwrites it with the stored
 * broker address before building each client, so the value set here holds only while none is
 * stored.
 */
package com.campus.aihuavideo.networkutils;

public class UrlHelper {

    /**
     * 本地IP探测请求端口号
     */
    public static final int UDP_DETECATE_SEND_PORT = 5000;

    /***
     * 本地IP探测接受端口号
     **/
    public static final int UDP_DETECATE_LOCAL_PORT = 5000;

    /***
     * 本地IP探测请求地址
     **/
    public static final String UDP_DETECATE_SEND_HOST = "";

    /***
     * 本地IP探测发送内容
     **/
    public static final byte[] UDP_DETECATE_BYTE = "test".getBytes();

    /***
     * usr账号
     **/
    public static final String USERNAME_MQTT = "admin";
    /***
     * usr密码
     **/
    public static final String PASSWORD_MQTT = "MQTT_PASSWORD_PLACEHOLDER";

    /***
     * rtmp协议类型，MQTT类型
     **/
    public static enum RTMP_PARAM {
        /**
         * Each constant carries the same string as one of the plain String constants at the end of
         * the class, e.g. MQTT_ACTION_START holds cam_start just as RTMPMQTT_ACTION_STREAM does.
         */
        ACTION_STREAM("cam_stream_ctl"), TYPE_LOCAL("local"), MOTHOD_START("start"), MQTT_ACTION_START("cam_start"), MQTT_TYPE_REMOTE("remote");
        private String value;

        private RTMP_PARAM(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

    }

    /***
     * rtmp协议类型，MQTT类型 IP地址：
     */
    public static String HOST_RTMP_MQTT = "tcp://stream.example:1883";

    /**
     * RTMP服务器通信接口
     */
    public static final String DEVICE_RTMP_GET = "/api/do.php";

    /***
     * rtmp协议类型，MQTT类型设置指令头
     */
    public static final String RTMP_BROAD_PRE = "rtmp://stream.example/audiolive/";

    /**
     * Topic path suffixes; the stream status topic repeats the stream control path under /status
     * instead of /control.
     */
    public static final String RTMPMQTT_ACTION_CONTROL_DEVICE = "/control/dev/get";
    public static final String RTMPMQTT_ACTION_CONTROL_STREAM = "/control/cam/start";
    public static final String RTMPMQTT_ACTION_STATUS_DEVICE = "/status/dev";
    public static final String RTMPMQTT_ACTION_STATUS_STREAM = "/status/cam/start";
    /***
     * http发送头请求头
     */
    public static final String RTMP_ACTION_STREAM = "cam_stream_ctl";
    public static final String RTMP_TYPE_LOCAL = "local";
    public static final String RTMP_METHOD_START = "start";
    public static final String RTMPMQTT_ACTION_STREAM = "cam_start";
    public static final String RTMPMQTT_TYPE_REMOTE = "remote";
}
