package com.campus.download;

import java.io.Serializable;

/**
 * 类描述：下载记录
 */
public class DownloadBean implements Serializable {

	/**
	 * Fields start as 0 or "" so an unfilled bean never hands null to formatting or SQL building.
	 * netPath is the key used to find existing rows.
	 */
	private long id=0;
	private String name="";
	private long createTime=0;
	private String localPath="";
	private String netPath="";
	private String size="";
	private int shareType=0;//0不分享 1 分享
	private int showType=0;//0 显示 1 不显示


	/**
	 * 获取 createTime
	 * @return createTime 
	 */
	public long getCreateTime() {
		return createTime;
	}


	/**
	 * 获取 id
	 * @return id 
	 */
	public long getId() {
		return id;
	}


	/**
	 * 获取 localPath
	 * @return localPath 
	 */
	public String getLocalPath() {
		return localPath;
	}


	/**
	 * 获取 name
	 * @return name 
	 */
	public String getName() {
		return name;
	}


	/**
	 * 获取 netPath
	 * @return netPath 
	 */
	public String getNetPath() {
		return netPath;
	}


	/**
	 * 获取 shareType
	 * @return shareType 
	 */
	public int getShareType() {
		return shareType;
	}


	/**
	 * 获取 showType
	 * @return showType 
	 */
	public int getShowType() {
		return showType;
	}


	/**
	 * 获取 size
	 * @return size 
	 */
	public String getSize() {
		return size;
	}


	/**
	 * 设置 createTime
	 * @param createTime  
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}


	/**
	 * 设置 id
	 * @param id  
	 */
	public void setId(long id) {
		this.id = id;
	}


	/**
	 * 设置 localPath
	 * @param localPath  
	 */
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}


	/**
	 * 设置 name
	 * @param name  
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * 设置 netPath
	 * @param netPath  
	 */
	public void setNetPath(String netPath) {
		this.netPath = netPath;
	}


	/**
	 * 设置 shareType
	 * @param shareType  
	 */
	public void setShareType(int shareType) {
		this.shareType = shareType;
	}


	/**
	 * 设置 showType
	 * @param showType  
	 */
	public void setShowType(int showType) {
		this.showType = showType;
	}


	/**
	 * 设置 size
	 * @param size  
	 */
	public void setSize(String size) {
		this.size = size;
	}

	
	

	

	
	
	
}
