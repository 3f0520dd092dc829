/*
 * Lists the schools chosen for an inspection and lets the user add more or confirm the list. The
 * starting list arrives as the "schoolList" extra, and the "from" extra selects the mode. Mode 1
 * hides the add row and sends the list through AddSchoolHelp's dialog. Any other mode returns the
 * list straight to the caller with result code 1. SelectSchoolActivity is opened for result with
 * request code 105, and its reply is either passed on to the caller or used to refresh this list.
 * The activity stays registered on EventBus from onCreate to onDestroy, so close events posted
 * elsewhere finish it.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.conmon.SchoolData;
import com.campus.specialexamination.AddSchoolHelp;
import com.campus.specialexamination.adapter.SchoolSelectedAdapter;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.R;
import com.mx.garrano.view.ListViewInScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SchoolSelectedActivity extends BaseActivity implements
		View.OnClickListener {
	private ListViewInScrollView listView;
	private SchoolSelectedAdapter adapter;
	private TextView titleView;
	/**
	 * Shown by the adapter and returned to the caller when the user saves.
	 */
	private ArrayList<SchoolData> selectedSchools = new ArrayList<SchoolData>();
	private int fromSelect;
	private AddSchoolHelp addSchoolHelper;
	/**
	 * Mode 1 hides the add row and requires a non-empty list before the save dialog; any other
	 * value returns the list directly.
	 */
	private int from = 0;

	private void initView() {
		titleView = ((TextView) findViewById(R.id.content_info));
		titleView.setText("已选对象");
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		RelativeLayout campusAdd = (RelativeLayout) findViewById(R.id.campus_add);
		campusAdd.setVisibility(View.VISIBLE);
		campusAdd.setOnClickListener(this);
		if (from == 1) {
			campusAdd.setVisibility(View.GONE);
		}
		findViewById(R.id.btn_save).setOnClickListener(this);
		listView = (ListViewInScrollView) findViewById(R.id.lv_school);
		adapter = new SchoolSelectedAdapter(this, selectedSchools);
		adapter.setType(1);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For result 105 the picker's list is forwarded to this screen's caller with the same
		// code, and this screen closes.
		if (requestCode == 105 && resultCode == 105) {
			selectedSchools = (ArrayList<SchoolData>) data
					.getSerializableExtra("schoolList");
			Intent i = new Intent();
			i.putExtra("schoolList", selectedSchools);
			setResult(105, i);
			finish();

		} else if (requestCode == 105 && resultCode == 106) {
			// For result 106 the picker's list replaces the contents in place rather than being
			// reassigned, so the list given to the adapter in initView is the one refreshed.
			selectedSchools.clear();
			ArrayList<SchoolData> list = (ArrayList<SchoolData>) data
					.getSerializableExtra("schoolList");
			selectedSchools.addAll(list);
			adapter.notifyDataSetChanged();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.campus_add:
			Intent intent = new Intent(this, SelectSchoolActivity.class);
			intent.putExtra("schoolList", selectedSchools);
			intent.putExtra("fromSelect", 2);
			intent.putExtra("from", from);
			startActivityForResult(intent, 105);
			break;
		case R.id.btn_save:
			if (from == 1) {
				// The toast asks for at least one school to append. After the dialog succeeds, its
				// listener returns the list with result code 1 and closes the screen.
				if (selectedSchools.size() == 0) {
					Toast.makeText(this, "请至少选择一个学校进行追加", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				addSchoolHelper.showDialog(selectedSchools);
			} else {
				Intent i = new Intent();
				i.putExtra("schoolList", selectedSchools);
				setResult(1, i);
				finish();
			}

			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_school_selected);
		EventBus.getDefault().register(this);
		from = getIntent().getIntExtra("from", 0);
		fromSelect = getIntent().getIntExtra("fromSelect", 0);
		addSchoolHelper = new AddSchoolHelp(this);
		// The listener is set before the save button can be used, because in mode 1 btn_save calls
		// showDialog.
		addSchoolHelper.setListener(new AddSchoolHelp.AddSucessListener() {

			@Override
			public void addSucess() {
				Intent i = new Intent();
				i.putExtra("schoolList", selectedSchools);
				setResult(1, i);
				finish();
			}
		});
		// A missing extra makes addAll throw a NullPointerException, which is swallowed and leaves
		// the list empty.
		try {
			ArrayList<SchoolData> schoolDatas = (ArrayList<SchoolData>) getIntent()
					.getSerializableExtra("schoolList");
			selectedSchools.addAll(schoolDatas);
		} catch (Exception e) {
		}

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

	}

	/**
	 * Either of the two close statuses finishes this screen; all other statuses are ignored.
	 */
	public void onEventMainThread(IExamEvent event) {
		if (event.getStatus() == IExamEvent.IStatus.close2modelmain || event.getStatus() == IExamEvent.IStatus.close2task) {
			finish();
		}
	}
}
