/*
 * Carries a start_ping_event or stop_ping_event value, fixed at construction and read through
 * getPingEnum.
 */
package com.welvelix.mode;

public class PingTimeOutEvent {

	private PingEnum pingEnum;

	public PingTimeOutEvent(PingEnum pingEnum) {
		this.pingEnum = pingEnum;
	}

	public PingEnum getPingEnum() {
		return pingEnum;
	}

	public enum PingEnum {
		start_ping_event, stop_ping_event
	}
}
