/*
 * Callbacks for AsyPro: a pre-step, the background work returning a string, and the result
 * handler.
 */
package com.campus.thread;

public interface ProInterface {
	public void onProc();
	public void onPost(String res);
	public String onProcing(Object param);
}
