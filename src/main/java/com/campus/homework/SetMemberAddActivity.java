package com.campus.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作业完成情况中添加成员：列出该作业的成员（get_homeworkMember），已在列表中的不再列出，可多选。
 * 确定后以结果码 99 返回选中的成员（rouster_list，jid 为 usercode）；不选或返回则结果码 100。
 */
public class SetMemberAddActivity extends BaseActivity implements View.OnClickListener {
	private String homeworkId = "";
	private ListView memberListView;
	private Button okButton;
	private TextView backView;
	private ArrayAdapter<String> adapter;
	/**
	 * names and members share positions: list row i shows names[i] and checks members[i].
	 */
	private List<String> names = new ArrayList<String>();
	private List<StudyRouster> members = new ArrayList<StudyRouster>();
	/** 调用方已有的成员 usercode */
	private List<String> existCodes = new ArrayList<String>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		homeworkId = getIntent().getStringExtra("homeworkid");
		Serializable exist = getIntent().getSerializableExtra("rouster_list");
		if (exist instanceof List) {
			for (StudyRouster rouster : (List<StudyRouster>) exist) {
				// Only jid is kept; existing members are matched by usercode alone.
				existCodes.add(rouster.getJid());
			}
		}
		setContentView(createContentView());
		// Default result is 100, so leaving with the back key also reports no selection.
		setResult(100);
		loadMembers();
	}

	private View createContentView() {
		// 12 dp in pixels; e.g. density 2.0 gives 24.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout titleBar = new LinearLayout(this);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setPadding(padding, padding, padding, padding);
		backView = new TextView(this);
		backView.setText("返回");
		backView.setOnClickListener(this);
		titleBar.addView(backView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView titleView = new TextView(this);
		titleView.setText("添加成员");
		titleView.setTextSize(18);
		titleView.setGravity(Gravity.CENTER);
		titleBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		okButton = new Button(this);
		okButton.setText("确定");
		okButton.setOnClickListener(this);
		titleBar.addView(okButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		memberListView = new ListView(this);
		memberListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names);
		memberListView.setAdapter(adapter);
		root.addView(memberListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	/** 加载作业成员 */
	private void loadMembers() {
		String userCode = PreferencesUtils.getSharePreStr(this, "account_username");
		String token = PreferencesUtils.getSharePreStr(this, "TOKEN");
		MyApplication app = (MyApplication) getApplication();
		app.getNetInterFace().getHomeworkMember(userCode, token, homeworkId, new HttpGetNetData.HttpGetInterFace() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String result) {
				try {
					// A null or empty response only shows a toast; the list stays as it was.
					if (result == null || result.length() == 0) {
						Toast.makeText(SetMemberAddActivity.this, "获取成员失败", Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject jresult = new JSONObject(result);
					// Only a boolean false counts as failure; a missing "ret" throws and is
					// reported by the catch below.
					if (jresult.get("ret").equals(false)) {
						Toast.makeText(SetMemberAddActivity.this, jresult.optString("msg", "获取成员失败"), Toast.LENGTH_SHORT).show();
						return;
					}
					// 成员列表与 show_sethomework 相同，在 homework.boxlist 下
					JSONArray boxlist = jresult.has("homework")
							? jresult.getJSONObject("homework").getJSONArray("boxlist")
							: jresult.getJSONArray("boxlist");
					// Both lists are cleared together so their positions stay matched.
					members.clear();
					names.clear();
					for (int i = 0; i < boxlist.length(); i++) {
						JSONObject object = boxlist.getJSONObject(i);
						// usercode is required and throws if absent; name and photo default to
						// empty text.
						String usercode = object.getString("usercode");
						// Members the caller already has are skipped, so they cannot be added
						// twice.
						if (existCodes.contains(usercode)) {
							continue;
						}
						StudyRouster rouster = new StudyRouster();
						rouster.setJid(usercode);
						rouster.setNickName(object.optString("username"));
						rouster.setHeadUrl(object.optString("userphoto"));
						members.add(rouster);
						names.add(object.optString("username"));
					}
					// Toasts here assume onResult runs on the main thread.
					adapter.notifyDataSetChanged();
					if (members.size() == 0) {
						Toast.makeText(SetMemberAddActivity.this, "没有可添加的成员", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SetMemberAddActivity.this, "获取成员失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			setResult(100);
			finish();
		} else if (v == okButton) {
			ArrayList<StudyRouster> selected = new ArrayList<StudyRouster>();
			// Reads checked state by row position, which matches members because the lists are
			// kept in step.
			for (int i = 0; i < members.size(); i++) {
				if (memberListView.isItemChecked(i)) {
					selected.add(members.get(i));
				}
			}
			// An empty selection keeps the screen open instead of returning.
			if (selected.size() == 0) {
				Toast.makeText(this, "请选择成员", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			data.putExtra("rouster_list", selected);
			// Result 99 with the selected members under rouster_list, as the caller expects.
			setResult(99, data);
			finish();
		}
	}
}
