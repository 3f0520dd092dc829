package com.campus.specialexamination.bean;

import java.io.Serializable;

/*
 * 新建学校  pid 为上级单位编码，id 为创建成功后服务器返回的 schoolcode
 * */
public class SchoolBean implements Serializable {

    /**
     * All fields start as empty strings. id stays empty until the server returns the school code.
     */
    private String id = "";
    private String pid = "";
    private String name = "";
    private String phone = "";
    private String person = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }
}
