/*
 * Hosts a place sign-in fragment and a member sign-in fragment in one container and switches
 * between them with hide and show, so each keeps its state. The first showTab creates and adds
 * both fragments in one transaction, so both fields are non-null once initViews returns.
 * currentTab decides which fragment an ISubmitEvent refreshes and which history screen the title
 * button opens.
 */
package com.campus.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.campus.activity.BaseFragmentActivity;
import com.campus.inspection.InspectionConstant;
import com.campus.inspection.fragment.OrgMemberFragment;
import com.campus.inspection.fragment.OrgPlaceFragment;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * 节点签到 人员签到
 */
public class OrgTaskActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private FragmentManager fragmentManager;

	private int currentTab = 0;
	private int initialIndex = 0;

	private OrgPlaceFragment placeFragment;
	private OrgMemberFragment memberFragment;
	private LinearLayout leftSelect;
	private LinearLayout rightSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inspection_activity_org);

		Utils.initSystemBar(this, false);
		EventBus.getDefault().register(this);

		// The "index" extra is passed to OrgPlaceFragment.newInstance; it does not choose the tab,
		// which always starts at 0.
		initialIndex = getIntent().getIntExtra("index", 0);// 进入的页面

		fragmentManager = getSupportFragmentManager();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(ISubmitEvent event) {
		// A refresh happens only for content "dialog" with type 3, or content "refresh" with type
		// 2, and it goes to the visible tab.
		if (event != null
				&& (("dialog".equals(event.getContent()) && event.getType() == 3) || ("refresh"
						.equals(event.getContent()) && event.getType() == 2))) {
			try {
				if (currentTab == 0) {
					placeFragment.refresh();
				} else {
					memberFragment.refresh();
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		leftSelect = (LinearLayout) findView(R.id.left_select);
		rightSelect = (LinearLayout) findView(R.id.right_select);

		// 监听
		findView(R.id.btn_left2).setOnClickListener(this);

		findView(R.id.btn_right1).setOnClickListener(this);
		findView(R.id.tv_title_right).setOnClickListener(this);
		findView(R.id.back_btn).setOnClickListener(this);
		findView(R.id.tv_titledivider).setVisibility(View.GONE);
		showTab(currentTab);
	}

	/**
	 * 显示Fragment
	 * 
	 * @param index
	 */
	private void showTab(int index) {
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Adding comes before hiding, so newly added fragments are hidden in the same transaction
		// and only the chosen one ends up visible. An index other than 0 or 1 leaves both hidden.
		addFragments(fragmentTransaction);
		hideFragments(fragmentTransaction);
		switch (index) {
		case 0:
			fragmentTransaction.show(placeFragment);
			break;
		case 1:
			fragmentTransaction.show(memberFragment);
			break;
		}
		// commitAllowingStateLoss does not throw if the activity state was already saved, but that
		// change can be lost on restore.
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * 添加Fragment
	 * 
	 * @param fragmentTransaction
	 */
	private void addFragments(FragmentTransaction fragmentTransaction) {
		if (placeFragment == null) {
			placeFragment = OrgPlaceFragment.newInstance(initialIndex);
			fragmentTransaction.add(R.id.fl_content, placeFragment);
		}
		if (memberFragment == null) {
			memberFragment = OrgMemberFragment.newInstance();
			fragmentTransaction.add(R.id.fl_content, memberFragment);
		}
	}

	/**
	 * 隐藏Fragment
	 * 
	 * @param fragmentTransaction
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
		if (placeFragment != null) {
			fragmentTransaction.hide(placeFragment);
		}
		if (memberFragment != null) {
			fragmentTransaction.hide(memberFragment);
		}
	}

	/**
	 * Launch helper that carries the "index" extra read in onCreate.
	 */
	public static void startActivity(Context context, int index) {
		Intent intent = new Intent(context, OrgTaskActivity.class);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right1:
			leftSelect.setVisibility(View.GONE);
			rightSelect.setVisibility(View.VISIBLE);

			currentTab = 1;
			showTab(currentTab);
			// After the tab switch, the load state is updated before the data is refreshed.
			memberFragment.updateLoadState();
			memberFragment.refresh();
			break;
		case R.id.btn_left2:
			rightSelect.setVisibility(View.GONE);
			leftSelect.setVisibility(View.VISIBLE);

			currentTab = 0;
			showTab(currentTab);
			placeFragment.updateLoadState();
			placeFragment.refresh();
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.tv_title_right:
			// The title button opens the place history or the member history, depending on the
			// current tab.
			if (currentTab == 0) {
				PlaceHistoryActivity.startActivity(this, InspectionConstant.HISTORY_ORG_PLACE, null, "");
			} else {
				MemberHistoryActivity.startActivity(this);
			}

			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Both fragments update their load state on resume and stop, not only the visible one;
			// CHECK_USERCODE is then cleared on every resume.
			placeFragment.updateLoadState();
			memberFragment.updateLoadState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		InspectionConstant.CHECK_USERCODE = "";
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			placeFragment.updateLoadState();
			memberFragment.updateLoadState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
