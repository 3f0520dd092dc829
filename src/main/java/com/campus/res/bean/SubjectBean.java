/*
 * Holds one topic row shown by ResourceSubjectActivity: display texts, a poster, URLs, templates
 * and several counters. It has only plain getters and setters with no conversion; int counters are
 * 0 and strings are null until set. The click handler in ResourceSubjectActivity reads ztUrl,
 * ztName and ztHaiBao, and the whole object is serialized to JSON for sharing.
 */
package com.campus.res.bean;

import java.io.Serializable;

/**
 * 专题
 */
public class SubjectBean implements Serializable {

    /**
     * Counters are kept as received; nothing in this class increments them.
     */
    private int browseNumber; //浏览数量
    private int collectionNumber; //收藏数量
    private int evaluateNumber; //评论数量
    private String knowledgeName; //知识点
    private int recommendNumber; //推荐数量
    /**
     * Stored as given, with no range check, like the other int counters; a setter accepts negative
     * values too.
     */
    private int zambiaFalseNumber;
    private int zambiaTrueNumber;
    private String ztCode; //专题编码
    /**
     * Kept as a plain string; no date parsing happens here.
     */
    private String ztDate; //专题更新时间
    private String ztDesc;
    private String ztFlag; //专题状态
    /**
     * Passed to WebviewActivity as the pic extra when the topic is opened.
     */
    private String ztHaiBao; //专题海报
    private String ztKeyCode;
    /**
     * Used as both the page title and restitle when the topic is opened.
     */
    private String ztName;
    private String ztPcTemp;
    private String ztPhoneTemp;
    private String ztResType;
    /**
     * getZtUrl returns this unmodified, so a relative value reaches the web view as it is, unlike
     * the host prefixing that ResourceBean.getResUrl does.
     */
    private String ztUrl;

    public int getBrowseNumber() {
        return browseNumber;
    }

    public int getCollectionNumber() {
        return collectionNumber;
    }

    public int getEvaluateNumber() {
        return evaluateNumber;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public int getRecommendNumber() {
        return recommendNumber;
    }

    public int getZambiaFalseNumber() {
        return zambiaFalseNumber;
    }

    public int getZambiaTrueNumber() {
        return zambiaTrueNumber;
    }

    public String getZtCode() {
        return ztCode;
    }

    public String getZtDate() {
        return ztDate;
    }

    public String getZtDesc() {
        return ztDesc;
    }

    public String getZtFlag() {
        return ztFlag;
    }

    public String getZtHaiBao() {
        return ztHaiBao;
    }

    public String getZtKeyCode() {
        return ztKeyCode;
    }

    public String getZtName() {
        return ztName;
    }

    public String getZtPcTemp() {
        return ztPcTemp;
    }

    public String getZtPhoneTemp() {
        return ztPhoneTemp;
    }

    public String getZtResType() {
        return ztResType;
    }

    public String getZtUrl() {
        return ztUrl;
    }

    public void setBrowseNumber(int browseNumber) {
        this.browseNumber = browseNumber;
    }

    public void setCollectionNumber(int collectionNumber) {
        this.collectionNumber = collectionNumber;
    }

    public void setEvaluateNumber(int evaluateNumber) {
        this.evaluateNumber = evaluateNumber;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setRecommendNumber(int recommendNumber) {
        this.recommendNumber = recommendNumber;
    }

    public void setZambiaFalseNumber(int zambiaFalseNumber) {
        this.zambiaFalseNumber = zambiaFalseNumber;
    }

    public void setZambiaTrueNumber(int zambiaTrueNumber) {
        this.zambiaTrueNumber = zambiaTrueNumber;
    }

    public void setZtCode(String ztCode) {
        this.ztCode = ztCode;
    }

    public void setZtDate(String ztDate) {
        this.ztDate = ztDate;
    }

    public void setZtDesc(String ztDesc) {
        this.ztDesc = ztDesc;
    }

    public void setZtFlag(String ztFlag) {
        this.ztFlag = ztFlag;
    }

    public void setZtHaiBao(String ztHaiBao) {
        this.ztHaiBao = ztHaiBao;
    }

    public void setZtKeyCode(String ztKeyCode) {
        this.ztKeyCode = ztKeyCode;
    }

    public void setZtName(String ztName) {
        this.ztName = ztName;
    }

    public void setZtPcTemp(String ztPcTemp) {
        this.ztPcTemp = ztPcTemp;
    }

    public void setZtPhoneTemp(String ztPhoneTemp) {
        this.ztPhoneTemp = ztPhoneTemp;
    }

    public void setZtResType(String ztResType) {
        this.ztResType = ztResType;
    }

    public void setZtUrl(String ztUrl) {
        this.ztUrl = ztUrl;
    }
}
