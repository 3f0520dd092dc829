/*
 * Lets the user pick who receives a notice or a shared resource, one category tab at a time, and
 * returns that choice. The server's category list builds the tabs, and loadContent fills the
 * chosen tab. Type 4 is a flat list where only one contact can be picked. Types 1, 3, 5 and 7 show
 * expandable groups whose member choices pile up in selectedMembers, which points at that tab's
 * own list. The save button either returns the choice to the caller with result code 99 or, when
 * "from" is 3, shares a resource to the chosen ids.
 */
package com.mx.garrano.notify.adjust;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.HttpGetNetData;
import com.campus.res.bean.ResEvent;
import com.mx.garrano.R;
import com.mx.garrano.adapter.FastSelExpandable;
import com.mx.garrano.adapter.FjcAdpter;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectNotifyMemberActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView titleView;
	private TextView saveView;
	private LinearLayout categoryLayout;
	private ExpandableListView expandListView;
	private DisplayImageOptions imageOptions;
	private int avatarRadius;
	private ListView listView;
	private RousterAdapter rousterAdapter;
	private FastSelExpandable groupAdapter;
	private TextView selectNameView;
	/**
	 * Initial title text, passed to initTitleBar in onCreate.
	 */
	private String hintText = "请选择接收人";

	private String userName = "";
	private String token = "";

	/**
	 * groupNames and groupTypes are parallel lists filled from the server: index i gives the tab
	 * label and the type that loadContent receives for tab i.
	 */
	private ArrayList<String> groupNames = new ArrayList<String>();
	private ArrayList<Integer> groupTypes = new ArrayList<Integer>();
	/**
	 * Index of the highlighted tab in categoryLayout; the tab click handler reads it to restyle
	 * the old tab.
	 */
	private int selectedTabIndex = 0;
	private int screenWidth = 0;
	/**
	 * Type of the tab now shown; onClick uses it to choose what to return or share.
	 */
	private int currentType = 0;
	/**
	 * Type requested by the caller through the "type" extra; 0 means none, and the first tab is
	 * used.
	 */
	private int initType = 0;
	private int memberNum = 0;
	/**
	 * Contacts for the type-4 list, read from the database once and then reused, so their
	 * selection flags survive tab switches.
	 */
	private List<StudyRouster> contactRousters = new ArrayList<StudyRouster>();
	/**
	 * Scratch list of members with distinct jids, used to build the name line without repeats.
	 */
	private List<StudyRouster> uniqueRousters = new ArrayList<StudyRouster>();
	private StudyRouster selectedRouster;
	private StudyRouster ownRouster;

	/**
	 * Always assigned one of the four per-type lists below, so adding to it also adds to that
	 * tab's list.
	 */
	private List<StudyRouster> selectedMembers = new ArrayList<StudyRouster>();
	private List<StudyRouster> presetRousters = new ArrayList<StudyRouster>();
	/**
	 * Per-tab selections for types 1, 7, 3 and 5; loadContent uses them to restore choices when a
	 * tab is opened again.
	 */
	private List<StudyRouster> typeOneRousters = new ArrayList<StudyRouster>();
	private List<StudyRouster> typeSevenRousters = new ArrayList<StudyRouster>();
	private List<StudyRouster> typeThreeRousters = new ArrayList<StudyRouster>();
	private List<StudyRouster> typeFiveRousters = new ArrayList<StudyRouster>();
	private List<StudyGroup> groupList = new ArrayList<StudyGroup>();
	private List<StudyGroup> presetGroups = new ArrayList<StudyGroup>();
	/**
	 * Collects groups left with no members; it is never cleared, so it grows across loads.
	 */
	private List<StudyGroup> emptyGroups = new ArrayList<StudyGroup>();
	/**
	 * lastExpandedGroup and lastExpandTime let shouldExpand skip repeat status fetches for the
	 * same group.
	 */
	private StudyGroup lastExpandedGroup;
	private long lastExpandTime;
	/**
	 * Minimum seconds between two status fetches for the same group.
	 */
	private final int maxIntervalSec = 9;
	/**
	 * Types already loaded once; from the second visit on, their saved per-type selection is
	 * applied.
	 */
	private List<Integer> loadedTypes = new ArrayList<Integer>();
	/**
	 * True until the first loadContent finishes, so the caller's presets apply only to that first
	 * load.
	 */
	private boolean firstLoad = true;
	private String selectedNames = "";
	/**
	 * The contact picked in the type-4 list, given in the "addPub" extra and later replaced by the
	 * user's pick.
	 */
	private StudyRouster pubRouster;
	private String shareUrl = "";
	private String selectedIds = "";
	private String resId = "";
	private String resUserName = "";
	private String resTitle = "";
	private String resPic = "";
	/**
	 * 3 means share mode, where the save button sends the choice to the server instead of
	 * returning it.
	 */
	private int sourceFrom = 1;
	
	/**
	 * Binds the list views and the group adapter, then starts the category request; the tabs and
	 * the content appear only once that reply comes back.
	 */
	private void initView() {
		categoryLayout = (LinearLayout) findViewById(R.id.category_layout_attendance);
		listView = (ListView) findViewById(R.id.listview);
		expandListView = (ExpandableListView) findViewById(R.id.expand_listview);
		screenWidth = DeviceUtils.getScreenWidth(this);
		groupAdapter = new FastSelExpandable(this);
		expandListView.setAdapter(groupAdapter);
		expandListView.setGroupIndicator(null);
		selectNameView = (TextView) findViewById(R.id.tv_selectname);
		
		loadGroups();
	}

	/**
	 * Fills the screen for one tab type. Presets from the intent apply only on the first load of
	 * initType. On later visits the tab's saved per-type list becomes the preset, so earlier
	 * choices are checked again in the freshly loaded groups.
	 */
	private void loadContent(final int type) {
		List<StudyGroup> groups = new ArrayList<StudyGroup>();
		List<StudyGroup> preGroups = new ArrayList<StudyGroup>();
		List<StudyRouster> preRousters = new ArrayList<StudyRouster>();
		// selectRootFlagHelper shows the preset names right away, before the groups are loaded.
		if (initType != 0 && initType == type && firstLoad) {
			preGroups = presetGroups;
			preRousters = presetRousters;
			selectRootFlagHelper();
		}
		// Replaces preRousters (and so any intent preset rosters) once this type is in
		// loadedTypes; buildGroupTabs adds the type only after the first load.
		if (loadedTypes.contains(type)) {
			if (type == 1) {
				preRousters = typeOneRousters;
			} else if (type == 7) {
				preRousters = typeSevenRousters;
			} else if (type == 3) {
				preRousters = typeThreeRousters;
			} else if (type == 5) {
				preRousters = typeFiveRousters;

			}
		}
		// True when neither groups nor members are preselected, and then the save button stays
		// hidden until the user picks someone.
		boolean isSelectNone = (((preGroups != null && preGroups.size() != 0) || (preRousters != null && preRousters
				.size() != 0)) ? false : true);
		if (isSelectNone) {
			saveView.setVisibility(View.GONE);
		} else {
			saveView.setVisibility(View.VISIBLE);
		}
		// Type 4 is a single-choice flat contact list, and it does not use the group adapter.
		if (type == 4) {
			if (contactRousters.size() == 0) {
				DBManager.Instance(SelectNotifyMemberActivity.this).getRousterDb()
						.queryRousterByGroupId("", contactRousters, 4);
			}
			selectedNames = "";
			// On the first load, each contact whose jid matches the caller's pubRouster is
			// checked; on later loads, the last contact still checked becomes pubRouster.
			if (pubRouster != null && firstLoad) {
				for (int i = 0; i < contactRousters.size(); i++) {
					if (pubRouster.getJid().equals(contactRousters.get(i).getJid())) {
						contactRousters.get(i).setSel(true);
					}
				}
				selectedNames = pubRouster.getNickName();
				saveView.setVisibility(View.VISIBLE);
			} else {
				for (int i = 0; i < contactRousters.size(); i++) {
					if (contactRousters.get(i).getSel()) {
						pubRouster = contactRousters.get(i);
						selectedNames = contactRousters.get(i).getNickName();
						saveView.setVisibility(View.VISIBLE);
					}
				}
			}

			selectNameView.setText(selectedNames);
			rousterAdapter = new RousterAdapter(this);
			listView.setAdapter(rousterAdapter);
			rousterAdapter.setList(contactRousters);

			titleView.setText("请选择接收人");
			expandListView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			// Tapping a contact toggles it and then unchecks every other row, so at most one
			// contact is selected and the save button follows that state.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					StudyRouster mRouster = rousterAdapter.getList().get(position);
					if (!mRouster.getSel()) {
						mRouster.setSel(true);
						saveView.setVisibility(View.VISIBLE);
						selectedRouster = mRouster;
						selectedNames = mRouster.getNickName();
					} else {
						mRouster.setSel(false);
						saveView.setVisibility(View.GONE);
						selectedNames = "";
						selectedRouster = null;
					}

					for (int i = 0; i < rousterAdapter.getList().size(); i++) {
						if (i != position) {
							rousterAdapter.getList().get(i).setSel(false);
						}

					}
					selectNameView.setText(selectedNames);
					rousterAdapter.notifyDataSetChanged();
				}
			});

		} else if (type == 1) {
			// From here on selectedMembers points at typeOneRousters, so onFresh and setSelct
			// write this tab's choices into its own list.
			selectedMembers = typeOneRousters;
			groups.clear();
			listView.setVisibility(View.GONE);
			expandListView.setVisibility(View.VISIBLE);
			loadGroupsAndRousters(groups, type);
			selectedNames = "";
			// Runs after loadGroupsAndRousters because it checks flags on the member objects that
			// were just loaded.
			syncSelection(preGroups, groups, preRousters);
			groupAdapter.SetType(0);
			groupAdapter.setGroups(groups);
			// Collapses the groups so a refilled list starts folded.
			collapseAllGroups();
			groupAdapter.setShowOnline(true);
			groupAdapter.setExpandedListener(createExpandListener());
		} else if (type == 7) {
			selectedMembers = typeSevenRousters;
			groups.clear();
			listView.setVisibility(View.GONE);
			expandListView.setVisibility(View.VISIBLE);
			loadGroupsAndRousters(groups, type);
			selectedNames = "";
			syncSelection(preGroups, groups, preRousters);
			groupAdapter.SetType(1);
			groupAdapter.setGroups(groups);
			collapseAllGroups();
			groupAdapter.setShowOnline(false);
			// Type 7 gets no expand listener, so expanding its groups fetches no member status.
			groupAdapter.setExpandedListener(null);
		} else if (type == 3) {
			selectedMembers = typeThreeRousters;
			groups.clear();
			listView.setVisibility(View.GONE);
			expandListView.setVisibility(View.VISIBLE);
			loadGroupsAndRousters(groups, type);
			selectedNames = "";
			syncSelection(preGroups, groups, preRousters);
			groupAdapter.SetType(0);
			groupAdapter.setGroups(groups);
			collapseAllGroups();
			groupAdapter.setShowOnline(true);
			groupAdapter.setExpandedListener(createExpandListener());
		} else if (type == 5) {
			selectedMembers = typeFiveRousters;
			groups.clear();
			listView.setVisibility(View.GONE);
			expandListView.setVisibility(View.VISIBLE);
			loadGroupsAndRousters(groups, type);
			selectedNames = "";
			syncSelection(preGroups, groups, preRousters);
			groupAdapter.SetType(0);
			groupAdapter.setGroups(groups);
			collapseAllGroups();
			groupAdapter.setShowOnline(true);
			groupAdapter.setExpandedListener(createExpandListener());
		}
		// The type-4 branch uses its own adapter, so the group adapter is refreshed only for
		// grouped tabs.
		if (type != 4) {
			groupAdapter.notifyDataSetChanged();
		}
		firstLoad = false;
	}

	private void initTitleBar(String title) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.content_info);
		titleView.setText(title);
		saveView = (TextView) findViewById(R.id.tv_save_modify);
		saveView.setText("确定");
		saveView.setOnClickListener(this);
	}

	/**
	 * Posts the share request. Only a JSON reply whose "ret" is "true" counts as success. On
	 * success it records the share history with the current names, posts an ADD_RECOMMEND event
	 * for resId and closes the screen. An empty reply or any other "ret" shows the failure toast.
	 */
	private void shareResource(final String ids, final String urls, int shareType) {
		MyApplication mApp = (MyApplication) getApplication();
		mApp.getNetInterFace().getShareRes(userName, ids, resTitle, urls, resUserName, resPic, shareType,
				new HttpGetNetData.HttpGetInterFace() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						JSONObject object;
						try {
							if (result != null && result.length() > 0) {
								object = new JSONObject(result);
								String retString = PreferencesUtils.isNull(object, "ret");
								if (retString != null && "true".equals(retString)) {
									recordShareHistory(ids, selectedNames);
									EventBus.getDefault().post(new ResEvent(resId, ResEvent.ADD_RECOMMEND));
									Toast.makeText(SelectNotifyMemberActivity.this, R.string.recommend_succeed,
											Toast.LENGTH_SHORT).show();
									finish();
								} else {
									Toast.makeText(SelectNotifyMemberActivity.this, R.string.recommend_failed,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(SelectNotifyMemberActivity.this, R.string.recommend_failed,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Loads the groups of one type from the local database, fills each group's members, takes the
	 * signed-in user out of every group, and then drops groups with no members.
	 */
	private void loadGroupsAndRousters(List<StudyGroup> groups, int type) {
		DBManager.Instance(SelectNotifyMemberActivity.this).getRousterDb()
				.queryAddressBookGroup(groups, type, 0);
		for (int i = 0; i < groups.size(); i++) {
			DBManager
					.Instance(SelectNotifyMemberActivity.this)
					.getRousterDb()
					.queryRousterByGroupId(groups.get(i).getGroupId(), groups.get(i).getRousterList(),
							0);
			if (groups.get(i).getRousterList() != null && groups.get(i).getRousterList().size() > 0) {
				for (int j = 0; j < groups.get(i).getRousterList().size(); j++) {
					if (groups.get(i).getRousterList().get(j).getJid().equals(userName)) {
						ownRouster = groups.get(i).getRousterList().get(j);
					}
				}
				// Removes ownRouster, the object found for the signed-in user's jid, so the sender
				// is not offered as a receiver.
				groups.get(i).getRousterList().remove(ownRouster);
			}

			if (groups.get(i).getRousterList() == null || groups.get(i).getRousterList().size() == 0) {
				emptyGroups.add(groups.get(i));
			}
		}
		// Empty groups are removed after the loop, because removing them inside it would shift the
		// indexes being walked.
		groups.removeAll(emptyGroups);
	}

	/**
	 * Marks each loaded group whose id matches a preset group, and checks all its members by
	 * passing the group's own member list as the preset. The name line lists every preset group in
	 * order, including ones that did not match any loaded group.
	 */
	private void markGroupsSelected(List<StudyGroup> groups, List<StudyGroup> preGroups) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < preGroups.size(); i++) {
			for (int j = 0; j < groups.size(); j++) {
				if (preGroups.get(i).getGroupId().equals(groups.get(j).getGroupId())) {
					groups.get(j).setSel(true);
					setSelct(groups.get(j), groups.get(j).getRousterList());
				}
			}
			if (i == 0) {
				builder.append(preGroups.get(i).getName());
			} else {
				builder.append(",").append(preGroups.get(i).getName());
			}
		}
		selectedNames = builder.toString();
		selectNameView.setText(selectedNames);
	}

	/**
	 * With no preset groups, members are checked one by one and the name line is built from the
	 * preset members, starting with the first one. With preset groups, whole groups are selected
	 * instead.
	 */
	private void syncSelection(List<StudyGroup> preGroups, List<StudyGroup> groups, List<StudyRouster> preRousters) {
		if (preGroups == null || preGroups.size() == 0) {
			selectGroupMembers(groups, preRousters);
			uniqueRousters.clear();
			StringBuilder builder = new StringBuilder();
			for (int j = 0; preRousters != null && j < preRousters.size(); j++) {
				if (j == 0) {
					uniqueRousters.add(preRousters.get(0));
					builder.append(preRousters.get(0).getNickName());
				} else if (!containsJid(uniqueRousters, preRousters.get(j))) {
					builder.append(",").append(preRousters.get(j).getNickName());
				}
			}
			selectedNames = builder.toString();
			selectNameView.setText(selectedNames);
		} else {
			markGroupsSelected(groups, preGroups);
		}
	}

	/**
	 * Throttles member-status fetches. A different group, or the first group after
	 * lastExpandedGroup was reset, always passes. The same group passes only after maxIntervalSec
	 * seconds. Example: expand A at 0 s gives true, again at 5 s gives false (5 < 9), and again at
	 * 10 s gives true.
	 */
	private boolean shouldExpand(StudyGroup group) {
		boolean shouldExpand = false;
		if (group != null) {
			if (lastExpandedGroup == null) {
				shouldExpand = true;
				lastExpandedGroup = group;
				lastExpandTime = System.currentTimeMillis();
			} else {
				if (lastExpandedGroup.getGroupId().equals(group.getGroupId())) {
					long diffMs = System.currentTimeMillis() - lastExpandTime;
					// Integer division drops the fraction, so 8999 ms counts as 8 s and does not
					// pass.
					long diffSec = Math.abs(diffMs / 1000);
					if (diffSec >= maxIntervalSec) {
						shouldExpand = true;
						lastExpandedGroup = group;
						lastExpandTime = System.currentTimeMillis();
					}
				} else {
					shouldExpand = true;
					lastExpandedGroup = group;
					lastExpandTime = System.currentTimeMillis();
				}
			}
		}
		return shouldExpand;
	}

	/**
	 * A member matches only when both jid and groupId match, so the same person in two groups
	 * counts as two entries.
	 */
	private boolean containsRouster(List<StudyRouster> preRousters, StudyRouster rouster) {
		if (preRousters == null || preRousters.size() == 0) {
			return false;
		}
		for (int i = 0; i < preRousters.size(); i++) {
			StudyRouster member = preRousters.get(i);
			if (member.getJid().equals(rouster.getJid()) && member.getGroupId().equals(rouster.getGroupId())) {
				return true;

			}
		}
		return false;
	}

	/**
	 * Asks the server for the receiver categories and builds one tab per entry. A "ret" of false
	 * shows the server's "msg". Any exception while parsing ends the callback with no tabs.
	 */
	private void loadGroups() {
		try {
			MyApplication mApp = (MyApplication) getApplication();
			mApp.getNetInterFace().getSendGroup(userName, token, 2, new HttpGetNetData.HttpGetInterFace() {

				@Override
				public void onStart() {
				}

				@Override
				public void onResult(String result) {
					try {
						if (result.length() <= 0) {
							Toast.makeText(SelectNotifyMemberActivity.this, DateUtil.getString(SelectNotifyMemberActivity.this, R.string.net_work_erro), Toast.LENGTH_SHORT)
									.show();
						} else {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.get("ret").equals(false)) {
								Toast.makeText(SelectNotifyMemberActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							} else {
								groupNames.clear();
								groupTypes.clear();
								JSONArray jsonGroupArray = jsonObject.getJSONArray("groups");
								for (int i = 0; i < jsonGroupArray.length(); i++) {
									JSONObject jsongroup = jsonGroupArray.getJSONObject(i);
									groupNames.add(jsongroup.getString("name"));
									// A "totype" of 2 from the server is stored as type 5, so the
									// tab loads the type-5 groups and lists.
									if (PreferencesUtils.isInt(jsongroup, "totype") == 2) {
										groupTypes.add(new Integer(5));
									} else {
										groupTypes.add(new Integer(PreferencesUtils.isInt(jsongroup, "totype")));
									}
								}

								if (groupNames.size() == 0) {
									Toast.makeText(SelectNotifyMemberActivity.this, "", Toast.LENGTH_SHORT).show();
								} else {
									// No break, so if several tabs share initType, the last of
									// them becomes the selected tab; with no match it stays 0.
									for (int i = 0; i < groupTypes.size(); i++) {
										if (initType == groupTypes.get(i)) {
											selectedTabIndex = i;
										}
									}
									buildGroupTabs();
								}
							}
						}
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Records the share for resId with the receiver ids and names; the reply is not used.
	 */
	private void recordShareHistory(String ids, String pName) {
		MyApplication mApp = (MyApplication) getApplication();
		mApp.getNetInterFace().getResShareHistory(resId, userName, resUserName, ids, pName, new HttpGetNetData.HttpGetInterFace() {

			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String result) {
			}
		});
	}

	/**
	 * Checks, in every group, the members found in preRousters, and marks a group selected once
	 * all of its members are checked.
	 */
	private void selectGroupMembers(List<StudyGroup> groups, List<StudyRouster> preRousters) {
		for (int i = 0; i < groups.size(); i++) {
			setSelct(groups.get(i), preRousters);
		}
	}

	/**
	 * Compares by jid only, unlike containsRouster, so one person in several groups counts once.
	 */
	private boolean containsJid(List<StudyRouster> rousters, StudyRouster rouster) {
		if (rousters == null || rousters.size() == 0) {
			return false;
		}
		for (int i = 0; i < rousters.size(); i++) {
			if (rousters.get(i).getJid().equals(rouster.getJid())) {
				return true;

			}
		}
		return false;
	}

	/**
	 * Builds one tab per receiver category returned by the server.
	 */
	private void buildGroupTabs() {
		// Each tab gets an equal share of the screen width, for example 1080 px over 4 tabs gives
		// 270 px each.
		final int selectColor = AppUtils.getTopSectionColor(this);
		for (int i = 0; i < groupNames.size(); i++) {
			View classifyItemView = getLayoutInflater().inflate(R.layout.receiver_classify_item, null);
			final TextView nameView = (TextView) classifyItemView.findViewById(R.id.name);
			final TextView lineView = (TextView) classifyItemView.findViewById(R.id.line);
			nameView.setWidth(screenWidth / groupNames.size());
			lineView.setWidth(screenWidth / groupNames.size());
			if (i == selectedTabIndex) {
				nameView.setTextColor(selectColor);
				lineView.setBackgroundColor(selectColor);
			} else {
				nameView.setTextColor(Color.parseColor("#999999"));
				lineView.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			final int position = i;
			classifyItemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						// Tabs are compared by name, so tapping the current tab, or any tab with
						// the same label, does nothing.
						if (groupNames.get(position).equals(groupNames.get(selectedTabIndex)))
							return;

						View olderView = categoryLayout.getChildAt(selectedTabIndex);
						TextView oldNameView = (TextView) olderView.findViewById(R.id.name);
						TextView oldLineView = (TextView) olderView.findViewById(R.id.line);
						oldNameView.setTextColor(Color.parseColor("#999999"));
						oldLineView.setBackgroundColor(Color.parseColor("#ffffff"));

						selectedTabIndex = position;
						nameView.setTextColor(selectColor);
						lineView.setBackgroundColor(selectColor);
						// do load
						currentType = groupTypes.get(position);
						// Resetting the throttle lets the first group expanded in the new tab
						// fetch its status right away.
						lastExpandedGroup = null;
						loadContent(currentType);
						// The type is marked as loaded only after loadContent, so the first visit
						// to a tab does not apply that tab's saved list.
						if (!loadedTypes.contains(currentType)) {
							loadedTypes.add(currentType);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			nameView.setText(groupNames.get(i));
			categoryLayout.addView(classifyItemView, categoryLayout.getChildCount());
		}
		// With no requested type, the tab at selectedTabIndex, 0 here, is loaded; otherwise
		// initType is loaded directly.
		if (initType == 0) {
			currentType = groupTypes.get(selectedTabIndex);
			loadContent(currentType);
			loadedTypes.add(currentType);
		} else {
			currentType = initType;
			loadContent(initType);
			loadedTypes.add(initType);
		}
	}

	/**
	 * Calls collapseGroup for each index below the list's count; any exception is only printed.
	 */
	private void collapseAllGroups() {
		try {
			int count = expandListView.getCount();
			for (int i = 0; i < count; i++) {
				expandListView.collapseGroup(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Used for types 1, 3 and 5. When a group is expanded and shouldExpand allows it, a MemberHelp
	 * fetches the group's member status, and the group list is redrawn when its listener fires.
	 */
	private FastSelExpandable.ExpandedListener createExpandListener() {
		return new FastSelExpandable.ExpandedListener() {
			@Override
			public void expand(StudyGroup groupGoods) {
				if (shouldExpand(groupGoods)) {
					MemberHelp help = new MemberHelp(SelectNotifyMemberActivity.this);
					help.setStatusListener(new MemberHelp.StatusListener() {
						@Override
						public void showStatus() {
							if (groupAdapter != null) {
								groupAdapter.notifyDataSetChanged();
							}
						}
					});
					help.getGroupMemberStatus(groupGoods);
				}
			}
		};
	}

	/**
	 * Shows the names of the preset groups, or of the preset members when no group was preset.
	 */
	private void selectRootFlagHelper() {
		selectedNames = "";
		StringBuilder builder = new StringBuilder();
		if (presetGroups != null && presetGroups.size() > 0) {
			for (int i = 0; i < presetGroups.size(); i++) {
				if (i == 0) {
					builder.append(presetGroups.get(0).getName());
				} else {
					builder.append(",").append(presetGroups.get(i).getName());
				}
			}
		} else {
			selectedNames = "";
			if (presetRousters != null && presetRousters.size() > 0) {
				for (int i = 0; i < presetRousters.size(); i++) {
					if (i == 0) {
						builder.append(presetRousters.get(0).getNickName());
					} else {
						builder.append(",").append(presetRousters.get(i).getNickName());
					}
				}
			}
		}
		selectedNames = builder.toString();
		selectNameView.setText(selectedNames);
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			this.finish();
			break;
		case R.id.tv_save_modify:
			// Image bytes are cleared before the members go into the intent, so the returned
			// objects carry no head images.
			for (int i = 0; i < selectedMembers.size(); i++) {
				selectedMembers.get(i).setHeadImage(null);
			}
			Intent back = new Intent();
			int shareType = currentType;
			// For type 4 the last checked contact becomes pubRouster, and its jid becomes the
			// share id.
			if (currentType == 4) {
				for (int i = 0; i < rousterAdapter.getList().size(); i++) {
					if (rousterAdapter.getList().get(i).getSel()) {
						pubRouster = rousterAdapter.getList().get(i);
					}
				}
				selectedIds = pubRouster.getJid();

				back.putExtra("addPub", pubRouster);
			} else if (groupAdapter.isAllGroup() && currentType != 7
					&& currentType != 5) {
				// Whole-group mode (not used for types 5 and 7): only groups flagged selected are
				// returned, and in share mode their ids are joined with commas, for example
				// "g1,g2".
				List<StudyGroup> sGroups = new ArrayList<StudyGroup>();
				for (int i = 0; i < groupAdapter.getGroups().size(); i++) {
					if (groupAdapter.getGroups().get(i).getSel()) {
						sGroups.add(groupAdapter.getGroups().get(i));
					}
				}
				if (sourceFrom == 3) {
					selectedIds = "";
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < sGroups.size(); i++) {
						if (i == 0) {
							builder.append(sGroups.get(i).getGroupId());
						} else {
							builder.append(",").append(sGroups.get(i).getGroupId());
						}
					}
					selectedIds = builder.toString();
				}
				back.putExtra("addGroups", (Serializable) sGroups);
			} else {
				// Member mode: in share mode the type sent is 5 for tab 7 and 2 otherwise, and the
				// ids are the member jids joined with commas.
				if (sourceFrom == 3) {
					selectedIds = "";
					StringBuilder builder = new StringBuilder();
					if (currentType == 7) {
						shareType = 5;
					} else {
						shareType = 2;
					}

					for (int i = 0; i < selectedMembers.size(); i++) {
						if (i == 0) {
							builder.append(selectedMembers.get(i).getJid());
						} else {
							builder.append(",").append(selectedMembers.get(i).getJid());
						}
					}
					selectedIds = builder.toString();
				}
				back.putExtra("addMembers", (Serializable) selectedMembers);
			}
			// In share mode the url is rebuilt from its bookCode and rmsCode values before
			// sharing, and the screen closes only after the server confirms.
			if (sourceFrom == 3) {
				if (sourceFrom == 3) {
					// 获取当前登录用户
					String token_name = PreferencesUtils.getSharePreStr(SelectNotifyMemberActivity.this, "TOKEN");
					String resource_url = "";
					String userName = PreferencesUtils.getSharePreStr(SelectNotifyMemberActivity.this, "account_username");
					// Takes the text between "bookCode=" and the next "&". The +9 is the length of
					// "bookCode=". If the key is missing, indexOf returns -1, and the start
					// becomes 8, which yields an unrelated slice. If no "&" follows the key, the
					// value runs to the end of the url.
					int bookEnd = shareUrl.indexOf("&", shareUrl.indexOf("bookCode="));
					String bookcodeStr = shareUrl.substring(shareUrl.indexOf("bookCode=") + 9,
							bookEnd == -1 ? shareUrl.length() : bookEnd);
					// Same slicing for "rmsCode=", which is 8 characters long. The value also runs
					// to the end of the url if no "&" follows it.
					int rmsEnd = shareUrl.indexOf("&", shareUrl.indexOf("rmsCode="));
					String rmscodestr = shareUrl.substring(shareUrl.indexOf("rmsCode=") + 8,
							rmsEnd == -1 ? shareUrl.length() : rmsEnd);
					// Example: a url ending in "?bookCode=B1&rmsCode=R2" gives the param
					// "bookCode=B1&rmsCode=R2".
					String param = "bookCode=" + bookcodeStr + "&rmsCode=" + rmscodestr;
					resource_url = Constants.RES_HOST + "phoneres/rmsPlay.do?" + param + "&web_title=web_title"
							+ "&messagefrom=rms";
					shareUrl = resource_url;
				}
				shareResource(selectedIds, shareUrl, shareType);
			} else {
				// Outside share mode, the caller gets result code 99 with the tab type and the
				// extra filled above.
				back.putExtra("mType", currentType);
				setResult(99, back);
				finish();
			}
			break;
		}

	}

	/**
	 * Reads the caller's extras and the signed-in user, prepares the avatar image options, and
	 * then runs initView, which starts the category request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_member);
		initTitleBar(hintText);
		try {
			userName = PreferencesUtils.getSharePreStr(this, "account_username");
			token = PreferencesUtils.getSharePreStr(this, "TOKEN");
			// "type" picks the tab to open first, and "from" equal to 3 turns on share mode, which
			// also reads the resource fields.
			initType = getIntent().getIntExtra("type", 0);
			sourceFrom = getIntent().getIntExtra("from", 1);
			if (sourceFrom == 3) {
				shareUrl = getIntent().getStringExtra("url");
				resId = getIntent().getStringExtra("resId");
				resUserName = getIntent().getStringExtra("userName");
				resTitle = getIntent().getStringExtra("restitle");
				resPic = getIntent().getStringExtra("pic");
			}
			// Missing extras leave these null; loadContent and the selection helpers check for
			// null before using the presets.
			pubRouster = (StudyRouster) getIntent().getSerializableExtra("addPub");
			presetRousters = (List<StudyRouster>) getIntent().getSerializableExtra("addRousters");
			presetGroups = (List<StudyGroup>) getIntent().getSerializableExtra("addGroups");
			memberNum = getIntent().getIntExtra("num", 0);
		} catch (Exception e) {
		}

		// Converts 23 dp to pixels, for example 46 px at density 2.0; the list adapter uses twice
		// this value when it rounds head images.
		int outerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23,
				getResources().getDisplayMetrics());
		avatarRadius = outerRadius;
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.cluster_head)
				.showImageForEmptyUri(R.drawable.cluster_head).showImageOnFail(R.drawable.cluster_head)
				.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(outerRadius)).build();

		initView();
	}

	/**
	 * Called with a member whose selection flag has just changed. It updates selectedMembers, the
	 * save button and the name line.
	 */
	public void onFresh(StudyRouster rouster) {
		// Adds a newly checked member once, by jid and group. If every member of that member's
		// group is now checked, the group is also flagged selected.
		if (rouster.getSel() && !containsRouster(selectedMembers, rouster)) {
			selectedMembers.add(rouster);
			for (int i = 0; i < groupAdapter.getGroups().size(); i++) {
				if (groupAdapter.getGroups().get(i).getGroupId().equals(rouster.getGroupId())
						&& isGroupSelect(groupAdapter.getGroups().get(i))) {
					groupAdapter.getGroups().get(i).setSel(true);
				}
			}
		} else if (!rouster.getSel()) {
			// When a member is unchecked, the last entry with the same jid and groupId is removed.
			int pos = -1;
			for (int i = 0; i < selectedMembers.size(); i++) {
				if (selectedMembers.get(i).getGroupId().equals(rouster.getGroupId())
						&& selectedMembers.get(i).getJid().equals(rouster.getJid())) {
					pos = i;
				}
			}
			if (pos != -1) {
				selectedMembers.remove(pos);
			}
		}

		groupAdapter.notifyDataSetChanged();
		if (selectedMembers.size() > 0) {
			saveView.setVisibility(View.VISIBLE);
		} else {
			saveView.setVisibility(View.GONE);
		}
		selectedNames = "";
		StringBuilder builder = new StringBuilder();
		// In whole-group mode the name line lists the selected groups; otherwise it lists member
		// nicknames once per jid.
		if (groupAdapter.isAllGroup() && currentType != 7
				&& currentType != 5) {
			for (int i = 0; i < groupAdapter.getGroups().size(); i++) {
				if (groupAdapter.getGroups().get(i).getSel()) {
					if ("".equals(builder.toString())) {
						builder.append(groupAdapter.getGroups().get(i).getName());
					} else {
						builder.append(",").append(groupAdapter.getGroups().get(i).getName());
					}
				}
			}
		} else {
			uniqueRousters.clear();
			for (int i = 0; i < selectedMembers.size(); i++) {
				if (i == 0) {
					builder.append(selectedMembers.get(0).getNickName());
					uniqueRousters.add(selectedMembers.get(0));
				} else if (!containsJid(uniqueRousters, selectedMembers.get(i))) {
					uniqueRousters.add(selectedMembers.get(i));
					builder.append(",").append(selectedMembers.get(i).getNickName());
				}
			}
			// More than 100 distinct people hides the save button and shows a toast, so the choice
			// cannot be saved until it is reduced.
			if (uniqueRousters.size() > 100) {
				saveView.setVisibility(View.GONE);
				Toast.makeText(SelectNotifyMemberActivity.this, "选择成员超过100,请分开发送！",
						Toast.LENGTH_SHORT).show();
			}
		}
		selectedNames = builder.toString();
		selectNameView.setText(selectedNames);
	}

	/**
	 * Checks each member of the group that appears in preRousters, matching by jid and group, adds
	 * it once to selectedMembers, and then flags the group if all members are checked.
	 */
	public void setSelct(StudyGroup group, List<StudyRouster> preRousters) {
		List<StudyRouster> rousters = group.getRousterList();
		for (int j = 0; j < rousters.size(); j++) {
			StudyRouster rouster = rousters.get(j);
			if (containsRouster(preRousters, rouster)) {
				rouster.setSel(true);
				if (!containsRouster(selectedMembers, rouster)) {
					selectedMembers.add(rouster);
				}
			}
		}
		if (isGroupSelect(group)) {
			group.setSel(true);
		}
	}

	/**
	 * Stops at the first unchecked member; an empty member list counts as selected, since 0 equals
	 * 0.
	 */
	public boolean isGroupSelect(StudyGroup group) {
		int selectSum = 0;
		for (int i = 0; i < group.getRousterList().size(); i++) {
			if (group.getRousterList().get(i).getSel()) {
				selectSum++;
			} else {
				return false;
			}
		}
		if (selectSum == group.getRousterList().size()) {
			return true;
		}
		return false;
	}

	/**
	 * Row adapter for the type-4 contact list: it shows the check state, nickname, signature and
	 * head image of each contact.
	 */
	class RousterAdapter extends FjcAdpter<StudyRouster> {

		public RousterAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			// Reuses the holder of a recycled row, so the lookups run only when a row is first
			// inflated.
			if (convertView != null)
				holder = (Holder) convertView.getTag();
			else {
				holder = new Holder();
				convertView = LayoutInflater.from(SelectNotifyMemberActivity.this).inflate(R.layout.cluster_child_item, null);
				holder.text1 = (TextView) convertView.findViewById(R.id.nick);
				holder.text2 = (TextView) convertView.findViewById(R.id.signature);
				holder.imageView1 = (ImageView) convertView.findViewById(R.id.head_photo);
				holder.imageView3 = (ImageView) convertView.findViewById(R.id.check_image);
				convertView.setTag(holder);
			}

			StudyRouster rouster = mList.get(position);

			if (rouster.getSel()) {
				holder.imageView3.setImageResource(R.drawable.ic_checked);
			} else {
				holder.imageView3.setImageResource(R.drawable.ic_unchecked);
			}
			holder.imageView3.setVisibility(View.VISIBLE);
			holder.text1.setText(rouster.getNickName());
			holder.text2.setText(rouster.getSignature());
			holder.text1.setSingleLine(true);
			holder.text2.setSingleLine(true);
			holder.text1.setEllipsize(TextUtils.TruncateAt.END);
			holder.text2.setEllipsize(TextUtils.TruncateAt.END);
			// Both text lines are capped at the screen width minus 120 dp so they end in an
			// ellipsis instead of overlapping.
			holder.text1.setMaxWidth(screenWidth - PreferencesUtils.dip2px(SelectNotifyMemberActivity.this, 120));
			holder.text2.setMaxWidth(screenWidth - PreferencesUtils.dip2px(SelectNotifyMemberActivity.this, 120));
			byte[] headImages = rouster.getHeadImage();
			if (headImages != null && headImages.length > 0) {
				Bitmap bitmap = Utils.Bytes2Bimap(headImages);
				if (bitmap != null) {
					// Head image bytes are decoded and rounded at twice avatarRadius; missing or
					// undecodable bytes fall back to the default icon.
					Bitmap newBitmap = ImageTools.bitmap2Round(bitmap, avatarRadius * 2);
					holder.imageView1.setImageBitmap(newBitmap);
				} else {
					holder.imageView1.setImageResource(R.drawable.pubsub_address_book);
				}
			} else {
				holder.imageView1.setImageResource(R.drawable.pubsub_address_book);
			}
			return convertView;
		}
	}
}
