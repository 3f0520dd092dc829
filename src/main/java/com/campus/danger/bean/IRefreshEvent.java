/*
 * Carries which of two refresh kinds, choosing a school or adding a danger entry, should happen,
 * as a value fixed at construction and changeable later.
 */
package com.campus.danger.bean;

/** 
 * 类描述：用于通知刷新
 */ 
public class IRefreshEvent  {

	public enum DangerRefresh {
		selectschoolrefresh,
		adddangerrefresh
	}
	
	private DangerRefresh refresh;
	
	public IRefreshEvent(DangerRefresh refresh){
		
		this.refresh=refresh;
		
	}

	/** 
	 * 获取 refresh 
	 * @return refresh 
	 */
	public DangerRefresh getRefresh() {
		return refresh;
	}
	/** 
	 * 设置 refresh 
	 * @param refresh  
	 */
	public void setRefresh(DangerRefresh refresh) {
		this.refresh = refresh;
	}
	
	
	
}
