/*
 * Serializable bean for one work entry, holding its content, link, highlighted text and sort value
 * through plain getters and setters.
 */
package com.mx.garrano.homepage.bean;

import java.io.Serializable;

public class ScheduleBean implements Serializable {
	// content中工作的内容
	private String content;
	// forwardurl中跳转的链接
	private String forwardurl;
	// highlight中的文本内容
	private String highlight;
	/**
	 * Unlike the hot item beans, all fields here start as null rather than "", so callers must
	 * null-check before use.
	 */
	private String sort;

	public String getContent() {
		return content;
	}

	public String getForwardurl() {
		return forwardurl;
	}

	public String getHighlight() {
		return highlight;
	}

	public String getSort() {
		return sort;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setForwardurl(String forwardurl) {
		this.forwardurl = forwardurl;
	}

	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

}
