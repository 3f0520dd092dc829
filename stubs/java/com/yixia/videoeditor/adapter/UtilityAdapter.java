// Stand-in for the Yixia video editor native adapter (com.yixia.videoeditor.adapter): native
// filter/encoder library, not here. Recording itself goes through Android's own APIs, so the
// filter parser has nothing to set up or free.
package com.yixia.videoeditor.adapter;

public class UtilityAdapter {

    private static volatile boolean filterParserReady;

    public static boolean initFilterParser() {
        filterParserReady = true;
        return true;
    }

    public static void freeFilterParser() {
        filterParserReady = false;
    }
}
