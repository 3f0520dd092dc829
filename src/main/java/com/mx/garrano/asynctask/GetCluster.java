/*
 * Downloads the user's group list from the get_group action and replaces the whole local cluster
 * table with it, optionally under an indeterminate progress dialog. Each callback except onStart
 * closes the dialog and posts an IClusterEvent carrying the status given to the constructor,
 * whether the request failed, the reply was empty or rejected, or the list was stored. When
 * StudyApplication.mIsNetConnect is false, no request is made and no event is posted.
 */
package com.mx.garrano.asynctask;

import android.app.ProgressDialog;
import android.content.Context;

import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCluster {
	/**
	 * Built once per instance from the BS host.
	 */
	private String groupUrl = StudyApplication.HTTP_HOST_BS + "/get_group.action";
	/**
	 * Returned unchanged in every IClusterEvent, so listeners can tell which request finished.
	 */
	private IClusterEvent.eClusterStatus status;
	private ProgressDialog progressDialog;
	private Context context;
	public GetCluster(Context context,IClusterEvent.eClusterStatus status){
		this.context = context;
		this.status = status;
	}
	
	//显示进度对话框
	private void showProgress(){
		 // An existing dialog is reused; dismissProgress clears the reference, so the next call
		 // builds a new one.
		 if (progressDialog == null) {
			 progressDialog = new ProgressDialog(context);
			 progressDialog.setIndeterminate(true);
			 //等待信息
			 progressDialog.setMessage(context.getString(R.string.pull_to_refresh_footer_refreshing_label));
		 }
		 progressDialog.setCanceledOnTouchOutside(false);
		 if(progressDialog!=null)
		 progressDialog.show();
	}
	
	/**
	 * Called first in every result callback, so the dialog closes before the event is posted.
	 */
	private void dismissProgress(){
		 if(progressDialog!=null)
		 {
			 progressDialog.dismiss();
			 progressDialog=null;
		 }		
	}
	public void asyExcue(final boolean showProgress){
		 // Offline calls return silently, and listeners get no event.
		 if(!StudyApplication.mIsNetConnect) return;
		 // The jid is trimmed, while usercode below sends the same preference untrimmed; the token
		 // is read through the com.campus.conmon PreferencesUtils.
		 String jid = PreferencesUtils.getSharePreStr(context, "account_username").trim();
		 String tokenStr = com.campus.conmon.PreferencesUtils.getSharePreStr(context, "TOKEN");
		 //设置请求参数
		 Map<String, String> map = new HashMap<String, String>();
		 map.put("jid",jid);
		 map.put("ver", "");
		 map.put("token", tokenStr);
		 map.put("basetoken", Tools.getBasetoken());
		 map.put("usercode", PreferencesUtils.getSharePreStr(context, "account_username"));
		 OKGoUtil oKGoUtil = new OKGoUtil();
		 oKGoUtil.post(groupUrl,map,context,new OKGoEvent() {
			@Override
			public void onFailure(Object obj) {
				dismissProgress();
				EventBus.getDefault().post(new IClusterEvent(status));
			}

			@Override
			public void onNetError(Object obj) {
				dismissProgress();
				EventBus.getDefault().post(new IClusterEvent(status));
			}

			@Override
			public void onStart(Object obj) {
				// onStart is the only place the dialog is shown, and only when the caller asked
				// for it.
				if(showProgress)
					showProgress();
			}

			@Override
			public void onSuccess(Object obj) {
				dismissProgress();
				try
				{
					String resString = (String) obj;
					if (resString==null||resString.length() == 0) 
					{
						// An empty reply or one whose ret isn't "true" still posts the event (in the
						// finally below), like the failure callbacks.
						return;
					}
					JSONObject jsonObj = new JSONObject(resString);
					String ret = PreferencesUtils.isNull(jsonObj, "ret");
					if ((ret == null) || (!"true".equals(ret))) {
						return;
					}
					JSONArray info = jsonObj.getJSONArray("groups");
					//及时删除所有的群信息
					DBManager.Instance(context).getClusterDb().deleteAllCluster();
					// A single StudyCluster is reused for every entry; all of its fields are set
					// on each pass, so no value carries over from the previous group.
					StudyCluster item = new StudyCluster();
					for (int t = 0; t < info.length(); t++) {
						String gname = PreferencesUtils.isNull(info.getJSONObject(t),"code");
						String groupname = PreferencesUtils.isNull(info.getJSONObject(t),"name");
						String grouper = PreferencesUtils.isNull(info.getJSONObject(t),"remark");
						String creater = PreferencesUtils.isNull(info.getJSONObject(t),"manager");
						String groupheadurl = PreferencesUtils.isNull(info.getJSONObject(t),"headphoto");
						String count = PreferencesUtils.isNull(info.getJSONObject(t),"memberTotal");
						String tag = PreferencesUtils.isNull(info.getJSONObject(t),"groupCode");
						item.setId(gname);
						item.setName(groupname);
						item.setRemark(grouper);
						item.setManager(creater);
						item.setHeadPhoto(groupheadurl);
						item.setGroupMemberCount(count);
						item.setGroupCode(tag);
						// Every group gets to-type 6, the same account type
						// EncodeSendMessageThread assigns for sendMode 2.
						item.setToType(6);
						DBManager.Instance(context).getClusterDb().insertCluster(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every path through onSuccess, including the early returns and caught
					// exceptions.
					EventBus.getDefault().post(new IClusterEvent(status));
				}		
			}
		 });
	 }
}
