// Stand-in for the Dahua DPSDK platform client (com.dh.DpsdkCore): platform SDK, no platform here.
package com.dh.DpsdkCore;

public interface fDPSDKDevStatusCallback {
    void invoke(int nType, byte[] pRet, int nLen);
}
