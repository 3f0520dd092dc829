/*
 * Wraps a two-valued status from the nested enum, fixed by the only constructor.
 */
package com.mx.garrano.Interceptor;

public class PlatformChangeEvent {
    public enum ChangeStatus{
        Ture,False
    }
    private ChangeStatus status;
    public PlatformChangeEvent(ChangeStatus status){
        this.status=status;
    }

    public ChangeStatus getStatus() {
        return status;
    }
}
