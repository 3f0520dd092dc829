/*
 * Snapshot settings whose constructor creates both encoding option entries, so neither array slot
 * is null.
 */
package com.company.NetSDK;

public class SDKDEV_SNAP_CFG {
	public  SDKDEV_SNAP_CFG(){
		struSnapEnc = new SDK_VIDEOENC_OPT[2];
		for(int i=0; i < 2; i++){
			struSnapEnc[i] = new SDK_VIDEOENC_OPT();
		}
	}
	/// 定时抓拍图像使能
	public byte		bTimingEnable;
	public SDK_VIDEOENC_OPT[] struSnapEnc;
	public byte			bPicIntervalHour;
	public short			PicTimeInterval;
}
