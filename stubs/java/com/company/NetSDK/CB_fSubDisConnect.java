// Stand-in for the Dahua NetSDK (com.company.NetSDK): device SDK, no device here.
package com.company.NetSDK;

public interface CB_fSubDisConnect {
    void invoke(int emInterfaceType, boolean bOnline, long hOperateHandle, long dwUser);
}
