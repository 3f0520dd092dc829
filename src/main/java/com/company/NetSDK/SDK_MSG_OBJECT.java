/*
 * Describes one detected object in an event message: a tracking ID, type text, confidence, action
 * state, position as a box, a center and up to 16 contour points, picture sequence numbers,
 * snapshot info, time stamps and color similarity bytes. The constructor creates every nested
 * object, including each of the 16 contour points and all three time stamps, so callers can fill
 * or read fields directly. Text fields are fixed-size char buffers rather than strings.
 */
package com.company.NetSDK;

/**
 *      带对象信息的消息的对象结构体
 */
public class SDK_MSG_OBJECT {
    public SDK_MSG_OBJECT()
    {       
    	BoundingBox = new SDK_RECT();
        Center = new SDK_POINT();
        // This replaces the array from the field initializer with a new one of the same length,
        // then fills all 16 slots, because array creation alone leaves them null.
        Contour = new SDK_POINT[16];
        for(int i = 0; i < 16; i++){
        	Contour[i] =	new SDK_POINT();
        }
		stPicInfo = new SDK_PIC_INFO();
		stuCurrentTime = new NET_TIME_EX();
		stuStartTime = new NET_TIME_EX();
		stuEndTime = new NET_TIME_EX();
		stuOriginalBoundingBox = new SDK_RECT();
		stuSignBoundingBox = new SDK_RECT();
    }
    public int           nObjectID;                   /// 跟踪ID（物体离开画面时消失，后来出现的刚开始ID会不一样）
    
    /**
     * Type and description text get 128 chars each, and the subtype gets 64; these sizes are fixed
     * when the object is created.
     */
    public char[]   szObjectType = new char[128];   ///< 目标类型，详见OBJECY_TYPE_* 宏定义,不同事件对象类型不同 
    
    public int           nConfidence;                 ///< 可信度 0~255 0:未知 1:不确定 255:有绝对把握(此项内容目前无效)
    public int           nAction;                     ///< 动作状态 1:Appear 2:move 3:Stay 4:Remove 5:Disappear,
    public SDK_RECT   BoundingBox;                 ///< 包围盒类型
    public SDK_POINT  Center;                      ///< 中心点位置
    public SDK_POINT  Contour[] = new SDK_POINT[16];  ///< 多边形顶点数 .具体顶点数目待定
    /**
	 * 扩展属性，标识位
	 */
	public int           dwCurrentSequence;           ///< 记录当前图片序号
	public int           dwBeginSequence;             ///< 记录开始图片序号，-1无效依序排列
	public int           dwEndSequence;               ///< 记录结束图片序号，-1无效依序排列
	public char[]   szText = new char[128];         /// 文字描写

	public char[]   szObjectSubType = new char[64];
	///外观属性
	public int          rgbaMainColor;				///< 表示的是RGB颜色

	/**
	 * 快照信息属性
	 */
	public SDK_PIC_INFO stPicInfo;               ///< 快照信息很多时候由返回扩充结构体指针给出
	 
	/**
	 * The three time stamps are separate NET_TIME_EX objects, so changing one never changes the
	 * others.
	 */
	public byte      byTimeType;             ///< 表明stuCurrentTime的信息是哪一类：0；图片上的时间戳 1：视频的编码时间戳
	public NET_TIME_EX    stuCurrentTime;  ///< 当前的时间（时间戳）这里要和SDK_RESULT_BEGIN结构中的时间一致。
	public NET_TIME_EX    stuStartTime;    ///< 场景开始时间
	public NET_TIME_EX    stuEndTime;      ///< 场景结束时间

	/**
	 * 检测目标扩展属性信息
	 */       
	public boolean   bShotFrame;      ///< 0 不抓拍帧图像，1表示抓拍帧图像
	
	/**
	 * 全景鱼眼扩展属性信息
	 */
	public boolean   bPicEnble;       ///< picture相关有效与否标志
	public boolean   bColor;          ///< 颜色相关有效与否标志                
	public byte[] byColorSimilar = new byte[8];         	      ///< 颜色相似度
	public byte[] byUpperBodyColorSimilar = new byte[8]; ///< 上衣的颜色相似度
	public byte[] byLowerBodyColorSimilar = new byte[8]; ///< 下衣的颜色相似度
	public SDK_RECT      stuOriginalBoundingBox;
	public int		nPolygonNum;		///< 多边形点数
	public long	   nBeginFileOffset;///< 开始的位置偏移量
	public long	   nEndFileOffset;	///< 结束的偏移量
	public SDK_RECT stuSignBoundingBox;  ///< 特种车辆指示车牌在大图中相对大图的位置 
}
