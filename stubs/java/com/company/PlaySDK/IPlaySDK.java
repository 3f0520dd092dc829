// Stand-in for the Dahua PlaySDK (com.company.PlaySDK): decoder/renderer, no decoder here.
// Ports are handed out as by the real player (PLAYGetFreePort); opening, feeding, playing and
// capturing fail (0 = FALSE), because nothing here decodes Dahua streams, so no frame is drawn.
package com.company.PlaySDK;

import android.view.SurfaceView;

public class IPlaySDK {

    private static final int MAX_PORTS = 32;
    private static final boolean[] used = new boolean[MAX_PORTS];

    /** A free port number, or -1 when all are taken. */
    public static int PLAYGetFreePort() {
        synchronized (used) {
            // port 0 is kept back, as the real player does
            for (int i = 1; i < MAX_PORTS; i++) {
                if (!used[i]) {
                    used[i] = true;
                    return i;
                }
            }
        }
        return -1;
    }

    public static int PLAYOpenStream(int port, byte[] fileHeadBuf, int size, int bufPoolSize) {
        return 0;
    }

    public static int PLAYCloseStream(int port) {
        return 0;
    }

    public static int PLAYPlay(int port, SurfaceView view) {
        return 0;
    }

    public static int PLAYStop(int port) {
        return 0;
    }

    public static int PLAYPlaySoundShare(int port) {
        return 0;
    }

    public static int PLAYStopSoundShare(int port) {
        return 0;
    }

    public static int PLAYInputData(int port, byte[] buf, int size) {
        return 0;
    }

    public static int PLAYCatchPicEx(int port, String fileName, int type) {
        return 0;
    }

    public static int InitSurface(int port, SurfaceView view) {
        return 0;
    }
}
