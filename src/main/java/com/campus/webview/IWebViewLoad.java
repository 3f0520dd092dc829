/*
 * Callbacks the host implements to route search-result ids and a message id, plus the isMySelf
 * check, which takes no arguments.
 */
package com.campus.webview;

public interface IWebViewLoad {
	/**
	 * 搜索页面点击结果跳转-设计资源
	 */
	public void fromRes(String resId);
	/**
	 * 搜索页面点击结果跳转-发现-活动
	 */
	public void fromMovement(String movementId);
	/**
	 * 搜索页面点击结果跳转-设计作品
	 */
	public void fromPortal(String porId);
	/**
	 * 处理消息id
	 */
	public void dealMessageId(String messageId);
	/**
	 * 判断展示跳转页面
	 */
	public void isMySelf();
}
