// Stand-in for the Hikvision HCNetSDK (com.hikvision.netsdk): device SDK, no device here.
// Preview parameters for NET_DVR_RealPlay_V40.
package com.hikvision.netsdk;

import android.view.SurfaceHolder;

public class NET_DVR_PREVIEWINFO {
    public int lChannel;
    public int dwStreamType;
    public int bBlocked;
    public SurfaceHolder hHwnd;
}
