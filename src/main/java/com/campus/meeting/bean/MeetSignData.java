/*
 * Holds two UserBean lists, signedpersonlist and unsignpersonlist, with plain accessors; either
 * list is null until its setter runs.
 */
package com.campus.meeting.bean;

import java.io.Serializable;
import java.util.List;

public class MeetSignData implements Serializable {
    private List<UserBean> signedpersonlist;
    private List<UserBean> unsignpersonlist;

    public List<UserBean> getSignedpersonlist() {
        return signedpersonlist;
    }

    public List<UserBean> getUnsignpersonlist() {
        return unsignpersonlist;
    }

    public void setSignedpersonlist(List<UserBean> signedpersonlist) {
        this.signedpersonlist = signedpersonlist;
    }

    public void setUnsignpersonlist(List<UserBean> unsignpersonlist) {
        this.unsignpersonlist = unsignpersonlist;
    }
}
