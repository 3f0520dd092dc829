/*
 * Mutable record of one resource, with ten strings including ids and a dataJson text, plus
 * favority, share and support counts. The constructor sets nine of the strings to empty and the
 * counts to 0, while scId stays null until setScId runs. Every accessor copies its value straight
 * through.
 */
package com.mx.garrano.model;

/*
 *Filename:    ResourceItem.java
 */

public class ResourceItem {
	private String url,
					title,
					resDesc,
					imageUrl,
					typeName,
					classifyId,
					subId,
					resId,
					dataJson,
					scId;

	/**
	 * Counts start at 0 and accept any int; nothing here increments them.
	 */
	private int favorityCount,
				shareCount,
				supportCount;

	public ResourceItem() {
		this.url = "";
		this.title = "";
		this.resDesc = "";
		this.imageUrl = "";
		this.typeName = "";
		this.favorityCount = 0;
		this.shareCount = 0;
		this.supportCount = 0;
		this.classifyId = "";
		this.subId = "";
		this.resId = "";
		this.dataJson = "";
	}

	public String getClassifyId() {
		return this.classifyId;
	}

	public String getDataJson() {
		return this.dataJson;
	}

	public int getFavorityCount() {
		return this.favorityCount;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public String getResDesc() {
		return this.resDesc;
	}

	/**
	 * Returns resId; the getter is spelled getResIdl while its setter is setResId.
	 */
	public String getResIdl() {
		return this.resId;
	}

	public String getScId() {
		return this.scId;
	}

	public int getShareCount() {
		return this.shareCount;
	}

	public String getSubId() {
		return this.subId;
	}

	public int getSupportCount() {
		return this.supportCount;
	}

	public String getTitle() {
		return this.title;
	}

	public String getTypeName() {
		return this.typeName;
	}

	public String getUrl() {
		return this.url;
	}

	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}

	public void setDataJson(String dataJson) {
		this.dataJson = dataJson;
	}

	/**
	 * Writes favorityCount, which is read back through getFavorityCount.
	 */
	public void setFavority(int favorityCount) {
		this.favorityCount = favorityCount;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setResDesc(String resDesc) {
		this.resDesc = resDesc;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	/**
	 * The only place scId gets a value, since the constructor leaves it null.
	 */
	public void setScId(String scId) {
		this.scId = scId;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public void setSupportCount(int supportCount) {
		this.supportCount = supportCount;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
