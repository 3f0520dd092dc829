/*
 * Searches schools by keyword and lets the user pick results, keeping the picks in selectedSchools
 * and matching them by school id. A search hands the typed key to ExaminationOperator with
 * SearchOperatorCallback. The select-all toggle, the selected-count footer and the "view selected"
 * link all read selectedSchools and allSchools, so they are refreshed after either list changes.
 * Confirming passes the picks to AddSchoolHelp's dialog when from is 1, or otherwise returns them
 * with result code 3. Viewing the picks opens SchoolSelectedActivity, whose result replaces the
 * selection and then returns code 105.
 */
package com.campus.specialexamination;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.conmon.SchoolData;
import com.campus.specialexamination.adapter.SearchSchoolAdapter;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SearchSchoolActivity extends BaseActivity implements View.OnClickListener{

	private EditText searchEdit;
	private TextView selectText;
	private TextView searchText;
	private ListView listView;
	private LinearLayout topLayout;
	private TextView curSelectText;
	private TextView allText;
	private TextView topDivider;
	SearchSchoolAdapter adapter;
	
	Loading loading;

	/**
	 * Schools shown for the current search; select-all and deselect-all act only on these.
	 */
	ArrayList<SchoolData> allSchools = new ArrayList<SchoolData>();
	
	/**
	 * Schools the user has picked, which may include ones not in allSchools. The list is seeded
	 * from the "schoolList" extra.
	 */
	ArrayList<SchoolData> selectedSchools = new ArrayList<SchoolData>();
	/**
	 * While this is true, the search button only shows a wait toast and starts no new request.
	 */
	boolean searching = false;
	private AddSchoolHelp schoolHelp;
	private int from = 0;
	private AsyEvent callback = new SearchOperatorCallback(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_searchshcool);
		loading = new Loading(this, R.style.alertdialog_theme);
		EventBus.getDefault().register(this);
		from = getIntent().getIntExtra("from", 0);
		schoolHelp = new AddSchoolHelp(this);
		schoolHelp.setListener(new SchoolHelpListener(this));
		
		try {
			ArrayList<SchoolData> datas =  (ArrayList<SchoolData>) getIntent().getSerializableExtra("schoolList");
			selectedSchools.addAll(datas);
		} catch (Exception e) {}
		
		initViews();
	}
	
	
	private void initViews()
	{
		
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_title).setVisibility(View.GONE);
		searchText = (TextView) findViewById(R.id.tv_save);
		searchText.setOnClickListener(this);
		searchText.setText("搜索");
		searchText.setTextColor(getResources().getColor(R.color.color_title));
		
		searchEdit = (EditText) findViewById(R.id.search_edit);
		topLayout = (LinearLayout) findViewById(R.id.ll_top);
		
		curSelectText = (TextView) findViewById(R.id.tv_cur_select);
		allText = (TextView) findViewById(R.id.tv_all);
		allText.setOnClickListener(this);
		
		topDivider = (TextView) findViewById(R.id.tv_topdivider);
		
		selectText = (TextView) findViewById(R.id.tv_select);
		selectText.setText("查看已选("+selectedSchools.size()+")");
		// allSchools is still empty at this point, so updateCheckAllState only hides the top bar
		// and never touches adapter, which is created below.
		updateSelectedCount();
		updateCheckAllState();
		selectText.setOnClickListener(this);
		findViewById(R.id.tv_sure).setOnClickListener(this);
		
		listView = (ListView)findViewById(R.id.lv_school);
		
		adapter = new SearchSchoolAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SearchItemClickListener(this));
	}
	
	/**
	 * The bottom bar is shown only when at least one school is picked, and the link text carries
	 * the current count.
	 */
	final void updateSelectedCount(){
		if (selectedSchools.size()==0) {
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		}else {
			findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
		}
		selectText.setText("查看已选("+selectedSchools.size()+")");
		
	}
	
	final void updateCheckAllState(){
		if (allSchools == null || allSchools.size() == 0) {
			topLayout.setVisibility(View.GONE);
			topDivider.setVisibility(View.GONE);
		}else {
			topLayout.setVisibility(View.VISIBLE);
			topDivider.setVisibility(View.VISIBLE);
			
			// Example: with 5 results and 3 picked, the button reads 全选; with all 5 picked, it
			// reads 全不选. The tv_all click reads this same text to decide which action to run.
			int selectedSize = adapter.getSelectNum();
			if (selectedSize < allSchools.size()) {//如果没有全选，全选为全选；否则为全不选
				allText.setText("全选");
			}else {
				allText.setText("全不选");
			}
			curSelectText.setText("已选择"+selectedSize+"所学校");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:{//搜索
			if (searching) {
				Toast.makeText(this, "正在搜索，请稍等", Toast.LENGTH_SHORT).show();
			}else {
				String key = searchEdit.getText().toString();
				// An empty key is rejected with a toast. Keys are not trimmed, so a key of only
				// spaces is still sent.
				if (key.length() == 0) {
					Toast.makeText(this, "请输入内容再搜索", Toast.LENGTH_SHORT).show();
				}else {
					ExaminationOperator operator = new ExaminationOperator(this, callback);
					operator.searchSchool(key);
				}
			}
		 }
			
			break;
		case R.id.tv_all:{//全选
				if ("全选".equals(allText.getText().toString())) {
					selectAll();
					adapter.notifyDataSetChanged();
					allText.setText("全不选");
				}else {//全不选
					deselectAll();
					adapter.notifyDataSetChanged();
					allText.setText("全选");
				}
				
				updateCheckAllState();
				updateSelectedCount();
			}
			break;
			
		case R.id.tv_select:{//查看已选学校
			Intent intent = new Intent(this, SchoolSelectedActivity.class);
			
			intent.putExtra("schoolList", selectedSchools);
			intent.putExtra("from", from);
			// Request code 1 pairs with the result code 1 that SchoolSelectedActivity's save sends
			// back.
			startActivityForResult(intent, 1);
		}
			break;
		
		case R.id.tv_sure: {//确定
			if (from == 1) {// 添加到考试里面
				schoolHelp.showDialog(selectedSchools);
			} else {
				Intent intent = new Intent();
				intent.putExtra("schoolList", selectedSchools);
				setResult(3, intent);
				finish();
			}
		  }
			break;
		case R.id.tv_back:
		{//关闭
				finish();
		  }
			break;
			

		default:
			break;
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Accepts the 1/1 result from SchoolSelectedActivity, or a 3/3 result, which matches the
		// code this screen itself returns from tv_sure.
		if ((requestCode == 1 && resultCode == 1) || (requestCode == 3 && resultCode == 3)) {
			
			try {
				ArrayList<SchoolData> datas =  (ArrayList<SchoolData>) data.getSerializableExtra("schoolList");
				// The returned list replaces the current picks instead of merging with them.
				selectedSchools.clear();
				selectedSchools.addAll(datas);
				
				selectText.setText("查看已选("+selectedSchools.size()+")");

				adapter.setSelectedList(selectedSchools);
				
				adapter.notifyDataSetChanged();
				
				updateSelectedCount();
				updateCheckAllState();
				
			} catch (Exception e) {}
			
			// These lines run even if reading the result threw, so the caller always gets code 105
			// with the current picks and this screen closes.
			Intent intent = new Intent();
			intent.putExtra("schoolList", selectedSchools);
			setResult(105, intent);
			finish();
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

	//全选
	private void selectAll(){
		// Adds each shown school whose id is not already picked, so pressing select-all again
		// never creates duplicates.
		for (int i = 0; i < allSchools.size(); i++) {
			SchoolData data = allSchools.get(i);
			if (!containsSchool(data)) {
				selectedSchools.add(data);
			}
		}
	}
	
	private void deselectAll(){
		// For each shown school, removes the first picked entry with the same id. Picks that are
		// not among the current results stay selected.
		for (int i = 0; i < allSchools.size(); i++) {
			SchoolData data = allSchools.get(i);
			int index = indexOfSchool(data);
			if (index != -1) {
				selectedSchools.remove(index);
			}
		}
	}
	
	/**
	 * Scans linearly by school id and returns -1 when there is no match. data needs a non-null id,
	 * or the equals call throws.
	 */
	final int indexOfSchool(SchoolData data){
		int result = -1;
		
		for (int i = 0; i < selectedSchools.size(); i++) {
			SchoolData item = selectedSchools.get(i);
			if (data.getSchoolid().equals(item.getSchoolid())) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	//该学校是否已在已选列表中
	private boolean containsSchool(SchoolData data){
		// Uses the same id comparison as indexOfSchool but only reports whether a match exists.
		boolean result = false;
		
		for (int i = 0; i < selectedSchools.size(); i++) {
			SchoolData item = selectedSchools.get(i);
			if (data.getSchoolid().equals(item.getSchoolid())) {
				result = true;
				break;
			}
		}
		return result;
	}
}
