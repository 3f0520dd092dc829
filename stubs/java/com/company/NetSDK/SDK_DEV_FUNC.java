// Stand-in for the Dahua NetSDK (com.company.NetSDK): device SDK, no device here.
// Indexes into SDK_DEV_ENABLE_INFO.IsFucEnable (this stand-in's own numbering).
package com.company.NetSDK;

public class SDK_DEV_FUNC {
    public static final int EN_PLAYBACK_SPEED_CTRL = 30;
}
