/*
 * Downloads the signed-in user's friend groups, stores them in the local address-book table and
 * announces the change. asyExcue builds the request from the stored account name and TOKEN and
 * posts it through OKGoUtil. Its OKGoEvent callbacks show or dismiss an optional progress dialog
 * and parse the list into StudyGroup objects. They then write the groups via DBManager, post an
 * IRosterEvent on the EventBus, and finally call the AsyEvent listener. Every failure path in the
 * callbacks reports onFailure with an empty string.
 */
package com.mx.garrano.asynctask;

import android.app.ProgressDialog;
import android.content.Context;

import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IRosterEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserFriendGroups {

	/**
	 * Endpoint is fixed when the object is created, from StudyApplication.HTTP_HOST_BS at that
	 * moment.
	 */
	private String groupUrl = StudyApplication.HTTP_HOST_BS
			+ "/user_friendsgroup.action";
	private Context context;
	private ProgressDialog progressDialog;
	private AsyEvent event;
	public GetUserFriendGroups(Context _context, AsyEvent _event) {
		context = _context;
		this.event=_event;
	}

	
	
	/**
	 * The dialog is created lazily and reused until dismissProgress clears the field. Its text
	 * comes from a string resource, and touches outside it do not close it.
	 */
	private void showProgress(){
		if(progressDialog==null){
			progressDialog=new ProgressDialog(context);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(context
					.getString(R.string.pull_to_refresh_footer_refreshing_label));
		}
		progressDialog.setCanceledOnTouchOutside(false);
		if(progressDialog!=null){
			progressDialog.show();
		}
	}
	/**
	 * Nulling the field after dismissing makes the next showProgress build a fresh dialog. Repeat
	 * calls from several callbacks then do nothing.
	 */
	private void dismissProgress(){
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
	
	
	
	
	/**
	 * When StudyApplication.mIsNetConnect is false the method returns without any callback, so the
	 * listener hears neither onStart nor onFailure. The token is read through
	 * com.campus.conmon.PreferencesUtils, while the username comes from the app's own
	 * PreferencesUtils and is trimmed before sending.
	 */
	public void asyExcue(final boolean showProgress) {

		if (StudyApplication.mIsNetConnect) {
			
			final String username = PreferencesUtils.getSharePreStr(context,
					"account_username").trim();
			String token = com.campus.conmon.PreferencesUtils
					.getSharePreStr(context, "TOKEN");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("user.usercode", username);
			params.put("token", token);
			params.put("basetoken", Tools.getBasetoken());
			
			OKGoUtil util=new OKGoUtil();
			util.post(groupUrl, params, context, new OKGoEvent() {
				
				@Override
				public void onSuccess(Object data) {
					// Dismissing first closes the dialog whichever way parsing ends below.
					dismissProgress();
					try {
						String response=(String) data;
						if (response != null && response.length() != 0) {
							JSONObject localJSONObject = new JSONObject(response);
							String errorMessage = PreferencesUtils.isNull(
									localJSONObject, "ret");
							// Only the exact string "true" under ret counts as success. Any other
							// value, including a missing one, takes the failure branch.
							if (errorMessage != null
									&& "true".equals(errorMessage)) {
								JSONArray localJSONArray = localJSONObject
										.getJSONArray("list");

								List<StudyGroup> groups = new ArrayList<StudyGroup>();
								for (int i = 0; i < localJSONArray.length(); i++) {
									StudyGroup group = new StudyGroup();

									// groupId and code are both filled from the same code field.
									group.setGroupId(PreferencesUtils.isNull(
											localJSONArray.getJSONObject(i), "code"));
									group.setName(PreferencesUtils.isNull(
											localJSONArray.getJSONObject(i), "name"));
									group.setCode(PreferencesUtils.isNull(
											localJSONArray.getJSONObject(i), "code"));

									// Every group gets flag 0 and toType 5, and total and type are
									// read as integers via isInt.
									group.setFlag(0);
									group.setSearchType(PreferencesUtils.isNull(
											localJSONArray.getJSONObject(i),
											"searchType"));
									group.setToType(5);
									group.setTotal(PreferencesUtils.isInt(
											localJSONArray.getJSONObject(i), "total"));
									group.setType(PreferencesUtils.isInt(
											localJSONArray.getJSONObject(i), "type"));
									group.setVer(PreferencesUtils.isNull(
											localJSONArray.getJSONObject(i), "ver"));
									groups.add(group);
								}
								// The database write is called before the EventBus notice and the
								// listener callback. Code reacting to updateAddressGroup is
								// notified only after updateAddressBookGroup has returned.
								DBManager
										.Instance(context)
										.getRousterDb()
										.updateAddressBookGroup(groups, "", 0, 5);
								EventBus
										.getDefault()
										.post(
												new IRosterEvent(
														IRosterEvent.RousterOperate.updateAddressGroup));
								event.onSuccess(groups);
							} else {
								event.onFailure("");
							}
						} else {
							event.onFailure("");
						}
					} catch (Exception e) {
						event.onFailure("");
						e.printStackTrace();
					}
				}
				
				@Override
				public void onStart(Object data) {
					// The dialog appears only when the caller asked for it. dismissProgress does
					// nothing when none was shown.
					if(showProgress){
						showProgress();
					}
				}
				
				@Override
				public void onNetError(Object data) {
					dismissProgress();
					event.onFailure("");
				}
				
				@Override
				public void onFailure(Object data) {
					dismissProgress();
					event.onFailure("");
				}
			});;
			
			
			
			

		}
	}

}
