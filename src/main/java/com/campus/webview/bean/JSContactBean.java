package com.campus.webview.bean;

/**
 * 交给网页 JS（getContactInfoData）的联系人信息，用 Gson 转成 JSON。
 * type：1 通讯录，2 名片，3 身份证；card 为身份证号。
 */
public class JSContactBean {
    /**
     * All fields are strings, so type goes into the JSON quoted, e.g. "1". Gson's default settings
     * leave null fields out.
     */
    private String type;
    private String username;
    private String phone;
    private String card;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }
}
