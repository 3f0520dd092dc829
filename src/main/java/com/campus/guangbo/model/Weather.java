package com.campus.guangbo.model;

import java.io.Serializable;

/**
 * 天气实体类
 */
public class Weather  implements Serializable{

	private String date = "";// 时间
	private String weather = "";
	private String tmp = "";

	private String city = "";// 城市名
	private String citycode = "";// 城市编号

	private String week = "";// 周几

	public Weather() {
	}

	/**
	 * Only the city and city code are set here; date, weather, temperature and week stay empty.
	 */
	public Weather(String city, String citycode) {
		this.city = city;
		this.citycode = citycode;
	}

	/**
	 * @return week 返回 week <br>
	 */
	public String getWeek() {
		return week;
	}

	/**
	 * @param week
	 *            设置 week <br>
	 */
	public void setWeek(String week) {
		this.week = week;
	}

	/**
	 * @return city 返回 city <br>
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @param city
	 *            设置 city <br>
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return citycode 返回 citycode <br>
	 */
	public String getCitycode() {
		return citycode;
	}

	/**
	 * @param citycode
	 *            设置 citycode <br>
	 */
	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	/**
	 * @return date 返回 date <br>
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @param date
	 *            设置 date <br>
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @return weather 返回 weather <br>
	 */
	public String getWeather() {
		return weather;
	}

	/**
	 * @param weather
	 *            设置 weather <br>
	 */
	public void setWeather(String weather) {
		this.weather = weather;
	}

	/**
	 * @return tmp 返回 tmp <br>
	 */
	public String getTmp() {
		return tmp;
	}

	/**
	 * @param tmp
	 *            设置 tmp <br>
	 */
	public void setTmp(String tmp) {
		this.tmp = tmp;
	}

}
