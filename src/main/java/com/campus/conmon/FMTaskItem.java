/*
 * Serializable record of one FM tune task, filled by FMTaskInterFace from the fmid, fmtune,
 * fmtunename and timelong reply keys.
 */
package com.campus.conmon;

import java.io.Serializable;

public class FMTaskItem implements Serializable{
    private String id;
    private String fmturn;
    private String fmturnname;
    /**
     * Read with PreferencesUtils.isLong; it stays 0 when never set.
     */
    private long timelong;

    public String getFmturn() {
        return fmturn;
    }

    public String getFmturnname() {
        return fmturnname;
    }

    public long getTimelong() {
        return timelong;
    }

    public String get_id() {
        return id;
    }

    public void setFmturn(String fmturn) {
        this.fmturn = fmturn;
    }

    public void setFmturnname(String fmturnname) {
        this.fmturnname = fmturnname;
    }

    public void setTimelong(long timelong) {
        this.timelong = timelong;
    }

    public void set_id(String id) {
        this.id = id;
    }
}
