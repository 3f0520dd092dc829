/*
 * Holds two strings, shoolCode and riskSid, fixed at construction; the constructor takes shoolCode
 * first.
 */
package com.mx.garrano.Interceptor;

public class ISubmitSelEvent {
    private String shoolCode;
    private String riskSid;
    public ISubmitSelEvent(String shoolCode, String riskSid) {
        this.shoolCode = shoolCode;
        this.riskSid = riskSid;
    }

    public String getRiskSid() {
        return riskSid;
    }

    public String getShoolCode() {
        return shoolCode;
    }
}
