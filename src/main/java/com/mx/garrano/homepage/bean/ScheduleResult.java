/*
 * Serializable result holding an address and an ordered list of work entries.
 */
package com.mx.garrano.homepage.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScheduleResult implements Serializable{
	private String url;
	/**
	 * Starts as an empty list, but setWorklist can replace it with null.
	 */
	private List<ScheduleBean> worklist=new ArrayList<ScheduleBean>();
	public String getUrl() {
		return url;
	}
	public List<ScheduleBean> getWorklist() {
		return worklist;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setWorklist(List<ScheduleBean> worklist) {
		this.worklist = worklist;
	}
	
	
}
