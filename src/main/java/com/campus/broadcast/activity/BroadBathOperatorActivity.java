/*
 * Screen for resuming or cancelling many playback tasks at once. onCreate reads the batch kind,
 * the action, the task list and a date from the Intent. initViews then labels the screen and shows
 * either an empty-state tip or an expandable list with every group expanded. The select-all button
 * and the adapter's listener keep the button text in step with the selection. Tapping the control
 * layout sends the selected ids to the server; on success it posts an update event on EventBus and
 * closes the screen.
 */
package com.campus.broadcast.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.broadcast.adapter.BroadAdapter;
import com.campus.broadcast.interceptor.IBroadTaskEvent;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.TaskData;
import com.campus.progress.CashProgress;
import com.mx.garrano.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 
 * @类描述：播放记录批量操作页面
 * 
 */
public class BroadBathOperatorActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout controlLayout;
	/**
	 * Read from the "Type" extra and passed unchanged to controlBatchTask.
	 */
	private int batchType = 0;
	private int playType = 0;// 0批量恢复，1批量取消
	private TextView contentInfo, modifyButton;
	private ArrayList<TaskData> taskList = new ArrayList<TaskData>();
	private TextView okButton;
	private ExpandableListView expandList;
	private BroadAdapter adapter;
	private String date;
	private CashProgress progress;

	private void initViews() {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		contentInfo = (TextView) findViewById(R.id.content_info);
		modifyButton = (TextView) findViewById(R.id.tv_broadcast_modify);

		modifyButton.setText("全选");
		modifyButton.setTextColor(getResources().getColor(R.color.color_blue));
		modifyButton.setOnClickListener(BroadBathOperatorActivity.this);
		controlLayout = (LinearLayout) findViewById(R.id.control_layout);
		okButton = (TextView) findViewById(R.id.btn_ok);
		controlLayout.setOnClickListener(this);
		if (playType == 0) {
			contentInfo.setText("批量恢复播放");
			okButton.setText("恢复播放");
		} else {
			contentInfo.setText("批量取消播放");
			okButton.setText("取消播放");
		}
		// With no tasks the method returns before the list and adapter are built. submitBatchTask
		// checks the same condition before it touches adapter.
		if(taskList==null||taskList.size()==0)
		{
			findViewById(R.id.task_contol_showtip).setVisibility(View.VISIBLE);
			return;
		}
		modifyButton.setVisibility(View.VISIBLE);
		expandList = (ExpandableListView) this.findViewById(R.id.expand);
		expandList.setGroupIndicator(null);
		adapter = new BroadAdapter(this, taskList);
		expandList.setAdapter(adapter);

		// Every group starts expanded, and the click listener below consumes group clicks by
		// returning true.
		for (int i = 0; i < taskList.size(); i++) {
			expandList.expandGroup(i);
		}
		// 分组点击不会收缩
		expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				return true;
			}
		});
		// The adapter reports whether every item is selected, so selecting items one by one also
		// flips the button text.
		adapter.setIsAllSelcetListener(new BroadAdapter.IsAllSelectListener() {

			@Override
			public void selected(boolean select) {
				if (select) {
					modifyButton.setText("取消全选");
				} else {
					modifyButton.setText("全选");
				}
			}
		});
	}

	/**
	 * 提交批量恢复播放/取消播放
	 * 
	 */
	private void submitBatchTask() {
		if(taskList==null||taskList.size()==0)
		{
			Toast.makeText(this, "没有可操作任务", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			String selectString = adapter.getTaskSelectId();
			// An empty id string means nothing is selected. Otherwise its first character is
			// dropped before the string is sent.
			if (selectString.length() <= 0) {
				Toast.makeText(this, "未选择任务", Toast.LENGTH_SHORT).show();
				return;
			}
			selectString = selectString.substring(1);
			// "R" is sent when playType is 0 (resume) and "C" for any other value (cancel).
			String type = "R";
			if (playType == 0) {
				type = "R";
			} else {
				type = "C";
			}
			GetInterFace g = new GetInterFace(BroadBathOperatorActivity.this);
			g.controlBatchTask(batchType, type, "taskBatchControl", selectString, date,
					new GetInterFace.HttpInterface() {
						@Override
						public void onResult(GetNetData.GETDATA_STATE state, String message, String object) {
							// The progress dialog opened in onStart is closed and cleared first.
							// The server message is shown for every state, but only OK posts the
							// update event and finishes the screen.
							if (progress != null) {
								progress.chanelProgress();
								progress = null;
							}
							Toast.makeText(BroadBathOperatorActivity.this, message,
									Toast.LENGTH_SHORT).show();
							if (state == GetNetData.GETDATA_STATE.OK) {
								EventBus.getDefault().post(
										new IBroadTaskEvent(null, IBroadTaskEvent.Status.update));
								BroadBathOperatorActivity.this.finish();
							}
						}

						@Override
						public void onStart() {
							progress = new CashProgress(BroadBathOperatorActivity.this);
							progress.showProgress(DateUtil.getString(BroadBathOperatorActivity.this,
									R.string.commit));
						}
					});
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
			finish();
			break;

		case R.id.control_layout:
			submitBatchTask();
			break;
		case R.id.tv_broadcast_modify:
			// The button's text serves as the selection state. "全选" calls dealAll(0) and switches
			// the text, and any other text calls dealAll(1).
			if ("全选".equals(modifyButton.getText().toString())) {
				adapter.dealAll(0);
				adapter.notifyDataSetChanged();
				modifyButton.setText("取消全选");
			} else {
				adapter.dealAll(1);
				adapter.notifyDataSetChanged();
				modifyButton.setText("全选");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_broad_batchoperation);
		try {
			// The keys "Type" and "type" differ only in case: the first sets batchType and the
			// second playType. An error here leaves the defaults, and a missing list becomes null,
			// which initViews treats as empty.
			batchType = this.getIntent().getIntExtra("Type", 0);
			playType = this.getIntent().getIntExtra("type", 0);
			taskList = (ArrayList<TaskData>) this.getIntent().getSerializableExtra("list");
			date = this.getIntent().getStringExtra("date");
		} catch (Exception e) {
		}
		initViews();
	}

}
