/*
 * Holds one star-rated line of the detail dialog: typeCode groups lines under a shared typeName
 * header, and score sets how many of the three star icons are filled.
 */
package com.campus.count;

public class CountDetailBean {
    private String typeCode = "";
    private String typeName = "";
    private String name     = "";
    private int    score    = 0;

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

}
