/*
 * Serializable record of one reply, put whole into intent extras for the detail screen and the
 * image pager. Its accessors use snake_case names over camelCase fields, and each is a plain read
 * or write with no checks. The adapter reads most fields when it binds a row and writes only the
 * praise count and praise status after a praise succeeds.
 */
package com.campus.clazzcircle;

import java.io.Serializable;
import java.util.List;

public class EventsReplyModel implements Serializable {
	private String activityId;
	/**
	 * Chooses the content layout in the adapter, from 1 to 5; other values show no content.
	 */
	private int resourceType;
	private String headphoto;
	private String userName;
	private String userAccount;
	/**
	 * Kept alongside the string time; the adapter formats only replyTime, via Utils.getInterval.
	 */
	private long replyTimeLong;
	private String replyTime;
	private String replyContent;
	/**
	 * Raised by one in place when a praise succeeds.
	 */
	private long praiseNum;
	private String sortNo;
	private long replyNum;
	/**
	 * 1 marks the reply as praised and blocks another praise from the list.
	 */
	private int praiseStatus;
	private String essenceFlag;
	/**
	 * Matched against the id that the praise and delete callbacks return.
	 */
	private String id;
	/**
	 * Read as columns and width joined by an underscore, e.g. "3_600".
	 */
	private String gridImgsBean;
	private String imgSize2First;//首张图片的宽x高
	/**
	 * Must be an ArrayList for the image pager extras; its size picks the single image or the
	 * grid.
	 */
	private List<String> imgcontentList;
	/**
	 * Used as the video's download URL and its cache lookup key.
	 */
	private String videocontent;
	private String videoimgurl;
	private String videolong;
	private int isdel;//1 表示可删除
	
	public String getActivity_id() {
		return activityId;
	}
	public String getEssence_flag() {
		return essenceFlag;
	}
	public String getGridImgsBean() {
		return gridImgsBean;
	}
	public String getHeadphoto() {
		return headphoto;
	}
	public String getId() {
		return id;
	}
	public String getImgSize2First() {
		return imgSize2First;
	}
	public List<String> getImgcontentList() {
		return imgcontentList;
	}
	public int getIsdel() {
		return isdel;
	}
	public long getPraise_num() {
		return praiseNum;
	}
	public int getPraise_status() {
		return praiseStatus;
	}
	public String getReply_content() {
		return replyContent;
	}
	public long getReply_num() {
		return replyNum;
	}
	public String getReply_time() {
		return replyTime;
	}
	public long getReply_time_long() {
		return replyTimeLong;
	}
	public int getResourcetype() {
		return resourceType;
	}
	public String getSort_no() {
		return sortNo;
	}
	public String getUser_account() {
		return userAccount;
	}
	public String getUser_name() {
		return userName;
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
	public void setActivity_id(String activity_id) {
		this.activityId = activity_id;
	}
	public void setEssence_flag(String essence_flag) {
		this.essenceFlag = essence_flag;
	}
	public void setGridImgsBean(String gridImgsBean) {
		this.gridImgsBean = gridImgsBean;
	}
	public void setHeadphoto(String headphoto) {
		this.headphoto = headphoto;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImgSize2First(String imgSize2First) {
		this.imgSize2First = imgSize2First;
	}
	public void setImgcontentList(List<String> imgcontentList) {
		this.imgcontentList = imgcontentList;
	}
	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}
	public void setPraise_num(long praise_num) {
		this.praiseNum = praise_num;
	}
	public void setPraise_status(int praise_status) {
		this.praiseStatus = praise_status;
	}
	public void setReply_content(String reply_content) {
		this.replyContent = reply_content;
	}
	public void setReply_num(long reply_num) {
		this.replyNum = reply_num;
	}
	public void setReply_time(String reply_time) {
		this.replyTime = reply_time;
	}
	public void setReply_time_long(long reply_time_long) {
		this.replyTimeLong = reply_time_long;
	}
	public void setResourcetype(int resourcetype) {
		this.resourceType = resourcetype;
	}
	public void setSort_no(String sort_no) {
		this.sortNo = sort_no;
	}
	public void setUser_account(String user_account) {
		this.userAccount = user_account;
	}
	public void setUser_name(String user_name) {
		this.userName = user_name;
	}
	public void setVideocontent(String videocontent) {
		this.videocontent = videocontent;
	}
	public void setVideoimgurl(String videoimgurl) {
		this.videoimgurl = videoimgurl;
	}
	public void setVideolong(String videolong) {
		this.videolong = videolong;
	}
}
