/*
 * Mutable record of one news item. It holds the id, title, picture path, body, summary, an int
 * recommended value and a news url. It also holds the sender's code, name, photo, type and
 * organisation, then area, send time, a difference time and category fields, and a dataJson
 * string. Field initializers make every string empty and recommended 0, so a fresh instance
 * returns no null. Getters and setters copy values straight through without trimming or parsing,
 * so the time fields stay text exactly as given.
 */
package com.mx.garrano.model;

public class NewsData {

    private String id = "";
    private String title = "";
    private String picturePath = "";
    private String contents = "";
    private String summary = "";
    /**
     * An int that starts at 0; this class gives no meaning to particular values.
     */
    private int recommended = 0;
    private String newsUrl = "";

    /**
     * Sender fields; their mixed capitals carry into the accessor names, such as getSendUsercode
     * versus getSendusername, so calls must match exactly.
     */
    private String
            sendUsercode = "",
            sendusername = "",
            sendheadphoto = "",
            sendtype = "",
            sendOrgid = "",
            sendorgname = "";

    /**
     * Area, time and category fields, each kept as text; categoryname is stored separately and not
     * looked up from category.
     */
    private String
            areaid = "",
            areaname = "",
            sendtime = "",
            differencetime = "",
            category = "",
            categoryname = "";

    /**
     * Raw text kept as given; nothing here parses it or checks that it is JSON.
     */
    private String dataJson = "";

    public String getAreaid() {
        return areaid;
    }

    public String getAreaname() {
        return areaname;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public String getContents() {
        return contents;
    }

    public String getDataJson() {
        return dataJson;
    }

    public String getDifferencetime() {
        return differencetime;
    }

    public String getId() {
        return id;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public int getRecommended() {
        return recommended;
    }

    public String getSendOrgid() {
        return sendOrgid;
    }

    public String getSendUsercode() {
        return sendUsercode;
    }

    public String getSendheadphoto() {
        return sendheadphoto;
    }

    public String getSendorgname() {
        return sendorgname;
    }

    public String getSendtime() {
        return sendtime;
    }

    public String getSendtype() {
        return sendtype;
    }

    public String getSendusername() {
        return sendusername;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public void setDifferencetime(String differencetime) {
        this.differencetime = differencetime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public void setRecommended(int recommended) {
        this.recommended = recommended;
    }

    public void setSendOrgid(String sendOrgid) {
        this.sendOrgid = sendOrgid;
    }

    public void setSendUsercode(String sendUsercode) {
        this.sendUsercode = sendUsercode;
    }

    public void setSendheadphoto(String sendheadphoto) {
        this.sendheadphoto = sendheadphoto;
    }

    public void setSendorgname(String sendorgname) {
        this.sendorgname = sendorgname;
    }

    /**
     * Stored as given; differencetime is a separate field and is not recomputed when this changes.
     */
    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public void setSendtype(String sendtype) {
        this.sendtype = sendtype;
    }

    public void setSendusername(String sendusername) {
        this.sendusername = sendusername;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
