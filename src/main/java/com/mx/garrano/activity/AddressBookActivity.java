/*
 * Shows a grouped contact list read from the local database and lets the user send friend requests
 * from it. loadData runs loadRousters on a one-off background thread, which fills each StudyGroup
 * with its members and hands the list to handler as message 1. The handler feeds the adapter and
 * reveals the list. A pull-to-refresh asks the server for a contact update at most once per five
 * seconds, and posts message 2 to stop the spinner; the roster events that follow reload from the
 * database. selectedRouster carries one contact from a long click, through the group picker
 * result, to the send-success event that stores it.
 */
package com.mx.garrano.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.mx.garrano.Interceptor.IRosterEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.adapter.MyExpandableAdapter;
import com.mx.garrano.asynctask.EncodeSendMessageThread;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.kernel.StudyConnectionAdapter;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.IphoneTreeView;
import com.mx.garrano.view.RTPullListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class AddressBookActivity extends BaseActivity {
	
	private MyExpandableAdapter adapter;
	private LayoutInflater inflater;
	private IphoneTreeView treeView;
	private RTPullListView refreshList;
	private StudyRouster selectedRouster;
	/**
	 * Read from the "totype" extra and passed to every group query; it is 0 when the extra is
	 * absent.
	 */
	private int groupType;
	/**
	 * Time of the last server contact update in milliseconds; 0 means none yet, which lets the
	 * first refresh through.
	 */
	private long lastRefreshTime;
	/**
	 * Starts true, is cleared in onResume and set again in onStop; while true, only add, delete
	 * and update friend events trigger a reload.
	 */
	private boolean isPaused = true;
	/**
	 * Cleared after the first single-group auto-expand, so later reloads leave the user's expand
	 * state alone.
	 */
	private boolean autoExpandPending = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_third);
		EventBus.getDefault().register(this);
		groupType = getIntent().getIntExtra("totype", 0);
		String groupName = getIntent().getStringExtra("groupName");
		// A missing or empty group name falls back to the generic address book title.
		if (groupName == null || groupName.length() == 0) {
			((TextView) findViewById(R.id.tv_title_content)).setText("通讯录");
		} else {
			((TextView) findViewById(R.id.tv_title_content)).setText(groupName);
		}
		refreshList = (RTPullListView) findViewById(R.id.refresh_contact);
		refreshList.setRefreshListener(refreshListener);
		treeView = (IphoneTreeView) findViewById(R.id.expand_listview);
		treeView.setHeaderView(inflater.inflate(R.layout.list_chat_group_director, treeView,
				false));
		adapter = new MyExpandableAdapter(this, treeView, true);
		treeView.setAdapter(adapter);
		treeView.setOnChildClickListener(new ChildClickListener());
		treeView.setOnGroupClickListener(new GroupClickListener());
		treeView.setOnGroupExpandListener(new GroupExpandListener());
		treeView.setOnGroupCollapseListener(new GroupCollapseListener());
		treeView.setOnItemLongClickListener(new ItemLongClickListener());
		treeView.setGroupIndicator(null);
		this.findViewById(R.id.button_add).setVisibility(View.GONE);
		this.findViewById(R.id.button_update).setVisibility(View.GONE);
		this.findViewById(R.id.search).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.back_btn)).setImageResource(R.drawable.btn_title_back_black);
		this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The progress bar stays up and the list stays hidden until handler gets its first
		// message.
		findViewById(R.id.ll_progress).setVisibility(View.VISIBLE);
		treeView.setVisibility(View.GONE);
		loadData();
		lastRefreshTime = 0;
	}

	/** 获取数据 */
	public void loadData() {
		// 从本地数据库查找数据
		// 加载本地缓存
		ScheduledExecutorService singleThreadExecutor = new ScheduledThreadPoolExecutor(1);
		// A new single-thread executor is made on each call; shutdown right after execute still
		// lets the queued load finish and then ends the thread, so overlapping calls can run at
		// the same time.
		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				loadRousterFromDb();
			}
		});
		singleThreadExecutor.shutdown();
	}
	
	/**
	 * 从数据库获取数据，刷新数据
	 * */
	public void loadRousterFromDb() {
		// Loads level 0 groups with member type 0.
		loadRousters(0, 0);
	}

	/** 名单组（flagLevel 0）或通讯录分组（1）及其成员（queryRousterByGroupId 的 type） */
	protected void loadRousters(int flagLevel, int memberType) {
		// Runs off the main thread; the database calls fill rousters in place, then fill each
		// group's own member list.
		List<StudyGroup> rousters = new ArrayList<StudyGroup>();
		// 获取组列表
		DBManager.Instance(this).getRousterDb()
				.queryAddressBookGroup(rousters, groupType, flagLevel);
		// 获取组成员
		for (int i = 0; i < rousters.size(); i++) {
			DBManager.Instance(this).getRousterDb()
					.queryRousterByGroupId(rousters.get(i).getGroupId(),
							rousters.get(i).getRousterList(), memberType);
		}
		Message msg = new Message();
		msg.what = 1;
		Bundle b = new Bundle();
		// The ArrayList is Serializable, so the whole list travels to the main thread inside the
		// message Bundle.
		b.putSerializable("list", (Serializable) rousters);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage can touch views. Message 1
	 * carries data; message 2 from pull-to-refresh carries none and only runs the shared steps
	 * after the switch.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 获取组和分组中的联系人
				List<StudyGroup> rosters = (List<StudyGroup>) msg.getData()
						.getSerializable("list");
				// 更新UI
				adapter.setGroup(rosters);
				// Auto-expands only when there is exactly one group, and only on the first load;
				// for example, a single group of five contacts opens directly.
				if (rosters != null && rosters.size() == 1
						&& autoExpandPending) {
					treeView.expandGroup(0); // 仅首次加载时自动展开
					autoExpandPending = false;
				}
				adapter.notifyDataSetChanged();
			default:
				break;
			}
			// Runs for every message, so the two-second message 2 stops the spinner even if no new
			// data arrives.
			refreshList.finishRefresh();
			findViewById(R.id.ll_progress).setVisibility(View.GONE);
			treeView.setVisibility(View.VISIBLE);
			refreshList.setVisibility(View.VISIBLE);
		}
	};

	// 刷新
	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
		@Override
		public void onRefresh(RTPullListView rtPullListView) {
			// Queues message 2 to end the refresh after two seconds, whatever the network does.
			handler.sendEmptyMessageDelayed(2, 2 * 1000);
			// Throttles server updates: after a refresh at 10000 ms, one at 13000 ms is skipped
			// (3000 is not over 5000), while one at 16000 ms is sent.
			if (StudyApplication.mIsNetConnect
					&& (lastRefreshTime == 0 || (System.currentTimeMillis() - lastRefreshTime) > 5000)) {
				StudyConnectionAdapter.instance().getRosterAbility()
						.updateContanct(2, false);
				lastRefreshTime = System.currentTimeMillis();
			}
		}
	};

	private class ChildClickListener implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The positions index straight into the adapter's current group list, so they refer to
			// what handler last set.
			StudyRouster rosterEntity = adapter.getGroup().get(groupPosition)
					.getRousterList().get(childPosition);
			Intent intent = new Intent();
			intent.setClass(AddressBookActivity.this, RousterCardActivity.class);
			intent.putExtra("rouster", rosterEntity);
			AddressBookActivity.this.startActivity(intent);
			// Returning false leaves the click unconsumed for the list view's default handling.
			return false;
		}
	}

	private class GroupClickListener implements ExpandableListView.OnGroupClickListener {
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning false lets ExpandableListView expand or collapse the group itself, which
			// then reaches the expand and collapse listeners.
			return false;
		}
	}

	private class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
		public void onGroupExpand(int groupPosition) {
			// Reports the group as open (1), so the adapter's state follows the list.
			adapter.onHeadViewClick(groupPosition, 1);
		}
	}

	private class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
		@Override
		public void onGroupCollapse(int groupPosition) {
			// Reports the group as closed (0).
			adapter.onHeadViewClick(groupPosition, 0);
		}
	}

	private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Group and child positions come from tags on the row view; a child position of -1
			// skips every check but still consumes the long click.
			int groupPosition = (Integer) view.getTag(R.id.nick);
			int childPosition = (Integer) view.getTag(R.id.signature);
			if (childPosition != -1) {
				StudyRouster rosterEntity = adapter.getGroup().get(groupPosition)
						.getRousterList().get(childPosition);
				String myjid = PreferencesUtils.getSharePreStr(
						AddressBookActivity.this, "account_username").trim();
				// The user's own entry gets no menu; the saved account name is trimmed before it
				// is compared with the jid.
				if (rosterEntity.getJid().equals(myjid)) {// 判断点击时不是自己
					return false;
				}

				// Kept for onActivityResult and for the later send-success event.
				selectedRouster = rosterEntity;// 要添加的人
				// 判断是否是好友
				if (DBManager.Instance(AddressBookActivity.this).getRousterDb()
						.queryUserIsFriend(rosterEntity.getJid()) == 0) {
					showDialog(rosterEntity, 1);// 添加朋友
				}
			}
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 添加好友网络请求
		if (requestCode == 1 && resultCode == 200) {
			StudyGroup group = (StudyGroup) data
					.getSerializableExtra("studyGroup"); // 返回选择的分组
			// 请求发送
			selectedRouster.setGroupId(group.getGroupId());
			StudyMessage message = new StudyMessage();
			StudyRouster myRouster = KernerHouse.instance().getMyInfo(this);
			// Without the user's own profile data, no request is sent.
			if (myRouster == null) {
				Toast.makeText(this, "获取个人信息失败，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// The request text names the sender by nickname, or by jid when the nickname is empty.
			if (myRouster.getNickName().length() != 0) {
				message.setTextContent(myRouster.getNickName() + "请求添加您为好友");
			} else {
				message.setTextContent(myRouster.getJid() + "请求添加您为好友");
			}
			message.setMessageType(200);
			message.setToName(selectedRouster.getNickName());
			message.setToImageURL(selectedRouster.getHeadUrl());
			message.setToJid(selectedRouster.getJid());
			new EncodeSendMessageThread(this, message, 0).excueThread();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so events stop reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(IRosterEvent event) {
		boolean isFlush = false;
		// On send success, selectedRouster is stored in the add-roster table; an exception there
		// is swallowed and also skips the toast.
		if (event.getRousterOperate() == IRosterEvent.RousterOperate.addsendsuccess) {
			try {
				DBManager.Instance(this).getAddRousterDb()
						.insertRouster(selectedRouster);
				Toast.makeText(this, "好友申请发送成功", Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
			}
		} else if (event.getRousterOperate() == IRosterEvent.RousterOperate.addsendfail) {
			Toast.makeText(this, "好友申请发送失败", Toast.LENGTH_SHORT).show();
		} else if ((!isPaused
				|| (isPaused && (event.getRousterOperate() == IRosterEvent.RousterOperate.addFriend
						|| event.getRousterOperate() == IRosterEvent.RousterOperate.delFriend || event
						.getRousterOperate() == IRosterEvent.RousterOperate.updateFriend)))) {
			// The condition reduces to "visible, or one of the three friend-list changes"; for
			// example, an unrelated event while stopped does not reload.
			isFlush = true;
		}
		if (isFlush) {
			loadData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Set in onStop rather than onPause, so a partly covered screen still counts as visible
		// for reloads.
		isPaused = true;
	}

	/**
	 * showDialog:(弹出选项). <br/>
	 */
	public void showDialog(StudyRouster rosterEntity, final int type) {
		String operate;
		// Type 0 offers delete and any other value offers add; this screen only passes 1.
		if (type == 0) {
			operate = getResources().getString(R.string.delete_rouster);
		} else {
			operate = getResources().getString(R.string.add_rouster);
		}
		View view = this.inflater.inflate(R.layout.item_long_click, null);
		final Dialog dialog = new Dialog(this, R.style.alertdialog_theme);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		TextView name = (TextView) view.findViewById(R.id.title);
		TextView operation = (TextView) view.findViewById(R.id.textView1);
		TextView cancle = (TextView) view.findViewById(R.id.textView2);
		name.setText(rosterEntity.getNickName());
		operation.setText(operate);
		cancle.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final StudyRouster rouster = rosterEntity;
		operation.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 0) {
					Tools.showDeleteFriendDialog(AddressBookActivity.this,
							rouster);
				} else {
					// The add path needs a network connection before it opens the group picker;
					// without one, the dialog stays open.
					if (!StudyApplication.mIsNetConnect) {
						PreferencesUtils.showMsg(AddressBookActivity.this,
								getResources().getString(R.string.net_error));
						return;
					}
					Intent intent = new Intent(AddressBookActivity.this,
							AddFriendselGroupActivity.class);
					// Request code 1 ties the picker's answer to onActivityResult.
					startActivityForResult(intent, 1);
				}
				dialog.dismiss();
			}
		});
		WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
		// -1 is the match-parent width, set on the window attributes before show.
		attr.width = -1;
		dialog.show();
	}
}
