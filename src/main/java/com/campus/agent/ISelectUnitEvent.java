/*
 * Carries a selected unit over EventBus together with what to do with it: open its children as a
 * new level, or switch to it. type decides whether the switch needs a face check.
 */
package com.campus.agent;

import com.campus.conmon.SchoolData;

public class ISelectUnitEvent {
    /**
     * replaceFragment pushes a level in AgentActivity; changeUnit starts a switch.
     */
    public enum SelectControl {replaceFragment, changeUnit;}
    private SchoolData schoolData;
    private SelectControl control;
    private int type=0;//type=0表示需要人脸检测，其他值为不需要人脸检测
    public ISelectUnitEvent(SchoolData sd, SelectControl control,int type) {
        this.schoolData = sd;
        this.control = control;
        this.type=type;
    }

    public SelectControl getControl() {
        return control;
    }

    public SchoolData getSchoolData() {
        return schoolData;
    }

    public int getType() {
        return type;
    }

    public void setControl(SelectControl control) {
        this.control = control;
    }

    public void setSchoolData(SchoolData schoolData) {
        this.schoolData = schoolData;
    }

    public void setType(int type) {
        this.type = type;
    }
}
