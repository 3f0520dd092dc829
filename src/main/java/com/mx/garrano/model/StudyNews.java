/*
 * Simple holder for a news item's id, image, content link, send time and update flag. Unlike most
 * models here, it does not implement Serializable.
 */
package com.mx.garrano.model;

public class StudyNews {

    private String id = "";
    private String imageBmp = "";
    private String contentUrl = "";
    private String sendtime = "";
    private String imgUrl = "";
    /**
     * Starts at 1, while the string fields start empty.
     */
    private int needUpdate = 1;

    public StudyNews() {
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getId() {
        return id;
    }

    public String getImageBmp() {
        return imageBmp;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getNeedUpdate() {
        return needUpdate;
    }

    /**
     * The getter is spelled getsendtime, but the matching setter is setSendtime.
     */
    public String getsendtime() {
        return sendtime;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageBmp(String imageBmp) {
        this.imageBmp = imageBmp;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setNeedUpdate(int needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }
}
