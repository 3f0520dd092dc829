/*
 * Shows the schools passed in under "schoolList" and lets the user confirm them. When "from" is 1,
 * the save button hands the list to AddSchoolHelp's dialog; otherwise it returns the list to the
 * caller with result code 1 and closes. A close2modelmain event on EventBus also closes the
 * screen.
 */
package com.campus.specialexamination;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.conmon.SchoolData;
import com.campus.specialexamination.adapter.SchoolSelectedAdapter;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.R;
import com.mx.garrano.view.ListViewInScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SchoolSelectedActivity extends BaseActivity implements View.OnClickListener{

	private TextView titleText;
	private SchoolSelectedAdapter adapter;
	private ListViewInScrollView listView;
	/**
	 * Holds the passed-in schools. The adapter is built on this same list object, and the save
	 * button returns it or submits it.
	 */
	ArrayList<SchoolData> selectedSchools = new ArrayList<SchoolData>();
	private AddSchoolHelp schoolHelp;
	private int from = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_school_selected);
		EventBus.getDefault().register(this);
		// A from of 1 sends saving through the AddSchoolHelp dialog; any other value, including
		// the default 0, returns the list as a result instead.
		from = getIntent().getIntExtra("from", 0);
		schoolHelp = new AddSchoolHelp(this);
		schoolHelp.setListener(new SelectSchoolListener(this));
		try {
			// If the extra is missing, datas is null and addAll throws. The empty catch swallows
			// that, so the list simply stays empty.
			ArrayList<SchoolData> datas =  (ArrayList<SchoolData>) getIntent().getSerializableExtra("schoolList");
			selectedSchools.addAll(datas);
		} catch (Exception e) {}
		
		initViews();
	}
	
	private void initViews()
	{
		titleText = (TextView) findViewById(R.id.content_info);
		titleText.setText("已选择学校");
		
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		listView = (ListViewInScrollView)findViewById(R.id.lv_school);
		
		adapter = new SchoolSelectedAdapter(this, selectedSchools);
		
		adapter.setType(1);
		listView.setAdapter(adapter);
	}
	
	

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.btn_save:
			if (from == 1) {
				// An empty list never reaches the dialog; the user only gets a toast and the
				// screen stays open.
				if (selectedSchools.size() == 0) {
					Toast.makeText(this, "请至少选择一个学校进行追加", Toast.LENGTH_SHORT).show();
				}else {
					schoolHelp.showDialog(selectedSchools);
				}
			}else {
				intent.putExtra("schoolList", selectedSchools);
				setResult(1, intent);
				finish();
			}
			break;

		default:
			break;
		}
		
	}
	
	public void onEventMainThread(IExamEvent event) {
		if (event.getStatus() == IExamEvent.IStatus.close2modelmain) {
			 finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
