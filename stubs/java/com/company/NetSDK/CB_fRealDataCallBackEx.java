// Stand-in for the Dahua NetSDK (com.company.NetSDK): device SDK, no device here.
package com.company.NetSDK;

public interface CB_fRealDataCallBackEx {
    void invoke(long lRealHandle, int dwDataType, byte[] pBuffer, int dwBufSize, int param);
}
