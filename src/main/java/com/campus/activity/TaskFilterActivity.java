/*
 * Shows three radio groups for filtering tasks by user, by time and by type, pre-checked from the
 * values stored in the private preferences file FILTER_FILE_NAME. Clicks only update the in-memory
 * fields userType, taskTime and taskType and recolour the buttons. The OK button writes all three
 * values back and returns true in the FILTER_TASK_TYPE_SET extra; the cancel button returns false
 * and writes nothing. radioButtons holds the checked button of each group at index 0 (user), 1
 * (time) and 2 (type), filled in that order by updateScreenState and swapped in place by
 * updateSelectedRadio.
 */
package com.campus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RadioButton;

import com.mx.garrano.R;

import java.util.ArrayList;

public class TaskFilterActivity extends BaseActivity implements
		OnClickListener {

	public static final String FILTER_FILE_NAME = "FILTER_FILE_NAME";

	public static final String FILTER_USER_TYPE = "task_type_user_type";
	private int userType;
	public static final String FILTER_TASK_TIME = "filter_task_time";
	private int taskTime;
	/**
	 * Preferences key for taskType; the stored value -1 maps to the all-types button.
	 */
	public static final String FILTER_TASK_TYPPE = "FILTER_TASK_TYPE";
	/**
	 * This is an intent extra key, not a preference key: it carries whether the filters were
	 * confirmed (true) or cancelled (false).
	 */
	public static final String FILTER_TASK_TYPE_SET = "FILTER_TASK_TYPE_SET";
	private int taskType;
	/**
	 * Result code given to setResult for both confirm and cancel, so the caller tells them apart
	 * by the boolean extra, not by the code.
	 */
	public static final int TASK_FILTER_NUM = 119;
	/**
	 * One entry per radio group, indexed 0 user, 1 time, 2 type; updateSelectedRadio relies on
	 * that index order.
	 */
	private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.campus_task_filter_activity);

		updateScreenState();
	}

	/**
	 * Reads one int from the filter preferences. It falls back to vp when the key is absent or the
	 * read throws; mode 0 keeps the file private to the app.
	 */
	private int getPrefInt(String idp, int vp) {
		int ret = vp;
		try {
			SharedPreferences sp = getSharedPreferences(FILTER_FILE_NAME, 0);
			ret = sp.getInt(idp, vp);
		} catch (Exception e) {

		}
		return ret;
	}

	private void updateScreenState() {
		try {
			// Defaults when nothing is stored: user 0 (all users), time 2 (terday button), type -1
			// (all types). Each matched check call appends one button to radioButtons, so this
			// user, time, type order fixes the list indexes that onClick uses.
			userType = getPrefInt(FILTER_USER_TYPE, 0);
			checkUserRadio(userType);
			taskTime = getPrefInt(FILTER_TASK_TIME, 2);
			checkTimeRadio(taskTime);
			taskType = getPrefInt(FILTER_TASK_TYPPE, -1);
			checkTypeRadio(taskType);

			setClickListener(R.id.allUser_radioButton);
			setClickListener(R.id.private_user_radioButton);

			setClickListener(R.id.tdbs_radioButton);
			setClickListener(R.id.yesterday_radioButton);
			setClickListener(R.id.terday_radioButton);
			setClickListener(R.id.tomorrow_radioButton);
			setClickListener(R.id.afd_radioButton);

			setClickListener(R.id.all_type_radioButton);
			setClickListener(R.id.ring_type_radioButton);
			setClickListener(R.id.notice_type_radioButton);
			setClickListener(R.id.safetain_type_radioButton);
			setClickListener(R.id.sateknowledge_type_radioButton);
			setClickListener(R.id.other_type_radioButton);

			setClickListener(R.id.btn_ok);
			setClickListener(R.id.btn_chenal);

		} catch (Exception e) {

		}
	}

	/**
	 * Codes other than 0 and 1 check nothing and add no entry to radioButtons.
	 */
	private void checkUserRadio(int code) {
		switch (code) {
		case 0:
			try {
				checkRadio(R.id.allUser_radioButton);
			} catch (Exception e) {

			}
			break;
		case 1:
			try {
				checkRadio(R.id.private_user_radioButton);
			} catch (Exception e) {

			}
			break;
		}
	}

	/**
	 * Maps stored time codes 0 to 4 to the five time buttons; for example, the default 2 checks
	 * terday_radioButton.
	 */
	private void checkTimeRadio(int code) {
		switch (code) {
		case 0:
			try {
				checkRadio(R.id.tdbs_radioButton);
			} catch (Exception e) {

			}
			break;
		case 1:
			try {
				checkRadio(R.id.yesterday_radioButton);
			} catch (Exception e) {

			}
			break;
		case 2:
			try {
				checkRadio(R.id.terday_radioButton);
			} catch (Exception e) {

			}
			break;
		case 3:
			try {
				checkRadio(R.id.tomorrow_radioButton);
			} catch (Exception e) {

			}
			break;
		case 4:
			try {
				checkRadio(R.id.afd_radioButton);
			} catch (Exception e) {

			}
			break;
		}
	}

	/**
	 * Type codes are -1 and 1 to 5; 0 has no button, so it checks nothing.
	 */
	private void checkTypeRadio(int code) {
		switch (code) {
		case -1:
			try {
				checkRadio(R.id.all_type_radioButton);
			} catch (Exception e) {

			}
			break;
		case 1:
			try {
				checkRadio(R.id.ring_type_radioButton);
			} catch (Exception e) {

			}
			break;
		case 2:
			try {
				checkRadio(R.id.notice_type_radioButton);
			} catch (Exception e) {

			}
			break;
		case 3:
			try {
				checkRadio(R.id.safetain_type_radioButton);
			} catch (Exception e) {

			}
			break;
		case 4:
			try {
				checkRadio(R.id.sateknowledge_type_radioButton);
			} catch (Exception e) {

			}
			break;
		case 5:
			try {
				checkRadio(R.id.other_type_radioButton);
			} catch (Exception e) {

			}
			break;
		}
	}

	/**
	 * Checks the button, shows it in white as the selected style, and records it as its group's
	 * current selection by appending it to radioButtons.
	 */
	private void checkRadio(int id) {
		try {
			RadioButton radio = (RadioButton) findViewById(id);
			radio.setChecked(true);
			radio.setTextColor(getResources().getColor(R.color.white));
			radioButtons.add(radio);
		} catch (Exception e) {

		}

	}

	private void setClickListener(int id) {
		try {
			findViewById(id).setOnClickListener(this);
		} catch (Exception e) {

		}
	}

	private void savePrefInt(String idp, int vp) {
		try {
			SharedPreferences sp = getSharedPreferences(FILTER_FILE_NAME, 0);
			Editor edit = sp.edit();
			// commit() writes synchronously, and saveFilters calls this three times, so each key
			// is committed on its own.
			edit.putInt(idp, vp).commit();
		} catch (Exception e) {

		}
	}

	private void saveFilters() {
		try {
			savePrefInt(FILTER_USER_TYPE, userType);
			savePrefInt(FILTER_TASK_TIME, taskTime);
			savePrefInt(FILTER_TASK_TYPPE, taskType);
		} catch (Exception e) {

		}
	}

	/**
	 * Both confirm and cancel finish through here; flag tells the caller whether new filters were
	 * saved.
	 */
	private void finishWithResult(boolean flag) {
		Intent intent = new Intent();
		intent.putExtra(FILTER_TASK_TYPE_SET, flag);
		setResult(TASK_FILTER_NUM, intent);
		finish();
	}

	/**
	 * Swaps the selection of group p. With time on terday, clicking yesterday calls this with p 1:
	 * it unchecks terday, turns it orange, turns yesterday white and stores yesterday at index 1.
	 * Clicking the button that is already selected changes nothing.
	 */
	private void updateSelectedRadio(int id, int p) {
		RadioButton newcheck = (RadioButton) findViewById(id);
		RadioButton oldcheck = radioButtons.get(p);
		if (newcheck != oldcheck) {
			oldcheck.setChecked(false);
			oldcheck.setTextColor(getResources().getColor(R.color.orangetxt));
			newcheck.setTextColor(getResources().getColor(R.color.white));
			radioButtons.remove(p);
			radioButtons.add(p, newcheck);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.allUser_radioButton:
			userType = 0;
			updateSelectedRadio(R.id.allUser_radioButton, 0);
			break;
		case R.id.private_user_radioButton:
			userType = 1;
			updateSelectedRadio(R.id.private_user_radioButton, 0);
			break;
		case R.id.tdbs_radioButton:
			taskTime = 0;
			updateSelectedRadio(R.id.tdbs_radioButton, 1);
			break;
		case R.id.yesterday_radioButton:
			taskTime = 1;
			updateSelectedRadio(R.id.yesterday_radioButton, 1);
			break;
		case R.id.terday_radioButton:
			taskTime = 2;
			updateSelectedRadio(R.id.terday_radioButton, 1);
			break;
		case R.id.tomorrow_radioButton:
			taskTime = 3;
			updateSelectedRadio(R.id.tomorrow_radioButton, 1);
			break;
		case R.id.afd_radioButton:
			taskTime = 4;
			updateSelectedRadio(R.id.afd_radioButton, 1);
			break;
		case R.id.all_type_radioButton:
			taskType = -1;
			updateSelectedRadio(R.id.all_type_radioButton, 2);
			break;
		case R.id.ring_type_radioButton:
			taskType = 1;
			updateSelectedRadio(R.id.ring_type_radioButton, 2);
			break;
		case R.id.notice_type_radioButton:
			taskType = 2;
			updateSelectedRadio(R.id.notice_type_radioButton, 2);
			break;
		case R.id.safetain_type_radioButton:
			taskType = 3;
			updateSelectedRadio(R.id.safetain_type_radioButton, 2);
			break;
		case R.id.sateknowledge_type_radioButton:
			taskType = 4;
			updateSelectedRadio(R.id.sateknowledge_type_radioButton, 2);
			break;
		case R.id.other_type_radioButton:
			taskType = 5;
			updateSelectedRadio(R.id.other_type_radioButton, 2);
			break;

		// Only here are the chosen values persisted; cancelling leaves the stored filters as they
		// were.
		case R.id.btn_ok:
			saveFilters();
			finishWithResult(true);
			break;
		case R.id.btn_chenal:
			finishWithResult(false);
			break;
		}
	}
}
