// Stand-in for the Hikvision HCNetSDK (com.hikvision.netsdk): device SDK, no device here.
package com.hikvision.netsdk;

public interface ExceptionCallBack {
    void fExceptionCallBack(int iType, int iUserID, int iHandle);
}
