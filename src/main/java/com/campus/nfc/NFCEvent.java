/*
 * Carries an integer type code over EventBus; NFCActivity acts on type 1.
 */
package com.campus.nfc;

/**
 * 事件通知
 */
public class NFCEvent {
	private int type = 0;

	public NFCEvent(int type){
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
