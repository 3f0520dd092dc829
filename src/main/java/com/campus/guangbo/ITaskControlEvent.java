/*
 * Event holder pairing a control command string with the TaskItem it applies to; the constructor
 * sets both, and setters can replace either.
 */
package com.campus.guangbo;

import com.campus.conmon.TaskItem;

/**
 * 控制任务操作
 * 
 *
 */
public class ITaskControlEvent {
	/** 操作指令 **/
	private String command;
	/** 广播 **/
	private TaskItem item;
	
	public ITaskControlEvent(String command, TaskItem item){
		this.command = command;
		this.setItem(item);
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public TaskItem getItem() {
		return item;
	}

	public void setItem(TaskItem item) {
		this.item = item;
	}
	
}
