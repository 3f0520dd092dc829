/*
 * Callback contract with a start hook plus success and failure hooks that each take one untyped
 * Object.
 */
package com.mx.garrano.Interceptor;

public interface AsyEvent {
    public void onStart();
    public void onSuccess(Object objects);
    public void onFailure(Object objects);
}
