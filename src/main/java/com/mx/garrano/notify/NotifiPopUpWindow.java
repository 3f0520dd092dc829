/*
 * Full-screen popup for choosing who receives a notification message: the public tab shows
 * address-book groups and their members in an expandable tree, the group tab lists clusters from
 * the local database, and the friend tab lists the roster entries passed in. The tree's data is
 * read from the database on a one-thread executor and handed back through a Handler, which fills
 * the expandable adapter on the handler's thread. Tapping a tree child, a cluster or a roster
 * entry builds a StudyMessage carrying the image content and starts MoreFormatActivity, with
 * level, type and from extras that mark the kind of receiver.
 */
package com.mx.garrano.notify;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.conmon.AsyncTask;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.adapter.MyExpandableAdapter;
import com.mx.garrano.asynctask.GetCluster;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.group.ImageAsy;
import com.mx.garrano.group.ViewHolder;
import com.mx.garrano.kernel.StudyConnectionAdapter;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.IphoneTreeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class NotifiPopUpWindow extends PopupWindow implements
		android.view.View.OnClickListener {

	private Context context;
	View rootView;
	private RousterListAdapter rousterAdapter;
	private MyExpandableAdapter expandableAdapter;
	private LayoutInflater inflater;
	private ListView listView;
	private ProgressBar progressBar;
	/**
	 * Replaced in the constructor by the caller's list, so entries added here or by
	 * GetPubMemeberAsyn also appear in the caller's list; read by RousterListAdapter and
	 * rousterItemClickListener by position.
	 */
	private List<StudyRouster> rousters = new ArrayList<StudyRouster>();
	/**
	 * Index 0 is the public tab, 1 the group tab and 2 the friend tab, in both arrays; selectTab
	 * relies on this shared order.
	 */
	private TextView[] tabLines = new TextView[3];
	private TextView[] tabTexts = new TextView[3];
	/**
	 * Copied into every StudyMessage built by the click listeners, so each receiver picked gets
	 * the same image content.
	 */
	private String imageContent;
	/**
	 * When 0, the send-type switch and its divider are hidden in initView.
	 */
	private int sendType;
	/**
	 * Corner radius in pixels for the avatars, from 23dp; at a density of 2.0 this is 46.
	 */
	private int avatarRadius;

	/**
	 * Filled by getDbList and read by ClusterListAdapter and clusterItemClickListener, both by
	 * position.
	 */
	private List<StudyCluster> clusters = new ArrayList<StudyCluster>();
	private ClusterListAdapter clusterAdapter;
	/**
	 * Set only when the group tab is opened, along with accountName, before any cluster row is
	 * drawn.
	 */
	private ImageAsy imageLoader;
	private String accountName;

	private IphoneTreeView headerTreeView;

	public NotifiPopUpWindow(Context context, List<StudyRouster> rousters,
			int sendType, String imageContent) {
		super(context);
		this.context = context;
		this.rousters = rousters;
		this.sendType = sendType;
		this.imageContent = imageContent;
		avatarRadius = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 23, context.getResources()
						.getDisplayMetrics());
		rousterAdapter = new RousterListAdapter(context);
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.activity_org_select, null);
		listView = (ListView) rootView.findViewById(R.id.sel_on_list);
		listView.setAdapter(rousterAdapter);
		listView.setOnItemClickListener(rousterItemClickListener);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressabr);
		// The list must be non-null here. When it is empty, rosters whose toType is 4 are added to
		// that same list, so the caller's list also gains them.
		if (rousters.size() <= 0) {
			// No receivers given: fall back to the stored rousters of type 4
			List<StudyRouster> storedRousters = new ArrayList<StudyRouster>();
			DBManager.Instance(context).getRousterDb()
					.queryRousterByGroupId("", storedRousters, 4);
			for (int i = 0; i < storedRousters.size(); i++) {
				if (storedRousters.get(i).getToType() == 4) {
					this.rousters.add(storedRousters.get(i));
				}

			}
		}
		initView();
	}

	private void initView() {
		if (sendType == 0) {
			rootView.findViewById(R.id.change_send_type).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.change_send_line).setVisibility(
					View.GONE);
		}
		rootView.findViewById(R.id.tv_cancle).setOnClickListener(this);
		rootView.findViewById(R.id.tv_public).setOnClickListener(this);
		rootView.findViewById(R.id.tv_group).setOnClickListener(this);
		rootView.findViewById(R.id.tv_friend).setOnClickListener(this);
		tabLines[0] = (TextView) rootView.findViewById(R.id.public_line);
		tabLines[1] = (TextView) rootView.findViewById(R.id.group_line);
		tabLines[2] = (TextView) rootView.findViewById(R.id.friend_line);

		tabTexts[0] = (TextView) rootView.findViewById(R.id.tv_public);
		tabTexts[1] = (TextView) rootView.findViewById(R.id.tv_group);
		tabTexts[2] = (TextView) rootView.findViewById(R.id.tv_friend);

		// With no roster entries at all, the friend tab and its underline are removed, and
		// selectTab keeps them GONE.
		if (rousters == null || rousters.size() == 0) {
			tabTexts[2].setVisibility(View.GONE);
			tabLines[2].setVisibility(View.GONE);
		}
		// The public tab is the default: its underline shows and the tree replaces the flat list
		// below.
		tabLines[0].setVisibility(View.VISIBLE);

		headerTreeView = (IphoneTreeView) rootView
				.findViewById(R.id.expand_listview);
		listView.setVisibility(View.GONE);
		headerTreeView.setHeaderView(inflater.inflate(
				R.layout.list_chat_group_director, headerTreeView, false));
		expandableAdapter = new MyExpandableAdapter(context, headerTreeView,
				false);
		headerTreeView.setAdapter(expandableAdapter);
		headerTreeView.setOnChildClickListener(new ChildClickListener());
		headerTreeView.setOnGroupClickListener(new GroupClickListener());
		headerTreeView.setOnGroupExpandListener(new GroupExpandListener());
		headerTreeView.setOnGroupCollapseListener(new GroupCollapseListener());
		headerTreeView.setGroupIndicator(null);
		// Loads asynchronously; the tree is filled later, when the handler receives the result.
		loadData();
		headerTreeView.setVisibility(View.VISIBLE);

		setContentView(rootView);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		// Focusable so the popup takes touches and key events, such as back, while it is open.
		setFocusable(true);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.AnimTop2);

		// A tap on the background reaches onClick, which acts only if the view's id matches one of
		// its cases.
		rootView.setOnClickListener(this);
	}

	/**
	 * Underlines that are visible become INVISIBLE, while GONE ones stay GONE, so a hidden friend
	 * tab is not brought back; for example selectTab(1) shows only the group underline and turns
	 * the group label blue while the others turn black.
	 */
	private void selectTab(int position) {
		for (TextView text : tabLines) {
			if (text.getVisibility() != View.GONE) {
				text.setVisibility(View.INVISIBLE);
			}
		}
		for (int i = 0; i < tabTexts.length; i++) {
			if (i == position)
				tabTexts[i].setTextColor(Color.parseColor("#3BA2FF"));
			else
				tabTexts[i].setTextColor(Color.parseColor("#000000"));
		}
		tabLines[position].setVisibility(View.VISIBLE);
	}

	/**
	 * Clears first so that opening the group tab again does not duplicate clusters.
	 */
	public void getDbList() {
		clusters.clear();
		DBManager.Instance(context).getClusterDb().queryClusterList(clusters);
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the popup, and handleMessage runs there rather than on the executor thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<StudyGroup> list = (List<StudyGroup>) msg.getData()
					.getSerializable("list");
			// Replaces the group data of whichever expandable adapter is current when the message
			// arrives; the public tab may have created a new one since the load began.
			expandableAdapter.setGroup(list);
			headerTreeView.setVisibility(View.VISIBLE);
			expandableAdapter.notifyDataSetChanged();
		}
	};


	/**
	 * Each call creates its own single-thread pool; shutdown still lets the submitted load finish,
	 * after which the thread ends.
	 */
	public void loadData() {
		ScheduledExecutorService pool = new ScheduledThreadPoolExecutor(1);
		pool.execute(new Runnable() {
			public void run() {
				loadRousterFromDb();
			}
		});
		pool.shutdown();
	}


	public void loadRousterFromDb() {

		// The first group, with the id "HEAD", is added before the database groups, so it comes
		// first in the tree and gets its own roster query in the loop below.
		List<StudyGroup> list = new ArrayList<StudyGroup>();
		StudyGroup cgroupall = new StudyGroup();
		cgroupall.setGroupId("HEAD");
		list.add(cgroupall);
		DBManager.Instance(context).getRousterDb()
				.queryAddressBookGroup(list, -2, 0);

		// Each group, including "HEAD", has its roster list filled in place by the database query
		// keyed by its group id.
		for (int i = 0; i < list.size(); i++) {
			DBManager.Instance(context).getRousterDb()
					.queryRousterByGroupId(list.get(i).getGroupId(),
							list.get(i).getRousterList(), 2);
		}

		Message msg = new Message();
		msg.what = 1;
		Bundle bundle = new Bundle();
		// The list is passed through a Bundle under "list", the key the handler reads; msg.what is
		// set but the handler does not check it.
		bundle.putSerializable("list", (Serializable) list);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public final class ViewHolderItem {
		ImageView photo;
		TextView name;
		TextView content;
		public TextView class_name;
		public RelativeLayout select;
		public ImageView select_image;
	}

	/**
	 * Friend-tab adapter over the shared rousters list. getItem returns null and getItemId returns
	 * 0, so the click listener reads rousters directly by position.
	 */
	private class RousterListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		ViewHolderItem item;

		public RousterListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return rousters.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their ViewHolderItem in the tag; new rows are inflated and
			// tagged once.
			if (convertView != null) {
				item = (ViewHolderItem) convertView.getTag();
			} else {
				item = new ViewHolderItem();
				convertView = inflater.inflate(R.layout.list_chat_child_item,
						null);
				item.name = (TextView) convertView.findViewById(R.id.nick);
				item.content = (TextView) convertView
						.findViewById(R.id.signature);
				item.photo = (ImageView) convertView
						.findViewById(R.id.head_photo);
				convertView.setTag(item);
			}
			// The last row shows the second divider view and the others show the first, so only
			// the end of the list uses the alternate divider.
			if (position == (rousters.size() - 1)) {
				convertView.findViewById(R.id.tv_spline).setVisibility(
						View.GONE);
				convertView.findViewById(R.id.tv_spline1).setVisibility(
						View.VISIBLE);
			} else {
				convertView.findViewById(R.id.tv_spline).setVisibility(
						View.VISIBLE);
				convertView.findViewById(R.id.tv_spline1).setVisibility(
						View.GONE);

			}
			StudyRouster student = rousters.get(position);
			if (student != null) {
				item.name.setText(student.getNickName());
				item.content.setText(student.getSignature());
				if (student.getSignature() != null
						&& student.getSignature().length() != 0) {
					item.content.setVisibility(View.VISIBLE);
				} else {
					item.content.setVisibility(View.GONE);
				}
				byte[] data = student.getHeadImage();
				// A stored head image is used only if its bytes decode to a bitmap; otherwise a
				// default icon is chosen. For toType 4, ROLE "2" gives the notify icon and any
				// other role the subscribe icon; for other types, sex "Y" gives the boy icon and
				// anything else, null included, the girl icon.
				if (data != null && data.length > 0
						&& Utils.Bytes2Bimap(data) != null) {
					item.photo.setImageBitmap(ImageTools.toRoundCorner(
							Utils.Bytes2Bimap(data), avatarRadius, 0));
				} else {
					if (student.getToType() == 4) {
						if ("2".equals(student.getROLE())) {
							Bitmap ico = BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.head_notify);
							item.photo.setImageBitmap(ImageTools
									.toRoundCorner(ico, avatarRadius, 0));
						} else {
							Bitmap ico = BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.head_subscribe);
							item.photo.setImageBitmap(ImageTools
									.toRoundCorner(ico, avatarRadius, 0));
						}
					} else {
						if ("Y".equals(student.getSex())) {
							Bitmap ico = BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.head_boy);
							item.photo.setImageBitmap(ImageTools
									.toRoundCorner(ico, avatarRadius, 0));
						} else {
							Bitmap ico = BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.head_girl);
							item.photo.setImageBitmap(ImageTools
									.toRoundCorner(ico, avatarRadius, 0));
						}
					}
				}

			}
			return convertView;
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			dismiss();
			break;
		// Each visit to the public tab builds a new header, adapter and set of listeners and
		// reloads from the database, so the tree reflects the current stored data.
		case R.id.tv_public:
			selectTab(0);
			listView.setVisibility(View.GONE);
			headerTreeView.setHeaderView(inflater.inflate(
					R.layout.list_chat_group_director, headerTreeView, false));
			expandableAdapter = new MyExpandableAdapter(context, headerTreeView,
					false);
			headerTreeView.setAdapter(expandableAdapter);
			headerTreeView.setOnChildClickListener(new ChildClickListener());
			headerTreeView.setOnGroupClickListener(new GroupClickListener());
			headerTreeView.setOnGroupExpandListener(new GroupExpandListener());
			headerTreeView
					.setOnGroupCollapseListener(new GroupCollapseListener());
			headerTreeView.setGroupIndicator(null);
			loadData();
			headerTreeView.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_group:
			selectTab(1);
			headerTreeView.setVisibility(View.GONE);
			clusterAdapter = new ClusterListAdapter(context);
			listView.setAdapter(clusterAdapter);
			listView.setOnItemClickListener(clusterItemClickListener);
			imageLoader = new ImageAsy(context, R.drawable.cluster_head);
			// Set before the adapter draws rows, because ClusterListAdapter compares each
			// cluster's manager with this name.
			accountName = PreferencesUtils.getSharePreStr(context,
					"account_username").trim();
			getDbList();
			// The list first shows the clusters already stored; GetCluster is then started with
			// true only when that store is empty, and false otherwise.
			if (clusters.size() == 0) {
				new GetCluster(context, IClusterEvent.eClusterStatus.update).asyExcue(true);
			} else {
				new GetCluster(context, IClusterEvent.eClusterStatus.update).asyExcue(false);
			}
			listView.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_friend:
			selectTab(2);
			headerTreeView.setVisibility(View.GONE);
			// The friend tab reuses the adapter built in the constructor and its listener rather
			// than building new ones.
			listView.setAdapter(rousterAdapter);
			listView.setOnItemClickListener(rousterItemClickListener);
			listView.setVisibility(View.VISIBLE);

			break;
		}
	}

	/**
	 * Fills or refreshes the shared rousters list from the server in the background. The result is
	 * 1 when getPubSubMember returns true and 0 otherwise; on 1 the friend list is redrawn and
	 * shown in place of the progress bar, and on 0 only a toast is shown, leaving the visibility
	 * set in onPreExecute.
	 */
	public class GetPubMemeberAsyn extends AsyncTask<String, Void, Integer> {

		protected Integer doInBackground(String... params) {

			return StudyConnectionAdapter.instance().getRosterAbility()
					.getPubSubMember(rousters) ? 1 : 0;
		}

		protected void onPostExecute(Integer result) {
			if (result == 1) {
				rousterAdapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(context,
						R.string.failed_to_load_receiveder,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			super.onPreExecute();
		}
	}

	/**
	 * Called from the friend-list click listener just before the message screen is started.
	 */
	public interface OnItemClickCallBack {
		public void onItemClick();
	}

	private OnItemClickCallBack itemClickCallBack;

	public void setOnItemClickCallBack(OnItemClickCallBack callBack) {
		this.itemClickCallBack = callBack;
	}

	/**
	 * Type 0 offers to delete the roster entry, which opens Tools.showDeleteFriendDialog and then
	 * closes this dialog. Any other type offers to add it: when offline a network error is shown
	 * and the dialog stays open, and when online the dialog just closes. The second option only
	 * closes the dialog, and the dialog can also be cancelled by back or a touch outside.
	 */
	public void showDialog(final StudyRouster rouster, final int type) {
		String[] items = new String[2];
		final String cancelName;
		if (type == 0) {
			cancelName = context.getResources().getString(R.string.delete_rouster);
		} else {
			cancelName = context.getResources().getString(R.string.add_rouster);
		}
		items[0] = cancelName;
		items[1] = "取消";
		View layout = inflater.inflate(R.layout.item_long_click, null);
		final Dialog dialog = new Dialog(context, R.style.alertdialog_theme);
		dialog.setContentView(layout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		TextView titleView = (TextView) layout.findViewById(R.id.title);
		TextView textView1 = (TextView) layout.findViewById(R.id.textView1);
		TextView textView2 = (TextView) layout.findViewById(R.id.textView2);
		titleView.setText(rouster.getNickName());
		textView1.setText(cancelName);


		textView2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		textView1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (type == 0) {
					Tools.showDeleteFriendDialog(context, rouster);
				} else if (!StudyApplication.mIsNetConnect) {
					PreferencesUtils.showMsg(context,
							context.getResources().getString(R.string.net_error));
					return;
				}
				dialog.dismiss();
			}
		});
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
	}

	private class ChildClickListener implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The roster is found through the adapter's current group list, by group position and
			// then child position.
			StudyRouster data = expandableAdapter.getGroup()
					.get(groupPosition).getRousterList().get(childPosition);
			Intent intent = new Intent();
			StudyMessage message = new StudyMessage();
			String accountName = PreferencesUtils.getSharePreStr(context,
					"account_username").trim();
			message.setToJid(data.getJid());
			message.setToName(data.getNickName());
			message.setFromJID(accountName);
			message.setImgContent(imageContent);
			// Tree members are sent with level 2 and type 0; unlike the friend list, the popup
			// stays open after this.
			intent.putExtra("level", 2);
			intent.putExtra("type", 0);
			intent.putExtra("from", 1);
			intent.putExtra("notifymessage", message);
			intent.setClass(context, MoreFormatActivity.class);
			context.startActivity(intent);
			// Returning false leaves the click unconsumed, so the list's default child handling
			// still runs.
			return false;
		}
	}

	private class GroupClickListener implements ExpandableListView.OnGroupClickListener {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning false lets the ExpandableListView expand or collapse the group itself,
			// which then fires the expand and collapse listeners below.
			return false;
		}
	}

	private class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
		@Override
		public void onGroupExpand(int groupPosition) {
			// The adapter is told the group's new state: 1 here for expanded and 0 on collapse.
			expandableAdapter.onHeadViewClick(groupPosition, 1);
		}
	}

	private class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
		public void onGroupCollapse(int groupPosition) {
			expandableAdapter.onHeadViewClick(groupPosition, 0);
		}
	}

	private AdapterView.OnItemClickListener clusterItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			StudyMessage message = new StudyMessage();
			String accountName = PreferencesUtils.getSharePreStr(context,
					"account_username").trim();
			// The cluster's id is used as the receiver's JID; clusters are sent with type 2 and
			// level 4.
			message.setToJid(clusters.get(position).getId());
			message.setToName(clusters.get(position).getName());
			message.setFromJID(accountName);
			message.setImgContent(imageContent);
			Intent intent = new Intent();
			intent.putExtra("notifymessage", message);
			intent.putExtra("type", 2);
			intent.putExtra("level", 4);
			intent.putExtra("from", 1);
			intent.setClass(context, MoreFormatActivity.class);
			context.startActivity(intent);
		}
	};

	private AdapterView.OnItemClickListener rousterItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The placeholder is replaced at once; an invalid position throws inside the try, so
			// the click then only prints the stack trace and opens nothing.
			StudyRouster rouster = new StudyRouster();
			try {
				rouster = rousters.get(position);
				if (null != itemClickCallBack)
					itemClickCallBack.onItemClick();
				StudyMessage message = new StudyMessage();
				String accountName = PreferencesUtils.getSharePreStr(context,
						"account_username").trim();
				message.setToJid(rouster.getJid());
				message.setToName(rouster.getNickName());
				message.setLevel(rouster.getLevel());
				message.setFromJID(accountName);
				message.setImgContent(imageContent);
				Intent intent = new Intent();
				// Every roster is sent with type 1, and the roster's level picks the extra: level
				// 1 stays 1 and any other level is sent as 3.
				if (rouster.getLevel() == 1) {
					intent.putExtra("level", 1);
					intent.putExtra("type", 1);
				} else {
					intent.putExtra("type", 1);
					intent.putExtra("level", 3);
				}
				intent.putExtra("from", 1);

				intent.putExtra("notifymessage", message);
				intent.setClass(context, MoreFormatActivity.class);
				context.startActivity(intent);
				// The popup closes after a roster is chosen, and only if it is still showing.
				if (isShowing()) {
					dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Group-tab adapter over clusters; it relies on accountName and imageLoader, which onClick
	 * sets before attaching it.
	 */
	private class ClusterListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ClusterListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return clusters.size();
		}

		@Override
		public Object getItem(int position) {
			return clusters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder item;

			if (convertView != null) {
				item = (ViewHolder) convertView.getTag();
			} else {
				item = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_chat_child_item,
						null);
				item.name = (TextView) convertView.findViewById(R.id.nick);
				item.content = (TextView) convertView
						.findViewById(R.id.signature);
				item.photo = (ImageView) convertView
						.findViewById(R.id.head_photo);
				item.image = (ImageView) convertView
						.findViewById(R.id.can_edit);
				convertView.setTag(item);
			}
			StudyCluster cluster = clusters.get(position);

			item.name.setText(cluster.getName());
			item.content.setText(cluster.getRemark());
			// The can_edit marker appears only on clusters whose manager equals the logged-in
			// account name.
			if (accountName.equals(cluster.getManager())) {
				item.image.setVisibility(View.VISIBLE);
			} else {
				item.image.setVisibility(View.GONE);
			}
			// The default cluster head is set as the background first, so the row has an image
			// while showImage loads the cluster's head photo.
			item.photo.setBackgroundResource(R.drawable.cluster_head);
			imageLoader.showImage(cluster.getHeadPhoto(), item.photo);

			return convertView;
		}

	}
}
