// Stand-in for the RTMP push SDK (com.liveutil): live push, no push server here.
// Picture size and bit-rate range per quality (0 low, 1 standard, 2 high), shared by the
// camera and video configurations.
package com.liveutil.configuration;

final class Sizes {

    private static final int[] WIDTH = {640, 960, 1280};
    private static final int[] HEIGHT = {360, 540, 720};
    private static final int[] MIN_KBPS = {300, 400, 600};
    private static final int[] MAX_KBPS = {800, 1200, 1800};

    private Sizes() {
    }

    private static int index(int quality) {
        return quality < 0 ? 0 : Math.min(quality, WIDTH.length - 1);
    }

    static int width(int quality) {
        return WIDTH[index(quality)];
    }

    static int height(int quality) {
        return HEIGHT[index(quality)];
    }

    static int minBps(int quality) {
        return MIN_KBPS[index(quality)];
    }

    static int maxBps(int quality) {
        return MAX_KBPS[index(quality)];
    }
}
