package com.company.NetSDK;

/**
 * 多画面回放,云台等的开关
 */
public class SDK_MULTIPLAY_EN {
    /**
     * 目前使用到
     * 低八位定义如下：(0-- 关闭 1-- 开启)
     *    0        云台
     *    1        告警
     *    2        通道
     *    3        时间
     *    4        网络状态
     *    5        回放
     *    6        时间搜索
     *    7        业务信息
     *    8        自动切换通道
     *    9~15        预留
     * 接口要保证当前是配置成功的    
     */
    public int    dwMultiPlayMask;
    /**
     * Switches the feature on or off, separate from the per-item bits in dwMultiPlayMask.
     */
    public int    nEnable;        /// 使能
}
