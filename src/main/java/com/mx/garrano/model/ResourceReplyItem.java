/*
 * Holds one reply entry as twelve string fields, with getters and setters that copy values
 * straight through. pjStrDate and pjDate are separate texts, and pjNumber is kept as a string. The
 * class declares no constructor, so a new instance has every field null until set.
 */
package com.mx.garrano.model;

/*
 *Filename:    ResourceReplyItem.java
 */

public class ResourceReplyItem {
	private String pjId,
			pjSchoolCode,
			pjUserCode,
			pjUserName,
			pjUserPic,
			rmsCode,
			pjType,
			pjTitle,
			pjStrDate,
			pjDate,
			pjNumber,
			pjDesc;

	/**
	 * A void method, not a constructor: it sets all twelve fields to empty only when called
	 * explicitly, so it can also reset an existing instance.
	 */
	public void ResourceItem() {
		this.pjId = "";
		this.pjSchoolCode = "";
		this.pjUserCode = "";
		this.pjUserName = "";
		this.pjUserPic = "";
		this.rmsCode = "";
		this.pjType = "";
		this.pjTitle = "";
		this.pjStrDate = "";
		this.pjDate = "";
		this.pjNumber = "";
		this.pjDesc = "";
	}

	public String getPjDate() {
		return pjDate;
	}

	public String getPjDesc() {
		return this.pjDesc;
	}

	public String getPjId() {
		return this.pjId;
	}
	public String getPjNumber() {
		return this.pjNumber;
	}

	public String getPjSchoolCode() {
		return this.pjSchoolCode;
	}

	public String getPjStrDate() {
		return this.pjStrDate;
	}

	public String getPjTitle() {
		return this.pjTitle;
	}

	public String getPjType() {
		return this.pjType;
	}

	public String getPjUserCode() {
		return this.pjUserCode;
	}

	public String getPjUserName() {
		return this.pjUserName;
	}

	public String getPjUserPic() {
		return this.pjUserPic;
	}

	public String getRmsCode() {
		return this.rmsCode;
	}

	public void setPjDate(String pjDate) {
		this.pjDate = pjDate;
	}

	public void setPjDesc(String pjDesc) {
		this.pjDesc = pjDesc;
	}

	public void setPjId(String pjId) {
		this.pjId = pjId;
	}

	public void setPjNumber(String pjNumber) {
		this.pjNumber = pjNumber;
	}

	public void setPjSchoolCode(String pjSchoolCode) {
		this.pjSchoolCode = pjSchoolCode;
	}

	public void setPjStrDate(String pjStrDate) {
		this.pjStrDate = pjStrDate;
	}

	public void setPjTitle(String pjTitle) {
		this.pjTitle = pjTitle;
	}

	public void setPjType(String pjType) {
		this.pjType = pjType;
	}

	public void setPjUserCode(String pjUserCode) {
		this.pjUserCode = pjUserCode;
	}

	public void setPjUserName(String pjUserName) {
		this.pjUserName = pjUserName;
	}

	public void setPjUserPic(String pjUserPic) {
		this.pjUserPic = pjUserPic;
	}

	public void setRmsCode(String rmsCode) {
		this.rmsCode = rmsCode;
	}

}
