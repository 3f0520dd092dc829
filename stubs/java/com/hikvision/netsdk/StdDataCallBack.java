// Stand-in for the Hikvision HCNetSDK (com.hikvision.netsdk): device SDK, no device here.
package com.hikvision.netsdk;

public interface StdDataCallBack {
    void fStdDataCallback(int iHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
