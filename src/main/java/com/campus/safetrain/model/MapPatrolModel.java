/*
 * Map marker model for a patrol point: four int status fields, point and person identifiers as
 * strings, and a list of DangerInfo records. The list starts empty and either grows through
 * addDanger2List or is replaced by setDangerList. getDangerList hands out that same list object,
 * not a copy. DangerInfo is an inner, non-static class, so each instance is tied to an enclosing
 * MapPatrolModel and is created through one, as in model.new DangerInfo().
 */
package com.campus.safetrain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapPatrolModel implements MapMarkBaseModel {
    /**
     * A fixed serialVersionUID keeps serialized patrol models readable across compatible field
     * changes.
     */
    private static final long serialVersionUID = 5772380531542564899L;
    /**
     * 数据状态
     */
    private int status;
    /**
     * 隐患数据的状态
     */
    private int riskscomplete;
    /**
     * 隐患的总状态
     */
    private int risksstatus;
    /**
     * 检查数据的状态
     */
    private int checkcomplete;
    /**
     * 巡查数据点的名称
     */
    private String pointname;
    /**
     * 巡查数据数据点的id
     */
    private String pointid;
    /**
     * 布控人名称
     */
    private String patrolusername;
    /**
     * 布控人usercode
     */
    private String patrolusercode;
    /**
     * 布控人电话
     */
    private String patrolphone;
    /**
     * 查看人员usercode
     */
    private String checkusercode;

    /**
     * 检查人员名称
     */
    private String checkusername;
    /**
     * 隐患集合
     */
    private List<DangerInfo> dangerList = new ArrayList<MapPatrolModel.DangerInfo>();

    /**
     * Appends without null or duplicate checks. After setDangerList(null), this throws
     * NullPointerException.
     */
    public void addDanger2List(DangerInfo mDangerInfo) {
        dangerList.add(mDangerInfo);
    }


    /**
     * Because the class is inner, serializing a DangerInfo also writes its enclosing
     * MapPatrolModel. That enclosing model is Serializable too, so both go into the stream
     * together.
     */
    public class DangerInfo implements Serializable {
        /**
         * 记录id
         */
        public String recordquestionid;
        /**
         * 用户usercode
         */
        public String usercode;
        /**
         * 数据状态
         */
        public int status;
        /**
         * 隐患状态
         */
        public int risksstatus;
        /**
         * 头像
         */
        public String headphoto;
        /**
         * 标题
         */
        public String title;
        /**
         * 内容
         */
        public String content;
        /**
         * 图像路径
         */
        public String picpath;
        /**
         * 隐患文件路径
         */
        public String filepath;
        /**
         * 隐患文件名称
         */
        public String filename;
        /**
         * 上传时间
         */
        public String createtime;
        /**
         * 名称
         */
        public String username;
        /**
         * 长度
         */
        public String datalength;

    }

    /**
     * getter
     */
    //-----------------------------------------------------
    public int getCheckcomplete() {
        // The four int statuses (status, riskscomplete, risksstatus, checkcomplete) each default
        // to 0, and their setters enforce no range.
        return checkcomplete;
    }

    public String getCheckusercode() {
        return checkusercode;
    }

    public String getCheckusername() {
        return checkusername;
    }

    /**
     * Returns the live list, so edits by the caller change this model directly.
     */
    public List<DangerInfo> getDangerList() {
        return dangerList;
    }

    public String getPatrolphone() {
        return patrolphone;
    }

    public String getPatrolusercode() {
        return patrolusercode;
    }

    public String getPatrolusername() {
        return patrolusername;
    }

    public String getPointid() {
        return pointid;
    }

    public String getPointname() {
        return pointname;
    }

    public int getRiskscomplete() {
        return riskscomplete;
    }

    public int getRisksstatus() {
        return risksstatus;
    }

    public int getStatus() {
        return status;
    }

    /**
     * setter
     */
    //-----------------------------------------------------
    public void setCheckcomplete(int checkcomplete) {
        this.checkcomplete = checkcomplete;
    }

    public void setCheckusercode(String checkusercode) {
        this.checkusercode = checkusercode;
    }

    public void setCheckusername(String checkusername) {
        this.checkusername = checkusername;
    }

    /**
     * Swaps in the caller's list reference. Anyone holding the previous list won't see additions
     * made after this call.
     */
    public void setDangerList(List<DangerInfo> dangerList) {
        this.dangerList = dangerList;
    }

    public void setPatrolphone(String patrolphone) {
        this.patrolphone = patrolphone;
    }

    public void setPatrolusercode(String patrolusercode) {
        this.patrolusercode = patrolusercode;
    }

    public void setPatrolusername(String patrolusername) {
        this.patrolusername = patrolusername;
    }

    public void setPointid(String pointid) {
        this.pointid = pointid;
    }

    public void setPointname(String pointname) {
        this.pointname = pointname;
    }

    public void setRiskscomplete(int riskscomplete) {
        this.riskscomplete = riskscomplete;
    }

    public void setRisksstatus(int risksstatus) {
        this.risksstatus = risksstatus;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
