package com.mx.garrano.Interceptor;

/**
 * 作业人数变化事件：position 为列表中的行，type 0.优秀作业 1.未签字 2.未交作业，num 为新的人数
 */
public class IHomeworkEvent {
    private int position;
    private int type;
    private int num;

    /**
     * Argument order is position, type, num. All three are ints, so a swap still compiles.
     */
    public IHomeworkEvent(int position, int type, int num) {
        this.position = position;
        this.type = type;
        this.num = num;
    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public int getNum() {
        return num;
    }
}
