/*
 * Holds one signature option from the server list: its uuid, type code and display text, plus a
 * checked flag used only by the selection popup. The strings default to "".
 */
package com.mx.garrano.notify.adjust;

import java.io.Serializable;

public class SignData implements Serializable {
	private String uuid = "";
	/*** 署名类型 **/
	private String totype = "";
	/*** 署名内容 **/
	private String content = "";
	/*** 是否选中 **/
	private boolean checked = false;

	public String getContent() {
		return content;
	}

	public String getTotype() {
		return totype;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTotype(String totype) {
		this.totype = totype;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
