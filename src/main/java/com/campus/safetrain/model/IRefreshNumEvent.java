/*
 * Event object holding one int type code, fixed by the constructor and read back through getType.
 * The class declares two constant codes, IGNORE and VIEW.
 */
package com.campus.safetrain.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IRefreshNumEvent {
    public static final int IGNORE = 0x0000001;
    public static final int VIEW = 0x0000002;

    /**
     * Source retention means this annotation leaves no trace at runtime, and any int is accepted
     * where it is applied.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    @IRefreshNumEvent.Type
    private int type = 0;

    public IRefreshNumEvent(@IRefreshNumEvent.Type int type) {
        this.type = type;
    }

    @IRefreshNumEvent.Type
    public int getType() {
        return type;
    }
}
