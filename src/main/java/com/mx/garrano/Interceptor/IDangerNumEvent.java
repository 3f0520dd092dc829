/*
 * Carries three integer counts, noDealNum, dealingNum and myNoDealNum, set together by the
 * constructor and each replaceable on its own through setters. No relation between them is
 * checked.
 */
package com.mx.garrano.Interceptor;

public class IDangerNumEvent {
    private int noDealNum;
    private int dealingNum;
    private int myNoDealNum;

    /**
     * Argument order matches field order; swapping two of the ints still compiles, so callers must
     * keep the order.
     */
    public IDangerNumEvent(int noDealNum, int dealingNum, int myNoDealNum) {
        this.noDealNum = noDealNum;
        this.dealingNum = dealingNum;
        this.myNoDealNum = myNoDealNum;
    }

    public int getDealingNum() {
        return dealingNum;
    }

    public int getMyNoDealNum() {
        return myNoDealNum;
    }

    public int getNoDealNum() {
        return noDealNum;
    }

    public void setDealingNum(int dealingNum) {
        this.dealingNum = dealingNum;
    }

    public void setMyNoDealNum(int myNoDealNum) {
        this.myNoDealNum = myNoDealNum;
    }

    public void setNoDealNum(int noDealNum) {
        this.noDealNum = noDealNum;
    }
}
