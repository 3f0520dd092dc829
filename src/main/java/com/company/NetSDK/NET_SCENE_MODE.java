package com.company.NetSDK;

/**
 * 环境模式
 */
public class NET_SCENE_MODE {

    /**
     * 未知
     */
    public final static int NET_SCENE_MODE_UNKNOWN              =   0  ;

    /**
     * 室外环境
     */
    public final static int NET_SCENE_MODE_OUTDOOR              =   1  ;

    /**
     * 室内环境
     */
    public final static int NET_SCENE_MODE_INDOOR               =   2  ;
}
