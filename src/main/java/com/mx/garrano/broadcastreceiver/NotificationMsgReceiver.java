/*
 * Opens the screen that matches a notification broadcast, based on its integer "msgType". When
 * Utils.appTask is true and the type is not 300, type 301 opens a warning popup or the alert
 * screen, and type 11 loads a safety-training plan's status and opens a screen chosen by role and
 * run flag. Type 300, or appTask being false, opens the main tab activity. Other types while
 * appTask is true open nothing.
 */
package com.mx.garrano.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.conmon.SafeTarinSatus;
import com.campus.conmon.SafeTrainStruct;
import com.campus.safetrain.ConductorNoStartActivity;
import com.campus.safetrain.ExecutorNoStartActivity;
import com.campus.safetrain.SafeAlertActivity;
import com.campus.safetrain.SafeTrainOperator;
import com.campus.safetrain.SafeTrainStartActivity;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.activity.EarlyWarningPopActivity;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class NotificationMsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 is the default for a missing extra, and the broadcast is then ignored.
		int msgType = intent.getIntExtra("msgType", -1);
		if (msgType != -1) {
			try {
				Intent i = null;
				if (Utils.appTask(context) && msgType != 300) {
					if (msgType == 301) {
						// If SafeAlertActivity is already on top it is started again; otherwise
						// the popup opens with notifyIntent set.
						boolean isContain = Utils.isTopActivity(context,
								SafeAlertActivity.class.getName());
						if (!isContain) {
							i = new Intent(context, EarlyWarningPopActivity.class);
							i.putExtra("notifyIntent", true);
							// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
							// receiver's non-activity context.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						} else {
							i = new Intent(context, SafeAlertActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
					}else if(msgType == 11){
						StudyMessage msgInfo = (StudyMessage)intent.getSerializableExtra("msgInfo");
						// Type 11 starts its activity later from a callback, so i stays null here.
						handleTrainMessage(context, msgInfo);
					}
				} else {
					i = new Intent(context, MainTabActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				if (i != null) {
					context.startActivity(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	private void handleTrainMessage(final Context context,final StudyMessage message){
		String moduleData = getNoteText(message);
		if (moduleData == null|| moduleData.length() == 0) {
			// With no plan data, queryLastTrainMessage is called with the message and its getToJid
			// value, and the note is then read from the message again.
			DBManager.Instance(context).getNotifyMessageDb().queryLastTrainMessage(message, message.getToJid());
			moduleData = message.getNote();
		}
		try {
			// If the text is still not JSON, the exception is caught and no screen opens.
			JSONObject obj = new JSONObject(moduleData);
			final String yaCode = PreferencesUtils.isNull(obj, "yaCode");
			final String yaTitle = PreferencesUtils.isNull(obj, "yaTitle");
			new SafeTrainOperator(context, new AsyEvent() {

				@Override
				public void onSuccess(Object objects) {
					try {
						SafeTarinSatus satus = (SafeTarinSatus)objects;
						String title = TextUtils.isEmpty(message.getToName()) ? yaTitle: message.getToName();
						openSafeTrain(context, satus, title);
						// The status is saved as 1 only after openSafeTrain returns; if it throws,
						// the database row is left unchanged.
						message.setStatus(1);
						DBManager.Instance(context).getNotifyMessageDb().updateOneNotifyMessage(message);					
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Object obj) {
				}

				@Override
				public void onStart() {
				}

			}).getSafeStauts(yaCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void openSafeTrain(Context context, SafeTarinSatus satus, String title){
		SafeTrainStruct data = new SafeTrainStruct();
		data.setYaCode(satus.getYaCode());
		data.setYaTitle(title);
		data.setYazxCode(satus.getYaExeCode());
		data.setMyRole(satus.getRole());
		data.setClusterId(satus.getGroupId());
		data.setYaRunType(satus.getYaFlag());
		
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Role "0" takes precedence and opens the web view. Otherwise run flag "2" opens the start
		// screen, and anything else opens the conductor screen for role "1" or the executor screen
		// for other roles.
		if("0".equals(satus.getRole())){
			i.setClass(context, WebviewActivity.class);
			i.putExtra("title", data.getYaTitle());
			String url = Constants.SAFE_TRAIN_WEB + "/yaAllView.action?action=pcView&listvo.yaCode=" + data.getYaCode();
			url += "&userCode=" + com.campus.conmon.PreferencesUtils.getSharePreStr(context, "USER_CODE") + "&userName=%s&yaOrgCode=" + com.campus.conmon.PreferencesUtils.getSharePreStr(context, "ORGID");
			try {
				// USERNAME is URL-encoded twice: a space becomes "+" and then "%2B". If encoding
				// fails, the literal "%s" stays in the URL.
				url = String.format(url, URLEncoder.encode(URLEncoder.encode(com.campus.conmon.PreferencesUtils.getSharePreStr(context, "USERNAME"), "UTF-8"), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			i.putExtra("url", url);
			context.startActivity(i);
		}else if("2".equals(satus.getYaFlag())){
			i.setClass(context, SafeTrainStartActivity.class);
			i.putExtra("status", satus);
			i.putExtra("data", data);
			i.putExtra("from", 2);
			context.startActivity(i);
		}else{
			if("1".equals(data.getMyRole())){
				i.setClass(context, ConductorNoStartActivity.class);
			}else{
				i.setClass(context, ExecutorNoStartActivity.class);
			}
			i.putExtra("data", data);
			context.startActivity(i);
		}
	}
	
	private String getNoteText(StudyMessage msg){
		String moduleData = null;
		// Uses module_data only when the append data is JSON with module_sort "plan"; empty append
		// data, another module or a parse error all fall back to the note.
		String vovice = msg.getMessage_append_data();
		if(TextUtils.isEmpty(vovice)){
			moduleData = msg.getNote();
		}else{
			try {
				JSONObject obj = new JSONObject(vovice);
				String module = obj.getString("module_sort");
				if("plan".equals(module)){
					moduleData = PreferencesUtils.isNull(obj, "module_data");
				}else{
					moduleData = msg.getNote();
				}
			} catch (Exception e) {
				moduleData = msg.getNote();
			}
		}
		return moduleData;
	}

}
