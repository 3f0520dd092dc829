/*
 * Shows a full-screen picker whose content depends on the integer "type" extra, and returns the
 * choice through setResult with that type as the result code. Types 0, 3 and 4 fill a flat list of
 * TaskSelData rows: five string-resource categories, counts 1 to 9, or volumes 0 to 100. For these
 * types a tap returns the row index. Type 2 shows the channel tree and hands selection to
 * ChannelHelp, returning the selected area string and its name. onCreate must set type before
 * initView, and initView must run before initData, because both branch on type and initData uses
 * the views and ChannelHelp that initView builds.
 */
package com.campus.broadcast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.broadcast.ChannelHelp;
import com.campus.broadcast.adapter.ChannelSelectAdapter;
import com.campus.adapter.TaskInfoAdapter;
import com.campus.broadcast.interceptor.ChannelListener;
import com.campus.conmon.TaskSelData;
import com.campus.http.okgo.OKGoEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.ScreenUtils;
import com.mx.garrano.view.IphoneTreeView;
import com.mx.garrano.view.MaxListView;

import java.util.ArrayList;

public class TaskInfoSetingActivity extends BaseActivity implements
		View.OnClickListener {
	private Button allButton;
	private ArrayList<TaskSelData> taskList = new ArrayList<TaskSelData>();

	/**
	 * Index of the checked row in taskList. It starts from the "pos" extra and is what the
	 * non-channel types return as "data".
	 */
	private int selectedIndex;
	private BaseAdapter adapter;
	private MaxListView listView;

	private int type;
	private IphoneTreeView treeView;
	private String posArg = "";
	private ChannelHelp channelHelp;

	private void initView() {
		try {

			// The adapter is built over taskList while the list is still empty; initData adds the
			// rows afterwards.
			adapter = new TaskInfoAdapter(this, taskList,
					getIntent().getIntExtra("type", 0));
			listView = (MaxListView) this.findViewById(R.id.content_listview);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Unchecks the previous row before checking the new one, so at most one row is
					// marked. An out-of-range index is ignored by setItemChecked.
					setItemChecked(selectedIndex, false);
					selectedIndex = position;
					setItemChecked(selectedIndex, true);
					// Picking a row returns at once, so the flat-list types need no confirm step.
					finishWithSelection();
					adapter.notifyDataSetChanged();
				}
			});
			treeView = (IphoneTreeView) this.findViewById(R.id.expand_listview);
			treeView.setAdapter(new ChannelSelectAdapter(this, treeView));
			this.findViewById(R.id.tv_empty).setOnClickListener(this);
			this.findViewById(R.id.btn_ok).setOnClickListener(this);
			this.findViewById(R.id.btn_chenal).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setListHeight();

		// Channel mode only. ChannelHelp loads channels for the preselected "pos" string and
		// reports back through okEvent, while the listener keeps the select-all label in step as
		// the user changes channel checks.
		if (type == 2) {
			allButton = (Button) this.findViewById(R.id.btn_all);
			channelHelp = new ChannelHelp(this);
			channelHelp.setExpended(true);
			channelHelp.setView(treeView, listView);
			channelHelp.showChannel(getIntent().getStringExtra("pos"),
					okEvent);
			channelHelp.setListener(new ChannelListener() {

				@Override
				public void isAll(boolean isAll) {
					if (isAll) {
						// The button label doubles as the select-all state that syncAllSelection
						// later reads back.
						allButton.setText("取消全选");
					} else {

						allButton.setText("全选");
					}

				}
			});
		}
	}

	private void setTextById(int id, String text) {
		try {
			TextView tv = (TextView) this.findViewById(id);
			tv.setText(text);
		} catch (Exception e) {

		}
	}

	/**
	 * Any exception is swallowed, so an index outside taskList, such as a stale "pos" extra, is
	 * simply ignored.
	 */
	private void setItemChecked(int index, boolean check) {
		try {
			taskList.get(index).setCheck(check);
		} catch (Exception e) {

		}
	}

	private void addTask(String name, boolean selected) {
		try {
			TaskSelData data = new TaskSelData();
			data.setName(name);
			data.setCheck(selected);
			taskList.add(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListHeight() {
		double height = ScreenUtils.getScreenHeight(this);
		// Both lists get 11/17 of the screen height; a 1700-pixel screen gives 1100.
		int lengTh = (int) (height * 11 / 17);
		listView.setListViewHeight(lengTh);
		treeView.setListViewHeight(lengTh);
	}

	private void initData() {
		try {
			type = getIntent().getIntExtra("type", 0);
			if (type == 0) {
				addTask(DateUtil.getString(this, R.string.tzgg), false);
				addTask(DateUtil.getString(this, R.string.aqjy), false);
				addTask(DateUtil.getString(this, R.string.xywh), false);
				addTask(DateUtil.getString(this, R.string.zxls), false);
				addTask(DateUtil.getString(this, R.string.qtgg), false);

				setTextById(R.id.taskname_show_txt,
						DateUtil.getString(this, R.string.task_type));

			}
			if (type == 4) {
				// Builds 101 rows labelled 0 to 100, so each row's index equals the volume it
				// shows. Row 0 carries an extra label.
				for (int i = 0; i <= 100; i++) {
					String sr = i + "";
					if (i == 0) {
						sr = "0(默认设备音量)";
					}
					addTask(sr, false);
				}
				setTextById(R.id.taskname_show_txt, "选择播报音量");

			}
			if (type == 3) {
				// Rows 1 to 9 sit at indexes 0 to 8, so the returned index is one less than the
				// shown count; tapping 5 returns 4.
				for (int i = 1; i <= 9; i++) {
					addTask(i + "", false);
				}
				setTextById(R.id.taskname_show_txt,
						DateUtil.getString(this, R.string.broad_counts));
			}
			// Channel mode wires the select-all and confirm buttons that belong to broad_layout,
			// which is made visible here.
			if (type == 2) {
				this.findViewById(R.id.broad_layout).setVisibility(View.VISIBLE);
				this.findViewById(R.id.taskname_show_txt).setVisibility(
						View.GONE);
				this.findViewById(R.id.btn_all).setOnClickListener(this);
				this.findViewById(R.id.btn_sure).setOnClickListener(this);
				updateAllButton();
			} else {
				restoreSelection();
				treeView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Callback passed to ChannelHelp.showChannel. When channels load, it sets the select-all label
	 * from ChannelHelp's current state; the other callbacks do nothing.
	 */
	private OKGoEvent okEvent = new OKGoEvent() {

		@Override
		public void onStart(Object dat) {

		}

		@Override
		public void onSuccess(Object dat) {
			if (channelHelp.isSelectAll()) {
				allButton.setText("取消全选");
			} else {
				allButton.setText("全选");
			}

		}

		@Override
		public void onFailure(Object dat) {

		}

		@Override
		public void onNetError(Object dat) {

		}
	};

	private void updateAllButton() {
		try {
			posArg = getIntent().getStringExtra("pos");
			// With no preselected "pos", channel mode starts with everything selected. The label
			// is set to the cancel-all text first, and syncAllSelection then reads that label to
			// select all channels.
			if (posArg == null || posArg.length() <= 0) {
				allButton.setText("取消全选");
				syncAllSelection();
			} else {
				if (channelHelp.isSelectAll()) {
					allButton.setText("取消全选");
				} else {
					allButton.setText("全选");
				}
			}
		} catch (Exception e) {

		}
	}

	private void syncAllSelection() {
		try {
			// The label is the source of truth here: the cancel-all text means every channel is
			// selected, and any other text means none.
			if ("取消全选".equals(allButton.getText().toString())) {
				channelHelp.setAllSelectStatus(true);
			} else {
				channelHelp.setAllSelectStatus(false);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Flips only the label. onClick follows it with syncAllSelection so the channels match the new
	 * text.
	 */
	private void toggleAllText() {
		if ("取消全选".equals(allButton.getText().toString())) {
			allButton.setText("全选");
		} else {
			allButton.setText("取消全选");
		}
	}

	private void restoreSelection() {
		try {
			// Restores the caller's previous choice. A missing extra defaults to row 0; an
			// out-of-range value throws inside this try, leaving no row checked.
			selectedIndex = getIntent().getIntExtra("pos", 0);
			taskList.get(selectedIndex).setCheck(true);
			if (type == 4) {
				// Volume mode scrolls the list to position 57.
				listView.setSelection(57);
				listView.smoothScrollToPosition(57);
			}

		} catch (Exception e) {

		}
	}

	public void finishWithSelection() {
		Intent intent = new Intent();
		if (type == 2) {
			String pos;
			pos = channelHelp.getSelectArea();
			// Channel mode will not finish with no area selected. It shows the sel_output toast
			// and stays open.
			if (pos.length() <= 0) {
				Toast.makeText(this,
						getResources().getString(R.string.sel_output),
						Toast.LENGTH_SHORT).show();
				return;
			}
			intent.putExtra("data", pos);
			intent.putExtra("name", channelHelp.getSelectAreaName());
		} else {
			intent.putExtra("data", selectedIndex);
		}
		// The result code is the picker type. "data" is a String in channel mode and an int index
		// otherwise.
		setResult(type, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			finishWithSelection();
			break;
		case R.id.btn_chenal:
			// Closing without setResult gives the caller a canceled result.
			finish();
			break;
		case R.id.btn_sure:
			finishWithSelection();
			break;
		case R.id.btn_all:
			// The label must flip before the sync, because syncAllSelection decides from the label
			// text.
			toggleAllText();
			syncAllSelection();
			break;
		case R.id.tv_empty:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.campus_task_info_seting_activity_new);
		type = getIntent().getIntExtra("type", 0);
		initView();
		initData();
	}

	/**
	 * Shows the select-all text if any row is unchecked. Otherwise, including when taskList is
	 * empty, it shows the cancel-all text.
	 */
	public void setSelCheck() {
		try {
			for (int i = 0; i < taskList.size(); i++) {
				if (!taskList.get(i).getCheck()) {
					allButton.setText("全选");
					return;
				}
			}
			allButton.setText("取消全选");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
