package com.campus.homework;

import com.mx.garrano.model.StudyRouster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable transport object for one homework item; collection fields are typed as concrete
 * ArrayList so they serialize with it.
 */
public class Homework implements Serializable {

	
	private String id;
	/**
	 * The homework target; limitName holds its display name.
	 */
	private String limit;//作业对象
	private String createTime = "";//生成作业时间
	private String createUserAccount = "";//生成作业用户账号
	private String createUserName = "";//生成作业用户名称
	private String content = "";//作业的文字内容
	/**
	 * Comma-separated URLs; unlike the other string fields it starts as null.
	 */
	private String imageContent;//半角逗号分割的URL地址
	
	/**
	 * Starts as an empty list, but the setter accepts null.
	 */
	private List<String> imgcontentList = new ArrayList<String>();
	private String limitName;//作业对象名称：falg为1是，则为班级名称；否则：为学生账号名称
	private String course;//作业的课程
	/**
	 * Zero may mean the server sent no value, so zero does not prove a count of none.
	 */
	private int goodCount = 0;//优秀的个数，0的话，有可能null  只在作业列表中使用
	/**
	 * Zero may also stand for a missing value here.
	 */
	private int nosign = 0;//没有签到个数，0的话，有可能是null，重传的时候需要 只在作业列表中使用
	/**
	 * Same zero caveat as nosign.
	 */
	private int nosubmit = 0;//没有提交个数，0的话，有可能是null，重传的时候需要 只在作业列表中使用
	private int pariseCount = 0;//点赞个数  0的话，有可能null
	private int replyCount = 0;//回复个数 0 的话有可能为null
	/**
	 * Both time fields start at 0 when no value has been set.
	 */
	private long createTimeLong = 0;
	private long updateTimeLong = 0;
	private String headphotoUrl = "";
	//上传的中语音文件的路径 上传作业时使用 不传递
	private String voiceUrl = "";
	//语音的长度 上传的时候使用  上传本地的语音地址
	private String voiceLength = "";
	//flag 
	//0 已交作业
	//1 作业优秀
	//2 没交作业
	//3 未签到
	private String state = "";
	//优秀：有数据就做优秀标记
	private ArrayList<StudyRouster> goodRousters = new ArrayList();
	//未签到：有数据就做未签到标记
	private ArrayList<StudyRouster> nosignRousters = new ArrayList();
	//未提交：有数据就做未提交标记
	private ArrayList<StudyRouster> nosubmitRousters = new ArrayList();
	/**
	 * Starts as an empty string rather than null.
	 */
	private String workDisplayImgs = "";
	private String score = "";
	
	/**
	 * 获取
	 * @return content
	 */
	public String getContent() {
		return content;
	}
	/**
	 * 获取
	 * @return course
	 */
	public String getCourse() {
		return course;
	}
	/**
	 * 获取
	 * @return createTime
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * @return the createTimeLong
	 */
	public long getCreateTimeLong() {
		return createTimeLong;
	}
	/**
	 * 获取
	 * @return createUserAccount
	 */
	public String getCreateUserAccount() {
		return createUserAccount;
	}
	/**
	 * 获取
	 * @return createUserName
	 */
	public String getCreateUserName() {
		return createUserName;
	}
	
	/**
	 * @return the goodCount
	 */
	public int getGoodCount() {
		return goodCount;
	}
	/**
	 * @return the goodRousters
	 */
	public ArrayList<StudyRouster> getGoodRousters() {
		// Returns the live list, so changes made by the caller change this object.
		return goodRousters;
	}
	/**
	 * @return the headphotoUrl
	 */
	public String getHeadphotoUrl() {
		return headphotoUrl;
	}
	/**
	 * 获取
	 * @return id
	 */
	public String getId() {
		return id;
	}
	/**
	 * 获取
	 * @return imageContent
	 */
	public String getImageContent() {
		return imageContent;
	}
	/**
	 * @return the imgcontentList
	 */
	public List<String> getImgcontentList() {
		// Returns the stored list itself, not a copy.
		return imgcontentList;
	}
	/**
	 * 获取
	 * @return limit
	 */
	public String getLimit() {
		return limit;
	}
	/**
	 * 获取
	 * @return limitName
	 */
	public String getLimitName() {
		return limitName;
	}
	/**
	 * 获取
	 * @return nosign
	 */
	public int getNosign() {
		return nosign;
	}
	/**
	 * @return the nosignRousters
	 */
	public ArrayList<StudyRouster> getNosignRousters() {
		// Returns the live list.
		return nosignRousters;
	}
	/**
	 * 获取
	 * @return nosubmit
	 */
	public int getNosubmit() {
		return nosubmit;
	}
	/**
	 * @return the nosubmitRousters
	 */
	public ArrayList<StudyRouster> getNosubmitRousters() {
		// Returns the live list.
		return nosubmitRousters;
	}
	/**
	 * @return the pariseCount
	 */
	public int getPariseCount() {
		return pariseCount;
	}
	/**
	 * @return the replyCount
	 */
	public int getReplyCount() {
		return replyCount;
	}
	/**
	 * @return the score
	 */
	public String getScore() {
		return score;
	}
	/**
	 * 获取
	 * @return state
	 */
	public String getState() {
		// One of "0" to "3" as listed on the field, or empty when unset.
		return state;
	}

