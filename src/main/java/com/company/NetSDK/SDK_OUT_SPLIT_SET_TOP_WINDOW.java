/*
 * Output holder for window Z-order values, with the array sized and filled from the caller's
 * maximum window count.
 */
package com.company.NetSDK;

/**
 * 设置分割窗口的Z序/置顶分割窗口
 */
public class SDK_OUT_SPLIT_SET_TOP_WINDOW {
    public SDK_OUT_SPLIT_SET_TOP_WINDOW(int nMaxWndCount){
        this.nMaxWndCount = nMaxWndCount;
        // A negative count throws NegativeArraySizeException here, while zero gives an empty
        // array.
        pZOders = new SDK_WND_ZORDER[this.nMaxWndCount];
        for(int i= 0;  i < pZOders.length;  i++){
            pZOders[i] = new SDK_WND_ZORDER();
        }
    }
    /**
     * 最大分割窗口个数
     */
    public int     nMaxWndCount;

    /**
     * 实际分割窗口个数
     */
    public int     nWndCount;

    /**
     * 多窗口时，每个窗口的Z序值
     */
    public SDK_WND_ZORDER[]     pZOders;

}
