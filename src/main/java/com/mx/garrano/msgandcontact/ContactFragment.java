/*
 * Shows the contact roster as an expandable list grouped by address-book group, with
 * pull-to-refresh and a long-press delete dialog. loadData runs loadRousterFromDb on a worker
 * thread. That method builds a group list that starts with a "HEAD" group, fills each group's
 * roster from the database, and posts the result to the handler as message 1. The handler hands
 * the list to the adapter and reveals the views. resume and the refresh listener ask the roster
 * ability for a contact update at most once every 5 seconds, using lastUpdateTime. The paused
 * flag, set by stop and cleared by resume, decides which roster events trigger a reload.
 */
package com.mx.garrano.msgandcontact;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mx.garrano.Interceptor.IRosterEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.activity.RousterCardActivity;
import com.mx.garrano.adapter.MyExpandableAdapter;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.kernel.StudyConnectionAdapter;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.IphoneTreeView;
import com.mx.garrano.view.MyPopUpWindow;
import com.mx.garrano.view.RTPullListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ContactFragment extends Fragment implements View.OnClickListener {
	private LayoutInflater inflater;
	private View rootView;
	private IphoneTreeView treeView;
	private MyExpandableAdapter adapter;
	private RTPullListView pullListView;
	/**
	 * Time in milliseconds of the last update request. 0 means none yet, which lets the next
	 * request through regardless of the 5-second window.
	 */
	private long lastUpdateTime;
	/**
	 * Starts true, so until the first resume only friend add, delete or update events reload the
	 * list.
	 */
	private boolean paused = true;
	/**
	 * Makes the automatic expansion of group 1 happen on the first fitting load only.
	 */
	private boolean firstExpand = true;
	
	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
		@Override
		public void onRefresh(RTPullListView pullToRefreshView) {
			// What 2 has no case in the handler, but the handler calls finishRefresh after its
			// switch, so the refresh indicator closes after 2 seconds even when the update request
			// is skipped.
			handler.sendEmptyMessageDelayed(2, 2000);
			if (StudyApplication.mIsNetConnect) {
				// For example, with lastUpdateTime 10000 and now 14000, 4000 is not over 5000, so
				// no request is sent; at 15001 one is sent and the time is reset.
				if (0 == lastUpdateTime || (System.currentTimeMillis() - lastUpdateTime) > 5000) {
					StudyConnectionAdapter.instance().getRosterAbility().updateContanct(2, false);
					lastUpdateTime = System.currentTimeMillis();
				}
			}
		}
	};
	
	public void loadData() {
		// Each call makes a one-thread executor; shutdown right after execute lets the queued task
		// finish and then releases the thread.
		ScheduledExecutorService scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
		scheduledExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				loadRousterFromDb();
			}
		});
		scheduledExecutorService.shutdown();
	}
	
	public void loadRousterFromDb() {
		List<StudyGroup> mGroupList = new ArrayList<StudyGroup>();
		// The placeholder "HEAD" group is always at index 0, and the groups queried from the
		// database are added to the same list after it.
		StudyGroup director = new StudyGroup();
		director.setGroupId("HEAD");
		mGroupList.add(director);

		// A failed group query is ignored, leaving at least the HEAD group to load.
		try {
			DBManager.Instance(getActivity()).getRousterDb().queryAddressBookGroup(mGroupList, 5, 0);
		} catch (Exception e) {

		}

		// Each group's roster list is filled in place; an exception for one group is swallowed and
		// the loop moves on to the next.
		for (int i = 0; i < mGroupList.size(); i++) {
			try {
				DBManager.Instance(getActivity()).getRousterDb()
						.queryRousterByGroupId(mGroupList.get(i).getGroupId(), mGroupList.get(i).getRousterList(), 2);
			} catch (Exception e) {

			}
		}
		Message msg = new Message();
		msg.what = 1;
		Bundle bundle = new Bundle();
		// The cast relies on the list being Serializable, which ArrayList is.
		bundle.putSerializable("list", (Serializable) mGroupList);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	/**
	 * Runs on the looper of the thread that created the fragment, so the adapter is not touched
	 * from the loader's worker thread.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				List<StudyGroup> list = (List<StudyGroup>) msg.getData().getSerializable("list");
				adapter.setGroup(list);
				// When the load yields exactly HEAD plus one group, that second group is opened,
				// but only on the first such load.
				if (list != null && list.size() == 2 && firstExpand) {
					treeView.expandGroup(1);
					firstExpand = false;
				}
				adapter.notifyDataSetChanged();
				break;
			}
			// These run after every message, including the delayed 2 from a refresh.
			pullListView.finishRefresh();
			treeView.setVisibility(View.VISIBLE);
			pullListView.setVisibility(View.VISIBLE);
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home_contact_fragment, container, false);
		this.inflater = inflater;
		pullListView = (RTPullListView) rootView.findViewById(R.id.refresh_contact);
		pullListView.setRefreshListener(refreshListener);
		rootView.findViewById(R.id.rl_top_search).setOnClickListener(this);
		treeView = (IphoneTreeView) rootView.findViewById(R.id.expand_listview);
		treeView.setHeaderView(inflater.inflate(R.layout.list_chat_group_director, treeView, false));
		adapter = new MyExpandableAdapter(getActivity(), treeView, true);
		treeView.setAdapter(adapter);
		treeView.setOnChildClickListener(new ChildClickListener());
		treeView.setOnGroupClickListener(new GroupClickListener());
		treeView.setOnGroupExpandListener(new GroupExpandListener());
		treeView.setOnGroupCollapseListener(new GroupCollapseListener());
		treeView.setOnItemLongClickListener(new ItemLongClickListener());
		treeView.setGroupIndicator(null);
		// Kept hidden until the handler delivers the first data.
		treeView.setVisibility(View.GONE);
		// Resetting to 0 makes the first resume after the view is built request an update
		// immediately.
		lastUpdateTime = 0;
		return rootView;
	}
	
	public void resume() {
		paused = false;
		loadData();
		try {
			// Same 5-second throttle as pull-to-refresh. Exceptions from the connection are
			// ignored, and the database load has already been started either way.
			if (0 == lastUpdateTime || (System.currentTimeMillis() - lastUpdateTime) > 5000) {
				StudyConnectionAdapter.instance().getRosterAbility().updateContanct(2, false);
				lastUpdateTime = System.currentTimeMillis();
			}
		} catch (Exception e) {

		}
	}
	
	public void rousterUpdate(IRosterEvent event) {
		// reload when visible, or when friends were added, deleted or updated
		boolean isSupported = !paused || event.getRousterOperate() == IRosterEvent.RousterOperate.addFriend
				|| event.getRousterOperate() == IRosterEvent.RousterOperate.delFriend
				|| event.getRousterOperate() == IRosterEvent.RousterOperate.updateFriend;
		if (isSupported) {
			loadData();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_search:
			MyPopUpWindow popupWindow = new MyPopUpWindow(getActivity(), 1);
			// Posted on the EventBus; the hosting activity places the popup over whichever tab bar
			// is visible.
			EventBus.getDefault().post(popupWindow);
			break;
		default:
			break;
		}
	}
	
	private class ChildClickListener implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Group and child positions index straight into the adapter's group list and each
			// group's roster list.
			StudyRouster rouster = adapter.getGroup().get(groupPosition).getRousterList().get(childPosition);
			Intent intent = new Intent();
			intent.setClass(getActivity(), RousterCardActivity.class);
			intent.putExtra("rouster", rouster);
			getActivity().startActivity(intent);
			return false;
		}
	}
	
	private class GroupClickListener implements ExpandableListView.OnGroupClickListener {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning false leaves expand and collapse to the list itself.
			return false;
		}
	}
	
	private class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
		@Override
		public void onGroupExpand(int groupPosition) {
			// Tells the adapter the group's new state: 1 on expand and 0 on collapse.
			adapter.onHeadViewClick(groupPosition, 1);
		}
	}

	private class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
		@Override
		public void onGroupCollapse(int groupPosition) {
			adapter.onHeadViewClick(groupPosition, 0);
		}
	}
	
	private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			// The positions come from tags on the row view. A child position of -1 gets no dialog,
			// but the press is still consumed.
			int groupPosition = (Integer) view.getTag(R.id.nick);
			int childPosition = (Integer) view.getTag(R.id.signature);
			if (childPosition != -1) {
				StudyRouster rouster = adapter.getGroup().get(groupPosition).getRousterList().get(childPosition);
				String jid = PreferencesUtils.getSharePreStr(getActivity(), "account_username").trim();
				// Long-pressing the signed-in account's own entry offers no delete, and the press
				// is not consumed.
				if (rouster.getJid().equals(jid)) {
					return false;
				}
				showDialog(rouster);
			}
			return true;
		}
	}
	
	/**
	 * Builds a cancelable dialog titled with the contact's nickname. Its first option opens the
	 * delete-friend confirmation; the second only closes the dialog.
	 */
	public void showDialog(final StudyRouster rouster) {
		View view = inflater.inflate(R.layout.item_long_click, null);
		final Dialog dialog = new Dialog(getActivity(), R.style.alertdialog_theme);
		dialog.setContentView(view);
		dialog.setCancelable(true); 
		dialog.setCanceledOnTouchOutside(true); 
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		title.setText(rouster.getNickName());
		textView1.setText(getResources().getString(R.string.delete_rouster));
		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		textView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.showDeleteFriendDialog(getActivity(), rouster);
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
	}

	/**
	 * After this, only friend add, delete and update events reload the list; see rousterUpdate.
	 */
	public void stop() {
		paused = true;
	}
}
