/*
 * Lets the user pick who receives an already-built chat message, passed in the "mess" intent
 * extra, then confirm and send it. A row of tabs, built from two fixed entries plus the
 * address-book groups, switches between three lists: recent conversations, class clusters, and an
 * expandable list of groups with their contacts. Each list click goes through showDialog, which
 * shows a confirmation with a summary of the message. On confirm it retargets the shared message
 * object, hands it to EncodeSendMessageThread, opens the matching chat screen and finishes.
 * selectType refills the shared lists from the database and needs the three adapters that
 * initViews creates first.
 */
package com.mx.garrano.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.adapter.ForwardMemberAdapter;
import com.mx.garrano.adapter.GroupAdapter;
import com.mx.garrano.asynctask.EncodeSendMessageThread;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.group.ImageAsy;
import com.mx.garrano.group.ViewHolder;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.NotificationChatActivity;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.ForwardDialog;
import com.mx.garrano.view.SearchEveryOne;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class SelectForwardMemberActivity extends BaseActivity implements
		View.OnClickListener {

	private String userName;
	private TextView titleView;
	private ImageView searchView;
	/**
	 * Shown in the title bar; its text is the same as the "send to" caption used by the cluster
	 * dialogs.
	 */
	private String title = "发送到";
	private ForwardMemberAdapter forwardMemberAdapter;
	/**
	 * The user's own jid, read from preferences; loadGroups2 uses it to drop the user from each
	 * contact group.
	 */
	private String userJid = "";
	private String token = "";
	private StudyRouster selectedRouster;
	private LinearLayout l_layout;
	public DisplayImageOptions options_group;
	/**
	 * 消息对象
	 */
	private StudyMessage message = new StudyMessage();
	private ListView listView;
	private ListView listView1;
	private SearchEveryOne searchPopup;
	private ExpandableListView exlv;
	private ArrayList<String> Titles = new ArrayList<String>();// 名称集合
	private ArrayList<Integer> Ids = new ArrayList<Integer>();// 类别id集合
	/**
	 * Position of the highlighted tab in Titles, Ids and the children of l_layout; 0 is the fixed
	 * recent-chat tab.
	 */
	private int index = 0;
	private DisplayImageOptions options;
	private ImageAsy imageAsync;
	private GroupAdapter groupAdapter;
	private int width_1 = 0;
	/**
	 * Id of the tab on show, passed to selectType; starting at 0 makes the recent-chat list the
	 * first one visible.
	 */
	private int originId = 0;
	private List<StudyRouster> rosterlist = new ArrayList<StudyRouster>(), listtype1 = new ArrayList<StudyRouster>(), listtype3 = new ArrayList<StudyRouster>(), listtype5 = new ArrayList<StudyRouster>(), listtype6 = new ArrayList<StudyRouster>(), listtype0 = new ArrayList<StudyRouster>();
	private SelectRecentlyAdapter selectRecentlyAdapter;
	/**
	 * The click listeners read rows by position from these lists, so they are the very lists
	 * handed to the adapters and are only cleared and refilled in place: list feeds the expandable
	 * view, list2 the clusters, list3 holds all recent messages and list1 the filtered ones.
	 */
	final List<StudyGroup> list = new ArrayList<StudyGroup>();
	final List<StudyCluster> list2 = new ArrayList<StudyCluster>();
	final List<StudyMessage> list1 = new ArrayList<StudyMessage>();
	final List<StudyMessage> list3 = new ArrayList<StudyMessage>();
	private int headRadius;
	private List<StudyGroup> delgroups = new ArrayList<StudyGroup>();
	/**
	 * Records each tab id the user has switched to, without duplicates.
	 */
	private List<Integer> list0 = new ArrayList<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_member);
		initTitleBar(title);
		userJid = PreferencesUtils.getSharePreStr(this, "account_username");
		token = PreferencesUtils.getSharePreStr(this, "TOKEN");
		// The caller must supply a StudyMessage under "mess"; a null extra would fail on the next
		// line.
		message = (StudyMessage) getIntent().getSerializableExtra("mess");
		message.setAppointJids("");
		initViews();
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		// Must be set before loadGroups runs, because init_select splits this width among the
		// tabs.
		width_1 = DeviceUtils.getScreenWidth(this);
		findViewById(R.id.layout_selectname).setVisibility(View.GONE);
		l_layout = (LinearLayout) findViewById(R.id.category_layout_attendance);
		listView = (ListView) findViewById(R.id.listview);
		listView1 = (ListView) findViewById(R.id.listview1);
		exlv = (ExpandableListView) findViewById(R.id.expand_listview);
		loadGroups();
		// Converts 23dp to pixels, e.g. 46 px at a density of 2.0; used as the corner radius for
		// heads and, doubled, for rounding cached head bitmaps.
		headRadius = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 23, getResources()
						.getDisplayMetrics());
		// 加载头像配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.cluster_head)
				.showImageForEmptyUri(R.drawable.cluster_head)
				.showImageOnFail(R.drawable.cluster_head).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(headRadius)).build();

		// Cluster heads in the recent list use these options: no loading placeholder and a fixed
		// radius of 90 px, not headRadius.
		options_group = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.cluster_head)
		.showImageOnFail(R.drawable.cluster_head).cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(90)).build();

		imageAsync = new ImageAsy(this, options, R.drawable.cluster_head);
		userName= PreferencesUtils.getSharePreStr(this, "account_username").trim();
		groupAdapter = new GroupAdapter(this,userName ,imageAsync);
		listView.setAdapter(groupAdapter);
		selectRecentlyAdapter = new SelectRecentlyAdapter(this);
		listView1.setAdapter(selectRecentlyAdapter);
		forwardMemberAdapter = new ForwardMemberAdapter(this);
		exlv.setAdapter(forwardMemberAdapter);
		exlv.setGroupIndicator(null);
		// originId is still 0 here, so the recent-chat list is the one first shown.
		selectType(originId);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows map to list2 because groupAdapter was given that list by reference; the
				// chosen cluster is sent as type 6.
				String clusterName = list2.get(position).getName();
				String clusterId = list2.get(position).getId();
				String summary = Utils.getSummary(SelectForwardMemberActivity.this,
						message);
				showDialog(clusterName, summary, "发送到", 6,clusterId);
			}

		});
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String toName = list1.get(position).getToName();
				int type1 = list1.get(position).getAccountType();
				// Only type 6 (cluster) and type 2 (person) rows reach list1, so the dialog type
				// is always one that showDialog sends.
				String caption=(type1==6)?"发送到":"发送给";
				String toJid = list1.get(position).getToJid();
				String summary = Utils
						.getSummary(SelectForwardMemberActivity.this, message);
				showDialog(toName, summary, caption, type1, toJid);
			}
		});
		exlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Reads the contact from list, the list given to forwardMemberAdapter; returning
				// true marks the click as handled.
				String nickName = list.get(groupPosition).getRousterList()
						.get(childPosition).getNickName();
				String jid = list.get(groupPosition).getRousterList()
						.get(childPosition).getJid();
				String summary = Utils
						.getSummary(SelectForwardMemberActivity.this, message);
				showDialog(nickName, summary, "发送给", 2, jid);
				return true;
			}

		});

	}

	/**
	 * 选择对应种类然后显示
	 */
	private void selectType(int id) {
		// Ids 5, 1 and 3 all load groups of that type into the expandable list; they differ only
		// in which rosterlist is assigned.
		if (id == 5) {
			rosterlist = listtype5;
			list.clear();
			listView.setVisibility(View.GONE);
			listView1.setVisibility(View.GONE);
			exlv.setVisibility(View.VISIBLE);
			loadGroups2(list, id);
			forwardMemberAdapter.SetType(0);
			forwardMemberAdapter.setGroups(list);
		} else if (id == 1) {
			rosterlist = listtype1;
			list.clear();
			listView.setVisibility(View.GONE);
			listView1.setVisibility(View.GONE);
			exlv.setVisibility(View.VISIBLE);
			loadGroups2(list, id);
			forwardMemberAdapter.SetType(0);
			forwardMemberAdapter.setGroups(list);
		} else if (id == 3) {
			rosterlist = listtype3;
			list.clear();
			listView.setVisibility(View.GONE);
			listView1.setVisibility(View.GONE);
			exlv.setVisibility(View.VISIBLE);
			loadGroups2(list, id);
			forwardMemberAdapter.SetType(0);
			forwardMemberAdapter.setGroups(list);

		} else if (id == 6) {// 班群
			// Clusters show in the plain list; the recent and expandable lists are hidden.
			rosterlist = listtype6;
			list2.clear();
			listView.setVisibility(View.VISIBLE);
			listView1.setVisibility(View.GONE);
			exlv.setVisibility(View.GONE);
			loadClusters(list2);
			groupAdapter.setmList(list2);
		} else if (id == 0) {// 最近
			rosterlist = listtype0;
			list1.clear();
			list3.clear();
			listView1.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			exlv.setVisibility(View.GONE);
			// Keeps cluster conversations, and person conversations except message types 200, 201
			// and 202; e.g. a type-2 entry with message type 201 is left out of list1.
			loadMessages(list3);
			for (StudyMessage m : list3) {
				int t = m.getAccountType();
				int ms=m.getMessageType();
				if (t == 6) {
					list1.add(m);
				}
				if (t == 2 && ms!=200&& ms!=201&& ms!=202) {
					list1.add(m);
				}
			}
			selectRecentlyAdapter.setList(list1);
		}
		// Id 4 is never passed in practice, because Ids maps group type 2 to 5 and others keep
		// their own type. A type-4 group adds neither an id nor a title.
		if (id != 4) {
			forwardMemberAdapter.notifyDataSetChanged();
			selectRecentlyAdapter.notifyDataSetChanged();
			groupAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(String name) {
		// The back area routes to onClick, which finishes the activity.
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.content_info);
		titleView.setText(name);
		searchView = (ImageView) findViewById(R.id.iv_search);
		searchView.setVisibility(View.VISIBLE);
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on each tap, in mode 0 and carrying the message being
				// forwarded.
				searchPopup = new SearchEveryOne(
						SelectForwardMemberActivity.this, 0, message);
				// The negative y offset lifts the popup by the title's height so it covers the
				// title bar.
				searchPopup.showAsDropDown(titleView, 0,
						-titleView.getHeight());
			}
		});
	}

	/**
	 * 加载班群列表
	 */
	private void loadClusters(List<StudyCluster> list2) {
		// Fills list2 in place, so groupAdapter, which holds the same list, sees the rows.
		DBManager.Instance(this).getClusterDb().queryClusterList(list2);

	}

	/**
	 * Loads the groups of toType into list, fills each group's own member list, takes the user out
	 * of it, then drops groups left without members.
	 */
	private void loadGroups2(List<StudyGroup> list, int toType) {
		DBManager.Instance(this).getRousterDb()
				.queryAddressBookGroup(list, toType, 0);
		int i1 = 0;
		for (; i1 < list.size(); i1++) {
			DBManager
					.Instance(SelectForwardMemberActivity.this)
					.getRousterDb()
					.queryRousterByGroupId(list.get(i1).getGroupId(),
							list.get(i1).getRousterList(), 0);
			// The scan keeps in selectedRouster the last member whose jid equals userJid, and that
			// roster is then removed from the group.
			if (list.get(i1).getRousterList()!=null && list.get(i1).getRousterList().size()>0) {
				for (int i = 0; i < list.get(i1).getRousterList().size(); i++) {
					if (list.get(i1).getRousterList().get(i).getJid()
							.equals(userJid)) {
						selectedRouster = list.get(i1).getRousterList().get(i);
					}
				}
				list.get(i1).getRousterList().remove(selectedRouster);
			}
			// Empty or null member lists mark the group for removal; removing only after the loop
			// keeps the index walk over list stable.
			if (list.get(i1).getRousterList() == null || list.get(i1).getRousterList().size() == 0) {
				delgroups.add(list.get(i1));
			}
		}
		list.removeAll(delgroups);
	}

	private void loadGroups() {
		// Queries groups using originId, still 0 here, with a last argument of 1, where
		// loadGroups2 passes 0.
		List<StudyGroup> localgroups = new ArrayList<StudyGroup>();
		DBManager
				.Instance(this)
				.getRousterDb()
				.queryAddressBookGroup(localgroups, originId, 1);
		// The first two tabs are fixed: recent chats with id 0 and friends with id 5. Each
		// database group whose type is not 4 then adds an id and a title, so Titles and Ids stay
		// the same length and position.
		Titles.clear();
		Ids.clear();
		Titles.add("最近聊天");
		Ids.add(0);
		Titles.add("好友");
		Ids.add(5);
		for (int i = 0; i < localgroups.size(); i++) {
			String s = localgroups.get(i).getName();
			int grouptype = localgroups.get(i).getToType();
			if (grouptype != 4) {
				// A type-2 group keeps its own title but selects the same list as the friends tab.
				if (grouptype == 2) {
					Ids.add(5);
				} else {
					Ids.add(grouptype);
				}
				Titles.add(s);
			}
		}
		// Tabs can only be built once Titles is complete, since each takes an equal share of the
		// width.
		init_select();
	}
	
	private void loadMessages(List<StudyMessage> list3){
		// Fills list3 in place; selectType filters it into list1 afterwards.
		DBManager.Instance(this)
		.getNotifyMessageDb()
		.queryMessageRecentlyMessageList(list3, -1);
	}

	private void init_select() {
		// Theme color for the selected tab's text and underline; other tabs use grey text and a
		// white line.
		int theme = AppUtils.getTopSectionColor(SelectForwardMemberActivity.this);
		for (int i = 0; i < Titles.size(); i++) {
			View rl = getLayoutInflater().inflate(
					R.layout.receiver_classify_item, null);

			final TextView name = (TextView) rl.findViewById(R.id.name);
			final TextView line = (TextView) rl.findViewById(R.id.line);
			// Equal share per tab by integer division, e.g. 1080 px over 4 titles gives 270 px
			// each.
			name.setWidth(width_1 / Titles.size());
			line.setWidth(width_1 / Titles.size());

			if (i == index) {
				name.setTextColor(theme);
				line.setBackgroundColor(theme);
			} else {
				name.setTextColor(Color.parseColor("#999999"));
				line.setBackgroundColor(Color.parseColor("#ffffff"));

			}
			// Final copy of the loop index so each listener knows its own tab.
			final int i1 = i;
			rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
					// Compares titles, not positions, so tapping a tab whose title equals the
					// current one's does nothing.
					if (!Titles.get(i1).equals(Titles.get(index))) {
						// index still points at the old tab here, and children were added in
						// Titles order, so this resets the old tab before index moves.
						View rls = l_layout
								.getChildAt(index);
						TextView text2 = (TextView) rls.findViewById(R.id.name);
						TextView line2 = (TextView) rls.findViewById(R.id.line);
						text2.setTextColor(Color.parseColor("#999999"));
						line2.setBackgroundColor(Color.parseColor("#ffffff"));
						index = i1;
						name.setTextColor(theme);
						line.setBackgroundColor(theme);
						// Ids and Titles share positions, so i1 gives the tab's list id.
						originId = Ids.get(i1);
						selectType(originId);
						if (!list0.contains(originId)) {
							list0.add(originId);
						}
					}
					}catch(Exception ex){
						// Any failure while switching tabs is printed and the tap is otherwise
						// ignored.
						ex.printStackTrace();
					}
				}
			});
			name.setText(Titles.get(i));
			l_layout.addView(rl, l_layout.getChildCount());
		}
	}

	@Override
	public void onClick(View v) {
		// Any of the three ids closes the picker.
		switch (v.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			this.finish();
			break;
		}
	}

	/**
	 * Rows for recent conversations: a name and a round head image per message in mList1.
	 */
	public class SelectRecentlyAdapter extends BaseAdapter {
		private java.util.List<StudyMessage> mList1;
		private LayoutInflater mInflater;

		public SelectRecentlyAdapter(Context context) {
			mList1 = new ArrayList<StudyMessage>();
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList1.size();
		}

		@Override
		public Object getItem(int position) {
			return mList1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public java.util.List<StudyMessage> getList() {
			return mList1;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			ViewHolder holder1;
			if (contentView == null) {
				contentView = mInflater.inflate(R.layout.cluster_child_item,
						null);
				holder1 = new ViewHolder();

				holder1.name = (TextView) contentView.findViewById(R.id.nick);

				holder1.photo = (ImageView) contentView
						.findViewById(R.id.head_photo);

				contentView.findViewById(R.id.signature).setVisibility(
						View.GONE);
				contentView.setTag(holder1);
			} else {
				holder1 = (ViewHolder) contentView.getTag();
			}
			StudyMessage rm = mList1.get(position);
			// Looks up the contact for this row's jid on each getView call, to fill the name and
			// cached head.
			StudyRouster rouster = DBManager
					.Instance(SelectForwardMemberActivity.this).getRousterDb()
					.queryByJid("", rm.getToJid());
			// Name falls back from the message's toName, to the contact's nickname, to the raw
			// jid.
			if (rm.getToName().length() > 0) {
				holder1.name.setText(rm.getToName());
			} else if (rouster != null) {
				holder1.name.setText(rouster.getNickName());
			} else {
				holder1.name.setText(rm.getToJid());
			}

			// The cached head bytes are used only when the contact's stored head URL equals the
			// message's image URL; the early return keeps the image loader from replacing it.
			if (rouster != null && rouster.getHeadImage() != null
					&& rouster.getHeadImage().length > 0
					&& rouster.getHeadUrl().equals(rm.getToImageURL())) {
				Bitmap imagebp = Utils.Bytes2Bimap(rouster.getHeadImage());
				if (imagebp != null) {
					imagebp = ImageTools.bitmap2Round(imagebp, headRadius * 2);
					holder1.photo.setImageBitmap(imagebp);
					return contentView;
				}
			}

			// Person rows load the message's image URL; cluster rows fetch the cluster's head
			// photo from the database first.
			if (rm.getAccountType() == 2) {
				ImageLoader.getInstance().displayImage(rm.getToImageURL(),
						holder1.photo, options);
			} else if(rm.getAccountType()==6){
				StudyCluster cluster = new StudyCluster();
				DBManager.Instance(SelectForwardMemberActivity.this).getClusterDb().queryOneCluster(cluster, rm.getToJid());
				ImageLoader.getInstance().displayImage(cluster.getHeadPhoto(),
						holder1.photo, options_group);
			}
			return contentView;
		}

		/**
		 * Keeps the given list by reference; the activity refills list1 in place, so
		 * notifyDataSetChanged shows new rows.
		 */
		public void setList(java.util.List<StudyMessage> list1) {
			this.mList1 = list1;
		}

	}
	

	/**
	 * Type 2 sends to a person and type 6 to a cluster; for any other type the send button only
	 * finishes the activity.
	 */
	public void showDialog(final String sendee, String summary, String title,
			final int type, final String jid) {
		ForwardDialog.Builder builder = new ForwardDialog.Builder(this);
		builder.setTitle(title);
		builder.setSendee(sendee);
		builder.setMessContext(summary);
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("发送",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();

						if (type == 2) {// 个人

							// Offline: shows the error and dismisses, returning before finish so
							// the user stays on the picker.
							if (!StudyApplication.mIsNetConnect) {// 没有可用网络
								PreferencesUtils.showMsg(
										SelectForwardMemberActivity.this,
										getString(R.string.net_error));
								dialog.dismiss();
								return;
							}
							// The same message object from the intent is retargeted; its id is
							// cleared and level 2 set before it goes to the send thread in mode 0.
							message.setId("");
							message.setToJid(jid);
							message.setToName(sendee);
							message.setLevel(2);
							new EncodeSendMessageThread(
									SelectForwardMemberActivity.this, message,
									0).excueThread();

							dialog.dismiss();
							// Extras are read back from the message after retargeting, so they
							// name the chosen recipient.
							intent.putExtra("ID", message.getToJid());
							intent.putExtra("NICK", message.getToName());
							intent.putExtra("IMAGEURL",
									message.getToImageURL());
							intent.setClass(SelectForwardMemberActivity.this,
									ChatActivity.class);
							startActivity(intent);
						} else if (type == 6) {

							if (!StudyApplication.mIsNetConnect) {// 没有可用网络
								PreferencesUtils.showMsg(
										SelectForwardMemberActivity.this,
										getResources().getString(
												R.string.net_connect_failed));
								// Offline cluster sends return before finish, so the picker stays
								// open.
								return;
							}

							message.setId("");
							message.setToJid(jid);// 班群JID
							message.setToName(sendee);
							// Cluster sends clear the recipient image, use level 4, and take the
							// sender name and head URL from the user's profile when it exists.
							message.setToImageURL("");

							message.setLevel(4);
							StudyRouster myInfo = KernerHouse.instance().getMyInfo(
									SelectForwardMemberActivity.this);
							if (myInfo != null) {
								message.setFromImageURL(myInfo.getHeadUrl());
								message.setFromName(myInfo.getNickName());
							}

							// Mode 2 here, where person sends use mode 0.
							new EncodeSendMessageThread(
									SelectForwardMemberActivity.this, message,
									2).excueThread();
							dialog.dismiss();

							intent.putExtra("NAME", message.getToName());
							intent.putExtra("ID", message.getToJid());
							// The cluster passed to the chat screen starts with only its id and is
							// then filled from the database by that id.
							StudyCluster cluster = new StudyCluster();
							cluster.setId(message.getToJid());
							intent.putExtra("cluster", cluster);
							intent.putExtra("accountType", 6);

							DBManager
									.Instance(SelectForwardMemberActivity.this)
									.getClusterDb()
									.queryOneCluster(cluster, message.getToJid());
							intent.setClass(SelectForwardMemberActivity.this,
									NotificationChatActivity.class);
							startActivity(intent);

						}
							// Reached after either successful send and for other types; both
							// offline branches return before it.
							finish();
						
					}
				});
		// The dialog is built from the builder settings above and shown at once.
		builder.create().show();
	}

}
