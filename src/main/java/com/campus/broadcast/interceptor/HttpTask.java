/*
 * Sends an HTTP POST in the background through HttpBase and hands the response text to the
 * callbacks in its HttpTaskInfo. When the info's flag is set, a progress dialog showing its tip is
 * shown before the request and dismissed after the result is handled. A non-empty response goes to
 * HttpResult. An empty response goes to the optional NetError and a short toast.
 */
package com.campus.broadcast.interceptor;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.campus.conmon.AsyncTask;
import com.mx.garrano.http.HttpBase;

public class HttpTask extends AsyncTask<String, Void, String> {
	private ProgressDialog progressDialog;
	private HttpTaskInfo taskInfo;
	
	//result
	public interface HttpResult{
		void onResult(String result);
	}
	
	//net error
	public interface NetError{
		void onNetError();
	}
	
	public HttpTask(HttpTaskInfo taskInfo){
		this.taskInfo = taskInfo;
	}
	
	/**
	 * Only acts when the show flag is set. The field is cleared so that a later showDialog call
	 * builds a new dialog.
	 */
	private void dismissDialog(){
		if(taskInfo.bShowBoolean && progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * The dialog is created once with an indeterminate spinner and the tip text, and it is not
	 * cancelable by touching outside.
	 */
	private void showDialog(Context context){
		if(taskInfo.bShowBoolean){
			if(progressDialog == null){
				 progressDialog = new ProgressDialog(context);
		         progressDialog.setIndeterminate(true);
		         progressDialog.setMessage(taskInfo.strTip);
			}
	           progressDialog.setCanceledOnTouchOutside(false);
	           if(progressDialog != null)
	        	   progressDialog.show();	
		}
	}
	
	/**
	 * Only the first execute argument is used, as the URL, so execute needs at least one string.
	 * The form parameters come from the task info.
	 */
	@Override
	protected String doInBackground(String... arg0) {
		HttpBase httpBase = new HttpBase(taskInfo.context);
		return httpBase.HttpPost(arg0[0], taskInfo.nameValuePair);
	}
	
	@Override
	protected void onPostExecute(String result) {
		// A null or empty body counts as a network error. In that case NetError is optional, but a
		// non-empty body calls reult directly, so reult must be set.
		if(TextUtils.isEmpty(result)){
			String tip = taskInfo.strTip;
			if(taskInfo.event != null){
				taskInfo.event.onNetError();
			}
			Toast.makeText(taskInfo.context, "任务列表为空", Toast.LENGTH_SHORT).show();
		}else{
			taskInfo.reult.onResult(result);
		}
		// The dialog is dismissed after the callbacks run, on both paths.
		dismissDialog();
	}
	
	@Override
	protected void onPreExecute() {
		showDialog(taskInfo.context);
	}
}
