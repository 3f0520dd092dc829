// Stand-in for the Hikvision HCNetSDK (com.hikvision.netsdk): device SDK, no device here.
// Compression configuration (command 1040/1041).
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSIONCFG_V30 extends NET_DVR_CONFIG {
    public NET_DVR_COMPRESSION_INFO_V30 struNetPara = new NET_DVR_COMPRESSION_INFO_V30();
}
