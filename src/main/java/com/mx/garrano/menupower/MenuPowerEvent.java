/*
 * Carries an event type and, for addMine and deleteMine, the BusinessItem involved, posted on
 * EventBus by the grid adapters and the save callback and handled by MenuPowerActivity.
 */
package com.mx.garrano.menupower;

public class MenuPowerEvent {
	private MenuPowerEvent.Type eventType;
	private BusinessItem item;
	
	public MenuPowerEvent(MenuPowerEvent.Type eventType) {
		this.eventType = eventType;
	}

	public MenuPowerEvent(MenuPowerEvent.Type eventType, BusinessItem item) {
		this.eventType = eventType;
		this.item = item;
	}

	public BusinessItem getItem() {
		return item;
	}

	public MenuPowerEvent.Type getType() {
		return eventType;
	}

	public void setItem(BusinessItem item) {
		this.item = item;
	}

	public void setType(MenuPowerEvent.Type eventType) {
		this.eventType = eventType;
	}

	public static enum Type {
		addMine, deleteMine, update
	}
}
