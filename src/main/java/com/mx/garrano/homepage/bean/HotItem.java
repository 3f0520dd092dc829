/*
 * Serializable list entry for one hot item. It combines private header strings reached through
 * getters and setters with three public parts: a head, a content block and a list of footer
 * entries.
 */
package com.mx.garrano.homepage.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * HotItem 放在列表中的实体
 *
 */
public class HotItem implements Serializable {

    // hot头部
    private String logo = "";
    private String title = "";
    private String code = "";
    private String sort = "";
    private String type = "";
    private String moreurl = "";
    private String detailurl = "";
    /**
     * Each public part starts as an empty object, and footItems starts as an empty list, so a
     * freshly built item can be read without null checks on these fields.
     */
    public HotItemHead head = new HotItemHead();
    // hot 内容部分
    public HotItemContent content = new HotItemContent();
    /**
     * Holds the footer entries in list order; the class itself never adds to or trims this list.
     */
    public ArrayList<HotFootItem> footItems = new ArrayList<HotFootItem>();

    public String getCode() {
        return code;
    }

    public String getDetailurl() {
        return detailurl;
    }

    public String getLogo() {
        return logo;
    }

    public String getMoreurl() {
        return moreurl;
    }

    public String getSort() {
        return sort;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDetailurl(String detailurl) {
        this.detailurl = detailurl;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMoreurl(String moreurl) {
        this.moreurl = moreurl;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
