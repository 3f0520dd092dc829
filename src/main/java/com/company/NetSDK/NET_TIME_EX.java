package com.company.NetSDK;

/**
 * 此结构体主要用于带毫秒时间的设置和录像信息查询
 * @Description : 时间表数据结构
 */
public class NET_TIME_EX {

    /**
     * 年
     */
    public long  dwYear;

    /**
     * 月
     */
    public long   dwMonth;

    /**
     * 日
     */
    public long   dwDay;

    /**
     * 时
     */
    public long   dwHour;

    /**
     * 分
     */
    public long   dwMinute;

    /**
     * 秒
     */
    public long   dwSecond;

    /**
     * 毫秒
     */
    public long   dwMillisecond;
}
