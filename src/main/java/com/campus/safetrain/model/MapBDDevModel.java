/*
 * Map marker model holding a school name, a device id and name, an output name, an int status and
 * an _id, all behind plain getters and setters. Implementing MapMarkBaseModel lets it share one
 * Serializable supertype with the other marker models. Every String field starts as null, and
 * status starts as 0.
 */
package com.campus.safetrain.model;

public class MapBDDevModel implements MapMarkBaseModel {
    /**
     * An explicit serialVersionUID stops Java serialization from computing one from the class
     * shape. Compatible field changes then don't by themselves break reading previously serialized
     * instances.
     */
    private static final long serialVersionUID = 6671609303963276196L;
    /**
     * 学校名称
     */
    private String schoolname;
    /**
     * 报警终端ID
     */
    private String deviceid;
    /**
     * 报警终端名称
     */
    private String devicename;
    /**
     * 输出名称
     */
    private String outputname;
    /**
     * 告警状态
     */
    private int status;
    /**
     * 获取的id
     */
    private String _id;

    /**
     * getter
     */
    //--------------------------------------
    public String getDeviceid() {
        return deviceid;
    }

    public String getDevicename() {
        return devicename;
    }

    public String getOutputname() {
        return outputname;
    }

    public String getSchoolname() {
        return schoolname;
    }

    /**
     * Returns 0 until setStatus is called; setStatus checks no range of values.
     */
    public int getStatus() {
        return status;
    }

    public String get_id() {
        return _id;
    }

    /**
     * setter
     */
    //--------------------------------------
    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public void setOutputname(String outputname) {
        this.outputname = outputname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
    //--------------------------------------
}
