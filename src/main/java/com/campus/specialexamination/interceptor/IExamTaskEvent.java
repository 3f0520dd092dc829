/*
 * Carries a command for an exam-task list, such as refreshing it, closing the loading state or
 * opening a page, with the ExamTaskBean it concerns.
 */
package com.campus.specialexamination.interceptor;

import com.campus.specialexamination.bean.ExamTaskBean;

public class IExamTaskEvent {
	public static enum IStatus {
		update, //更新考试类型 列表
		closeloading, //关闭数据加载过程
		showControl, // 显示控件 longclick
	    intent2Edit, //跳转编辑页面
		intent2Result,
		showTip

	}

	private ExamTaskBean bean;
	private IStatus status;

	/**
	 * Status and bean are both set here, and the bean has no setter.
	 */
	public IExamTaskEvent(IStatus status,ExamTaskBean bean) {
		this.status = status;
		this.bean=bean;
	}
	
	public ExamTaskBean getBean(){
		return bean;
	}

	public IStatus getStatus() {
		return status;
	}

	public void setStatus(IStatus status) {
		this.status = status;
	}


}
