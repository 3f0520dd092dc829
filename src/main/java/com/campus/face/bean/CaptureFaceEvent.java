package com.campus.face.bean;

/**
 * 人脸拍照上传后的事件：type 为 0 表示上传成功，imgData 为图片上传后的地址，
 * WebviewActivity 收到后交给页面的 JS（getImageUrl）。
 */
public class CaptureFaceEvent {
    private int type = 0;
    private String imgData;

    public CaptureFaceEvent(int type, String imgData) {
        this.type = type;
        this.imgData = imgData;
    }

    public int getType() {
        return type;
    }

    public String getImgData() {
        return imgData;
    }
}
