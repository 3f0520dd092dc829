// Stand-in for the Hikvision HCNetSDK (com.hikvision.netsdk): device SDK, no device here.
// Preview client parameters.
package com.hikvision.netsdk;

public class NET_DVR_CLIENTINFO {
    public int lChannel;
    public int lLinkMode;
    public String sMultiCastIP;
}
