package com.campus.guide.bean;

/**
 * 护导点：编号、名称和绑定的护导牌二维码（未绑定时为空）。
 */
public class GuidePointBean {
    private String pointid;
    private String pointname;
    /**
     * Empty or null when the point has no badge; the point list then hides its marker.
     */
    private String qrcode;

    public String getPointid() {
        return pointid;
    }

    public void setPointid(String pointid) {
        this.pointid = pointid;
    }

    public String getPointname() {
        return pointname;
    }

    public void setPointname(String pointname) {
        this.pointname = pointname;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }
}
