/*
 * Holds one checker's monthly figures for display: identity, avatar, the counts of checked, due
 * and overdue tasks, and a completion rate. The class only stores and returns these values.
 */
package com.campus.inspection.bean;

/**
 * Function:个人数据内容
 */
public class PersonDataBean {
    private String username = "";    //检查人名称
    private String usercode = "";    //检查人id
    private String headphoto = "";    //头像
    /**
     * All counters start at 0, and the class does not relate checkedtasknum to totaltasknum.
     */
    private int checkedtasknum = 0;    //当月检查数量
    private int totaltasknum = 0;    //当月应该检查数量
    private int deadtasknum = 0;    //超时次数
    /**
     * The rate is kept as ready-made text such as "75%". It is not computed here from
     * checkedtasknum and totaltasknum.
     */
    private String completionrate = "";    //完成率 xx%

    public int getCheckedtasknum() {
        return checkedtasknum;
    }

    public String getCompletionrate() {
        return completionrate;
    }

    public int getDeadtasknum() {
        return deadtasknum;
    }

    public String getHeadphoto() {
        return headphoto;
    }

    public int getTotaltasknum() {
        return totaltasknum;
    }

    public String getUsercode() {
        return usercode;
    }

    public String getUsername() {
        return username;
    }

    public void setCheckedtasknum(int checkedtasknum) {
        this.checkedtasknum = checkedtasknum;
    }

    public void setCompletionrate(String completionrate) {
        this.completionrate = completionrate;
    }

    public void setDeadtasknum(int deadtasknum) {
        this.deadtasknum = deadtasknum;
    }

    public void setHeadphoto(String headphoto) {
        this.headphoto = headphoto;
    }

    public void setTotaltasknum(int totaltasknum) {
        this.totaltasknum = totaltasknum;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
