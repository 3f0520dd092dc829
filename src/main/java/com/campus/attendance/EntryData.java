/*
 * Plain holder for one sign-in or sign-out record: type, date text, status, sign-by code, user
 * name and code, and a show-all switch. Its constructors set different subsets of fields and leave
 * the rest at their defaults: type 1, empty date, status 1, sign-by 1, show-all false and null
 * user fields. EntryAdapter reads type, date, username and usercode to draw a row.
 */
package com.campus.attendance;

public class EntryData {
    private int type = 1;
    private String date = "";
    private int status = 1;
    private int signBy = 1;
    /**
     * Null unless set by the four-argument constructor or a setter; EntryAdapter hides the user
     * label when both these fields are null or empty.
     */
    private String username;
    private String usercode;
    private boolean notShowAll = false;

    /**
     * Leaves every field at its declared default, so the entry counts as a sign-in with an empty
     * date.
     */
    public EntryData() {
    }

    /**
     * @param type: 1-签到，其他-签离
     * @param date
     */
    public EntryData(int type, String date) {
        this.type = type;
        // Username and usercode stay null, so no user label is shown for entries built this way.
        this.date = date;
    }

    /**
     * @param type:     1-签到，其他-签离
     * @param date
     * @param username
     * @param usercode
     */
    public EntryData(int type, String date, String username, String usercode) {
        this.type = type;
        this.date = date;
        this.username = username;
        this.usercode = usercode;
    }

    /**
     * 是否显示全部按钮
     *
     * @param type         : 1-签到，其他-签离
     * @param date
     * @param notShowAll:  true-不显示全部按钮，false-显示
     */
    public EntryData(int type, String date, Boolean notShowAll) {
        this.type = type;
        this.date = date;
        // The Boolean is unboxed here, so passing null throws a NullPointerException.
        this.notShowAll = notShowAll;
    }

    /**
     * @param type：         1-签到，其他-签离
     * @param status
     * @param signBy
     */
    public EntryData(int type, String date, int status, int signBy) {
        this.type = type;
        this.date = date;
        this.status = status;
        // Status and signBy are the only extra fields this constructor sets; the user fields stay
        // null.
        this.signBy = signBy;
    }

    public String getDate() {
        return date;
    }

    public int getSignBy() {
        return signBy;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getUsercode() {
        return usercode;
    }

    public String getUsername() {
        return username;
    }

    public boolean isNotShowAll() {
        return notShowAll;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setNotShowAll(boolean notShowAll) {
        this.notShowAll = notShowAll;
    }

    public void setSignBy(int signBy) {
        this.signBy = signBy;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
