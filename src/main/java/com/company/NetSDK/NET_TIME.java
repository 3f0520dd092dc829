package com.company.NetSDK;

/**
 * 主要用于时间设置和录像信息查询
 * @Description : 时间表数据结构
 */
public class NET_TIME {
    /// 年
    public long  dwYear;

    /// 月
    public long   dwMonth;

    /// 日
    public long   dwDay;

    /// 时
    public long   dwHour;

    /// 分
    public long   dwMinute;

    /// 秒
    public long   dwSecond;
}
