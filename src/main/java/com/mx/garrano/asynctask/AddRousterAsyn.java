/*
 * Background task that adds one person to a contact group on the server and mirrors the change in
 * the local roster. doInBackground checks the local store first: someone already a friend yields 1
 * with no request, and otherwise addUser posts the form through HttpBase and its outcome maps to 2
 * for success or 3 for failure. onPostExecute hands that code to the AsyEvent listener on the main
 * thread.
 */
package com.mx.garrano.asynctask;

import android.content.Context;
import android.text.TextUtils;

import com.campus.conmon.AsyncTask;
import com.campus.conmon.PreferencesUtils;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IRosterEvent;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人员加群
 */
public class AddRousterAsyn extends AsyncTask<String, Void, Integer> {
	private StudyRouster rouster;
	private Context context;
	private AsyEvent listener;
	private String groupId;

	public AddRousterAsyn(StudyRouster rouster, String groupId, Context context, AsyEvent listener) {
		super();
		this.rouster = rouster;
		this.groupId = groupId;
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Posts token, jid, username, node and basetoken, and returns false on an empty reply, on a
	 * ret of "false" or on unparsable JSON. Any other reply, including one with no ret key, counts
	 * as success, even when the local group is missing or the person is already stored.
	 */
	public boolean addUser(StudyRouster rouster) {
		boolean b = false;
		List<NameValuePair> userInfo = new ArrayList<NameValuePair>();
		String access_token = PreferencesUtils.getSharePreStr(context, "TOKEN");

		NameValuePair token = new BasicNameValuePair("token", access_token);
		NameValuePair user_id = new BasicNameValuePair("jid", rouster.getJid()); // 同意者,即好友
		String stu_account = com.mx.garrano.utils.PreferencesUtils.getSharePreStr(context, "account_username").trim();

		NameValuePair nvp_stu_account = new BasicNameValuePair("username", stu_account);
		NameValuePair adduserChatId = new BasicNameValuePair("node", groupId);
		userInfo.add(token);
		userInfo.add(user_id);
		userInfo.add(nvp_stu_account);
		userInfo.add(adduserChatId);
		userInfo.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
		// 向服务器请求数据
		String result = new HttpBase(context).HttpPost(StudyApplication.ADD_USER_STRING, userInfo);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				String isAdd = com.mx.garrano.utils.PreferencesUtils.isNull(jsonObj, "ret");
				if ("false".equals(isAdd)) {
					return b;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return b;
			}
			// Local changes happen only when the group exists in the roster store and
			// queryUserIsFriend returns 0. In that case the person is attached to the in-memory
			// group, given setToType(2) and setpToType(5), saved as a friend, removed from the
			// pending-add store, and an addFriend roster event is posted.
			StudyGroup group = DBManager.Instance(context).getRousterDb().queryGroupByGroupId(groupId);
			if (group != null) {
				int hasentered = DBManager.Instance(context).getRousterDb().queryUserIsFriend(rouster.getJid());
				if (hasentered == 0) {
					group.addRouster(rouster);
					rouster.setGroupId(groupId);
					rouster.setToType(2);
					rouster.setpToType(5);

					DBManager.Instance(context).getRousterDb().insertFriend(rouster);
					DBManager.Instance(context).getAddRousterDb().deleteRouster(rouster.getJid());
					EventBus.getDefault().post(new IRosterEvent(IRosterEvent.RousterOperate.addFriend));
				}
			}
			b = true;
		}
		return b;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Integer doInBackground(String... params) {
		// 1、已经是好友2、成功3、失败
		int hasentered = DBManager.Instance(context).getRousterDb().queryUserIsFriend(rouster.getJid());
		// Only a return of exactly 1 counts as already being a friend; any other value goes on to
		// the server request.
		boolean isFriend = hasentered == 1 ? true : false;
		return isFriend ? 1 : (addUser(rouster) ? 2 : 3);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The listener gets the raw code 1, 2 or 3; this task shows no message of its own.
		if (listener != null) {
			listener.onSuccess(result);
		}
		if (1 == result) {
		} else if (2 == result) {
		}
	}

}
