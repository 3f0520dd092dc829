/*
 * Posts the name-value pairs from a HttpTaskInfo to the URL given as the first execute argument,
 * and can show a progress dialog with strTip while the request runs. doInBackground runs the OKGo
 * request synchronously and turns any exception into an empty string. onPostExecute treats an
 * empty string as a network failure: it calls NetError when one is set and shows the rwlbwk toast.
 * A non-empty body goes to HttpResult.
 */
package com.campus.conmon;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.R;

public class HttpTask extends AsyncTask<String,Void,String>
{

    public interface HttpResult{
        void onResult(String result);
    }
    public interface NetError{
        void onNetError();
    }

    private HttpTaskInfo mTaskInfo;
    private ProgressDialog mProgressDialog;

    public HttpTask(HttpTaskInfo type)
    {
        mTaskInfo=type;
    }

    private void dismissProgress() {
        // bShowBoolean must not be null, because it is unboxed here and in showProgress; the
        // dialog exists only when the flag was true.
        if (mTaskInfo.bShowBoolean && mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showProgress(Context context) {

        if(mTaskInfo.bShowBoolean){
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setMessage(mTaskInfo.strTip);
            }
            mProgressDialog.setCanceledOnTouchOutside(false);

            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {

        if (TextUtils.isEmpty(result)){
            String strert =  mTaskInfo.strTip;
            if (mTaskInfo.event!=null){
                mTaskInfo.event.onNetError();
            }
            Toast.makeText(mTaskInfo.context, R.string.rwlbwk, Toast.LENGTH_SHORT).show();
        }else {
            // reult must be set on the info object, or a non-empty result throws here.
            mTaskInfo.reult.onResult(result);
        }
        dismissProgress();
    }

    @Override
    protected void onPreExecute() {
        showProgress(mTaskInfo.context);
    }

    @Override
    protected String doInBackground(String... strings)
    {
        String result="";
        try {
            okhttp3.Response response =
                    new OKGoUtil().getPostRequest(strings[0],mTaskInfo.nameValuePair,mTaskInfo.context)
                            .execute();
            // The whole body is read as one string. A null body or a read failure falls into the
            // catch and yields "".
            result = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            result ="";
        }
        return result;
    }
}
