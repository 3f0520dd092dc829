// Stand-in for the PLDroid player (com.pili.pldroid.player): plays through Android's own MediaPlayer.
// Codes are those of android.media.MediaPlayer's info events.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;

    void onInfo(int what, int extra);
}
