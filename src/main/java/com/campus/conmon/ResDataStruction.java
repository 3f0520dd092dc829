/*
 * A plain holder for one resource record, with every value kept as an unvalidated public string
 * that is read and written directly.
 */
package com.campus.conmon;

public class ResDataStruction {
	public String resid;                     //资源ID
	public String catalogueid;               //节点ID
	public String resname;                   //资源名称
	public String timelength;                //资源时长
	public String respath;                   //资源路径
	public String resType;
	public String content;
	
}
