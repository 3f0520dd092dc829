/*
 * Event object that carries a task status plus either a date or a TaskItem, with an optional int
 * type. Status selects the action the receiver should take, for example update, delete or play.
 */
package com.campus.broadcast.interceptor;

import com.campus.conmon.TaskItem;

public class IBroadTaskEvent {
	private String date;
	private TaskItem item;
	private Status status;
	/**
	 * Stays 0 unless the three-argument constructor or setType sets it.
	 */
	private int type;
	
	/**
	 * Only this constructor sets date. The item stays null here, while the other constructors
	 * leave date null.
	 */
	public IBroadTaskEvent(Status status,String date){
		this.status = status;
		this.date = date;
	}
	
	public IBroadTaskEvent(TaskItem item,Status status){
		this.item = item;
		this.status = status;
	}
	
	public IBroadTaskEvent(TaskItem item,Status status,int type){
		this.item = item;
		this.status = status;
		this.type = type;
	}

	public enum Status{
		update,
		showcontrol,
		tasksetexetime,
		taskcontrol,
		indetail,
		addtask,//添加任务后的时间
		setmode,
		updatesoontaskfrommsg,//更新紧急任务的a状态
		delete,
		play,
		cancle
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public TaskItem getItem() {
		return item;
	}
	
	public void setItem(TaskItem item) {
		this.item = item;
	}
	
	public Status getStatus() {
		return status;
	}
	
	public void setStatus(Status status) {
		this.status = status;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
}
