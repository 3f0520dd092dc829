/*
 * Settings for one HttpTask: the context, the form fields, the progress text and its flag, and the
 * result and error callbacks.
 */
package com.campus.conmon;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpTaskInfo
{

    public Context context = null;
    public String strTip="";
    public List<NameValuePair> nameValuePair = null;
    public Boolean bShowBoolean = false;
    public HttpTask.HttpResult reult=null;
    public HttpTask.NetError event=null;
}
