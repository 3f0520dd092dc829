/*
 * Shows attendance statistics in two WebViewFragment tabs, "all" and "mine", that share one
 * container. Tab switches run one transaction that hides both fragments and then shows the chosen
 * one. The mine fragment is always created on the first switch, while the all fragment is created
 * the first time tab 0 is shown. After the activity is recreated, both fragments are found again
 * by tag. The hardware back key and the back button defer to the current tab's canGoBack.
 * UpdateProgressEvents from EventBus drive a shared progress bar, but only for the tab on screen.
 */
package com.campus.teacherattendance.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.campus.teacherattendance.Constant;
import com.campus.teacherattendance.interceptor.UpdateProgressEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * 出席统计
 * 
 */
public class CountActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * 0 selects the "all" tab and 1 the "mine" tab, matching the position given to
	 * WebViewFragment.newInstance and compared with UpdateProgressEvent.getPosition.
	 */
	private int currentTab = 0;// 确定左右按钮选择

	// 标题
	private LinearLayout leftSelect, rightSelect;
	private Button leftButton, rightButton;

	// fragment
	private WebViewFragment allFragment;// 全部
			
	private WebViewFragment mineFragment;// 我的

	private FragmentManager fragmentManager;

	// 进度条
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_attendance_count);
		Utils.initSystemBar(this, false);
		EventBus.getDefault().register(this);
		fragmentManager = getSupportFragmentManager();
		// Looking up by tag picks up fragments the FragmentManager restored after recreation, so
		// switchTab does not add duplicates.
		allFragment = (WebViewFragment) fragmentManager.findFragmentByTag("all");
		mineFragment = (WebViewFragment) fragmentManager.findFragmentByTag("mine");
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Both fragments are non-null here because initView's switchTab(0) either finds or creates
		// each one.
		mineFragment.clear();
		allFragment.clear();
	}

	private void initView() {
		leftSelect = (LinearLayout) findViewById(R.id.left_select);
		rightSelect = (LinearLayout) findViewById(R.id.right_select);
		leftButton = (Button) findViewById(R.id.btn_left2);
		rightButton = (Button) findViewById(R.id.btn_right1);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		findViewById(R.id.rl_close).setOnClickListener(this);

		// progress
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		// On a fresh start this one transaction adds "mine" (hidden) and "all" (shown).
		switchTab(0);
	}

	private void switchTab(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Runs before hideFragments so that a newly added mine fragment is hidden in the same
		// transaction; case 1 then shows it again.
		ensureMineFragment(transaction);
		hideFragments(transaction);

		switch (index) {
		case 0:
			// A newly added all fragment stays visible because it is added after hideFragments has
			// run.
			if (allFragment == null) {
				allFragment = WebViewFragment.newInstance(0,
						Constant.ALL_COUNT);
				transaction.add(R.id.fl_content, allFragment, "all");
			} else {
				transaction.show(allFragment);
			}
			break;
		case 1:
			transaction.show(mineFragment);
			break;
		}
		
		// Commits even if the activity state was already saved; the change may then be missing
		// after a restore.
		transaction.commitAllowingStateLoss();
	}

	private void ensureMineFragment(FragmentTransaction transaction) {
		if (mineFragment == null) {
			mineFragment = WebViewFragment.newInstance(1,
					Constant.MINE_COUNT);
			transaction.add(R.id.fl_content, mineFragment, "mine");
		}
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (allFragment != null)
			transaction.hide(allFragment);
		if (mineFragment != null)
			transaction.hide(mineFragment);
	}

	private boolean canWebGoBack() {
		// Asks whichever fragment matches currentTab; no other check is made.
		return (currentTab == 0 ? allFragment.canGoBack() : mineFragment.canGoBack());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Runs for every back key event, both down and up, and consumes it when the current tab
		// reports it can go back.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (canWebGoBack()) {
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_right1: // 我的
			leftSelect.setVisibility(View.GONE);
			rightSelect.setVisibility(View.VISIBLE);
			currentTab = 1;
			switchTab(currentTab);
			break;
		case R.id.btn_left2: // 全部
			rightSelect.setVisibility(View.GONE);
			leftSelect.setVisibility(View.VISIBLE);
			currentTab = 0;
			switchTab(currentTab);
			break;
		case R.id.left_back_layout: // 返回
			// Same rule as the hardware back key: finish only when the current tab cannot go back.
			if (canWebGoBack()) {
				return;
			} else {
				finish();
			}
			break;
		case R.id.rl_close: // 关闭
			finish();
			break;
		}
	}

	public void onEventMainThread(UpdateProgressEvent event) {
		if (event != null) {
			// A currentTab of -1 ends the screen on any progress event.
			if (currentTab == -1) {
				finish();
			} else if (event.getPosition() == currentTab) {
				int progress = event.getProgress();
				// Progress 100 hides the bar; any other value shows it. For example, 40 shows the
				// bar at 40, and a later 100 sets 100 and hides it. Events for the other tab are
				// ignored.
				if (progress == 100) {
					progressBar.setProgress(progress);
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(progress);
				}
			}
		}
	}
}
