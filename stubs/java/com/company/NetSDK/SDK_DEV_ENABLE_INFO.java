// Stand-in for the Dahua NetSDK (com.company.NetSDK): device SDK, no device here.
// Device capability flags from QuerySystemInfo, indexed by SDK_DEV_FUNC.
package com.company.NetSDK;

public class SDK_DEV_ENABLE_INFO {
    public int[] IsFucEnable = new int[512];
}
