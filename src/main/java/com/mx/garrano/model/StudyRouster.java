/*
 * Serializable contact or roster entry. It holds a jid, a status, profile strings, an optional
 * head image as bytes, and flags for selection and online state. Most accessors pass values
 * straight through. The exceptions are setJid, which stores Utils.analyzeJid of its argument, and
 * a few getters that substitute defaults: nickname falls back to jid, an empty sex becomes "Y",
 * and a null signature reads as empty. StudyGroup matches members by this jid, so it has to be set
 * before an entry is added to a group.
 */
package com.mx.garrano.model;

import com.mx.garrano.utils.Utils;

import java.io.Serializable;

public class StudyRouster implements Serializable {

    /**
     * No default, so it stays null until setJid runs, unlike the other string fields, which start
     * empty.
     */
    private String jid;
    /**
     * 用户状态
     */
    private int status = 1;

    /**
     * 组Id
     */
    private String groupId = "";
    /**
     * 用户名称
     */
    private String name = "";

    /**
     * Defaults to "Y"; getSex also restores "Y" when the field is later set to null or empty.
     */
    private String sex = "Y";
    private String bday = "";
    private String locality = "";
    private String local = "";
    private String signature = "";
    private String nickName = "";
    private String fn = "";

    /**
     * Null until setHeadImage is called. The getter and setter pass the array reference itself.
     */
    private byte[] headImage = null;

    private String note = "";
    /**
     * 用户头像URL名称
     */
    private String headUrl = "";
    private String pinying = "";
    private String phone = "";
    private String role = "";
    private String orgName = "";
    private String desc = "";

    /**
     * toType defaults to 1 and pToType to 0; these are two separate fields with their own
     * accessors.
     */
    private int toType = 1;

    private int pToType = 0;

    private int level = 0;
    private boolean sel = false;
    private String namePinyin = "";
    private String nameJianpin = "";
    private String groupName = "";
    private String firstLogin = "";
    private boolean online = false;
    public StudyRouster() {
    }

    /**
     * Upper-case accessor names such as getBDAY, getDESC, getLOCALITY, getORGNAME and getROLE map
     * to the lower-case fields bday, desc, locality, orgName and role.
     */
    public String getBDAY(){
        return bday;
    }

    public String getDESC(){
        return desc;
    }

    public String getFirstLogin() {
        return firstLogin;
    }

    public String getFn() {
        return fn;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public byte[] getHeadImage() {
        return headImage;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getJid() {
        return jid;
    }

    public String getLOCALITY() {
        return locality;
    }
    public int getLevel() {
        return level;
    }

    public String getLocal() {
        return local;
    }


    /**
     * 获取用户名称
     */
    public String getName() {
        return name;
    }

    public String getNamejianpin() {
        return nameJianpin;
    }

    public String getNamepinyin() {
        return namePinyin;
    }

    /**
     * Returns the jid when nickName is null or empty; if the jid is also unset, the result is
     * null.
     */
    public String getNickName() {
        return nickName == null || nickName.length() == 0 ? jid : nickName;
    }

    public String getNote() {
        return note;
    }


    public String getORGNAME() {
        return orgName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPinying() {
        return pinying;
    }

    public String getROLE() {
        return role;
    }

    public boolean getSel() {
        return sel;
    }

    public String getSex() {
        // Writes the "Y" default back into the field, so the getter changes state the first time
        // it sees an empty value.
        if (sex == null || sex.length() == 0) {
            sex = "Y";
        }
        return sex;
    }
    
    public String getSignature() {
        // Never returns null; an unset signature reads as an empty string.
        return signature == null ? "" : signature;
    }

    public int getStatus() {
        return status;
    }

    public int getToType() {
        return toType;
    }

    public int getpToType() {
        return pToType;
    }

    public boolean isOnline() {
        return online;
    }

    public void setBDAY(String BDAY) {
        this.bday = BDAY;
    }

    public void setDESC(String DESC) {
        this.desc = DESC;
    }

    public void setFirstLogin(String firstLogin) {
        this.firstLogin = firstLogin;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHeadImage(byte[] headImage) {
        this.headImage = headImage;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setJid(String jid) {
        // Stores what Utils.analyzeJid returns for the argument rather than the argument itself,
        // and getJid and StudyGroup's matching use that stored value.
        this.jid = Utils.analyzeJid(jid);
    }

    public void setLOCALITY(String LOCALITY) {
        this.locality = LOCALITY;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamejianpin(String namejianpin) {
        this.nameJianpin = namejianpin;
    }

    public void setNamepinyin(String namepinyin) {
        this.namePinyin = namepinyin;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public void setNote(String note) {
        this.note = note;
    }


    public void setORGNAME(String ORGNAME) {
        this.orgName = ORGNAME;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setROLE(String ROLE) {
        this.role = ROLE;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setStatus(int status) {
        // StudyGroup.updateRouster copies status through this setter.
        this.status = status;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public void setpToType(int pToType) {
        this.pToType = pToType;
    }
}
