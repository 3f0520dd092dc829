// Stand-in for the Dahua PlaySDK (com.company.PlaySDK): decoder/renderer, no decoder here.
// Callback types of the player.
package com.company.PlaySDK;

public class IPlaySDKCallBack {

    /** Frame description passed to fDemuxCBFun. */
    public static class DEMUX_INFO {
    }

    /** Demultiplexed frame callback. */
    public interface fDemuxCBFun {
        void invoke(int nPort, byte[] pHeader, int nHeaderLen, byte[] pDataFrame, int nDataLen,
                DEMUX_INFO pDemuxInfo, long dwUser);
    }
}
