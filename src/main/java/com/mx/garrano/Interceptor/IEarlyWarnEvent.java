/*
 * Pairs an integer position with an early-warning history record; both are set by the constructor
 * and can be replaced through setters.
 */
package com.mx.garrano.Interceptor;

import com.mx.garrano.model.EarlyWarnHistoryInfo;

/**
 * 模块描述：这里是预警的回调接口
 */
public class IEarlyWarnEvent {
    public EarlyWarnHistoryInfo getInfo() {
        return info;
    }

    public int getPosition() {
        return position;
    }

    public void setInfo(EarlyWarnHistoryInfo info) {
        this.info = info;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The initializer value 0 is always overwritten, since the only constructor assigns position.
     */
    private int position = 0;
    private EarlyWarnHistoryInfo info;

    public IEarlyWarnEvent(int position, EarlyWarnHistoryInfo info) {
        this.position = position;
        this.info = info;
    }
}
