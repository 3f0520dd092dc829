// Stand-in for the PLDroid player (com.pili.pldroid.player): plays through Android's own MediaPlayer.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    /** The stream could not be opened. */
    int ERROR_CODE_OPEN_FAILED = -2;
    /** Reading the stream failed while playing. */
    int ERROR_CODE_IO_ERROR = -3;

    boolean onError(int errorCode);
}
