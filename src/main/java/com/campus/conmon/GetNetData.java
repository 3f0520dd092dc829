/*
 * Runs one background form POST to the URL given as the first execute argument and returns the
 * response body. onPreExecute calls the start callback, and doInBackground performs the request.
 * onPostExecute maps an empty body to ERROR with the net_error string, and any other body to OK
 * with the raw text. Both callbacks may be null.
 */
package com.campus.conmon;

import android.content.Context;
import android.text.TextUtils;

import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.R;

import java.util.List;

import org.apache.http.NameValuePair;

public class GetNetData extends AsyncTask<String, Void, String> {

	private Context context;
	private List<NameValuePair> params;
	private HttpReslut resultCallback;
	private HttpStart startCallback;
	private boolean needLogin = false;

	public GetNetData(HttpStart startCallback, HttpReslut resultCallback,
			List<NameValuePair> pParams, Context pContext, boolean needLogin) {
		this.startCallback = startCallback;
		this.resultCallback = resultCallback;
		this.params = pParams;
		this.context = pContext;
		this.needLogin = needLogin;
	}

	@Override
	protected String doInBackground(String... params) {
		UserCredential credential = new UserCredential(context);
		// The credential check runs only when the task was built with needLogin true.
		if (needLogin) {
			credential.isNeedLogin();
		}
		String json = "";
			try {
				// A failed request leaves json as "", which onPostExecute then reports as ERROR.
				json =  new OKGoUtil().getPostRequest(params[0], this.params, context).execute().body().string();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		// A request that failed and a server that returned an empty body are treated the same way.
		if (TextUtils.isEmpty(result)) {
			if (resultCallback != null)
				resultCallback.onResult(GETDATA_STATE.ERROR,
						context.getString(R.string.net_error));
		} else {
			if (resultCallback != null)
				resultCallback.onResult(GETDATA_STATE.OK, result);
		}
	}

	@Override
	protected void onPreExecute() {
		if (startCallback != null) {
			startCallback.onStart();
		}
	}

	public interface HttpReslut {
		public void onResult(GETDATA_STATE state, String data);
	}

	public interface HttpStart {
		public void onStart();
	}

	public static enum GETDATA_STATE {
		/**
		 * LOGINOUT is what GetLoginClass reports when the login response has a false "ret".
		 */
		OK, ERROR, EXTERN, LOGINOUT
	}

}
