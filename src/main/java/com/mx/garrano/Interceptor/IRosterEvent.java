/*
 * Carries a roster operation from the nested enum and, optionally, a roster entry with its group
 * id. There are no setters, so the contents are fixed at construction.
 */
package com.mx.garrano.Interceptor;

import com.mx.garrano.model.StudyRouster;

public class IRosterEvent {
    public enum RousterOperate {
        addFriend, delFriend, updateFriend, updateAddressBook, updateAddressBookExceptPubsub, updatePubsub, updateAddressGroup
        ,addFriending,addsendsuccess,addsendfail
    }

    private RousterOperate rousterOperate;
    private StudyRouster rouster;
    private String groupid;

    /**
     * Operation-only form; getRouster and getGroupid then return null.
     */
    public IRosterEvent(RousterOperate rousterOperate) {
        this.rousterOperate = rousterOperate;
    }

    public IRosterEvent(RousterOperate rousterOperate, StudyRouster rouster, String groupid) {
        this.rousterOperate = rousterOperate;
        this.rouster = rouster;
        this.groupid = groupid;
    }

    public String getGroupid() {
        return groupid;
    }

    public StudyRouster getRouster() {
        return rouster;
    }

    public RousterOperate getRousterOperate() {
        return rousterOperate;
    }
}
