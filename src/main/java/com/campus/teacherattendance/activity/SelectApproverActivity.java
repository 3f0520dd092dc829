/*
 * Lets the user pick one person from the address-book groups as an approver and hands that person
 * back to the caller through setResult. The caller passes the current approver list, the level
 * being edited and isAdd. onFresh compares the pick with that list to decide between returning at
 * once and asking for confirmation first. Groups come from the local database through loadGroups,
 * with empty groups dropped. Picking happens in a search popup whose list height a layout listener
 * resizes when the soft keyboard appears.
 */
package com.campus.teacherattendance.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.teacherattendance.bean.Approveuser;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.adapter.FastSelExpandable;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.view.MyPopUpWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择审批人
 */
public class SelectApproverActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Approvers from the caller, in order; index i is approver number i + 1, matched to people by
	 * comparing usercode with jid.
	 */
	private List<Approveuser> approvers = new ArrayList<>();
	/** 头部标题 */
	private TextView titleText;
	/** 列表 */
	private ExpandableListView expandList;
	/** 列表适配器 */
	private FastSelExpandable adapter;
	/** 搜索框 */
	private RelativeLayout searchLayout;
	/** 搜索弹层 */
	private MyPopUpWindow popupWindow;
    /**
     * Ordinal labels for approver positions 0 to 5, used to build the "第…审批人" texts.
     */
    private String [] chineseNumerals = new String []{"一","二","三","四","五","六"};

	/** 初始化列表 */
	private void initList() {
		expandList = (ExpandableListView) findViewById(R.id.expand_listview);
		adapter = new FastSelExpandable(this);
		adapter.setGroupColor(R.color.white);
		expandList.setAdapter(adapter);
		expandList.setGroupIndicator(null);
		searchLayout = (RelativeLayout) findViewById(R.id.rl_to_search);
		searchLayout.setOnClickListener(this);
		initGroups();
	}

	/** 初始化头部 */
	private void initTitle(String title) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		findViewById(R.id.tv_titledivider).setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.content_info);
		titleText.setText(title);
	}

	/** 根据分组ID获取群组成员 */
	private void loadGroups(List<StudyGroup> groupList, int type) {
		// Fills groupList from the database for the given type, then loads each group's members
		// into that group's own roster list. Groups left with no members are collected in groups
		// and removed, so the adapter only receives groups that have members.
		List<StudyRouster> rousterList;
		DBManager.Instance(this).getRousterDb().queryAddressBookGroup(groupList, type, 0);
		for (int i = 0; i < groupList.size(); i++) {
			rousterList = groupList.get(i).getRousterList();
			DBManager.Instance(this).getRousterDb().queryRousterByGroupId(groupList.get(i).getGroupId(), rousterList, 0);
			if (groupList.get(i).getRousterList() == null || 0 == groupList.get(i).getRousterList().size()) {
				groups.add(groupList.get(i));
			}
		}
		groupList.removeAll(groups);
	}

	/** 没有成员的分组 */
	private List<StudyGroup> groups = new ArrayList<>();

	/** 初始化分组信息 */
	private void initGroups() {
		// A fresh list each time, so groups from earlier loads are never shown again.
		List<StudyGroup> groupList = new ArrayList<StudyGroup>();
		groupList.clear();
		loadGroups(groupList, 1);
		adapter.SetType(0);
		adapter.setGroups(groupList);
	}

	/** 弹出选择人对话框 */
	private void showPopup() {
		// A new popup is built on each search tap, and the person picked in it is passed to
		// onFresh.
		popupWindow = new MyPopUpWindow(this, 2);
		popupWindow.setOnItemClickListener(new OnItemClickPopUpListener() {
			@Override
			public void OnItemClick(Object object) {
				onFresh((StudyRouster) object);
			}
		});
		// A y offset of minus the title height moves the popup up from below the title to the
		// title's own top, so it covers the header.
		popupWindow.showAsDropDown(titleText, 0, -titleText.getHeight());
	}

	/** 选中人是否已经是审批人返回序号，否则返回-1 */
	private int indexOfApprover(StudyRouster user) {
		// Returns the first position whose usercode equals the person's jid, or -1 when there is
		// no list or it is empty.
		if (approvers == null || approvers.size() < 1) {
			return -1;
		}
		for (int i = 0; i < approvers.size(); i++) {
			if (user.getJid().equals(approvers.get(i).getUsercode())) {
				return i;
			}
		}
		return -1;
	}
	/** 返回用户已经选中审核人显示内容 */
	public String getSelectApproversDes(StudyRouster user) {
		if (approvers == null || approvers.size() <= 0) {
			return "";
		}
		for (int i = 0; i < approvers.size(); i++) {
			if (user.getJid().equals(approvers.get(i).getUsercode())) {
				return "第" + chineseNumerals[i] + "审批人";
			}
		}
		return "";
	}
	/**
	 * Position of the approver being replaced, read from the intent; it defaults to 0.
	 */
	private int level = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_back_layout:
			// The back button and the title also close the screen, without setting a result.
			case R.id.back_btn:
			case R.id.content_info:
				finish();
				break;
			case R.id.rl_to_search:
				showPopup();
				break;
		}
	}
	/**
	 * True when adding a new approver, false when replacing the one at level; it defaults to true.
	 */
	private boolean isAdd = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_approver_select_member);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initTitle(getIntent().getStringExtra("title"));
		// Extras are read inside a try, so any exception keeps the defaults. Approvers can be null
		// when the extra is absent, a case indexOfApprover and getSelectApproversDes handle.
		try {
			approvers = (List<Approveuser>) getIntent().getSerializableExtra("approvers");
			level = getIntent().getIntExtra("level",0);
			isAdd = getIntent().getBooleanExtra("isAdd",true);
		} catch (Exception e) {
		}

		initList();
		final View decorView = getWindow().getDecorView();
		final LinearLayout parentLayout = (LinearLayout) findViewById(R.id.parent);
		// Runs on every layout pass. The hidden height is the root height minus the visible frame
		// height, and anything over 100 px is treated as the keyboard being open.
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				// r will be populated with the coordinates of your view that
				// area still visible.
				parentLayout.getWindowVisibleDisplayFrame(r);
				final int screenHeight = decorView.getRootView().getHeight();
				// Worked case: root 1920 and visible frame 1000 give 920; subtracting a 60 px
				// status bar leaves 860, so the popup list gets 1060.
				int heightDifference = screenHeight - (r.bottom - r.top);
				if (heightDifference > 100) {
					int statusBarHeight = 0;
					try {
						// The status bar height is read by reflection from the platform's internal
						// dimen class; if that throws, it stays 0 and is not subtracted.
						Class<?> c = Class.forName("com.android.internal.R$dimen");
						Object obj = c.newInstance();
						Field field = c.getField("status_bar_height");
						int x = Integer.parseInt(field.get(obj).toString());
						statusBarHeight = getResources().getDimensionPixelSize(x);
					} catch (Exception e) {
						e.printStackTrace();
					}
					heightDifference = heightDifference - statusBarHeight;
					if (popupWindow != null) {
						popupWindow.setListHeight(screenHeight - heightDifference);
					}
				} else {
					// With no keyboard, the popup list may use the full root height.
					if (popupWindow != null) {
						popupWindow.setListHeight(screenHeight);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A null pick is ignored. A person already in the list needs confirmation, with a distinct
	 * message when replacing that same level. A new person in add mode returns at once, while in
	 * replace mode the user must confirm replacing approvers.get(level).
	 */
	public void onFresh(final StudyRouster user) {
		if(user != null) {
			String content = "";
			int index = indexOfApprover(user);
			if (index != -1) {
				content = user.getNickName() + "已是审批人，是否重复添加？";
				if (level == index && !isAdd) {
					content = user.getNickName() + "已经是第" + chineseNumerals[index] + "审批人，是否继续添加？";
				}
			} else {
				if (isAdd) {
					// This immediate result carries only the "approver" extra and no "level".
					Intent intent = new Intent();
					Approveuser a = new Approveuser();
					a.setUsercode(user.getJid());
					a.setHeadphoto(user.getHeadUrl());
					a.setUsername(user.getNickName());
					intent.putExtra("approver", a);
					setResult(Activity.RESULT_OK, intent);
					finish();
					return;
				}
				content = "确定用" + user.getNickName() + "替换" + approvers.get(level).getUsername();
			}
			AlertDialog mDlg = new AlertDialog(this).builder().setTitle("提示").setMsg(content);
			mDlg.setPositiveButton("是", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A confirmed result also carries "level"; in add mode that is the value from
					// the intent, or 0 by default.
					Intent intent = new Intent();
					Approveuser a = new Approveuser();
					a.setUsercode(user.getJid());
					a.setHeadphoto(user.getHeadUrl());
					a.setUsername(user.getNickName());
					intent.putExtra("approver", a);
					intent.putExtra("level", level);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
			// The "否" button has no handler of its own, so declining sets no result and the screen
			// stays open.
			mDlg.setNegativeButton("否", null).setCancelable(false);
			mDlg.show();
		}
	}
	/**
	 * Callback the popup uses to report the picked item as a plain Object; showPopup casts it to
	 * StudyRouster.
	 */
	public interface OnItemClickPopUpListener {
		void OnItemClick(Object object);
	}

}
