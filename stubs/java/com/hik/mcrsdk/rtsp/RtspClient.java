// Stand-in for the Hikvision MCR RTSP client (com.hik.mcrsdk.rtsp): stream client, no platform here.
// generateLiveUrl builds an rtsp:// address from the LiveInfo fields (this stand-in's own
// format: rtsp://magIp:magPort/<cameraIndexCode>?streamtype=..&netid=..&priority=..&internet=..
// &transcode=..[&token=..]); it is empty when there is no gateway address.
package com.hik.mcrsdk.rtsp;

public class RtspClient {

    private static final RtspClient INSTANCE = new RtspClient();

    public static RtspClient getInstance() {
        return INSTANCE;
    }

    public String generateLiveUrl(LiveInfo live) {
        if (live == null || live.magIp == null || live.magIp.length() == 0) {
            return "";
        }
        StringBuilder url = new StringBuilder("rtsp://").append(live.magIp);
        if (live.magPort > 0) {
            url.append(':').append(live.magPort);
        }
        url.append('/').append(live.cameraIndexCode == null ? "" : live.cameraIndexCode)
                .append("?streamtype=").append(live.streamType)
                .append("&netid=").append(live.mcuNetID)
                .append("&priority=").append(live.iPriority)
                .append("&internet=").append(live.isInternet)
                .append("&transcode=").append(live.bTranscode ? 1 : 0);
        if (live.token != null) {
            url.append("&token=").append(live.token);
        }
        return url.toString();
    }
}
