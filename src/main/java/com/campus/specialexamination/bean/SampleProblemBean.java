package com.campus.specialexamination.bean;

import java.io.Serializable;

/*
 * 问题列表中的一条问题
 * */
public class SampleProblemBean implements Serializable {

    /**
     * questionid : string
     * uuid : string
     * content : string
     * usercode : string
     * username : string
     * createtime : 0
     * checktimelong : 0
     */

    private String questionid;
    /**
     * Plain data holder; the strings are null and the times 0 until set.
     */
    private String uuid;
    private String content;
    private String usercode;
    private String username;
    private long createtime;
    private long checktimelong;

    public String getQuestionid() {
        return questionid;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public long getChecktimelong() {
        return checktimelong;
    }

    public void setChecktimelong(long checktimelong) {
        this.checktimelong = checktimelong;
    }
}
