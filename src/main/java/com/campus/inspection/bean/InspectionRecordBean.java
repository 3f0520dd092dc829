/*
 * Describes one locally kept inspection record, from a point check to a problem submission or
 * reply, together with its upload state and position. It is Serializable, so the whole object can
 * be written or passed as one value. Every string field defaults to an empty string rather than
 * null, and status and uploadstatus both start at 1.
 */
package com.campus.inspection.bean;

import java.io.Serializable;

/**
 * Function:模拟发送巡校的记录
 */
public class InspectionRecordBean implements Serializable {
    /**
     * Kept as a plain string; nothing in this class generates or checks it.
     */
    private String uuid = "";    //唯一id  begintime endtime+随机数
    private String code = "";    //诞生巡点的项编号
    private String content = "";    //巡校内容
    /**
     * piclocal and picnet each hold several paths joined by commas in one string, so splitting on
     * ',' gives the single paths. An empty string means there are none.
     */
    private String piclocal = "";    // 巡校图片的本地路径    ,分割
    private String picnet = "";    // 巡校图片的网络路径  ,分割  新增、修改时为“”
    /**
     * Defaults to 1, not 0.
     */
    private long createtime = 1;    //0 代码无效用
    private int status = 1;    //标记类型：1巡点、2新增问题 、3修改未开始问题、4回复问题    5 再次提交-（回复-再次回复）
    /**
     * A new record starts as 1, and errormsg stays empty until it is set.
     */
    private int uploadstatus = 1;    //上传状态 1未上传 2已上传  3上传错误
    private String errormsg = "";    //上传失败原因
    /**
     * Coordinates are stored as strings, so an empty value means no position was recorded.
     * LocationBean keeps them as doubles instead.
     */
    private String longitude = "";    //经度
    private String latitude = "";    //纬度
    private String checkmapname = "";    //检查点所属地图名称


    public String getCheckmapname() {
        return checkmapname;
    }

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPiclocal() {
        return piclocal;
    }

    public String getPicnet() {
        return picnet;
    }

    public int getStatus() {
        return status;
    }

    public int getUploadstatus() {
        return uploadstatus;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCheckmapname(String checkmapname) {
        this.checkmapname = checkmapname;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPiclocal(String piclocal) {
        this.piclocal = piclocal;
    }

    public void setPicnet(String picnet) {
        this.picnet = picnet;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUploadstatus(int uploadstatus) {
        this.uploadstatus = uploadstatus;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
