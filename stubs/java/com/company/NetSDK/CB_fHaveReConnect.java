// Stand-in for the Dahua NetSDK (com.company.NetSDK): device SDK, no device here.
package com.company.NetSDK;

public interface CB_fHaveReConnect {
    void invoke(long hLoginID, String pchDVRIP, int nDVRPort);
}
