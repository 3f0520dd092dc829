/*
 * Plain holder for user settings: voice autoplay, a local-database switch, a wallpaper string, a
 * roster version, sound and vibration switches for normal and alarm events, and patrol
 * auto-upload. It has no logic beyond its getters and setters and does not implement Serializable.
 */
package com.mx.garrano.model;

public class StudySetting {

    private int voiceAutoPlay = 0;
	private int localDb = 0;
	private String wall = "";
	private String rousterVer = "";

	/**
	 * The four sound and vibration switches default to 1, while voiceAutoPlay, localDb and
	 * patrolUploadSet default to 0.
	 */
	private int shake = 1;
	private int voice = 1;
	private int alarmVoice = 1;
	private int alarmVibrate = 1;

	/**
	 * 巡查自动上传
	 */
	private int patrolUploadSet = 0;


	/**
	 * Sets voiceAutoPlay to 0, the same value as its initializer.
	 */
	public StudySetting() {
		voiceAutoPlay = 0;
	}

	public int getAlarmVibrate() {
		return alarmVibrate;
	}

	public int getAlarmVoice() {
		return alarmVoice;
	}

	public int getLocalDb() {
		return localDb;
	}

	public int getPatrolUploadSet() {
		return patrolUploadSet;
	}

	public String getRousterVer() {
		return rousterVer;
	}

	public int getShake() {
		return shake;
	}

	public int getVoice() {
		return voice;
	}

	public int getVoiceAutoPlay() {
		return voiceAutoPlay;
	}

	public String getWall() {
		return wall;
	}

	public void setAlarmVibrate(int alarmVibrate) {
		this.alarmVibrate = alarmVibrate;
	}

	public void setAlarmVoice(int alarmVoice) {
		this.alarmVoice = alarmVoice;
	}

	public void setLocalDb(int localDb) {
		this.localDb = localDb;
	}

	public void setPatrolUploadSet(int patrolUploadSet) {
		this.patrolUploadSet = patrolUploadSet;
	}

	public void setRousterVer(String rousterVer) {
		this.rousterVer = rousterVer;
	}

	public void setShake(int shake) {
		this.shake = shake;
	}

	public void setVoice(int voice) {
		this.voice = voice;
	}

	public void setVoiceAutoPlay(int voiceAutoPlay) {
		this.voiceAutoPlay = voiceAutoPlay;
	}

	public void setWall(String wall) {
		this.wall = wall;
	}


}
