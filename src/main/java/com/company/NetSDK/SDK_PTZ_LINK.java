/*
 * Pairs a type code with an integer value; SDK_MSG_HANDLE holds 16 of these.
 */
package com.company.NetSDK;

public class SDK_PTZ_LINK {
	public int iType;   		/// 巡航类型
	public int iValue;
}
