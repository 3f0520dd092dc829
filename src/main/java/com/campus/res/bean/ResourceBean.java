/*
 * Holds one resource item of the list that ResourceActivity shows, with its name, image, URL and
 * counts of collections, praises and relays. The only getter with logic is getResUrl, which turns
 * a relative path into a full URL.
 */
package com.campus.res.bean;

import android.text.TextUtils;

import com.campus.conmon.Constants;

import java.io.Serializable;

/**
 * 资源
 */
public class ResourceBean implements Serializable {

    private String classifyId;
    private int resCollection; //资源收藏数量
    private String resCompleteImg;
    private String resDesc;
    /**
     * Sent to WebviewActivity as the resid extra when the item is opened.
     */
    private String resId;
    private String resImg;
    private String resName;
    private int resPraise; //点赞数量
    private int resRelay; //转发数量
    private String resUrl;
    private String subId;
    private String typeName;

    public String getClassifyId() {
        return classifyId;
    }

    public int getResCollection() {
        return resCollection;
    }

    public String getResCompleteImg() {
        return resCompleteImg;
    }

    public String getResDesc() {
        return resDesc;
    }

    public String getResId() {
        return resId;
    }

    public String getResImg() {
        return resImg;
    }

    public String getResName() {
        return resName;
    }

    public int getResPraise() {
        return resPraise;
    }

    public int getResRelay() {
        return resRelay;
    }

    public String getResUrl() {
        if (!TextUtils.isEmpty(resUrl)) {
            if (!(resUrl.startsWith("http://") || resUrl.startsWith("https://"))) {
                resUrl = Constants.RES_HOST + resUrl;
            }
        }
        return resUrl;
    }

    public String getSubId() {
        return subId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }

    public void setResCollection(int resCollection) {
        this.resCollection = resCollection;
    }

    public void setResCompleteImg(String resCompleteImg) {
        this.resCompleteImg = resCompleteImg;
    }

    public void setResDesc(String resDesc) {
        this.resDesc = resDesc;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setResImg(String resImg) {
        this.resImg = resImg;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public void setResPraise(int resPraise) {
        this.resPraise = resPraise;
    }

    public void setResRelay(int resRelay) {
        this.resRelay = resRelay;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
