// Stand-in for the Hikvision HCNetSDK (com.hikvision.netsdk): device SDK, no device here.
// One stream's compression settings inside NET_DVR_COMPRESSIONCFG_V30.
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSION_INFO_V30 {
    public byte byResolution;
}
