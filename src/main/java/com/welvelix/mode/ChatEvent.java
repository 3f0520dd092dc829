/*
 * Carries a single account string, set at construction and read through getAccout.
 */
package com.welvelix.mode;

public class ChatEvent {
	private String account;

	public ChatEvent(String account) {
		this.account = account;
	}

	public String getAccout() {
		return account;
	}
}
