/*
 * Mutable holder for one output entry, with selection flags and a type code that defaults to 0.
 */
package com.campus.conmon;

public class HanHuaData {
	public boolean mBhanHua = false;
	public String outputid = "";
	public String pid = "";
	public String outputcode = "";
	public String outputname = "";
	public String level = "";
	public boolean mIsCheck = false;
	public String isOpen="";
	public int type=0;
}
