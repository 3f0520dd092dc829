/*
 * Holds the results of setting split sources, with the result array sized and filled up front from
 * the capacity given to the constructor.
 */
package com.company.NetSDK;

public class NET_OUT_SET_SPLIT_SOURCE {
    public     NET_OUT_SET_SPLIT_SOURCE(int nMaxResultCount){
        this.nMaxResultCount = nMaxResultCount;
        // A negative count gives an empty array instead of an exception, and the loop below then
        // does nothing.
        this.pstuResults = new NET_SET_SPLIT_SOURCE_RESULT[Math.max(nMaxResultCount, 0)];
        for (int i = 0 ; i < nMaxResultCount; i++){
            this.pstuResults[i] = new NET_SET_SPLIT_SOURCE_RESULT();
        }
    }
    /**
     * in:最大返回结果数目
     */
    public int nMaxResultCount;

    /**
     * out:实际返回结果数目
     */
    public int nRetCount;

    /**
     * 结果列表,in当中个数由nMaxResultCount定
     */
    public NET_SET_SPLIT_SOURCE_RESULT[] pstuResults;
}
