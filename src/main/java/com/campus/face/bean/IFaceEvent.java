/*
 * Event object whose type is fixed at construction. Message and tag default to "" and image bytes
 * to null, and each setter returns this so calls can be chained after new.
 */
package com.campus.face.bean;

public class IFaceEvent {
    private int type = 0;
    private String msg = "";
    private String tag = "";
    /**
     * Stays null unless setImgData is called; the array reference is stored as given, not copied.
     */
    private byte[] imgData;
    
	public IFaceEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
	
	public String getMsg() {
		return msg;
	}

	public IFaceEvent setMsg(String msg) {
		this.msg = msg;
		return this;
	}

	public IFaceEvent setTag(String tag) {
		this.tag = tag;
		return this;
	}

	public String getTag() {
		return tag;
	}

	public byte[] getImgData() {
		return imgData;
	}

	public IFaceEvent setImgData(byte[] imgData) {
		this.imgData = imgData;
		return this;
	}
}
