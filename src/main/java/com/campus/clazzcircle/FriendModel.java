/*
 * Carries one circle post as a serializable bean: author and updater details, text, an image list,
 * video and share fields, like and reply counts, and timestamps. Most string fields start empty
 * and the counts start at 0, so an unfilled instance reads as blank rather than null; a few fields
 * start as null. Several accessor names differ from their fields, so check the mapping before
 * renaming.
 */
package com.campus.clazzcircle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ObjectOutputStream can write this object only if every field is serializable. The default
 * ArrayList qualifies, but a non-serializable list given to setImgcontentList makes writing fail
 * with NotSerializableException.
 */
public class FriendModel implements Serializable {
	private String circleId = "";
	private String circle_type = "";
	/**
	 * Unlike most strings here it has no default, so getClick_num returns null until set.
	 */
	private String clickNum;// 一共点击的数量   
	private String createUserAccount = "";
	private String createUserName = "";
	private String updateUserName = "";
	private String updateUserAccount = "";
	/**
	 * Defaults to the string "0", not empty, and status defaults to 1; these are the values an
	 * unfilled post carries.
	 */
	private String isdel = "0";
	private String updateTime = "";
	private String createTime = "";
	private int status = 1;
	private int limitStatus = 0;
	/**
	 * praiseStatus, probTitle, probId and probType also have no initial value and read as null
	 * until set.
	 */
	private String praiseStatus;
	private String probTitle;
	private String content = "";
	/**
	 * An int here, while FriendDiscussModel keeps resourcetype as a String, so values must be
	 * converted between the two.
	 */
	private int resourceType = 0;
    private String classname = "";
	private String shareContent = "";
	private String shareContenturl = "";
    private String shareImgurl = "";
	private int pariseCount = 0;			//点赞个数
	private int replyCount = 0;			//评论个数 
	/**
	 * Starts empty and is returned and replaced by reference, so callers share the same list
	 * object.
	 */
	private List<String> imgcontentList = new ArrayList<String>();	
	private String imgSize2First = "";
	private String videocontent = "";
	private String videoimgurl = "";
	private String videolong = "";
	/**
	 * Timestamps are kept twice, as strings and as longs, each with its own setter; nothing
	 * derives one from the other.
	 */
	private long createTimeLong = 0;
	private long updateTimeLong = 0;
	private String headphotoUrl = "";	//发布者的头像
    private String probId;
    /**
     * Held as a single String, not a list like imgcontentList.
     */
    private String gridImgsBean = "";
    private String probType;
	public String getCircleId() {
		return circleId;
	}
	public String getCircle_type() {
		return circle_type;
	}
	/**
	 * Reads classname; the matching setter is setClassname.
	 */
	public String getClassame() {
		return classname;
	}
	/**
	 * Getter and setter are named click_num, but both work on clickNum.
	 */
	public String getClick_num() {
		return clickNum;
	}
	public String getContent() {
		return content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public long getCreateTimeLong() {
		return createTimeLong;
	}
	public String getCreateUserAccount() {
		return createUserAccount;
	}
	public String getCreateUserName() {
		return createUserName;
	}
	public String getGridImgsBean() {
		return gridImgsBean;
	}
	public String getHeadphotoUrl() {
		return headphotoUrl;
	}
	public String getImgSize2First() {
		return imgSize2First;
	}
	public List<String> getImgcontentList() {
		return imgcontentList;
	}
	public String getIsdel() {
		return isdel;
	}
	public int getLimitStatus() {
		return limitStatus;
	}
	/**
	 * Reads pariseCount under the field's own spelling.
	 */
	public int getPariseCount() {
		return pariseCount;
	}
	public String getPraiseStatus() {
		return praiseStatus;
	}
	/**
	 * getProb_id, getProb_title and getProb_type read probId, probTitle and probType.
	 */
	public String getProb_id() {
		return probId;
	}
	public String getProb_title() {
		return probTitle;
	}
	public String getProb_type() {
		return probType;
	}
	public int getReplyCount() {
		return replyCount;
	}
	public int getResourceType() {
		return resourceType;
	}
	public String getShareContent() {
		return shareContent;
	}
	public String getShareContenturl() {
		return shareContenturl;
	}
	public String getShareImgurl() {
		return shareImgurl;
	}
	public int getStatus() {
		return status;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public long getUpdateTimeLong() {
		return updateTimeLong;
	}
	public String getUpdateUserAccount() {
		return updateUserAccount;
	}
	public String getUpdateUserName() {
		return updateUserName;
	}
	public String getVideocontent() {
		return videocontent;
	}
	public String getVideoimgurl() {
		return videoimgurl;
	}
	public String getVideolong() {
		return videolong;
	}
	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}
	public void setCircle_type(String circle_type) {
		this.circle_type = circle_type;
	}
	public void setClassname(String classname) {
		this.classname = classname;
	}
	
	public void setClick_num(String click_num) {
		this.clickNum = click_num;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setCreateTimeLong(long createTimeLong) {
		this.createTimeLong = createTimeLong;
	}
	public void setCreateUserAccount(String createUserAccount) {
		this.createUserAccount = createUserAccount;
	}
	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}
	public void setGridImgsBean(String gridImgsBean) {
		this.gridImgsBean = gridImgsBean;
	}
	public void setHeadphotoUrl(String headphotoUrl) {
		this.headphotoUrl = headphotoUrl;
	}
	public void setImgSize2First(String imgSize2First) {
		this.imgSize2First = imgSize2First;
	}
	/**
	 * Keeps the given list reference; passing null makes getImgcontentList return null.
	 */
	public void setImgcontentList(List<String> imgcontentList) {
		this.imgcontentList = imgcontentList;
	}
	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}
	public void setLimitStatus(int limitStatus) {
		this.limitStatus = limitStatus;
	}
	public void setPariseCount(int pariseCount) {
		this.pariseCount = pariseCount;
	}
	public void setPraiseStatus(String praiseStatus) {
		this.praiseStatus = praiseStatus;
	}
	public void setProb_id(String prob_id) {
		this.probId = prob_id;
	}
	public void setProb_title(String prob_title) {
		this.probTitle = prob_title;
	}
	public void setProb_type(String prob_type) {
		this.probType = prob_type;
	}
	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}
	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}
	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
	public void setShareContenturl(String shareContenturl) {
		this.shareContenturl = shareContenturl;
	}
	public void setShareImgurl(String shareImgurl) {
		this.shareImgurl = shareImgurl;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public void setUpdateTimeLong(long updateTimeLong) {
		this.updateTimeLong = updateTimeLong;
	}
	public void setUpdateUserAccount(String updateUserAccount) {
		this.updateUserAccount = updateUserAccount;
	}
	public void setUpdateUserName(String updateUserName) {
		this.updateUserName = updateUserName;
	}
	public void setVideocontent(String videocontent) {
		this.videocontent = videocontent;
	}
	public void setVideoimgurl(String videoimgurl) {
		this.videoimgurl = videoimgurl;
	}
	public void setVideolong(String video_long) {
		this.videolong = video_long;
	}
}
