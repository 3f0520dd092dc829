/*
 * Pairs a status from the nested enum with an optional integer flag; the constructor fixes the
 * status, and the flag can be attached afterwards.
 */
package com.mx.garrano.Interceptor;

public class FriendCircleNotice {
    public enum eFriendCircleStatus {
        downStart,
        downSuccess, //下载成功
        downFailure,
        downFailureWithNoNet,
        updateSuccess,
        hasNewMsg,
        noNewMsg
    }

    private eFriendCircleStatus circleStatus;
    /**
     * Stays -1 unless setFlag is called, so -1 means no flag was supplied.
     */
    private int flag = -1;

    public FriendCircleNotice(eFriendCircleStatus circleStatus) {
        this.circleStatus = circleStatus;
    }

    public int getFlag() {
        return flag;
    }

    public eFriendCircleStatus getmType() {
        return circleStatus;
    }

    /**
     * Returns this so a flag can be chained onto construction, e.g. new
     * FriendCircleNotice(downFailure).setFlag(2) yields flag 2.
     */
    public FriendCircleNotice setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    public void setmType(eFriendCircleStatus circleStatus) {
        this.circleStatus = circleStatus;
    }
}
