package com.campus.specialexamination.bean;

import java.io.Serializable;

/*
 * 检查备注
 * */
public class NoteBean implements Serializable {

    /**
     * id : string
     * content : string
     * picpath : string  (图片地址，逗号分隔)
     * usercode : string
     * username : string
     * createtime : 0
     */

    private String id;
    /**
     * All fields are null or 0 until set. picpath may hold several picture addresses separated by
     * commas.
     */
    private String content;
    private String picpath;
    private String usercode;
    private String username;
    private long createtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }
}
