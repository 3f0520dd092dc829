/*
 * Loads the member list of one cluster from the server. asyExcue posts the account name, the
 * cluster id, an empty "ver" and both tokens. The request's onStart shows a progress dialog, and
 * the success, network-error and failure callbacks hide it. When ret is "true", parseRouster maps
 * each entry of "lists" into a StudyRouster, and the list goes to ClusterMemberEvent. Unlike
 * GetClusterDetail, the members are not written to the database.
 */
package com.mx.garrano.asynctask;

import android.app.ProgressDialog;
import android.content.Context;

import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetClusterMemberList {
	private Context context;
	/**
	 * Created per request by showProgress; hideProgress sets it to null so the next request builds
	 * a new dialog.
	 */
	private ProgressDialog mSweetDialog;
	private String memberListUrl=StudyApplication.HTTP_HOST_BS + "/get_group_users.action";
	public GetClusterMemberList(Context context) {
		this.context = context;
	}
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
	/**
	 * Copies fields from one JSON member object onto the given roster. Keys map to setters, for
	 * example "himg" to the head URL and "bday" to BDAY.
	 */
	private void parseRouster(StudyRouster mStudyRouster,JSONObject jo) {
		mStudyRouster.setJid(PreferencesUtils.isNull(jo, "jid"));
		mStudyRouster.setNickName(PreferencesUtils.isNull(jo, "nickname"));
		mStudyRouster.setHeadUrl(PreferencesUtils.isNull(jo, "himg"));
		mStudyRouster.setSex(PreferencesUtils.isNull(jo, "sex"));
		mStudyRouster.setBDAY(PreferencesUtils.isNull(jo, "bday"));
		mStudyRouster.setLocal(PreferencesUtils.isNull(jo, "local"));
		mStudyRouster.setSignature(PreferencesUtils.isNull(jo, "signature"));
		mStudyRouster.setNote(PreferencesUtils.isNull(jo, "note"));
		mStudyRouster.setPhone(PreferencesUtils.isNull(jo, "phone"));
		mStudyRouster.setROLE(PreferencesUtils.isNull(jo, "role"));
		mStudyRouster.setORGNAME(PreferencesUtils.isNull(jo, "orgname"));
		// The result is used without a null check, so isNull is relied on to return a string even
		// when the key is missing.
		String mString=PreferencesUtils.isNull(jo, "level");
		// An empty level leaves the roster's level untouched, and "3" becomes 3. A non-numeric
		// value throws, which ends parsing in onSuccess's catch, so no callback fires.
		if (mString.length()>0) mStudyRouster.setLevel(Integer.valueOf(mString));
	}
	private void hideProgress() {
		if (this.mSweetDialog != null) {
			this.mSweetDialog.dismiss();
			this.mSweetDialog = null;
		}
	}
	
	/**
	 * cluster must be non-null because its id is read. Nothing is requested while offline.
	 */
	public void asyExcue(StudyCluster cluster,final ClusterMemberEvent event) {
		if(StudyApplication.mIsNetConnect) {
			PreferencesUtils.getSharePreStr(context,"account_username").trim();
			String token=com.campus.conmon.PreferencesUtils.getSharePreStr(context,"TOKEN");
		Map<String, String> params = new HashMap<String, String>();
		params.put("usercode", PreferencesUtils.getSharePreStr(context,"account_username"));
		params.put("code", cluster.getId());
		// "ver" is always sent as an empty string.
		params.put("ver","");
		params.put("token", token);
		params.put("basetoken",Tools.getBasetoken());
		new OKGoUtil().post(memberListUrl, params, context, new OKGoEvent() {
			
			@Override
			public void onSuccess(Object result) {
				hideProgress();
				try {
					String jsonstr=(String) result;
					// A null or empty reply ends here without calling event.
					if(jsonstr==null||jsonstr.length()==0) return ;
					JSONObject jsonObj=new JSONObject(jsonstr);
					String ret = PreferencesUtils.isNull(jsonObj, "ret");
					if(ret!=null&&"true".equals(ret)) {
						JSONArray lists=jsonObj.getJSONArray("lists");
						List<StudyRouster> clusterMembers=new ArrayList<StudyRouster>(); 
						for(int i=0;i<lists.length();i++) {
							StudyRouster mStudyRouster=new StudyRouster();
							parseRouster(mStudyRouster, lists.getJSONObject(i));
							clusterMembers.add(mStudyRouster);
						}
						// Fires once with every member in reply order; an empty "lists" array
						// gives an empty list.
						if(event!=null) event.onReslut(clusterMembers);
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
	public interface ClusterMemberEvent {
		public void onReslut(List<StudyRouster> clusterMembers);
	}
}
