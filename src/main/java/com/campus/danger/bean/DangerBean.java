package com.campus.danger.bean;

/**
 * 类描述：隐患列表的一条数据（getAllRiskList、getMyReportRiskList、getMyDealRiskList、getRiskTypeList 返回的 data 项）
 */
public class DangerBean {

	/**
	 * There are no setters, so values come only from the list response items.
	 */
	private String username;// 上报人
	private String remark;// 隐患描述
	private int suretype;// 1 显示状态文字，2、3 为其他状态
	private String status;// 处理状态
	private String level;// 隐患级别
	/**
	 * Epoch milliseconds, so it can go straight into Date or SimpleDateFormat.
	 */
	private long createtimelong;// 上报时间（毫秒）
	private String fileurl;// 语音地址
	/**
	 * Arrives as text, so parse it before doing any arithmetic.
	 */
	private String datalength;// 语音时长（秒）
	private String fromtype;// 来源
	private String headphoto;// 上报人头像
	private String contenturl;// 详情页地址
	private String videoimgurl;// 视频封面
	private String videopath;// 视频地址
	/**
	 * One string holding several URLs; split it on commas to get each picture.
	 */
	private String picurl;// 图片地址，逗号分隔

	public String getUsername() {
		return username;
	}

	public String getRemark() {
		return remark;
	}

	public int getSuretype() {
		return suretype;
	}

	public String getStatus() {
		return status;
	}

	public String getLevel() {
		return level;
	}

	public long getCreatetimelong() {
		return createtimelong;
	}

	public String getFileurl() {
		return fileurl;
	}

	public String getDatalength() {
		return datalength;
	}

	public String getFromtype() {
		return fromtype;
	}

	public String getHeadphoto() {
		return headphoto;
	}

	public String getContenturl() {
		return contenturl;
	}

	public String getVideoimgurl() {
		return videoimgurl;
	}

	public String getVideopath() {
		return videopath;
	}

	public String getPicurl() {
		return picurl;
	}
}
