/*
 * Loads risk items from the server, grouped by search category, and lets the user pick from them
 * in an expandable list, then broadcasts the selection. onCreate inflates the layout, injects the
 * views and builds a DangerExpandAdapter over the groups list held by this activity. It then
 * schedules aysExcue to run 500 ms later through a Handler. aysExcue posts the user code and
 * tokens, parses the reply into DangerSelGroup and DangerSelChild objects, refreshes the adapter
 * and expands each group. The confirm button posts an ISubmitSelEvent on EventBus and closes;
 * onDestroy drops the pending call and cancels requests tagged with this activity.
 */
package com.campus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.campus.adapter.DangerExpandAdapter;
import com.campus.adapter.DangerExpandAdapter.DangerSelChild;
import com.campus.adapter.DangerExpandAdapter.DangerSelGroup;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.campus.view.ProgressWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.mx.garrano.Interceptor.ISubmitSelEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DangerSelectActivity extends BaseActivity {

	@ViewInject(R.id.tv_save_modify)
	TextView saveView;
	@ViewInject(R.id.expand_listview)
	ExpandableListView expandListView;
	private ProgressWindow progressWindow;
	private DangerExpandAdapter adapter;
	/**
	 * The adapter is built over this same list instance, so groups parsed later appear after
	 * notifyDataSetChanged without a new list being handed over.
	 */
	private List<DangerSelGroup> groups = new ArrayList<DangerSelGroup>();
	private String url = StudyApplication.HTTP_HOST_BS + "safetyMgr/get_risksSearchList.action";
	private Handler handler = new Handler();
	@OnClick({R.id.ok_btn})
	public void OkonClick(View v) {
		// The selection is read from the adapter, not from this activity; EventBus subscribers
		// registered for ISubmitSelEvent receive it before this screen finishes.
		EventBus.getDefault().post(new ISubmitSelEvent(adapter.getSchoolCode(),adapter.getRisksid()));
		
		finish();
	}

	public void aysExcue() {
		Map<String, String> params = new HashMap<String, String>();
		// usercode and token are read through two different PreferencesUtils classes; trim strips
		// surrounding whitespace from the stored account name.
		params.put("usercode", PreferencesUtils.getSharePreStr(this, "account_username").trim());
		params.put("token",
				com.campus.conmon.PreferencesUtils.getSharePreStr(this, "TOKEN"));
		params.put("basetoken", Tools.getBasetoken());
		// Passing this as the tag is what lets onDestroy cancel the request with cancelTag.
		new OKGoUtil().post(url, params, this, new OKGoEvent() {

			@Override
			public void onStart(Object result) {
				if (progressWindow != null) {
					progressWindow.showAtLocation((View) findViewById(R.id.root),
							Gravity.TOP, 0, 0);
					progressWindow.setTitle(getResources().getString(
							R.string.getting));
				}

			}

			@Override
			public void onSuccess(Object result) {
				// The progress window is dismissed before parsing, so it closes even when the body
				// is empty or parsing throws.
				progressWindow.dismiss();
				try {
					String cont = (String)result;
					if (cont == null || cont.length() == 0) {
						return;
					}

					JSONObject obj = new JSONObject(cont);
					// Only a ret equal to the string true fills the list; any other value leaves
					// groups unchanged and shows no message.
					String ret = PreferencesUtils.isNull(obj, "ret");
					if ("true".equals(ret)) {

						// Expected shape: grouplist is an array of objects with search_name,
						// search_type and a result_list array whose objects carry code and name.
						// Example: two entries with 3 and 0 results yield two groups holding 3 and
						// 0 children.
						JSONArray array = obj.getJSONArray("grouplist");
						for(int i = 0; i < array.length(); i ++) {
							DangerSelGroup group = new DangerSelGroup();
							group.search_name = PreferencesUtils.isNull(array.getJSONObject(i), "search_name");
							group.search_type = PreferencesUtils.isNull(array.getJSONObject(i), "search_type"); 
							JSONArray grouparr = array.getJSONObject(i).getJSONArray("result_list"); 
							for(int j = 0; j < grouparr.length(); j ++) {
								DangerSelChild child = new DangerSelChild();
								child.code = PreferencesUtils.isNull(grouparr.getJSONObject(j), "code");
								child.name = PreferencesUtils.isNull(grouparr.getJSONObject(j), "name");
								group.list.add(child);
							}
							// Groups are appended to whatever the list already holds rather than
							// replacing it.
							groups.add(group);
						}
						adapter.notifyDataSetChanged();
						// Each group is expanded after the adapter is notified, so children show
						// without tapping a header.
						for (int i = 0; i < groups.size(); i++) {
							expandListView.expandGroup(i);
						}
					}
				} catch (Exception e) {
					// A JSON error stops parsing here; groups already appended stay in the list,
					// but the adapter is not notified of them.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Object result) {
				progressWindow.dismiss();
				progressWindow.setTitle(getResources().getString(R.string.faile));
			}
			@Override
			public void onNetError(Object result) {
				progressWindow.dismiss();
				progressWindow.setTitle(getResources().getString(R.string.faile));
			}
		});

	}

	@OnClick({ R.id.back_btn })
	public void backonClick(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_danger_select);

		((TextView) findViewById(R.id.content_info)).setText("选择");
		// Injection has to follow setContentView so saveView and expandListView can be found;
		// content_info is looked up directly instead.
		ViewUtils.inject(this);
		saveView.setText(getResources().getString(R.string.done));
		saveView.setVisibility(View.VISIBLE);

		progressWindow = new ProgressWindow(this);
		adapter = new DangerExpandAdapter(this, groups);
		expandListView.setAdapter(adapter);
		expandListView.setGroupIndicator(null);

		// The request is deferred 500 ms on the main-thread Handler; onDestroy removes this
		// callback if the activity closes first.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				aysExcue();
			}
		}, 500);
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback and message on this Handler.
		handler.removeCallbacksAndMessages(null);
		OkGo.getInstance().cancelTag(this);
	}

}
