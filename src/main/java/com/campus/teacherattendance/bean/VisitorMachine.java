/*
 * Serializable holder for a machine's name, code and face-check flag. The strings default to empty
 * and the flag defaults to 0, with no validation.
 */
package com.campus.teacherattendance.bean;

import java.io.Serializable;

public class VisitorMachine implements Serializable {
    private String name="";
    private String code="";
    private int facecheck=0;//人脸识别模块标识

    public String getCode() {
        return code;
    }

    public int getFacecheck() {
        return facecheck;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFacecheck(int facecheck) {
        this.facecheck = facecheck;
    }

    public void setName(String name) {
        this.name = name;
    }
}
