/*
 * Serializable header of a hot item holding a picture, a name and a time string.
 */
package com.mx.garrano.homepage.bean;

import org.jivesoftware.smack.util.StringUtils;

import java.io.Serializable;

public class HotItemHead implements Serializable {
    public String pic = "";
    public String name = "";
    public String time = "";

    /**
     * Returns true only when all three fields are null or empty; any one set value makes the
     * header count as present.
     */
    public boolean isNull() {
        if (StringUtils.isNullOrEmpty(pic) && StringUtils.isNullOrEmpty(name)
                && StringUtils.isNullOrEmpty(time)) {
            return true;
        }
        return false;
    }

}
