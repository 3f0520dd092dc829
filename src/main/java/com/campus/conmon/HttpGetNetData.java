/*
 * Runs a GET request for the URL given as the first execute argument and reports to a
 * HttpGetInterFace listener: onStart before the request, then the response text afterwards. When
 * needLogin is set, the UserCredential login check runs before the request is sent. A null
 * listener is simply skipped.
 */
package com.campus.conmon;

import android.content.Context;

import com.campus.http.okgo.OKGoUtil;

/**
 *
 * 网络请求相关
 *
 */
public class HttpGetNetData extends AsyncTask<String, Void, String>
{

	private Context context = null;
	private HttpGetInterFace listener = null;
	private boolean needLogin = false;

	public HttpGetNetData(HttpGetInterFace listener, Context context, boolean needLogin)
	{
		this.listener = listener;
		this.context = context;
		this.needLogin = needLogin;
	}

	@Override
	protected void onPreExecute()
	{
		if (listener != null)
			listener.onStart();
	}

	@Override
	protected String doInBackground(String... params)
	{
		UserCredential user = new UserCredential(context);
		if (needLogin){
			user.isNeedLogin();
		}
		String result = "";
		OKGoUtil okgoutil = new OKGoUtil();
		result = okgoutil.syncGet(params[0],context);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener != null)
			listener.onResult(result);
	}

	/*
	 * HTTP回掉接口
	 */
	public interface HttpGetInterFace
	{
		void onStart();
		void onResult(String result);
	}
}
