package com.campus.teacherattendance.bean;

/**
 * One tile in the top row of the sign-in screen (leave, approval, statistics); num is the badge
 * count, 0 hides the badge.
 */
public class SignTopBean {
    private String name = "";
    private int picId;
    /**
     * Badge count; it stays 0, which hides the badge, until setNum is called.
     */
    private int num = 0;

    public SignTopBean(String name, int picId) {
        this.name = name;
        this.picId = picId;
    }

    public String getName() {
        return name;
    }

    public int getPicId() {
        return picId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
