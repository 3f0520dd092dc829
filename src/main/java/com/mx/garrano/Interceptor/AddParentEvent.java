/*
 * Holds one integer type code, set by the constructor and changeable afterwards through the
 * setter.
 */
package com.mx.garrano.Interceptor;

public class AddParentEvent {
    private int type = 0;

    public AddParentEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
