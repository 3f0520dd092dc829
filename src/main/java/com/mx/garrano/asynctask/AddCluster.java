/*
 * Sends a request that adds the given members to an existing group chat, updates the local group
 * store, and reports the outcome as an IClusterEvent on the EventBus. asyExcue checks the
 * connectivity flag and the 200-member cap, builds the form map and hands it to OKGoUtil.post. The
 * callbacks run onStart, which shows the dialog, and then one of onSuccess, onNetError or
 * onFailure, each of which dismisses it. A successful reply raises the cached member count, then
 * updates or inserts the cluster row depending on whether the current account manages the group.
 * Failure events always carry the add status, while the success event carries the status given to
 * the constructor.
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
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 加入群聊
 */
public class AddCluster {
	private String addUrl = StudyApplication.HTTP_HOST_BS + "/useradd_group.action";
	private ProgressDialog progressDialog;
	private Context context;
	/**
	 * Status carried only by the success event; every failure path posts eClusterStatus.add
	 * instead.
	 */
	private IClusterEvent.eClusterStatus clusterStatus;

	public AddCluster(Context context, IClusterEvent.eClusterStatus clusterStatus) {
		this.context = context;
		this.clusterStatus = clusterStatus;
	}

	/**
	 * The dialog is built lazily and reused until dismissProgress sets it back to null, so the
	 * next request creates a fresh one.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(context.getString(R.string.joining) + "...");
		}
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

	/**
	 * Returns silently, with no event and no dialog, when the network flag is off or when the
	 * group would pass 200 members; for example, a group of 195 plus 6 new members makes 201, so
	 * the limit message is shown and nothing is sent. getGroupMemberCount must hold a decimal
	 * integer string, or Integer.valueOf throws.
	 */
	public void asyExcue(final StudyCluster cluster, final List<StudyRouster> rousters) {
		if (!StudyApplication.mIsNetConnect) {
			return;
		}
		int membercount = Integer.valueOf(cluster.getGroupMemberCount());
		if (membercount + rousters.size() > 200) {
			PreferencesUtils.showMsg(context, context.getString(R.string.group_most_members));
			return;
		}
		String token = com.campus.conmon.PreferencesUtils.getSharePreStr(context, "TOKEN");
		Map<String, String> map = new HashMap<String, String>();
		// Member jids are joined with a trailing comma, so a and b become "a,b,"; an empty list
		// leaves the jid key out of the request.
		if (rousters != null && rousters.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < rousters.size(); i++) {
				sb.append(rousters.get(i).getJid()).append(",");
			}
			map.put("jid", sb.toString());
		}
		map.put("usercode", PreferencesUtils.getSharePreStr(context, "account_username"));
		map.put("code", cluster.getId());
		map.put("token", token);
		map.put("basetoken", Tools.getBasetoken());
		OKGoUtil httpUtil = new OKGoUtil();
		httpUtil.post(addUrl, map, context, new OKGoEvent() {
			@Override
			public void onSuccess(Object object) {
				dismissProgress();
				try {
					String result = (String) object;
					if (result == null || result.length() == 0) {
						EventBus.getDefault().post(new IClusterEvent(IClusterEvent.eClusterStatus.add, false));
						return;
					}
					JSONObject obj = new JSONObject(result);
					String ret = PreferencesUtils.isNull(obj, "ret");
					// Any reply other than ret "true" posts a failure event; a JSON parse error
					// caught below posts no event at all.
					if (ret != null && "true".equals(ret)) {
						// The count is read again from the cluster, not reused from the pre-check,
						// and raised by the number of members sent, so "10" plus 3 members stores
						// "13".
						int membercount = Integer.valueOf(cluster.getGroupMemberCount());
						membercount += rousters.size();
						cluster.setGroupMemberCount(String.valueOf(membercount));

						String stu_account = PreferencesUtils.getSharePreStr(context, "account_username").trim();

						// The stored account name is trimmed before it is compared with the
						// manager: the manager's own row is updated, and any other user's copy of
						// the cluster is inserted as a new local row.
						if (cluster.getManager().equals(stu_account)) {
							DBManager.Instance(context).getClusterDb().updateCluster(cluster);
						} else {
							DBManager.Instance(context).getClusterDb().insertCluster(cluster);
						}
						EventBus.getDefault().post(new IClusterEvent(clusterStatus, true));
					} else {
						EventBus.getDefault().post(new IClusterEvent(IClusterEvent.eClusterStatus.add, false));
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onStart(Object object) {
				showProgress();
			}

			@Override
			public void onNetError(Object object) {
				// net error
				dismissProgress();
				EventBus.getDefault().post(new IClusterEvent(IClusterEvent.eClusterStatus.add, false));
			}

			@Override
			public void onFailure(Object object) {
				dismissProgress();
				EventBus.getDefault().post(new IClusterEvent(IClusterEvent.eClusterStatus.add, false));
			}
		});
	}
}
