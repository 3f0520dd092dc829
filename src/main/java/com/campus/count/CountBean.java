/*
 * Holds one statistics entry (icon, name, status, color and link) filled by
 * CountOperator.parseCountInfo for both the tips list and the devices list. Every field starts as
 * "", so getters return null only if a setter was given null.
 */
package com.campus.count;

public class CountBean {
    private String icon = "";
    private String name = "";
    private String status = "";
    private String color = "";
    private String url = "";

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
