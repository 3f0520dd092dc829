// Stand-in for the Dahua DPSDK platform client (com.dh.DpsdkCore): platform SDK, no platform here.
package com.dh.DpsdkCore;

public class Return_Value_Info_t {
    public int nReturnValue;
}
