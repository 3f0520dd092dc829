/*
 * Serializable holder of an id and text, both starting as empty strings, plus a visibility flag
 * that starts true, each reached through a getter and setter.
 */
package com.campus.http.okgo;

import java.io.Serializable;

public class BaseData implements Serializable {
    private boolean isShow=true;
    private String id = "",text="";

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }


    public boolean isShow() {
        return isShow;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setText(String text) {
        this.text = text;
    }
}
