package com.campus.specialexamination.bean;

import java.io.Serializable;

/*
 * 通用的 id + 名称 对象（检查模板、检查方式、下属单位、隐患类型）
 * */
public class BaseBean implements Serializable {

    /**
     * Both fields start as empty strings, not null.
     */
    private String id = "";
    private String name = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
