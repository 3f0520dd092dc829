/*
 * Carries one of several exam-screen commands, such as refreshing, closing or opening another
 * page, with an optional ExaminationBean attached.
 */
package com.campus.specialexamination.interceptor;

import com.campus.specialexamination.bean.ExaminationBean;

public class IExamEvent {
	private com.campus.specialexamination.interceptor.IExamEvent.IStatus status;
	private ExaminationBean bean;

	public IExamEvent(IStatus status) {
		this.status = status;
	}

	public IExamEvent.IStatus getStatus() {
		return status;
	}
	
	public ExaminationBean getBean(){
		return bean;
	}
	
	/**
	 * Returns this, so a caller can write new IExamEvent(status).setBean(bean) in one expression.
	 * The bean stays null until this is called.
	 */
	public IExamEvent setBean(ExaminationBean bean){
		this.bean=bean;
		return this;
	}

	public void setStatus(IExamEvent.IStatus status) {
		this.status = status;
	}

	public static enum IStatus {
		update, //更新数据
		close2modelmain, //关闭到考试模块首页
	    close2task, //关闭到Task
	    showcontrol,  //显示task的编辑控件
	    showTip,
	    intent2Edit, //跳转编辑页面
		intent2Content,
		intent2Result,
		updateScore,
		updateQuestion,
		rename
	}
}
