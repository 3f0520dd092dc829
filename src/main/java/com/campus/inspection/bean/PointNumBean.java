/*
 * Plain holder for three inspection counts: checked, still to check and abnormal. It is not
 * Serializable. All three ints start at 0 until set.
 */
package com.campus.inspection.bean;

public class PointNumBean {
    private int completechecknum;//已巡检数
    private int needchecknum;//未巡检数
    private int abnormalnum;//异常数

    public int getAbnormalnum() {
        return abnormalnum;
    }

    public int getCompletechecknum() {
        return completechecknum;
    }

    public int getNeedchecknum() {
        return needchecknum;
    }

    public void setAbnormalnum(int abnormalnum) {
        this.abnormalnum = abnormalnum;
    }

    public void setCompletechecknum(int completechecknum) {
        this.completechecknum = completechecknum;
    }

    public void setNeedchecknum(int needchecknum) {
        this.needchecknum = needchecknum;
    }
}
