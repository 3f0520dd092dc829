/*
 * Serializable contact record with public string and int fields, where only flag is private behind
 * getFlag and setFlag; the strings start null, totype starts at 0 and flag starts false.
 */
package com.mx.garrano.model;

import java.io.Serializable;

/*
 *	Filename: ParentData.java
 */

public class ParentData implements Serializable {

	private boolean
			flag;

	public String
			jid,
			nickname,
			imageString,
			note,
			notename;

	public int
			totype;

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
