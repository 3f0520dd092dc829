/*
 * Mutable event pairing a position with a progress value. Both default to 0, and the setters can
 * overwrite them after construction.
 */
package com.campus.teacherattendance.interceptor;

public class UpdateProgressEvent {

    /**
     * Holds -1; nothing in this class assigns or checks it.
     */
    public static final int CLOSE = -1;

    private int progress = 0;

    private int position = 0;


    /**
     * Takes position first, then progress; both are ints, so swapped arguments still compile.
     */
    public UpdateProgressEvent(int position, int progress) {
        this.position = position;
        this.progress = progress;
    }

    public int getPosition() {
        return position;
    }

    public int getProgress() {
        return progress;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
