/*
 * Holds one discussion reply as plain fields with unchecked getters and setters.
 * FriendDiscussAdapter reads the user name, avatar URL, reply time and reply content from it to
 * fill a row. The reply time is stored in two forms, and nothing keeps them in step.
 */
package com.campus.clazzcircle;

import java.util.ArrayList;
import java.util.List;

public class FriendDiscussModel {
	private String circle_id;
	private String reply_id;
	private String head_imgurl;
	private String user_name;
	private String reply_time;
	private String reply_content;
	private String reply_reply_id;
	private String reply_user_account;
	/**
	 * Set independently of reply_time; no setter derives one from the other.
	 */
	private long reply_time_long;
	private String user_account;
	private String isdel;
	/**
	 * video_id and activity_id are primitive longs, so an unset value reads as 0 rather than null.
	 */
	private long video_id;
	private String videocontent;
	private String videoimgurl;
	private String videolong;
	private long activity_id;
	private String essence_flag;
	private String reply_user_name;
	private String reply_real_content;
	private String resourcetype;
	private String prob_id;
	/**
	 * Starts as an empty list, so getPicUrlsList returns a list, not null, until setPicUrlsList
	 * replaces it.
	 */
	private List<String> picUrlsList = new ArrayList<String>();
	public long getActivity_id() {
		return activity_id;
	}

	public String getCircle_id() {
		return circle_id;
	}

	public String getEssence_flag() {
		return essence_flag;
	}

	/**
	 * FriendDiscussAdapter loads this into the row avatar; a null or empty value shows the
	 * placeholder image.
	 */
	public String getHead_imgurl() {
		return head_imgurl;
	}

	public String getIsdel() {
		return isdel;
	}

	/**
	 * Returns the stored list itself, so changes made through it change this model.
	 */
	public List<String> getPicUrlsList() {
		return picUrlsList;
	}

	public String getProb_id() {
		return prob_id;
	}

	/**
	 * FriendDiscussAdapter passes this through ExpressionUtil before showing it as the row's text.
	 */
	public String getReply_content() {
		return reply_content;
	}

	public String getReply_id() {
		return reply_id;
	}
	
	public String getReply_real_content() {
		return reply_real_content;
	}

	public String getReply_reply_id() {
		return reply_reply_id;
	}

	/**
	 * FriendDiscussAdapter turns this into the row's time label via Utils.getInterval.
	 */
	public String getReply_time() {
		return reply_time;
	}

	public long getReply_time_long() {
		return reply_time_long;
	}

	public String getReply_user_account() {
		return reply_user_account;
	}
	public String getReply_user_name() {
		return reply_user_name;
	}

	public String getResourcetype() {
		return resourcetype;
	}

	public String getUser_account() {
		return user_account;
	}

	/**
	 * FriendDiscussAdapter shows the anonymous label when this is empty.
	 */
	public String getUser_name() {
		return user_name;
	}

	public long getVideo_id() {
		return video_id;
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
	public void setActivity_id(long activity_id) {
		this.activity_id = activity_id;
	}
	public void setCircle_id(String circle_id) {
		this.circle_id = circle_id;
	}
	public void setEssence_flag(String essence_flag) {
		this.essence_flag = essence_flag;
	}
	
	public void setHead_imgurl(String head_imgurl) {
		this.head_imgurl = head_imgurl;
	}
	
	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}
	
	/**
	 * Stores the given reference without copying; passing null makes getPicUrlsList return null.
	 */
	public void setPicUrlsList(List<String> picUrlsList) {
		this.picUrlsList = picUrlsList;
	}
	public void setProb_id(String prob_id) {
		this.prob_id = prob_id;
	}
	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}
	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}
	
	public void setReply_real_content(String reply_real_content) {
		this.reply_real_content = reply_real_content;
	}

	public void setReply_reply_id(String reply_reply_id) {
		this.reply_reply_id = reply_reply_id;
	}
	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}
	public void setReply_time_long(long reply_time_long) {
		this.reply_time_long = reply_time_long;
	}
	
	public void setReply_user_account(String reply_user_account) {
		this.reply_user_account = reply_user_account;
	}
	
	public void setReply_user_name(String reply_user_name) {
		this.reply_user_name = reply_user_name;
	}

	public void setResourcetype(String resourcetype) {
		this.resourcetype = resourcetype;
	}

	public void setUser_account(String user_account) {
		this.user_account = user_account;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public void setVideo_id(long video_id) {
		this.video_id = video_id;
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
