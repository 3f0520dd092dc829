// Stand-in for the Dahua DPSDK platform client (com.dh.DpsdkCore): platform SDK, no platform here.
package com.dh.DpsdkCore;

public class Get_RealStream_Info_t {
    public byte[] szCameraId = new byte[64];
    public int nMediaType;
    public int nRight;
    public int nStreamType;
    public int nTransType;
}
