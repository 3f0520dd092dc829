package com.company.NetSDK;

/**
 * DeviceTree 节点属性中要使用的结构
 */
public class SDK_VIDEOENC_OPT {

	public byte			byVideoEnable;  /// 该通道压缩使能
	/**
	 * Values come from SDK_BIT_RATE_CONTROL.
	 */
	public byte		 	byBitRateControl;   /// bps 参考 SDK_BIT_RATE_CONTROL
	public byte		 	byImageQltyType; /// 系统格式. 参考 SDK_CAPTURE_SIZE
/**
 * 分辨率大小		@byImageSize 
 * SDK_CAPTURE_SIZE_D1 = 704*576(PAL)	704*480(NTSC)	SDK_CAPTURE_SIZE_HD1=352*576(PAL)	352*480(NTSC) SDK_CAPTURE_SIZE_BCIF	352*288(PAL)	352*240(NTSC)
								SDK_CAPTURE_SIZE_QCIF	176*144(PAL)	176*120(NTSC) SDK_CAPTURE_SIZE_CIF	352*288(PAL)	352*240(NTSC)
								SDK_CAPTURE_SIZE_QF	    960*576(PAL)	960*480(NTSC)	SDK_CAPTURE_SIZE_2CIF	704*288(PAL)	704*240(NTSC)
								SDK_CAPTURE_SIZE_4CIF	704*576(PAL)	704*480(NTSC)	SDK_CAPTURE_SIZE_QVGA	320*240(640*480)
								SDK_CAPTURE_SIZE_VGA	640*480(640*480)   SDK_CAPTURE_SIZE_720        1280*720(1280*720)
								SDK_CAPTURE_SIZE_194万	1600*1200（1600*1200）	SDK_CAPTURE_SIZE_3M	2048*1536(2048*1536)
								SDK_CAPTURE_SIZE_5M		2560*1920(2560*1920）	SDK_CAPTURE_SIZE_1080         1920*1080(1920*1080)
								SDK_CAPTURE_SIZE_15M 4080*3072
								SDK_CAPTURE_SIZE_960H_NTSC 960*480 
								SDK_CAPTURE_SIZE_960H_PAL  960*576
**/
	public byte		 	byImageSize;  
	/**
	 * Usual rates are 1 to 60 frames per second; a byte holds up to 127.
	 */
	public byte			byFramesPerSec; /// 帧率 1 ,2 , 4 , 6 , 8 , 10 , 12 , 16 , 20 ,  25,  30,50,60 通道1-4每秒帧率50字节长度1-60  通道0 每秒帧率25 字节长度1-50
								//通道2 每秒帧率25 字节长度1-50
	public byte			bIFrameInterval     ;//I帧间隔
	/**
	 * Quality levels run from Q1 to Q6.
	 */
	public byte			byImageQlty; /// 图象质量 Q1 -Q6
	public byte			byEncodeMode;  /// 编码模式 参考 SDK_EDC_MODE
	/**
	 * 0 for interlaced, 1 for progressive.
	 */
	public byte			bScanMode;        ///< 扫描模式0:隔行 1:逐行
	/**
	 * 1 Baseline, 2 Main, 3 High profile.
	 */
	public byte			bH264ProfileRank; ///< H264型, 1:Baseline; 2:Main Profile; 3:High Profile
	public byte			bAudioOverlay;     /// 是否叠加
	/**
	 * The stream limit should be a multiple of 256.
	 */
	public int			 wLimitStream;   	/// 码流限制，值求256 
	public byte			 byAudioEnable;  	/// 该通道压缩使能
	/**
	 * A byte despite the w prefix, so codes above 127 read back as negative.
	 */
	public byte		 wFormatTag;        		/// 音频压缩格式.
	/**
	 * 1 for mono, 2 for stereo.
	 */
	public int			 nChannels;         		/// 音频通道数:1-单通道，2-双通道
	/**
	 * Either 8 or 16 bits per sample.
	 */
	public int			 wBitsPerSample;    	/// 声音编码采样点位数。8，16
	public int			 nSamplesPerSec;     	/// 声音采样频率
}
