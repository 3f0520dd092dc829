package com.campus.safetrain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.conmon.SafeTarinSatus;
import com.campus.conmon.SafeTrainStruct;
import com.campus.safetrain.adapter.ImportantNotifyAdapter;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.Loading;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 安全提醒: the list of unread safety messages (types 400-405, and warnings such as 301). The
 * messages come in the extra "msgsInfo"; without it (a relaunch from the notification, or the
 * "定位测试" menu entry) the unread ones are read from NotifyMessageDb. A message is marked read
 * when it is opened; a plan message (400) opens its plan by the plan's current status.
 */
public class SafeAlertActivity extends Activity implements View.OnClickListener {

	private ListView listView;
	private TextView titleView;
	private ImportantNotifyAdapter adapter;
	private ArrayList<StudyMessage> messages = new ArrayList<StudyMessage>();
	private Loading loading;
	/**
	 * 正在打开的预案消息
	 */
	private StudyMessage currentMessage;
	private String currentTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list_view);
		loading = new Loading(this, R.style.alertdialog_theme);
		initView();
		loadMessages(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that a later getIntent() sees the latest extras.
		setIntent(intent);
		loadMessages(intent);
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title_textview);
		listView = (ListView) findViewById(R.id.common_list);
		adapter = new ImportantNotifyAdapter(this, messages);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list may carry a header row, so the item is taken from the list itself.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof StudyMessage) {
					openMessage((StudyMessage) item);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void loadMessages(Intent intent) {
		String title = intent.getStringExtra("title");
		titleView.setText(TextUtils.isEmpty(title) ? "安全提醒" : title);
		ArrayList<StudyMessage> list = null;
		try {
			// If the extra has another type, the cast fails and the list is read from the database
			// instead.
			list = (ArrayList<StudyMessage>) intent.getSerializableExtra("msgsInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without the extra, the unread safety messages of the signed-in user are loaded.
		if (list == null) {
			list = new ArrayList<StudyMessage>();
			DBManager.Instance(this).getNotifyMessageDb().queryNotReadSafeMessages(list,
					PreferencesUtils.getSharePreStr(this, "USER_CODE"));
		}
		// A relaunch adds the new messages to those already shown, without repeating one.
		for (StudyMessage message : list) {
			boolean shown = false;
			for (StudyMessage old : messages) {
				// A message with a null id never counts as shown, so it is always added.
				if (old.getId() != null && old.getId().equals(message.getId())) {
					shown = true;
					break;
				}
			}
			if (!shown) {
				messages.add(message);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void markRead(StudyMessage message) {
		// A message without an id is not marked read.
		if (message.getId() != null) {
			DBManager.Instance(this).getNotifyMessageDb().updateMsgStatus(message.getId(), 1);
		}
	}

	private void openMessage(StudyMessage message) {
		markRead(message);
		// Only plan messages (400) fetch a status; any other message is dropped from the list once
		// it has been marked read.
		if (message.getMessageType() != 400) {
			messages.remove(message);
			adapter.notifyDataSetChanged();
			return;
		}
		try {
			// The note must be JSON with yaCode and yaTitle. If parsing fails, a toast is shown
			// and the message stays in the list, though it is already marked read.
			JSONObject obj = new JSONObject(message.getNote());
			String yaCode = PreferencesUtils.isNull(obj, "yaCode");
			currentTitle = PreferencesUtils.isNull(obj, "yaTitle");
			// The callback reads currentMessage and currentTitle, so opening a second plan before
			// the answer arrives replaces them.
			currentMessage = message;
			loading.showTitle("正在加载...");
			new SafeTrainOperator(this, statusEvent).getSafeStauts(yaCode);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "预案状态获取失败", Toast.LENGTH_SHORT).show();
		}
	}

	private AsyEvent statusEvent = new AsyEvent() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(Object obj) {
			loading.close(null);
			try {
				openSafeTrain((SafeTarinSatus) obj);
				// The message leaves the list only after its plan screen has been started.
				messages.remove(currentMessage);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(SafeAlertActivity.this, "预案状态获取失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Object obj) {
			loading.close(null);
			Toast.makeText(SafeAlertActivity.this, "预案状态获取失败", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Role "0" only reads the plan in a web page; a started plan (flag "2") opens the running
	 * screen; otherwise the conductor (role "1") or executor screen of a plan not yet started.
	 */
	private void openSafeTrain(SafeTarinSatus status) throws Exception {
		SafeTrainStruct data = new SafeTrainStruct();
		data.setYaCode(status.getYaCode());
		data.setYaTitle(currentTitle);
		data.setYazxCode(status.getYaExeCode());
		data.setMyRole(status.getRole());
		data.setClusterId(status.getGroupId());
		data.setYaRunType(status.getYaFlag());

		Intent intent = new Intent();
		if ("0".equals(status.getRole())) {
			intent.setClass(this, WebviewActivity.class);
			intent.putExtra("title", data.getYaTitle());
			// The %s is filled below. Only the user name is encoded; the other values go in as
			// they are.
			String url = Constants.SAFE_TRAIN_WEB + "/yaAllView.action?action=pcView&listvo.yaCode="
					+ data.getYaCode() + "&userCode=" + PreferencesUtils.getSharePreStr(this, "USER_CODE")
					+ "&userName=%s&yaOrgCode=" + PreferencesUtils.getSharePreStr(this, "ORGID");
			// The name is URL-encoded twice, for example "a b" becomes "a+b" and then "a%2Bb".
			url = String.format(url, URLEncoder.encode(URLEncoder.encode(
					PreferencesUtils.getSharePreStr(this, "USERNAME"), "UTF-8"), "UTF-8"));
			intent.putExtra("url", url);
		} else if ("2".equals(status.getYaFlag())) {
			intent.setClass(this, SafeTrainStartActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("data", data);
		} else {
			if ("1".equals(data.getMyRole())) {
				intent.setClass(this, ConductorNoStartActivity.class);
			} else {
				intent.setClass(this, ExecutorNoStartActivity.class);
			}
			intent.putExtra("data", data);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
		}
	}
}
