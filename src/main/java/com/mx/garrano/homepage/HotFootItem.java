package com.mx.garrano.homepage;

/**
 * One footer entry. location picks the slot, and any value other than left or right goes to
 * center.
 */
public class HotFootItem {
	
	public String location = "";	// 位置 left, center, right
	public String content = "";		// 文本
	public String forwardurl = "";	// 跳转url

}
