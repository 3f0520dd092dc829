/*
 * Callback contract: start, success with a list of results, and failure with a code and a message.
 */
package com.mx.garrano.Interceptor;

import java.util.List;

public interface AsyEevent {
    public void start();
    public void onSuccess(List<Object> objects);
    public void onFailure(String code,String error);

}
