/*
 * Carries a video path, and optionally a system value, from the record screen to EventBus
 * subscribers; both fields start as empty strings.
 */
package com.campus.video;

public class VideoEvent {
	private String path = "";

	private String system = "";

	public VideoEvent(String path) {
		this.path = path;
	}

	public VideoEvent(String path, String system) {
		this.system = system;
	}

	public String getPath() {
		return path;
	}

	public String getSystem() {
		return system;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSystem(String system) {
		this.system = system;
	}

}
