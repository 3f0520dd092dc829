/*
 * Hosts the message and contact fragments in one container as two tabs. showTab switches between
 * them by hiding both and showing one within a single transaction. The contact fragment is added
 * on the first showTab whatever the index, and the message fragment when tab 0 is first shown;
 * since the starting tab is 0, both exist once onCreate returns. EventBus events are delivered on
 * the main thread and routed to the fragments. Back sends the app to the home screen instead of
 * finishing.
 */
package com.mx.garrano.msgandcontact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.campus.activity.BaseFragmentActivity;
import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.Interceptor.IDelCluster;
import com.mx.garrano.Interceptor.IMessageEvent;
import com.mx.garrano.Interceptor.IRosterEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.SearchRousterActivity;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.MyPopUpWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class MessageAndContactActivity extends BaseFragmentActivity implements View.OnClickListener {	
	private ImageView addButton;
	private Button msgButton;
	private Button contactButton;
	private LinearLayout leftSelect;
	private LinearLayout rightSelect;
	private MessageFragment messageFragment;
	private ContactFragment contactFragment;
	private FragmentManager fragmentManager;
	/**
	 * 0 is messages and 1 is contacts; onResume uses it to pick which fragment to refresh.
	 */
	private int currentTab = 0;

	private void initViews() {
		findViewById(R.id.tv_titledivider).setVisibility(View.GONE);
		leftSelect = (LinearLayout) findViewById(R.id.left_select);
		rightSelect = (LinearLayout) findViewById(R.id.right_select);
		contactButton = (Button) findViewById(R.id.btn_contact);
		msgButton = (Button) findViewById(R.id.btn_msg);
		addButton = (ImageView) findViewById(R.id.iv_add);
		contactButton.setOnClickListener(this);
		msgButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		// Showing tab 0 here creates both fragments, which the event handlers and lifecycle
		// methods later use without null checks.
		showTab(currentTab);
	}
	
	private void showTab(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Adding comes before hiding, so a newly added contact fragment is hidden in the same
		// transaction unless tab 1 is chosen.
		addContactFragment(transaction);
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (messageFragment == null) {
				messageFragment = new MessageFragment();
				transaction.add(R.id.fl_content, messageFragment);
			} else{
				transaction.show(messageFragment);
			}
			break;
		case 1:
			// No null check is needed because addContactFragment has just run.
			transaction.show(contactFragment);
			break;
		}
		transaction.commit();
	}
	
	private void addContactFragment(FragmentTransaction transaction) {
		if (contactFragment == null) {
			contactFragment = new ContactFragment();
			transaction.add(R.id.fl_content, contactFragment);
		}
	}
	
	private void hideFragments(FragmentTransaction transaction) {
		if (contactFragment != null) {
			transaction.hide(contactFragment);
		}
		if (messageFragment != null) {
			transaction.hide(messageFragment);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_contact:
			leftSelect.setVisibility(View.GONE);
			rightSelect.setVisibility(View.VISIBLE);
			currentTab = 1;
			showTab(currentTab);
			contactFragment.resume();
			break;
		case R.id.btn_msg:
			rightSelect.setVisibility(View.GONE);
			leftSelect.setVisibility(View.VISIBLE);
			currentTab = 0;
			showTab(currentTab);
			messageFragment.resume();
			break;
		case R.id.iv_add:
			Intent intent = new Intent();
			intent.setClass(MessageAndContactActivity.this, SearchRousterActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_contact);
		Utils.initSystemBar(this, false);
		this.getWindowManager();
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		fragmentManager = getSupportFragmentManager();
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		messageFragment.removeReceiver();
	}
	
	public void onEventMainThread(IChatEvent event) {
		// Chat events are dropped while the activity is paused.
		if (messageFragment.IS_VISIABLE) {
			if (event.getType() == IChatEvent.eMsgType.on_receive_earlywarning) {
				StudyMessage message = event.getMessage();
				if (message != null) {
					// Of early-warning events, only messages of type 300 show the alarm; other
					// early-warning events are ignored.
					if (message.getMessageType() == 300) {
						messageFragment.showAlarmMsg();
					}
				}
			} else {
				messageFragment.chatUpdate(event);
			}
		}
	}

	public void onEventMainThread(IClusterEvent event) {
		messageFragment.clusterUpdate(event);
	}
	
	public void onEventMainThread(IDelCluster event) {
		messageFragment.delClusterUpdate(event);
	}
	
	public void onEventMainThread(IMessageEvent event) {
		messageFragment.msgUpdate(event);
	}
	
	/**
	 * Roster events go to both fragments; the contact fragment decides from its paused flag
	 * whether to reload.
	 */
	public void onEventMainThread(IRosterEvent event) {
		messageFragment.rousterUpdate(event);
		contactFragment.rousterUpdate(event);
	}
	
	public void onEventMainThread(MyPopUpWindow popupWindow) {
		if (leftSelect.getVisibility() == View.VISIBLE) {
			// The negative offset of the anchor's height moves the popup up, so its top lines up
			// with the top of the visible tab bar rather than its bottom.
			popupWindow.showAsDropDown(leftSelect, 0, - leftSelect.getHeight());
		} else {
			popupWindow.showAsDropDown(rightSelect, 0, - rightSelect.getHeight());
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// Back is consumed and opens the home screen, leaving this activity in place.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// menu key is consumed
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onPause() {
		messageFragment.IS_VISIABLE = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Set before resume so the message fragment accepts chat events again.
		messageFragment.IS_VISIABLE = true;
		if (currentTab == 0) {
			messageFragment.resume();
		} else {
			contactFragment.resume();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ImageLoader.getInstance().stop();
		// Marks the contact fragment paused, so only friend add, delete and update events reload
		// it until the next resume.
		contactFragment.stop();
	}
}
