/*
 * Serializable sign-in result whose fields start as uuid "", time 0 and status "0", so a result
 * with no values set still returns non-null strings.
 */
package com.campus.guide.bean;

import java.io.Serializable;

public class SignResultBean implements Serializable{

	private String uuid = "";
	private long signtimelong = 0;
	/**
	 * Kept as a string; "0" is only the starting value.
	 */
	private String signstatus = "0";

	public String getSignstatus() {
		return signstatus;
	}

	public long getSigntimelong() {
		return signtimelong;
	}

	public String getUuid() {
		return uuid;
	}

	public void setSignstatus(String signstatus) {
		this.signstatus = signstatus;
	}

	public void setSigntimelong(long signtimelong) {
		this.signtimelong = signtimelong;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
