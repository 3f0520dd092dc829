/*
 * Holds one search filter's code, name and int type, parsed from searchlist and sent back as
 * request parameters by getFocus.
 */
package com.mx.garrano.focus;

public class FocusSearchModel {
    private String code = "";
    private String name = "";
    private int type = 0;

    /**
     * Matches when type, name and code are all equal. As an overload taking FocusSearchModel
     * rather than Object, it applies only to direct calls with that parameter type, not to
     * Object.equals or collections.
     */
    public boolean equals(FocusSearchModel model) {
        if (model == null) {
            return false;
        }
        if (this.type == model.getType() &&
                this.name.equals(model.getName()) &&
                this.code.equals(model.getCode())
                ) {
            return true;
        }
        return false;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
