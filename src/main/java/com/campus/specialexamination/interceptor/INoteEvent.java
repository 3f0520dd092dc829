/*
 * Carries a note event whose int type is one of the NUM_ADD, REFRESH_NUM or EDIT codes, with an
 * optional count.
 */
package com.campus.specialexamination.interceptor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class INoteEvent {

    public static final int NUM_ADD = 0;
    public static final int REFRESH_NUM = 1;
    public static final int EDIT = 2;

    private int type;
    private int num;

    public INoteEvent(int type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    /**
     * num is 0 until this is called. It returns this, so it can be chained onto the constructor.
     */
    public INoteEvent setNum(int num) {
        this.num = num;
        return this;
    }

    public int getType() {
        return type;
    }

    /**
     * SOURCE retention means the annotation is dropped at compile time and is absent from class
     * files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
}
