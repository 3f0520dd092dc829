/*
 * Output holder for monitor wall collections, sized and filled from the capacity given to the
 * constructor.
 */
package com.company.NetSDK;

/**
 * 获取监视墙的合集(参数)
 */
public class SDK_OUT_WM_GET_COLLECTIONS {
    public SDK_OUT_WM_GET_COLLECTIONS(int nMaxCollectionsCount){      
        this.nMaxCollectionsCount = nMaxCollectionsCount ; 
        // Math.max turns a negative capacity into an empty array, and the fill loop then runs zero
        // times.
        pCollections = new SDK_MONITORWALL_COLLECTION[Math.max(this.nMaxCollectionsCount, 0)];
        for(int i= 0;  i < this.nMaxCollectionsCount;  i++){
            pCollections[i] = new SDK_MONITORWALL_COLLECTION();
        }
    }
     /**
     * 最大合集数
     */
    public int     nMaxCollectionsCount;

    /**
     * 实际合集数
     */
    public int   nCollectionsCount;

    /**
     * 合集信息
     */
    public SDK_MONITORWALL_COLLECTION[]  pCollections;
}
