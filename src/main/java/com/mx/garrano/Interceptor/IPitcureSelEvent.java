/*
 * Carries a selected picture path plus four integer attributes. The constructors form a ladder in
 * which each one adds one more argument, and any attribute not passed stays 0.
 */
package com.mx.garrano.Interceptor;

public class IPitcureSelEvent {
    private String path;
    private int flagShot=0;
    private int type = 0;
    private int from = 0;
    /**
     * No constructor takes this; it stays 0 until setmPicType is called.
     */
    private int picType = 0;

    public IPitcureSelEvent(String path) {
        this.path = path;
    }

    public IPitcureSelEvent(String path, int flagShot) {
        this.path = path;
        this.flagShot = flagShot;
    }
    public IPitcureSelEvent(String path, int flagShot,int type) {
        this.path = path;
        this.flagShot = flagShot;
        this.type = type;
    }
    /**
     * Fullest form; e.g. new IPitcureSelEvent(p, 1, 2, 3) gives flagShot 1, type 2, from 3, and
     * leaves only picType at 0.
     */
    public IPitcureSelEvent(String path, int flagShot,int type,int from) {
        this.path = path;
        this.flagShot = flagShot;
        this.type = type;
        this.from = from;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public int getmFlagShot() {
        return flagShot;
    }

    public int getmFrom() {
        return from;
    }

    public int getmPicType() {
        return picType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setmFrom(int from) {
        this.from = from;
    }

    public void setmPicType(int picType) {
        this.picType = picType;
    }
}
