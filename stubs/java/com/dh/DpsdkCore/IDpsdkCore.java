// Stand-in for the Dahua DPSDK platform client (com.dh.DpsdkCore): platform SDK, no platform here.
// DPSDK_Create makes a local handle (0 = success); everything that needs the platform answers
// as a platform that cannot be reached, returning DPSDK_RET_NET_ERROR (any non-zero is failure).
package com.dh.DpsdkCore;

public class IDpsdkCore {

    public static final int DPSDK_RET_SUCCESS = 0;
    public static final int DPSDK_RET_ERROR = -1;
    public static final int DPSDK_RET_NET_ERROR = 1000;

    private static int nextHandle = 1;
    private static final java.util.Set<Integer> handles = new java.util.HashSet<Integer>();

    public static int DPSDK_Create(int sdkType, Return_Value_Info_t ret) {
        synchronized (handles) {
            int handle = nextHandle++;
            handles.add(handle);
            if (ret != null) {
                ret.nReturnValue = handle;
            }
        }
        return DPSDK_RET_SUCCESS;
    }

    public static int DPSDK_Destroy(int handle) {
        synchronized (handles) {
            return handles.remove(handle) ? DPSDK_RET_SUCCESS : DPSDK_RET_ERROR;
        }
    }

    public static int DPSDK_Login(int handle, Login_Info_t loginInfo, int timeoutMs) {
        return notReachable(handle);
    }

    public static int DPSDK_Logout(int handle, int timeoutMs) {
        return notReachable(handle);
    }

    public static int DPSDK_SetCompressType(int handle, int type) {
        return notReachable(handle);
    }

    public static int DPSDK_SetDPSDKDeviceStatusCallback(int handle, fDPSDKDevStatusCallback callback) {
        synchronized (handles) {
            return handles.contains(handle) ? DPSDK_RET_SUCCESS : DPSDK_RET_ERROR;
        }
    }

    public static int DPSDK_LoadDGroupInfo(int handle, Return_Value_Info_t ret, int timeoutMs) {
        return notReachable(handle);
    }

    public static int DPSDK_GetDGroupStr(int handle, byte[] buffer, int length, int timeoutMs) {
        return notReachable(handle);
    }

    public static int DPSDK_GetRealStream(int handle, Return_Value_Info_t ret,
            Get_RealStream_Info_t realStreamInfo, fMediaDataCallback callback, int timeoutMs) {
        return notReachable(handle);
    }

    public static int DPSDK_CloseRealStreamByCameraId(int handle, byte[] cameraId, int timeoutMs) {
        return notReachable(handle);
    }

    private static int notReachable(int handle) {
        synchronized (handles) {
            return handles.contains(handle) ? DPSDK_RET_NET_ERROR : DPSDK_RET_ERROR;
        }
    }
}
