/*
 * Recording settings whose constructor fills a 7-by-6 grid of time sections, so no grid cell
 * starts out null.
 */
package com.company.NetSDK;

/**
 * @Description ：定时录像或动态检测录像配置
 */
public class SDKDEV_RECORD_CFG {
	public  SDKDEV_RECORD_CFG(){
		stSect = new SDK_TSECT[7][6];
		for(int i = 0; i < 7; i++){
			for (int j = 0; j < 6; j++) {
				stSect[i][j] = new SDK_TSECT();
			}
		}
	}
	/// 0-定时录像,1-动态检测
	public byte		byRecordType;
	
	public byte	byPreRecordLen;			/// 预录时间:0~300
	public byte	byRedundancyEn;	/// 是否录像冗余
	public SDK_TSECT[][] stSect;
}
