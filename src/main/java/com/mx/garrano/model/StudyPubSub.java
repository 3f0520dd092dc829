/*
 * Serializable model of a published push item, with the publishing organization, the author,
 * release time and status. The content can be text, image or audio; two int categories and one
 * string category sit next to it, along with a note, a node string and a selection flag. Every
 * member is a plain getter or setter with no logic, and all strings default to empty rather than
 * null.
 */
package com.mx.garrano.model;

import java.io.Serializable;

public class StudyPubSub implements Serializable {

    /**
     * 推送id
     */
    private String id = "";

    /**
     * 机构id
     */
    private String organizationID = "";

    /**
     * 机构名称
     */
    private String organizationName = "";

    /**
     * 标题
     */
    private String title = "";

    /**
     * 作者名称
     */
    private String authorName = "";

    /**
     * 作者id
     */
    private String authorID = "";

    /**
     * 作者头像URL
     */
    private String authorURL = "";

    /**
     * 发布时间
     */
    private String releaseTime = "";

    /**
     * 内容种类
     */
    private int contentSpecies = 0;

    /**
     * 发布状态
     */
    private int status = 1;

    /**
     * 推送标题
     */
    private String contentTitle = "";

    /**
     * Business category as an int, 0 by default; contentSpecies is also an int, while
     * detailsSpecies below is a string.
     */
    private int businessSpecies = 0;

    /**
     * Detail category, kept as a string even though the other two category fields are ints.
     */
    private String detailsSpecies = "";

    /**
     * 文本内容
     */
    private String textContent = "";

    /**
     * 图片内容
     */
    private String imgContent = "";

    /**
     * 语音内容
     */
    private String audioContent = "";

    /**
     * 语音时长
     */
    private int audioLong = 0;

    /**
     * Note text. It is read through the lowercase getnote and written through setNote.
     */
    private String note = "";

    /**
     * Selection flag, false by default. Its accessors are named getIsSel and setIsSel, not isSel.
     */
    private boolean isSel = false;
    /**
     * Node string, empty by default.
     */
    private String node = "";
    
    /**
     * Leaves every field at its declared default, including status at 1.
     */
    public StudyPubSub() {

    }

    public String getAudioContent() {
        return audioContent;
    }

    public int getAudioLong() {
        return audioLong;
    }

    public String getAuthorID() {
        return authorID;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorURL() {
        return authorURL;
    }

    public int getBusinessSpecies() {
        return businessSpecies;
    }

    public int getContentSpecies() {
        return contentSpecies;
    }

    public String getContentTitle() {
		return contentTitle;
	}

    public String getDetailsSpecies() {
        return detailsSpecies;
    }

    public String getId() {
        return id;
    }

    public String getImgContent() {
        return imgContent;
    }

    public boolean getIsSel() {
        return isSel;
    }

    public String getNode() {
        return node;
    }
    
    public String getOrganizationID() {
        return organizationID;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    /**
     * Defaults to 1 rather than 0.
     */
    public int getStatus() {
        return status;
    }

    public String getTextContent() {
        return textContent;
    }

    public String getTitle() {
        return title;
    }

    public String getnote() {
        return note;
    }

    public void setAudioContent(String audioContent) {
        this.audioContent = audioContent;
    }

    public void setAudioLong(int audioLong) {
        this.audioLong = audioLong;
    }

    public void setAuthorID(String authorID) {
        this.authorID = authorID;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setAuthorURL(String authorURL) {
        this.authorURL = authorURL;
    }

    public void setBusinessSpecies(int businessSpecies) {
        this.businessSpecies = businessSpecies;
    }

    public void setContentSpecies(int contentSpecies) {
        this.contentSpecies = contentSpecies;
    }

    public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

    public void setDetailsSpecies(String detailsSpecies) {
        this.detailsSpecies = detailsSpecies;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgContent(String imgContent) {
        this.imgContent = imgContent;
    }

    public void setIsSel(boolean isSel) {
        this.isSel = isSel;
    }

    public void setNode(String node) {
        this.node = node;
    }
    
    /**
     * Setter for the field read by getnote.
     */
    public void setNote(String note) {
        this.note = note;
    }

    public void setOrganizationID(String organizationID) {
        this.organizationID = organizationID;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
