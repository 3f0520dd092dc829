/*
 * Serializable model for one tab: label text, a count and a param string that other classes read
 * through getParam. The constructors leave num at -1, which getShowText treats as "no count". Its
 * setters return this so calls can be chained.
 */
package com.campus.inspection.bean;

import java.io.Serializable;

public class TabSelectBean implements Serializable {

    private String text = "";
    /**
     * -1 means no count is shown. Zero or any positive value is appended to the label.
     */
    private int num = -1;
    private String param = "";


    public TabSelectBean() {

    }

    public TabSelectBean(String text) {
        this.text = text;
    }

    public TabSelectBean(String text, String param) {
        this.text = text;
        this.param = param;
    }

    public int getNum() {
        return num;
    }

    public String getParam() {
        return param;
    }

    /**
     * 显示文本
     *
     * @return
     */
    public String getShowText() {
        String showText;
        // Any negative num gives the plain text. Otherwise the count is added in parentheses: text
        // "A" with num 3 gives "A(3)", and num 0 gives "A(0)".
        if (num < 0) {
            showText = text;
        } else {
            showText = text + "(" + num + ")";
        }
        return showText;
    }

    public String getText() {
        return text;
    }

    public TabSelectBean setNum(int num) {
        this.num = num;
        return this;
    }

    public TabSelectBean setParam(String param) {
        this.param = param;
        return this;
    }

    public TabSelectBean setText(String text) {
        this.text = text;
        return this;
    }
}
