package com.company.NetSDK;

/**
 * Fixed array lengths are part of the layout this record mirrors; resizing any char or byte array
 * shifts every later field.
 */
public class DEV_ENCODER_INFO {
    public char[] 	szDevIp = new char[16]; 	// IP 地址 /主 DNS
    public int 		wDevPort; 				// 端口
    public char[] 	szDevUser = new char[16]; 	// 用户名
    public char[] 	szDevPwd = new char[16]; 	// 密码
    public char[] 	szDevName = new char[64]; 	//用户自定义名称
    public byte 	byConnType; 			// 连接模式 0:TCP 1:UDP 2:多播 3:自动
    public byte 	byDeviceType; 			// 连接设备类型
    public byte 	byDecodePolicy; 		// 解码策略 0-实时优先 1-解码出图稳定性优先 2-默认配置 3-低延时
    public byte 	bySnapMode;
    public char[] 	szDevIpEx = new char[64]; 	// 备 DNS
    public byte 	byManuFactory; 			// 设备厂商类型
    /**
     * Three pad bytes follow the four single-byte fields before dwRtspPort, so the int starts on a
     * four-byte boundary.
     */
    public byte[] 	bReserved = new byte[3]; 	//字节对齐
    public int 		dwRtspPort; 			// RTSP 端口
    public int 		dwHttpPort; 			// HTTP 端口
    public int 		dwProtoType; 			// 厂商私有协议 ,对应 EM_EDEV_PROTOCOL_TYPE
    public char[] 	szChnName = new char[32]; 	// 通道名称 ( 暂不使用 )
    public int 		wListenPort; 			// 本地侦听端口
    public byte		bDevChnEnable;			// 设备通道使能（0：不使能,1:使能）
    public char 	reserved[] = new char[4];	//保留字节
    public int 		nDevChannel; 			// 设备通道号 , -1 表示本地通道
    public int 		nStreamType; 			//0 - 主数据流 1 - 辅数据流 2 -第三码流
    /**
     * Codes here apply only where the per-port input-type table gives no specific type.
     */
    public byte 	byVideoInType;	 //	视频输入类型:0 -CVBS，1 -HDCVI，2 -AHD，3 -TVI,//DEV_ENCODER_TYPE 数据结构中tszVideoInPortNum数组索引没有具体接入类型的才用此取值（具体接入类型值可参考EM_CAPTURE_TYPE）
    /**
     * Values 0 to 253 select that decoder directly, while 254 defers to the decoder channel bound
     * by configuration.
     */
    public byte		byDecoderID;               //  SDK 解码ID号, 0-0, 1-1, ... , 255-255, 254-配置模块设置接口关联的解码板通道，
    public byte		byWorkMode;	//	//0-普通(N+M),1- 拼接(N+0),2- 级联(N+0)
}
