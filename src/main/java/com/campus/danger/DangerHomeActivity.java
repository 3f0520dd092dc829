/*
 * Shows the hidden-danger home screen as one activity that swaps a statistics fragment and a list
 * fragment inside fl_content, depending on the user role and the selected title tab. The role is
 * read once in onCreate from the "usertype" preference. It then decides the tab labels, which
 * fragment each tab shows, the list type and whether the add button appears. Every tab click, and
 * every school picked in the school-selection screen, rebuilds the fragments through showTab in a
 * single transaction. Later resumes refresh the list fragment, and an add-danger event on the
 * EventBus reloads the statistics fragment.
 */
package com.campus.danger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.activity.BaseFragmentActivity;
import com.campus.conmon.SchoolData;
import com.campus.danger.bean.IRefreshEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 安全隐患首页
 */
public class DangerHomeActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private LinearLayout leftSelectLayout; // 左侧Tab选中时的布局
	private LinearLayout rightSelectLayout; // 右侧Tab选中时的布局
	private LinearLayout titleInfoLayout; // 左侧文字布局
	private DangerListFragment listFragment; // 隐患列表界面
	private DangerCountFragment countFragment; // 隐患统计界面
	private Button leftTabButton;
	private Button rightTabButton;
	private ImageView addImage; // 添加隐患按钮
	private TextView titleRightText; // 第二个tab标题栏右边的文字
	private FragmentManager fragmentManager;

	private SchoolData selectedSchool; // 选中的学校
	private int selectedTab = 0; // 默认选中第一个Tab 0 第一个Tab 1 第二个Tab，针对30本辖区是选中的tab
	/**
	 * Stays 60 when the preference is missing or not a number, because onCreate catches the parse
	 * failure and sets 60 again.
	 */
	private int userType = 60; // 用户角色

	/**
	 * Request code for DangerSchoolSelectAcitivity; onActivityResult only handles results carrying
	 * this code.
	 */
	private int schoolRequestCode = 300; // 学校跳转
	private ImageView backButton; // 返回按钮

	/**
	 * Lets onResume skip its first call, since onCreate has just built the fragments through
	 * initViews.
	 */
	private boolean firstResume = true;

	/**
	 * Must run after onCreate has set fragmentManager and userType, because updateTabLabels,
	 * showTab and updateAddButton all branch on userType and showTab opens a transaction.
	 */
	private void initViews() {
		leftSelectLayout = (LinearLayout) this.findViewById(R.id.left_select);
		rightSelectLayout = (LinearLayout) this.findViewById(R.id.right_select);
		titleInfoLayout = (LinearLayout) this.findViewById(R.id.ll_title_info);
		leftTabButton = (Button) this.findViewById(R.id.btn_left2);
		rightTabButton = (Button) this.findViewById(R.id.btn_right1);
		addImage = (ImageView) this.findViewById(R.id.iv_add);
		titleRightText = (TextView) this.findViewById(R.id.tv_title_right);
		backButton = (ImageView) this.findViewById(R.id.back_btn);
		leftTabButton.setOnClickListener(this);
		rightTabButton.setOnClickListener(this);
		addImage.setOnClickListener(this);
		backButton.setOnClickListener(this);
		titleRightText.setOnClickListener(this);
		updateTabLabels(); // 根据用户角色更新列表标题

		showTab(selectedTab);
		updateAddButton(); // 根据用户角色更新添加按钮
	}

	/**
	 * Builds a fresh list fragment on every call, then picks the view from currentTabIndex. Index
	 * 0 puts a new statistics fragment in the container and index 1 shows the list. The commit
	 * allows state loss, so it does not throw when run after the activity state has been saved.
	 */
	private void showTab(int index) {
		FragmentTransaction trans = fragmentManager.beginTransaction();
		prepareListFragment(trans);
		// Hides the freshly added list fragment and any earlier statistics fragment, so only the
		// case chosen below ends up visible.
		hideFragments(trans);
		switch (currentTabIndex()) {
		case 0:
			countFragment = new DangerCountFragment();
			// replace removes every fragment in fl_content, including the list fragment added
			// earlier in this transaction, so only the statistics fragment remains.
			trans.replace(R.id.fl_content, countFragment);
			break;
		case 1:
			trans.show(listFragment);
			break;
		default:
			break;
		}

		trans.commitAllowingStateLoss();
	}

	private void prepareListFragment(FragmentTransaction trans) {
		// Roles 30, 40 and 60 get list type 1; roles 70 and 80 and any other role (no tabs, see
		// updateTabLabels) get type 2.
		if (userType == 30) {
			listFragment = new DangerListFragment(1);
		} else if (userType == 40 || userType == 60) {
			listFragment = new DangerListFragment(1);
		} else {
			listFragment = new DangerListFragment(2);
		}
		trans.replace(R.id.fl_content, listFragment);
	}

	/**
	 * Both the left-selected and the right-selected layouts get the same pair of labels, so the
	 * text stays the same when onClick swaps the two layouts. Any role other than 30, 40 and 60
	 * gets no tabs and sees titleInfoLayout instead.
	 */
	private void updateTabLabels() {
		leftSelectLayout.setVisibility(View.GONE);
		titleInfoLayout.setVisibility(View.GONE);

		if (userType == 30) {
			leftSelectLayout.setVisibility(View.VISIBLE);
			leftTabButton.setText("本辖区");
			rightTabButton.setText("本单位");

			((Button) this.findViewById(R.id.btn_left1)).setText("本辖区");
			((Button) this.findViewById(R.id.btn_right2)).setText("本单位");

		} else if (userType == 40 || userType == 60) { // 左侧为与我相关，右侧为本校
			leftSelectLayout.setVisibility(View.VISIBLE);
			leftTabButton.setText("与我相关");
			rightTabButton.setText("本校");

			((Button) this.findViewById(R.id.btn_left1)).setText("与我相关");
			((Button) this.findViewById(R.id.btn_right2)).setText("本校");

		} else { // 其他角色不需要切换
			titleInfoLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideFragments(FragmentTransaction trans) {
		if (listFragment != null) {
			trans.hide(listFragment);
		}
		if (countFragment != null) {
			trans.hide(countFragment);
		}
	}

	/**
	 * Maps role and tab to 0 (statistics) or 1 (list). Role 30 with selectedTab 0 gives 0, the 本辖区
	 * statistics. Role 60 with selectedTab 0 gives 1 - 0 = 1, the 与我相关 list, and with selectedTab
	 * 1 gives 0, the 本校 statistics. Roles 70 and 80 always get 1.
	 */
	private int currentTabIndex() {
		int index = 0;
		if (userType == 30) {
			index = selectedTab;
		} else if (userType == 70 || userType == 80) {
			index = 1;
		} else {
			index = 1 - selectedTab;
		}
		return index;
	}

	/**
	 * titleRightText ends hidden in every case. The add icon is hidden only when role 30 has the
	 * first tab selected, which currentTabIndex maps to the statistics view.
	 */
	private void updateAddButton() {
		titleRightText.setVisibility(View.GONE);
		addImage.setVisibility(View.VISIBLE);
		if (userType == 30 && selectedTab == 0) { // 本辖区统计界面不需要添加按钮
			titleRightText.setVisibility(View.GONE);
			addImage.setVisibility(View.GONE);
		} else {
			addImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chosen school's id is written into this activity's own intent under "schoolCode"
		// before showTab recreates both fragments.
		if (requestCode == schoolRequestCode && resultCode == RESULT_OK) {
			selectedSchool = (SchoolData) data
					.getSerializableExtra("schoolData");
			getIntent().putExtra("schoolCode", selectedSchool.getSchoolid());
			showTab(selectedTab);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab click swaps the selected-state layouts, stores the tab, rebuilds the fragments
		// and then updates the add button for the new tab.
		case R.id.btn_left2: // 左侧Button
			rightSelectLayout.setVisibility(View.GONE);
			leftSelectLayout.setVisibility(View.VISIBLE);
			selectedTab = 0;
			showTab(selectedTab);
			updateAddButton();
			break;
		case R.id.btn_right1:// 右侧Button
			leftSelectLayout.setVisibility(View.GONE);
			rightSelectLayout.setVisibility(View.VISIBLE);
			selectedTab = 1;
			showTab(selectedTab);
			updateAddButton();
			break;
		case R.id.back_btn: // 返回
			finish();
			break;
		case R.id.iv_add: // 添加
			Intent intent = new Intent();
			intent.setClass(this, DangerEditActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_title_right: // 选择学校
			Intent sintent = new Intent(DangerHomeActivity.this,
					DangerSchoolSelectAcitivity.class);
			// The current school, if any, is sent as a list of zero or one entries under
			// "schoolList".
			List<SchoolData> schoolList = new ArrayList<SchoolData>();
			if (selectedSchool != null) {
				schoolList.add(selectedSchool);
			}
			sintent.putExtra("schoolList", (Serializable) schoolList);
			startActivityForResult(sintent, schoolRequestCode);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_danger_home);
		Utils.initSystemBar(this, false);
		// Paired with the unregister call in onDestroy. By EventBus naming convention,
		// onEventMainThread below is delivered on the main thread.
		EventBus.getDefault().register(this);
		fragmentManager = this.getSupportFragmentManager();
		try {
			userType = Integer.valueOf(PreferencesUtils.getSharePreStr(this,
					"usertype"));
		} catch (Exception e) {
			userType = 60;
		}
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Only adddangerrefresh events reload statistics. countFragment stays null until tab index 0
	 * has been shown, and the exception this raises, like any thrown by getData, is swallowed.
	 */
	public void onEventMainThread(IRefreshEvent ire) {
		if (ire.getRefresh() == IRefreshEvent.DangerRefresh.adddangerrefresh) {
			try {
				countFragment.getData();
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes, for example after returning from DangerEditActivity, reload the data of
		// the current list fragment.
		if (!firstResume) {
			if (listFragment != null) {
				listFragment.refresh(); // 刷新隐患列表上的数据
			}
		}
		firstResume = false;
	}
}
