// Stand-in for the Hikvision PlayM4 decoder/player (org.MediaPlayer.PlayM4): renderer, no decoder here.
// Ports are handed out and freed as by the real player; opening, feeding or playing a stream
// fails, because nothing here can decode Hikvision streams, so no frame is ever drawn.
package org.MediaPlayer.PlayM4;

import android.view.SurfaceHolder;

public class Player {

    private static final int MAX_PORTS = 32;
    private static final Player INSTANCE = new Player();

    private final boolean[] used = new boolean[MAX_PORTS];

    public static Player getInstance() {
        return INSTANCE;
    }

    /** A free port number, or -1 when all are taken. */
    public synchronized int getPort() {
        for (int i = 0; i < MAX_PORTS; i++) {
            if (!used[i]) {
                used[i] = true;
                return i;
            }
        }
        return -1;
    }

    public synchronized boolean freePort(int port) {
        if (port < 0 || port >= MAX_PORTS || !used[port]) {
            return false;
        }
        used[port] = false;
        return true;
    }

    public synchronized boolean setStreamOpenMode(int port, int mode) {
        return isOpenPort(port);
    }

    public synchronized boolean setSecretKey(int port, int keyType, byte[] key, int keyLength) {
        return isOpenPort(port);
    }

    public boolean openStream(int port, byte[] header, int headerSize, int bufferSize) {
        return false;
    }

    public boolean inputData(int port, byte[] data, int size) {
        return false;
    }

    public boolean play(int port, SurfaceHolder holder) {
        return false;
    }

    public boolean setVideoWindow(int port, int regionNum, SurfaceHolder holder) {
        return false;
    }

    public boolean renderPrivateData(int port, int intelType, int flag) {
        return false;
    }

    private boolean isOpenPort(int port) {
        return port >= 0 && port < MAX_PORTS && used[port];
    }
}
