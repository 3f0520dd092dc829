/*
 * Holds the parsed statistics page: level, degree text, a link, the tips read from "midlist" and
 * the devices read from "bottomlist". Both lists start empty and never null unless a setter passes
 * null. The getters return the live lists, which parseCountInfo clears and refills in place, while
 * the setters replace the references outright.
 */
package com.campus.count;

import java.util.ArrayList;

public class CountResultBean {
    private int                  level   = 0;
    private String               degree  = "";
    private String               url     = "";
    private ArrayList<CountBean> tips    = new ArrayList<CountBean>();
    private ArrayList<CountBean> devices = new ArrayList<CountBean>();

    public String getDegree() {
        return degree;
    }

    public ArrayList<CountBean> getDevices() {
        return devices;
    }

    public int getLevel() {
        return level;
    }

    public ArrayList<CountBean> getTips() {
        return tips;
    }

    public String getUrl() {
        return url;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setDevices(ArrayList<CountBean> devices) {
        this.devices = devices;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTips(ArrayList<CountBean> tips) {
        this.tips = tips;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
