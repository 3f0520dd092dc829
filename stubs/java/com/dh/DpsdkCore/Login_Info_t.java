// Stand-in for the Dahua DPSDK platform client (com.dh.DpsdkCore): platform SDK, no platform here.
package com.dh.DpsdkCore;

public class Login_Info_t {
    public byte[] szIp;
    public int nPort;
    public byte[] szUsername;
    public byte[] szPassword;
    public int nProtocol;
}
