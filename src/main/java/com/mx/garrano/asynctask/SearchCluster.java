/*
 * Searches for chat groups by group code and returns the matches through a callback. The
 * constructor stores the context and the code. asyExcue does nothing, and calls no callback, while
 * StudyApplication.mIsNetConnect is false. Otherwise it posts the group code, user code, token and
 * basetoken through OKGoUtil. The request's OKGoEvent shows a progress dialog on start and
 * dismisses it on success, failure or network error. On success, entries of "groups" become
 * StudyCluster objects passed to SearchMemberEvent.onReslut. An empty body, a ret other than
 * "true", or a parse error ends silently.
 */
package com.mx.garrano.asynctask;

import android.app.ProgressDialog;
import android.content.Context;

import com.campus.conmon.PreferencesUtils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCluster {

	private ProgressDialog progressDialog;
	private Context context;
	private String groupCode;
	private String searchUrl = StudyApplication.HTTP_HOST_BS
			+ "/search_group.action"; // 查询群
	
	public SearchCluster(Context context,String groupCode) {
		this.context = context;
		this.groupCode = groupCode;
	}

	private void showProgress() {
		// The dialog is built lazily with an indeterminate spinner. dismissProgress sets it back
		// to null, so each search builds a fresh one. The context must be able to host a dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(context.getString(R.string.pull_to_refresh_footer_refreshing_label));
		}
		// Touching outside does not close the dialog, so only a response or an error hides it.
		progressDialog.setCanceledOnTouchOutside(false);
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void asyExcue(final SearchMemberEvent event) {

		if (!StudyApplication.mIsNetConnect) {
			return;
		}
		String token = com.campus.conmon.PreferencesUtils.getSharePreStr(this.context, "TOKEN");
		// Parameters
		Map<String, String> params = new HashMap<String, String>();
		params.put("groupcode", groupCode);
		params.put("usercode", com.mx.garrano.utils.PreferencesUtils.getSharePreStr(context, "account_username"));
		params.put("token", token);
		params.put("basetoken", Tools.getBasetoken());

		OKGoUtil okGoUtil = new OKGoUtil();
		okGoUtil.post(searchUrl, params, context,
				new OKGoEvent() {
					@Override
					public void onFailure(Object object) {
						dismissProgress();
					}

					@Override
					public void onNetError(Object object) {
						dismissProgress();
					}

					@Override
					public void onStart(Object object) {
						showProgress();
					}

					@Override
					public void onSuccess(Object object) {
						// The dialog is dismissed before parsing, so it also closes on the silent
						// early returns below.
						dismissProgress();

						try {
							final String responseString = (String)object;
							if (responseString == null || responseString.length() == 0) {
								return;
							}
							try {
								JSONObject jsonObject = new JSONObject(responseString);
								String retMsg = com.mx.garrano.utils.PreferencesUtils.isNull(jsonObject, "ret");
								if (retMsg == null || !"true".equals(retMsg)) {
									return;
								}
								JSONArray jsonArray = jsonObject.getJSONArray("groups");
								List<StudyCluster> list = new ArrayList<StudyCluster>();
								for (int i = 0; i < jsonArray.length(); i++) {
									// The StudyCluster id comes from the "code" key, while its
									// group code comes from a separate "groupCode" key. The local
									// groupCode shadows the field of the same name.
									String id = com.mx.garrano.utils.PreferencesUtils.isNull(jsonArray.getJSONObject(i), "code");
									String name = com.mx.garrano.utils.PreferencesUtils.isNull(jsonArray.getJSONObject(i), "name");
									String remark = com.mx.garrano.utils.PreferencesUtils.isNull(jsonArray.getJSONObject(i), "remark");
									String manager = com.mx.garrano.utils.PreferencesUtils.isNull(jsonArray.getJSONObject(i), "manager");
									String headPhoto = com.mx.garrano.utils.PreferencesUtils.isNull(jsonArray.getJSONObject(i), "headphoto");
									String memberTotal = com.mx.garrano.utils.PreferencesUtils.isNull(jsonArray.getJSONObject(i), "memberTotal");
									String groupCode = com.mx.garrano.utils.PreferencesUtils.isNull(jsonArray.getJSONObject(i), "groupCode");

									StudyCluster ctg = new StudyCluster();
									ctg.setId(id);
									ctg.setName(name);
									ctg.setRemark(remark);
									ctg.setManager(manager);
									ctg.setHeadPhoto(headPhoto);
									ctg.setGroupMemberCount(memberTotal);
									ctg.setGroupCode(groupCode);
									list.add(ctg);
								}
								// An empty "groups" array still calls onReslut with an empty list.
								// event is not null-checked, and any exception here is swallowed
								// by the outer catch.
								event.onReslut(list);
							} catch (JSONException e) {
							}
						} catch (Exception e) {
						}

					}
				});
	}

	/**
	 * 群查询结果回调
	 */
	public interface SearchMemberEvent {
		/**
		 * This is called only when ret is "true" and every group entry parses. Failures never
		 * reach it.
		 */
		void onReslut(List<StudyCluster> list);
	}
}
