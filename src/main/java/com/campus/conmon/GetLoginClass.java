/*
 * Turns a login response into stored session state. It writes the user's token, organisation,
 * role, upgrade, branding and device fields into shared preferences, starts follow-up fetches for
 * apps and school device info, and reports the outcome to an optional HttpInterface listener.
 * GetNetData delivers results through onResult and onStart. When the phone logo URL changes, the
 * logo is downloaded with DownLoaderTask, and onDownLoadCommplete posts a PlatformChangeEvent on
 * EventBus. onZipCommplete posts the same event after bringing the current image path up to date,
 * and every listener call is guarded against null.
 */
package com.campus.conmon;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.campus.conmon.GetInterFace.HttpInterface;
import com.campus.conmon.GetNetData.GETDATA_STATE;
import com.campus.conmon.GetNetData.HttpReslut;
import com.campus.conmon.GetNetData.HttpStart;
import com.mx.garrano.Interceptor.PlatformChangeEvent;
import com.mx.garrano.Interceptor.PlatformChangeEvent.ChangeStatus;
import com.mx.garrano.asynctask.file.DownLoaderTask;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class GetLoginClass implements HttpReslut, HttpStart,
		DownLoaderTask.DownLoadCompleteListener, Tools.ZipCallBack {

	private Context context;
	private HttpInterface listener;

	public GetLoginClass(Context context, HttpInterface listener) {
		this.context = context;
		this.listener = listener;
	}

	private void downloadPhoneLogo(String url) {
		// The logo is saved into a "study" folder at the root of external storage.
		String dir = Environment.getExternalStorageDirectory() + "/study";
		final DownLoaderTask task = new DownLoaderTask(url, dir, this, context);
		// Older platform versions use plain execute, while newer ones run the download on the
		// serial executor.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}
	}

	@Override
	public void onDownLoadCommplete(File info) {
		PreferencesUtils.putSharePre(context, CampusApplication.PHONELOGOFILE,
				info.getAbsolutePath());
		EventBus.getDefault().post(
				new PlatformChangeEvent(ChangeStatus.Ture));
	}

	@Override
	public void onResult(GETDATA_STATE state, String data) {
		if (state == GETDATA_STATE.OK) {
			processLogin(data, false);
		} else {
			if (listener != null) {
				listener.onResult(state, data, null);
			}
		}
	}

	@Override
	public void onStart() {
		// An exception thrown by the listener's onStart is swallowed, so it cannot break the
		// network task's pre-execute step.
		try {
			if (listener != null) {
				listener.onStart();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onZipCommplete() {
		String path_c = PreferencesUtils.getSharePreStr(context,
				CampusApplication.PHONEIMGPATH_CURRENT);
		String path = PreferencesUtils.getSharePreStr(context,
				CampusApplication.PHONEIMGPATH);
		// processLogin moves the old path into PHONEIMGPATH_CURRENT when PHONEIMGPATH changes, and
		// this copy makes the two match again. For example, after a change from "a" to "b",
		// CURRENT goes from "a" to "b".
		if (!path.equals(path_c)) {
			PreferencesUtils.putSharePre(context,
					CampusApplication.PHONEIMGPATH_CURRENT, path);
		}
		EventBus.getDefault().post(
				new PlatformChangeEvent(ChangeStatus.Ture));
	}

	/**
	 * A true "ret" stores every field and reports OK. A false "ret" reports LOGINOUT with the
	 * server's "msg". Any exception, such as bad JSON or a missing "data" object, reports ERROR
	 * with a fixed failure text. Fields stored before an exception stay stored.
	 */
	public void processLogin(String json, boolean save) {
		try {
			JSONObject obj = new JSONObject(json);
			boolean ret = Utils.getBoolean(obj, "ret");
			if (ret) {
				JSONObject data = obj.getJSONObject("data");
				String token = Utils.isNull(data, "token");
				PreferencesUtils.putSharePre(context, "TOKEN", token);
				// The rolename variable is reused for orgid and orgname, but each value goes to
				// its own key.
				String rolename = Utils.isNull(data, "orgid");
				PreferencesUtils.putSharePre(context, "ORGID", rolename);
				rolename = Utils.isNull(data, "orgname");
				PreferencesUtils.putSharePre(context, "ORGNAME", rolename);
				String agenttype = Utils.isNull(data, "agenttype");
				PreferencesUtils.putSharePre(context, "AGENTTYPE", agenttype);
				rolename = Utils.isNull(data, "rolename");
				PreferencesUtils.putSharePre(context, "ROLE_NAME", rolename);
				String u_name = Utils.isNull(data, "username");
				PreferencesUtils.putSharePre(context, "USERNAME", u_name);
				String u_code = Utils.isNull(data, "usercode");
				PreferencesUtils.putSharePre(context, "USER_CODE", u_code);
				String mobile = Utils.isNull(data, "mobilenum");
				PreferencesUtils.putSharePre(context, "MOBILE_NUM", mobile);
				String Upgradeflag = Utils.isNull(data, "upgradeflag");
				PreferencesUtils
						.putSharePre(context, "Upgradeflag", Upgradeflag);
				String Upgradetype = Utils.isNull(data, "upgradetype");
				PreferencesUtils
						.putSharePre(context, "Upgradetype", Upgradetype);
				String upgradeurl = Utils.isNull(data, "upgradeurl");
				PreferencesUtils.putSharePre(context, "APP_UP_URL", upgradeurl);
				String usertype = Utils.isNull(data, "usertype");
				PreferencesUtils.putSharePre(context, "usertype", usertype);
				String admintype = Utils.isNull(data, "admintype");
				PreferencesUtils.putSharePre(context, "admintype", admintype);
				// In debug builds SMSTYPE and PASSWORDTYPE are forced to "1", whatever the server
				// sent.
				if (Constants.isDebug) {
					String smstype = "1";
					PreferencesUtils.putSharePre(context,
							CampusApplication.SMSTYPE, smstype);
				} else {
					String smstype = Utils.isNull(data, "smstype");
					PreferencesUtils.putSharePre(context,
							CampusApplication.SMSTYPE, smstype);
				}
				if (Constants.isDebug) {
					String passwordtype = "1";
					PreferencesUtils.putSharePre(context,
							CampusApplication.PASSWORDTYPE, passwordtype);
				} else {
					String passwordtype = Utils.isNull(data, "passwordtype");
					PreferencesUtils.putSharePre(context,
							CampusApplication.PASSWORDTYPE, passwordtype);
				}
				String devicetype = Utils.isNull(data, "devicetype");
				PreferencesUtils.putSharePre(context, "DEVICETYPE", devicetype);

				String newareaName = Utils.isNull(data, "areaname");
				String oldareaName = PreferencesUtils.getSharePreStr(context,
						"AREA_NAME");
				// This comparison must run before AREA_NAME is overwritten below. When the area
				// name changes, CITY_CODE is replaced with the new area name.
				if (!newareaName.equals(oldareaName)) {
					PreferencesUtils.putSharePre(context, "CITY_CODE",
							newareaName);
				}
				PreferencesUtils.putSharePre(context, "AREA_NAME", newareaName);
				final String phoneclient = Utils.isNull(data, "phoneclient");
				if (!phoneclient.equals(PreferencesUtils.getSharePreStr(
						context, CampusApplication.PHONECLIENT))) {
					PreferencesUtils.putSharePre(context,
							CampusApplication.PHONECLIENT, phoneclient);
				}
				String newpath = Utils.isNull(data, "phoneimgpath");
				String oldpath = PreferencesUtils.getSharePreStr(context,
						CampusApplication.PHONEIMGPATH);
				// On a change, the new path goes to PHONEIMGPATH and the previous one to
				// PHONEIMGPATH_CURRENT. For example, old "a" and new "b" give PHONEIMGPATH "b" and
				// CURRENT "a" until onZipCommplete runs.
				if (!newpath.equals(oldpath)) {
					PreferencesUtils.putSharePre(context,
							CampusApplication.PHONEIMGPATH, newpath);
					PreferencesUtils.putSharePre(context,
							CampusApplication.PHONEIMGPATH_CURRENT, oldpath);
				}
				String shareurl = Utils.isNull(data, "phoneicon");
				PreferencesUtils.putSharePre(context,
						CampusApplication.SHARE_LOGO_URL, shareurl);

				String number = Utils.isNull(data, "number");
				PreferencesUtils.putSharePre(context, "NUMBER", number);

				String head = Utils.isNull(data, "headphoto");
				PreferencesUtils.putSharePre(context, "USER_HEADPHOTO", head);

				// The logo URL is read here but only compared and stored after the listener has
				// been told of success.
				String path = Utils.isNull(data, "phonelogo");

				String signature = Utils.isNull(data, "signature");
				PreferencesUtils.putSharePre(context,
						CampusApplication.SIGNATURE, signature);

				// 是否升级声明
				String upgradedesc = Utils.isNull(data, "upgradedesc");
				PreferencesUtils.putSharePre(context, "upgradedesc",
						upgradedesc);

				// 开始拉取应用
				new GetAppsClass(context, null).getUserAppInfo();
				// Device info is fetched on a one-thread scheduler after 100 ms. By default,
				// ScheduledThreadPoolExecutor still runs an already-delayed task after shutdown,
				// so the shutdown below does not cancel it.
				ScheduledExecutorService exec = new ScheduledThreadPoolExecutor(
						1);
				exec.schedule(new Runnable() {

					@Override
					public void run() {
						new GetSchoolDevClass(context, null).getDeviceInfo();

					}
				}, 100, TimeUnit.MILLISECONDS);
				exec.shutdown();

				if (listener != null) {
					// On success the listener receives the user code as its data string.
					listener.onResult(GETDATA_STATE.OK,
							Utils.isNull(data, "usercode"), null);
				}
				// When the logo URL changes, the cached file path is cleared so the old image is
				// not used. An empty URL posts the change event at once; otherwise the event is
				// posted from onDownLoadCommplete once the download finishes.
				if (!path.equals(PreferencesUtils.getSharePreStr(context,
						CampusApplication.PHONELOGO))) {
					PreferencesUtils.putSharePre(context,
							CampusApplication.PHONELOGOFILE, "");
					PreferencesUtils.putSharePre(context,
							CampusApplication.PHONELOGO, path);
					if (TextUtils.isEmpty(path)) {
						EventBus.getDefault().post(
								new PlatformChangeEvent(ChangeStatus.Ture));
					} else {
						downloadPhoneLogo(path);
					}

				}
			} else {
				if (listener != null) {
					listener.onResult(GETDATA_STATE.LOGINOUT,
							Utils.isNull(obj, "msg"), null);
				}
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onResult(GETDATA_STATE.ERROR, "连接失败", null);
			}
		}
	}

}
