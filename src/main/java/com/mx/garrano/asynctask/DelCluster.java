/*
 * Removes a group chat, or a member from it, on the server. The constructor picks the endpoint and
 * dialog text from the status: dismiss uses del_group, while login_out and del share
 * userdel_group. asyExcue then posts the request asynchronously with OKGoUtil. On a true reply,
 * the del status lowers the cached member count by one and updates the local row, and the other
 * statuses delete the local cluster and its notify messages. Each result callback posts an
 * IClusterEvent carrying the constructor's status, and the success event also carries the cluster.
 */
package com.mx.garrano.asynctask;

import android.app.ProgressDialog;
import android.content.Context;

import com.campus.conmon.PreferencesUtils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 删除群聊
 */
public class DelCluster {
	private String serviceUrl = "";
	private String progressMessage = "";
	private Context context;
	private IClusterEvent.eClusterStatus clusterStatus;
	private ProgressDialog progressDialog = null;

	public DelCluster(Context context, IClusterEvent.eClusterStatus clusterStatus) {
		this.context = context;
		this.clusterStatus = clusterStatus;
		// Any status other than these three leaves serviceUrl and progressMessage as empty
		// strings.
		if (this.clusterStatus == IClusterEvent.eClusterStatus.dismiss) {
			serviceUrl = StudyApplication.HTTP_HOST_BS + "/del_group.action";
			progressMessage = this.context.getString(R.string.dissolving) + "...";
		} else if (this.clusterStatus == IClusterEvent.eClusterStatus.login_out) {
			serviceUrl = StudyApplication.HTTP_HOST_BS + "/userdel_group.action";
			progressMessage = this.context.getString(R.string.exiting) + "...";
		} else if (this.clusterStatus == IClusterEvent.eClusterStatus.del) {
			serviceUrl = StudyApplication.HTTP_HOST_BS + "/userdel_group.action";
			progressMessage = this.context.getString(R.string.deleting) + "...";
		}
	}

	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(progressMessage);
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
	 * Returns without posting any event when the network flag is off. The final comma of the jid
	 * list is cut off, so a and b are sent as "a,b"; with no members the jid key is left out.
	 */
	public void asyExcue(final StudyCluster cluster, final List<StudyRouster> rousters, final boolean showDialog) {
		if (!StudyApplication.mIsNetConnect) {
			return;
		}
		final String token = PreferencesUtils.getSharePreStr(context, "TOKEN");
		Map<String, String> map = new HashMap<String, String>();
		if (rousters != null && rousters.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < rousters.size(); i++) {
				sb.append(rousters.get(i).getJid()).append(",");
			}
			map.put("jid", sb.toString().substring(0, sb.length() - 1));
		}
		map.put("usercode", com.mx.garrano.utils.PreferencesUtils.getSharePreStr(context, "account_username"));
		map.put("code", cluster.getId());
		map.put("token", token);

		map.put("basetoken", Tools.getBasetoken());
		OKGoUtil httpUtil = new OKGoUtil();
		httpUtil.post(serviceUrl, map, context, new OKGoEvent() {
			@Override
			public void onSuccess(Object object) {
				dismissProgress();
				try {
					String result = (String) object;
					if (result == null || result.length() == 0) {
						EventBus.getDefault().post(new IClusterEvent(clusterStatus, false));
						return;
					}
					JSONObject obj = new JSONObject(result);
					String ret = com.mx.garrano.utils.PreferencesUtils.isNull(obj, "ret");
					if (ret != null && "true".equals(ret)) {

						// For del, a count stored as "12" becomes "11" before the row is updated.
						// A non-numeric count throws, and the catch below then posts a failure
						// event.
						if (clusterStatus == IClusterEvent.eClusterStatus.del) {
							int membercount = Integer.valueOf(cluster.getGroupMemberCount());
							membercount--;
							cluster.setGroupMemberCount(String.valueOf(membercount));

							DBManager.Instance(context).getClusterDb().updateCluster(cluster);

							String stu_account = com.mx.garrano.utils.PreferencesUtils.getSharePreStr(context, "account_username");

							if (clusterStatus == IClusterEvent.eClusterStatus.del) {
								StudyMessage txtm = new StudyMessage();
								txtm.setTextContent(cluster.getId());
								txtm.setFromJID(stu_account);
								txtm.setMessageTitle(cluster.getName());
								// rousters must hold at least one entry here. An IndexOutOfBounds
								// or NullPointerException would be caught by the catch, and
								// then a failure event is posted.
								txtm.setToJid(rousters.get(0).getJid());
								txtm.setToName(rousters.get(0).getNickName());
								txtm.setLevel(2);
								txtm.setMessageType(101);
							}
						} else {
							// For dismiss and login_out, the cluster row is removed together with
							// the notify messages keyed by the cluster id.
							DBManager.Instance(context).getClusterDb().deleteCluster(cluster);
							DBManager.Instance(context).getNotifyMessageDb().deleteNotifyMessage(cluster.getId());
						}
						// The success event carries the cluster so that receivers know which group
						// changed, including its lowered count in the del case.
						IClusterEvent status = new IClusterEvent(clusterStatus, true);
						status.setCluster(cluster);
						EventBus.getDefault().post(status);
					} else {
						EventBus.getDefault().post(new IClusterEvent(clusterStatus, false));
					}
				} catch (Exception e) {
					// Any exception raised during parsing or the database work is turned into a
					// failure event with the constructor's status.
					EventBus.getDefault().post(new IClusterEvent(clusterStatus, false));
				}
			}

			@Override
			public void onStart(Object object) {
				// The other callbacks still call dismissProgress, which does nothing when
				// showDialog kept the dialog from being created.
				if (showDialog) {
					showProgress();
				}
			}

			@Override
			public void onNetError(Object object) {
				// net error
				dismissProgress();
				EventBus.getDefault().post(new IClusterEvent(clusterStatus, false));
			}

			@Override
			public void onFailure(Object object) {
				dismissProgress();
				EventBus.getDefault().post(new IClusterEvent(clusterStatus, false));
			}
		});
	}
}
