/*
 * Fetches a cluster's group details from the server and caches them locally. asyExcue posts the
 * account name, both tokens and the cluster code through OKGoUtil. The request's onStart shows a
 * progress dialog, and the success, network-error and failure callbacks each hide it. A reply
 * whose ret is "true" is parsed into StudyCluster objects, and each one is written to the cluster
 * table before the whole list goes to GetDetailEvent. When StudyApplication reports no network,
 * nothing is requested and no callback fires.
 */
package com.mx.garrano.asynctask;

import android.app.ProgressDialog;
import android.content.Context;

import com.campus.conmon.PreferencesUtils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetClusterDetail {
	private Context context;
	/**
	 * Created lazily by showProgress and set back to null by hideProgress, so each request builds
	 * a fresh dialog.
	 */
	private ProgressDialog mSweetDialog;
	private String showGroupUrl=StudyApplication.HTTP_HOST_BS + "/show_group.action";
	public GetClusterDetail(Context context) {
		this.context = context;
	}
	/**
	 * Creates and shows a dialog on context, so it must run where that context's UI can be
	 * touched; it is driven from the request's onStart callback.
	 */
	private void showProgress() {
		if (this.mSweetDialog == null) {
			this.mSweetDialog = new ProgressDialog(context);
			this.mSweetDialog.setIndeterminate(true);
			this.mSweetDialog.setMessage(context.getString(R.string.pull_to_refresh_footer_refreshing_label));
			
		}
		this.mSweetDialog.setCanceledOnTouchOutside(false);
		if (this.mSweetDialog != null) {
			this.mSweetDialog.show();
		}
	}
	private void hideProgress() {
		if (this.mSweetDialog != null) {
			this.mSweetDialog.dismiss();
			// Clearing the reference makes the next showProgress build a new dialog rather than
			// reshow a dismissed one.
			this.mSweetDialog = null;
		}
	}
	
	/**
	 * id is sent as "code". event may be null, in which case the groups are only stored in the
	 * database.
	 */
	public void asyExcue(final GetDetailEvent event, final String id) {
			if(StudyApplication.mIsNetConnect) {
				String token=PreferencesUtils.getSharePreStr(context,"TOKEN");
				String username=com.mx.garrano.utils.PreferencesUtils.getSharePreStr(context,"account_username");
				Map<String, String> params = new HashMap<String, String>();
				params.put("usercode", username);
				params.put("code", id);
				params.put("token", token);
				params.put("basetoken",Tools.getBasetoken());
				new OKGoUtil().post(showGroupUrl, params, context, new OKGoEvent() {
					
					@Override
					public void onSuccess(Object result) {
						hideProgress();
						try {
							String jsonstr=(String) result;
							// An empty body ends here with no callback, as does any reply whose
							// ret is not "true".
							if(jsonstr==null||jsonstr.length()==0) return ;
							JSONObject jsonObj=new JSONObject(jsonstr);
							String ret = com.mx.garrano.utils.PreferencesUtils.isNull(jsonObj, "ret");
							if(ret!=null&&"true".equals(ret)) {
								JSONArray groups=jsonObj.getJSONArray("groups");
								final List<StudyCluster> clusters=new ArrayList<StudyCluster>(); 
								for(int i=0;i<groups.length();i++) {
									String mid = com.mx.garrano.utils.PreferencesUtils.isNull(groups.getJSONObject(i), "code");
									String mname = com.mx.garrano.utils.PreferencesUtils.isNull(groups.getJSONObject(i), "name");
									String mremark = com.mx.garrano.utils.PreferencesUtils.isNull(groups.getJSONObject(i), "remark");
									String mmanager = com.mx.garrano.utils.PreferencesUtils.isNull(groups.getJSONObject(i), "manager");
									String mhead = com.mx.garrano.utils.PreferencesUtils.isNull(groups.getJSONObject(i), "headphoto");
									String memberTotal = com.mx.garrano.utils.PreferencesUtils.isNull(groups.getJSONObject(i), "memberTotal");
									String groupCode = com.mx.garrano.utils.PreferencesUtils.isNull(groups.getJSONObject(i), "groupCode");
									StudyCluster mCluster=new StudyCluster();
									mCluster.setId(mid);
									mCluster.setName(mname);
									mCluster.setRemark(mremark);
									mCluster.setManager(mmanager);
									mCluster.setHeadPhoto(mhead);
									mCluster.setGroupMemberCount(memberTotal);
									mCluster.setGroupCode(groupCode);
									// Deleting before inserting replaces any stored row for this
									// cluster, so repeated fetches keep a single copy.
									DBManager.Instance(context).getClusterDb().deleteCluster(mCluster);
									DBManager.Instance(context).getClusterDb().insertCluster(mCluster);
									clusters.add(mCluster);
								}
								// Called once with all groups, after every row has been stored; an
								// empty "groups" array yields an empty list.
								if(event!=null) event.onReslut(clusters);
							}
						} catch (Exception e) {
						}
					}
					
					@Override
					public void onStart(Object result) {
						showProgress();
					}
					
					@Override
					public void onNetError(Object result) {
						hideProgress();
					}
					
					@Override
					public void onFailure(Object result) {
						hideProgress();
					}
				});
			}
		
	}
	/**
	 * Receives the list built in onSuccess; it is not called when the request fails or the reply
	 * is rejected.
	 */
	public interface GetDetailEvent {
		public void onReslut(List<StudyCluster> clusters);
	}
}
