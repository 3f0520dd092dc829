/*
 * Carries one record attached to a check item: text content, creation time, question id, check
 * status, score and author. All of these are null or zero until a setter or deserializer fills
 * them. Besides the data fields it carries a selection flag exposed as isSelected and setSelected.
 */
package com.campus.specialexamination.bean;

/*
* 检查项对应的记录
* */
public class RecordBean {


    /**
     * content : string
     * createtime : 0
     * questionid : string
     * checkstatus:0
     * score: 1.1
     * usercode : string
     * username : string
     * uuid : string
     */

    private String content;
    private long createtime;
    private String questionid;
    private int checkstatus;
    /**
     * A double, unlike the int scores in ExaminationBean, so fractional values such as 1.1
     * survive.
     */
    private double score;
    private String usercode;
    private String username;
    private String uuid;
    /**
     * Not among the fields sketched above. It starts false and is reached through isSelected and
     * setSelected, which together form the bean property named selected.
     */
    private boolean isSelected;

    public int getCheckstatus() {
        return checkstatus;
    }

    public void setCheckstatus(int checkstatus) {
        this.checkstatus = checkstatus;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getQuestionid() {
        return questionid;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
