// Stand-in for the Dahua NetSDK (com.company.NetSDK): device SDK, no device here.
// Network parameters for SetNetworkParam.
package com.company.NetSDK;

public class NET_PARAM {
    /** Wait time in ms. */
    public int nWaittime;
}
