// Stand-in for the Dahua DPSDK platform client (com.dh.DpsdkCore): platform SDK, no platform here.
package com.dh.DpsdkCore;

public interface fMediaDataCallback {
    void invoke(int nRealHandle, int nDataType, int nStreamType, byte[] pDevInfo, int nPkgLenth,
            byte[] pBuffer, int nBufferLen);
}
