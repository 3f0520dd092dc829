/*
 * Holds process-wide trace state: the current PathRecord, and a TIME_GAP offset that
 * getCurrentTime adds to the system clock.
 */
package com.campus.trace;

import com.campus.trace.bean.PathRecord;

public class TraceConstant {

	public static PathRecord pathRecord;
	public static long TIME_GAP = 0l;

	public static final String RECORD = "record";
	public static final String SHOWRECORD = "showrecord";
	
	public static long getCurrentTime() {
		// With TIME_GAP 0 this is System.currentTimeMillis(); with a gap of 1000 it runs one
		// second ahead.
		return System.currentTimeMillis() + TIME_GAP;
	}
	
	/**
	 * 初始化，记录使用
	 * @param pr
	 */
	public static void initPathRcord(PathRecord pr){
		pathRecord = pr;
	}
}
