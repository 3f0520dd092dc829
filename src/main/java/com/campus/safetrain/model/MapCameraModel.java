/*
 * Map marker model for a camera: identifying strings plus a list of Video entries, each carrying
 * connection details and its own list of Chanel entries. The outer list starts as an empty
 * ArrayList and grows through addVideo2List. setmVideoList replaces the list wholesale, so a
 * caller holding the old reference stops seeing later additions. Video and Chanel are static
 * nested Serializable classes, so the whole tree serializes together with the camera.
 */
package com.campus.safetrain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapCameraModel implements MapMarkBaseModel {
    /**
     * A fixed serialVersionUID keeps serialized cameras readable across compatible field changes
     * instead of relying on a computed value.
     */
    private static final long serialVersionUID = -8436082341233870335L;
    /**
     * 摄像头id
     */
    private String cameraid;
    /**
     * 摄像头名称
     */
    private String cameraname;
    /**
     * 学校名称
     */
    private String schoolname;
    /**
     * 地址
     */
    private String address;

    /**
     * 视频对象集合
     */
    private List<Video> mVideoList = new ArrayList<Video>();
    //--------------------------------------

    public void addVideo2List(Video video) {
        // Appends without null or duplicate checks, so the same Video can appear twice. After
        // setmVideoList(null), this call throws NullPointerException.
        mVideoList.add(video);
    }

    /**
     * getter
     */
    //--------------------------------------
    public String getAddress() {
        return address;
    }

    public String getCameraid() {
        return cameraid;
    }

    public String getCameraname() {
        return cameraname;
    }

    public String getSchoolname() {
        return schoolname;
    }

    /**
     * Returns the stored list itself, not a copy, so additions or removals by the caller change
     * this model.
     */
    public List<Video> getmVideoList() {
        return mVideoList;
    }
    /**
     * setter
     */
    //--------------------------------------

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCameraid(String cameraid) {
        this.cameraid = cameraid;
    }

    public void setCameraname(String cameraname) {
        this.cameraname = cameraname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    /**
     * Stores the given reference as-is; the model then shares that list with the caller.
     */
    public void setmVideoList(List<Video> mVideoList) {
        this.mVideoList = mVideoList;
    }

    //--------------------------------------

    public static class Video implements Serializable {
        /**
         * 设备类型
         */
        public String devicestype;
        /**
         * IP地址
         */
        public String ip;
        /**
         * Mac地址
         */
        public String mac;
        /**
         * 密码
         */
        public String password;
        /**
         * 端口
         */
        public String port;
        /**
         * 排序
         */
        public String sort;
        /**
         * 码流类型
         */
        public String stream;
        /**
         * 版本号
         */
        public String sversion;
        /**
         * 摄像头类型
         */
        public String type;
        /**
         * 第三方系统设备id
         */
        public String untiyplatid;
        /**
         * 用户名
         */
        public String username;
        /**
         * 视频设备id
         */
        public String videodeviceid;
        /**
         * 视频设备名称
         */
        public String videodevcicename;

      /*
       * 通道
       */

        public List<Chanel> chanelList = new ArrayList<Chanel>();
    }

    /**
     * Static nested, so a Chanel can be created without an enclosing MapCameraModel. Its public
     * fields default to null, and it is reached through Video.chanelList.
     */
    public static class Chanel implements Serializable {
        /**
         * 通道id
         */
        public String channelid;
        /**
         * 通道名称
         */
        public String name;
        /**
         * 排序
         */
        public String sort;
        public String outputcode;
        /**
         * 分辨率
         */
        public String resolution;
    }
}
