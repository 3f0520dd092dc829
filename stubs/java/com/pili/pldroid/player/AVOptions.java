// Stand-in for the PLDroid player (com.pili.pldroid.player): plays through Android's own MediaPlayer.
// Player options by name; the stand-in's player reads "timeout" (ms to wait for a stream to open).
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {

    private final Map<String, Integer> integers = new HashMap<String, Integer>();

    public void setInteger(String key, int value) {
        integers.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Integer value = integers.get(key);
        return value == null ? defaultValue : value;
    }
}
