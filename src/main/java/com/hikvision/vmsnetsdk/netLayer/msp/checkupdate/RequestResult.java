/*
 * Abstract base that keeps a result code and its description, which LatestAppResult inherits; the
 * setters overwrite both without checks.
 */
package com.hikvision.vmsnetsdk.netLayer.msp.checkupdate;

/**
 * 请求module层接口结果基类
 *
 */
public abstract class RequestResult {
    
    /** 结果码*/
    private int resultCode = 0;
    /** 结果描述信息*/
    private String resultDescription = "no error";

    
    /**
     * Returns 0 until setResultCode runs, matching the default description "no error".
     */
    public int getResultCode() {
        return resultCode;
    }

    public String getResultDesrc() {
        return resultDescription;
    }
    
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesrc(String resultDescription) {
        this.resultDescription = resultDescription;
    }
}
