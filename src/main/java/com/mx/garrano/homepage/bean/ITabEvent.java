/*
 * Event object carrying a tab status, plus an optional selected position for status changes.
 */
package com.mx.garrano.homepage.bean;

public class ITabEvent {
    /**
     * 标签的状态
     */
    private TabStatus status;

    /**
     * Stays at -1 when the one-argument constructor is used, so receivers can tell that no
     * position was given.
     */
    private int selectPosition = -1;

    public ITabEvent(TabStatus status) {
        this.status = status;
    }

    public ITabEvent(TabStatus status, int selectPosition) {
        this.status = status;
        this.selectPosition = selectPosition;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public TabStatus getStatus() {
        return status;
    }

    public enum TabStatus {
        VISIBLE, GONE, CHANGE
    }
}
