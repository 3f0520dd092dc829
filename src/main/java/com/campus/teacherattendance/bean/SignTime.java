/*
 * Describes one sign-in time: a standard time, a tolerance (error) applied in one direction, and
 * start and end bounds. getAllowTime combines the standard time and the tolerance; start and end
 * are only stored.
 */
package com.campus.teacherattendance.bean;

/**
 * 签到时间时间类型
 */
public class SignTime {
    /**
     * 标准时间
     */
    private long time = 0;
    /**
     * 误差类型，0+ 1-
     */
    private int type = 0;
    /**
     * 误差时间
     */
    private long error = 0;
    /**
     * 签到标识
     */
    private int check = 1;
    /**
     * 开始时间
     */
    private long start = 0;
    /**
     * 结束时间
     */
    private long end = 0;

    /**
     * Type 0 adds the tolerance and any other type subtracts it. With time 1000 and error 300,
     * type 0 gives 1300 and type 1 gives 700. There is no overflow check on the long arithmetic.
     */
    public long getAllowTime() {
        long t = time;
        if (type == 0) {
            t += error;
        } else {
            t -= error;
        }
        return t;
    }

    public int getCheck() {
        return check;
    }

    public long getEnd() {
        return end;
    }

    public long getError() {
        return error;
    }

    public long getStart() {
        return start;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setError(long error) {
        this.error = error;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

}
