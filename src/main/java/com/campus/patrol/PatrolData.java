/*
 * Carries the text of one patrol check entry as five independent String fields, each with a plain
 * getter and setter and no validation.
 */
package com.campus.patrol;

public class PatrolData {

    /**
     * All five fields start as null and stay null until set; each getter returns whatever was last
     * stored, including null or an empty string.
     */
    private String check;//抽检
    private String nocheck;//不检
    private String question;//问题点
    private String message;//整改方向
    private String title;//次级类

    public String getCheck() {
        return check;
    }
    public String getMessage() {
        return message;
    }
    public String getNocheck() {
        return nocheck;
    }
    public String getQuestion() {
        return question;
    }
    public String getTitle() {
        return title;
    }

    public void setCheck(String check) {
        this.check = check;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setNocheck(String nocheck) {
        this.nocheck = nocheck;
    }
    public void setQuestion(String question) {
        this.question = question;
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
