/*
 * Serializable holder for one scoring item of an exam, with its descriptive texts, score, score
 * limits and owning user. Equality, hashing and ordering use only a few fields: equals and
 * hashCode look at id, score, problemId and checkscoretype, while compareTo orders by id alone.
 */
package com.campus.specialexamination.bean;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class ExamContentBean implements Serializable, Comparable<ExamContentBean> {
    // 记录 考评细则 打分组件 主体id
    private String id = "", typeName = "";
    // 类型code
    private String typeCode = "";
    // 考评细则描述
    private String des = "", mainPoints = "", standard = "", content = "";
    // 打分
    private double score = -1.0;
    private String problemId = "";
    // 得分情况的总分
    private double fullMarks = 0, passScore = 0;
    /**
     * Part of equals and hashCode together with id, score and problemId.
     */
    private int checkscoretype = 0;
    private String userCode = "", userName = "";
    /**
     * Unlike the other string fields, sortid has no initializer and stays null until set.
     */
    private String sortid;
    private int optionallistnum;

    @Override
    public int compareTo(@NonNull ExamContentBean another) {
        // Lexicographic string comparison of ids; two beans with the same id compare as 0 even
        // when score or problemId differ, and a null id on either side throws
        // NullPointerException.
        return id.compareTo(another.getId());
    }

    /**
     * hashCode uses the same fields, so equal objects hash alike in hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        // Any exception, such as the ClassCastException from an argument of another type or the
        // NullPointerException from a null argument, is printed and leaves the result false.
        boolean result = false;
        try {
            ExamContentBean other = (ExamContentBean) o;
            // Scores are compared with ==, so 0.0 and -0.0 count as equal.
            if (id.equals(other.getId()) && score == other.getScore()
                    && problemId.equals(other.getProblemId())
                    && checkscoretype == other.getCheckscoretype())
                result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = id == null ? 0 : id.hashCode();
        // Mapping any zero to 0 makes 0.0 and -0.0 hash alike, as equals treats them; other scores
        // fold their 64 bits into 32 by XOR of the high and low halves.
        long bits = score == 0 ? 0L : Double.doubleToLongBits(score);
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        result = 31 * result + (problemId == null ? 0 : problemId.hashCode());
        result = 31 * result + checkscoretype;
        return result;
    }

    public int getCheckscoretype() {
        return checkscoretype;
    }

    public String getContent() {
        return content;
    }

    public String getDes() {
        return des;
    }

    public double getFullMarks() {
        return fullMarks;
    }

    public String getId() {
        return id;
    }

    public String getMainPoints() {
        return mainPoints;
    }

    public int getOptionallistnum() {
        return optionallistnum;
    }

    public double getPassScore() {
        return passScore;
    }

    public String getProblemId() {
        return problemId;
    }

    public double getScore() {
        return score;
    }

    public String getSortid() {
        return sortid;
    }

    public String getStandard() {
        return standard;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setCheckscoretype(int checkscoretype) {
        this.checkscoretype = checkscoretype;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setFullMarks(double fullMarks) {
        this.fullMarks = fullMarks;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMainPoints(String mainPoints) {
        this.mainPoints = mainPoints;
    }

    public void setOptionallistnum(int optionallistnum) {
        this.optionallistnum = optionallistnum;
    }

    public void setPassScore(double passScore) {
        this.passScore = passScore;
    }

    public void setProblemId(String problemId) {
        this.problemId = problemId;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setSortid(String sortid) {
        this.sortid = sortid;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
