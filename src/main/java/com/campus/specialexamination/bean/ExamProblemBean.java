/*
 * Serializable record of one problem found during a special exam, kept in public fields that start
 * as empty strings, zeros or false, so no field is null on a new instance.
 */
package com.campus.specialexamination.bean;

import java.io.Serializable;

/**
 * 专项考试问题
 *
 */
public class ExamProblemBean implements Serializable {


    public int type = 0;
    public String checkschoolid = "";// 学校id
    public String contentid = "";
    public String address = "";
    public String remark = "";
    public String fileurl = "";
    public String datalength = "";

    /**
     * Four slots, each starting as an empty string; desPicture has the same length.
     */
    public String[] srcPicture = { "", "", "", "" };
    public String[] desPicture = { "", "", "", "" };
    public String videoUrl = "";
    public String videoImg = "";
    public String videoLong = "";
    public String orgId = "";// 所属组织机构code
    public String id = "";
    public int riskstatus = 0;// 隐患level
    public int status = 0;// 审核状态
    public String opinion = "";
    public String limitdate = "";
    public boolean setLimit = false;

    public String contentName = "";
    public String usercode = "";
    public String userName = "";
    public String checktime = "";
    public String problemTypeid = "";
    public double score = 0.0;
    public double getscore = 0.0;

    public ExamProblemBean() {
        // Sets the same value the field initializer already gives.
        type = 0;
    }

}
