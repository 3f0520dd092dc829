package com.campus.attendance;

/**
 * A class (or school) line of the attendance overview and statistics: its counts and rate.
 */
public class AttendanceClassData {
    /**
     * Every field starts at zero or an empty string, so a line that was never filled shows 0 and
     * blank text rather than null.
     */
    private String id = "";//班级编号
    private String name = "";//班级名字
    /**
     * Only the value 1 has a meaning here: it marks the line that is selected by default.
     */
    private int type = 0;//searchType，1表示默认选中
    private int totalNum = 0;//应到人数
    private int comeNum = 0;//实到人数
    /**
     * The rate is stored as finished text. Nothing here derives it from comeNum and totalNum, so
     * changing either count leaves the rate as it was.
     */
    private String comerate = "";//出勤率
    private int absenceNum = 0;//缺勤人数
    private int attendanceNum = 0;//考勤次数
    private int sickLeaveNum = 0;//病假
    private int affairLeaveNum = 0;//事假
    private int attendanceDay = 0;//考勤天数
    private int alwaysAtNum = 0;//全勤人数

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getComeNum() {
        return comeNum;
    }

    public void setComeNum(int comeNum) {
        this.comeNum = comeNum;
    }

    public String getComerate() {
        return comerate;
    }

    public void setComerate(String comerate) {
        this.comerate = comerate;
    }

    public int getAbsenceNum() {
        return absenceNum;
    }

    public void setAbsenceNum(int absenceNum) {
        this.absenceNum = absenceNum;
    }

    public int getAttendanceNum() {
        return attendanceNum;
    }

    public void setAttendanceNum(int attendanceNum) {
        this.attendanceNum = attendanceNum;
    }

    public int getSickLeaveNum() {
        return sickLeaveNum;
    }

    public void setSickLeaveNum(int sickLeaveNum) {
        this.sickLeaveNum = sickLeaveNum;
    }

    public int getAffairLeaveNum() {
        return affairLeaveNum;
    }

    public void setAffairLeaveNum(int affairLeaveNum) {
        this.affairLeaveNum = affairLeaveNum;
    }

    public int getAttendanceDay() {
        return attendanceDay;
    }

    public void setAttendanceDay(int attendanceDay) {
        this.attendanceDay = attendanceDay;
    }

    public int getAlwaysAtNum() {
        return alwaysAtNum;
    }

    public void setAlwaysAtNum(int alwaysAtNum) {
        this.alwaysAtNum = alwaysAtNum;
    }
}
