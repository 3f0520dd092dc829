/*
 * One node of the resource category tree used by ResourceClassifyActivity. A node whose nextSub is
 * null or empty is a leaf: it opens a resource list, with subId sent as ksid and subName used as
 * the title. A node with children becomes a new grid page.
 */
package com.campus.res.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 资源分类
 */
public class ClassifyBean implements Serializable {

    private String haibao;
    /**
     * Child categories; null and an empty list both mark a leaf.
     */
    private List<ClassifyBean> nextSub;
    private String pid;
    private String subDesc;
    private String subId;
    private String subName;
    private String subType;

    public String getHaibao() {
        return haibao;
    }

    public List<ClassifyBean> getNextSub() {
        return nextSub;
    }

    public String getPid() {
        return pid;
    }

    public String getSubDesc() {
        return subDesc;
    }

    public String getSubId() {
        return subId;
    }

    public String getSubName() {
        return subName;
    }

    public String getSubType() {
        return subType;
    }

    public void setHaibao(String haibao) {
        this.haibao = haibao;
    }

    public void setNextSub(List<ClassifyBean> nextSub) {
        this.nextSub = nextSub;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSubDesc(String subDesc) {
        this.subDesc = subDesc;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}