	/**
	 * @return the updateTimeLong
	 */
	public long getUpdateTimeLong() {
		return updateTimeLong;
	}
	/**
	 * @return the voiceLength
	 */
	public String getVoiceLength() {
		return voiceLength;
	}
	/**
	 * @return the voiceUrl
	 */
	public String getVoiceUrl() {
		return voiceUrl;
	}
	public String getWorkDisplayImgs() {
		return workDisplayImgs;
	}
	/**
	 * 设置
	 * @param content 要设置的 content
	 */
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * 设置
	 * @param course 要设置的 course
	 */
	public void setCourse(String course) {
		this.course = course;
	}
	/**
	 * 设置
	 * @param createTime 要设置的 createTime
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	/**
	 * @param createTimeLong the createTimeLong to set
	 */
	public void setCreateTimeLong(long createTimeLong) {
		this.createTimeLong = createTimeLong;
	}
	/**
	 * 设置
	 * @param createUserAccount 要设置的 createUserAccount
	 */
	public void setCreateUserAccount(String createUserAccount) {
		this.createUserAccount = createUserAccount;
	}
	/**
	 * 设置
	 * @param createUserName 要设置的 createUserName
	 */
	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}
	/**
	 * @param goodCount the goodCount to set
	 */
	public void setGoodCount(int goodCount) {
		this.goodCount = goodCount;
	}
	/**
	 * @param goodRousters the goodRousters to set
	 */
	public void setGoodRousters(ArrayList<StudyRouster> goodRousters) {
		// Keeps the given list reference; passing null replaces the empty default.
		this.goodRousters = goodRousters;
	}
	/**
	 * @param headphotoUrl the headphotoUrl to set
	 */
	public void setHeadphotoUrl(String headphotoUrl) {
		this.headphotoUrl = headphotoUrl;
	}
	/**
	 * 设置
	 * @param id 要设置的 id
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * 设置
	 * @param imageContent 要设置的 imageContent
	 */
	public void setImageContent(String imageContent) {
		this.imageContent = imageContent;
	}
	/**
	 * @param imgcontentList the imgcontentList to set
	 */
	public void setImgcontentList(List<String> imgcontentList) {
		// Keeps the caller's list reference rather than a copy.
		this.imgcontentList = imgcontentList;
	}
	/**
	 * 设置
	 * @param limit 要设置的 limit
	 */
	public void setLimit(String limit) {
		this.limit = limit;
	}
	/**
	 * 设置
	 * @param limitName 要设置的 limitName
	 */
	public void setLimitName(String limitName) {
		this.limitName = limitName;
	}
	/**
	 * 设置
	 * @param nosign 要设置的 nosign
	 */
	public void setNosign(int nosign) {
		this.nosign = nosign;
	}
	/**
	 * @param nosignRousters the nosignRousters to set
	 */
	public void setNosignRousters(ArrayList<StudyRouster> nosignRousters) {
		// Keeps the given reference; null replaces the empty default.
		this.nosignRousters = nosignRousters;
	}
	/**
	 * 设置
	 * @param nosubmit 要设置的 nosubmit
	 */
	public void setNosubmit(int nosubmit) {
		this.nosubmit = nosubmit;
	}
	/**
	 * @param nosubmitRousters the nosubmitRousters to set
	 */
	public void setNosubmitRousters(ArrayList<StudyRouster> nosubmitRousters) {
		// Keeps the given reference; null replaces the empty default.
		this.nosubmitRousters = nosubmitRousters;
	}
	/**
	 * @param pariseCount the pariseCount to set
	 */
	public void setPariseCount(int pariseCount) {
		this.pariseCount = pariseCount;
	}
	/**
	 * @param replyCount the replyCount to set
	 */
	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}
	/**
	 * @param score the score to set
	 */
	public void setScore(String score) {
		this.score = score;
	}
	/**
	 * 设置
	 * @param state 要设置的 state
	 */
	public void setState(String state) {
		// Not validated; any string is stored.
		this.state = state;
	}
	/**
	 * @param updateTimeLong the updateTimeLong to set
	 */
	public void setUpdateTimeLong(long updateTimeLong) {
		this.updateTimeLong = updateTimeLong;
	}
	/**
	 * @param voiceLength the voiceLength to set
	 */
	public void setVoiceLength(String voiceLength) {
		this.voiceLength = voiceLength;
	}
	/**
	 * @param voiceUrl the voiceUrl to set
	 */
	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}
	public void setWorkDisplayImgs(String workDisplayImgs) {
		this.workDisplayImgs = workDisplayImgs;
	}
}
