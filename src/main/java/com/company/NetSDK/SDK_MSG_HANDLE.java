package com.company.NetSDK;

/**
 *      联动动作设置
 */
public class SDK_MSG_HANDLE {
	public int         dwActionMask;			 /// 动作屏蔽字
	public int         dwEventLatch;			 ///外部触发事件延时时间(1～15秒)

	/**
	 * Channel flags are packed as bits, for example byRecordChannel[0]&0x01 tests channel 0;
	 * sixteen bytes are allocated.
	 */
	public byte byRecordChannel[]= new byte[16];				/// 触发录像的通道.1024*4 1---触发0---不触发byRecordChannel[0]&0x01 byRecordChannel[0]&0x10
	public byte byTour[]= new byte[16];				    	///通道轮询1024*4	 1---触发 0---不触发
	public byte byRelAlarmOut[]= new byte[16];			    /// 触发报警延时得报警输出通道1024*4
	 
	/**
	 * The action type constants live in SDK_ALARM_TYPE.
	 */
	public int         dwActionFlag; 		    ///< 此联动行为的动作类型, 参考SDK_ALARM_TYPE.
	/**
	 * Expected range is 10 to 300 seconds in one second steps.
	 */
	public int		   dwRecLatch;		 /// 录像延时时间(10～300 秒, 1秒步进)
	public byte		   byEmailType;	/// 0 - 一般的(不带图片附件的)邮件，1 - 带其中一个触发通道图片的邮件 
	public byte		   byEmailMaxTime;	///邮件缓冲时间，单位：秒
	public byte		   byEmailMaxLength;	///邮件允许的最大缓冲字节数，单位默认是KByte，缺省为2048Byte

	public byte 		bySnapshotTimes;		   /// 快照张数
	/**
	 * Zero removes the limit; otherwise 1 to 60 seconds.
	 */
	public byte bSnapshotPeriod;			///单次快照间隔，单位1S，1~60,0代表不限制
	public int dwDuration;			///服务器发送图片的最大时间间隔，单位S,0代表不限制
	public  byte bLog; ///< 抓拍时保存日志（0:不保存,1:保存）
	public  byte bMessageToNet; ///< 是否传到网络上面(0:不传输,1:传输，2:保存到ftp上)
	public  byte bMMSEn;	///< 是否启动彩信(0:不启动,1:启动)
	public  byte bMatrixEn; ///< 矩阵控制(0:不启动,1:启动)
	/**
	 * Bit per channel, so bySnap[0]&0x01 selects channel 0.
	 */
	public  byte bySnap[] = new byte[16]; ///< 为哪一个通道抓图 1024*4 1---触发抓拍 0---不触发抓拍bySnap[0]&0x01 表示通道0
	public  byte byRelWIAlarmOut[] = new byte[16]; ///< 报警输出联动的防区号 1024*4
	public  int  dwMatrix; ///< 矩阵输出联动位掩码
	/**
	 * Sixteen links, all created in the constructor so none are null.
	 */
	public  SDK_PTZ_LINK struPtzLink[] = new SDK_PTZ_LINK[16];  ///< 云台联动
	public SDK_MSG_HANDLE() {
		// Fills every link slot; the array itself is sized at its declaration.
		for(int i = 0; i < 16; i++) {
			struPtzLink[i] = new SDK_PTZ_LINK();
		}
	}
}
