package com.campus.conmon;

/**
 * 广播任务在界面之间传递时使用的Bundle键
 */
public class AppData {
	/**
	 * Each value equals its constant's name. Renaming a value breaks every Bundle written with the
	 * old key, so sender and receiver must both use these constants.
	 */
	public final static String TASK_NAME = "TASK_NAME";
	public final static String TASK_TYPE = "TASK_TYPE";
	public final static String TASK_SATUS = "TASK_SATUS";
	public final static String TASK_EXECUTOR = "TASK_EXECUTOR";
	public final static String TASK_LEVEL = "TASK_LEVEL";
	public final static String TASK_START_TIMER = "TASK_START_TIMER";
	public final static String TASK_EXE_LEN = "TASK_EXE_LEN";
	public final static String TASK_AREA = "TASK_AREA";
	public final static String TASK_CONTENT = "TASK_CONTENT";
	public final static String TASK_CONTENT_TYPE = "TASK_CONTENT_TYPE";
	public final static String TASK_EXE_TIMES = "TASK_EXE_TIMES";
	public final static String TASK_RES_ID = "TASK_RES_ID";
	public final static String TASK_ACTIVITY_FROM = "TASK_ACTIVITY_FROM";
	public final static String TASK_EDIT_LOG = "TASK_EDIT_LOG";
	public final static String TASK_DATA = "TASK_DATA";
	public final static String TASK_EXE_ERROR_MSG = "TASK_EXE_ERROR_MSG";
	public final static String TASK_EXE_COMON_TYPE = "TASK_EXE_COMON_TYPE";
}
