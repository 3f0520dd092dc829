/*
 * Lists school search results by name. A tap returns that school to the calling screen under
 * "schoolData" with result code 3, then finishes the screen, so the context must be an Activity.
 * setData only swaps the list reference, and rows change once notifyDataSetChanged is called.
 */
package com.campus.danger.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.conmon.SchoolData;
import com.mx.garrano.R;

import java.util.ArrayList;

public class SearchSchoolAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SchoolData> schools = new ArrayList<SchoolData>();
	private ArrayList<SchoolData> selectedSchools = new ArrayList<SchoolData>();

	public SearchSchoolAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return schools.size();
	}
	
	/**
	 * Returns the live list, so changes made through it alter what the adapter shows.
	 */
	public ArrayList<SchoolData> getData(){
		return this.schools;
	}

	@Override
	public SchoolData getItem(int position) {
		return schools.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Holder holder;
		if (v == null) {
			v = View.inflate(context, R.layout.exam_search_school_lv_item, null);
			holder = new Holder();
			holder.nameText = (TextView) v.findViewById(R.id.tv_name);
			holder.selectIcon = (ImageView) v.findViewById(R.id.iv_select);
			
			v.setTag(holder);
		} else
			holder = (Holder) v.getTag();
		
		final SchoolData school = schools.get(position);
		holder.nameText.setText(school.getName());
		// The selection icon is hidden on every row, whatever the selected list holds.
		holder.selectIcon.setVisibility(View.INVISIBLE);
		
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("schoolData", school);
				((Activity) context).setResult(3, intent);
				((Activity) context).finish();
			}
		});

		return v;
	}

	/**
	 * Does not notify the view, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void setData(ArrayList<SchoolData> data) {
		this.schools = data;
	}

	public void setSelectedList(ArrayList<SchoolData> selectedSchools) {
		this.selectedSchools = selectedSchools;
	}
	
	public class Holder {
		TextView nameText;
		ImageView selectIcon;
	}
}
