/*
 * Motion detection settings whose constructor allocates a 32-by-32 detection byte grid, a 7-by-6
 * grid of time sections and a linkage action handler, so none of these fields starts out null.
 */
package com.company.NetSDK;

/**
 *      类SDK_MOTION_DETECT_CFG的介绍
 * @Description ：监测 
 */
public class SDK_MOTION_DETECT_CFG {
	public SDK_MOTION_DETECT_CFG() {
		byDetected = new byte[32][32];
		stSect = new SDK_TSECT[7][6];
		struHandle = new SDK_MSG_HANDLE();
		// new SDK_TSECT[7][6] only allocates the arrays, so each of the 42 elements must be
		// created here.
		for(int i = 0; i < 7; i++){
			for (int j = 0; j < 6; j++) {
				stSect[i][j] = new SDK_TSECT();
			}
		}
	}
	
	public byte		byMotionEn;
	public int         wSenseLevel= 0;       /// 灵敏度
	public int          wMotionRow;               /// 动态检测区域的行数             
	public int         wMotionCol;               /// 动态检测区域的列数
	public byte[][] byDetected;						 /// 1、8192使用前4096个字节，前每个比特对应64*64的宏块，只有最右边8个比特有效，代表该行的8*64个宏块,
	                                                                    ///  带有第0行，0列开始。									
																		                  /// 2、提供8192字节，可以解决最高1920*1152的分辨率的区域设置，每个图像宏块由一个比特代表，1表示有动态检测，
																		                  /// 0反之。每个通道对应1152 * 1920 /256 / 8 = 720.如果int长度是8的话，则最高有效位未使用。
	public SDK_TSECT[][] stSect;					/// 时间表
	public SDK_MSG_HANDLE struHandle;			/// 联动动作
}
