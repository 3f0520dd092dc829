/*
 * Holds the assignment status, finish flag, StudyRouster list and earned score for one school's
 * check task.
 */
package com.campus.specialexamination.bean;

import com.mx.garrano.model.StudyRouster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
* 学校检查任务 对象
* */
public class SchoolInfoBean implements Serializable {
    private int assignstatus;
    private int finish;
    /**
     * Starts as an empty list, so getRousters returns non-null until setRousters replaces it,
     * possibly with null. The getter hands out this live list.
     */
    private List<StudyRouster> rousters=new ArrayList<>();
    /**
     * Stored as double, so fractional scores are kept.
     */
    private double getscore;

    public int getAssignstatus() {
        return assignstatus;
    }

    public void setAssignstatus(int assignstatus) {
        this.assignstatus = assignstatus;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public List<StudyRouster> getRousters() {
        return rousters;
    }

    public void setRousters(List<StudyRouster> rousters) {
        this.rousters = rousters;
    }

    public double getGetscore() {
        return getscore;
    }

    public void setGetscore(double getscore) {
        this.getscore = getscore;
    }
}
