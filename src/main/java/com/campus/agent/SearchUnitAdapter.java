/*
 * Binds search results to rows with the unit name, an area line that is hidden when empty, and a
 * select button. The list is held by the reference given to setData, so the owner changes it and
 * then calls notifyDataSetChanged. A tap on select posts an ISelectUnitEvent with changeUnit and
 * type 1 on EventBus, which SearchUnitActivity handles by asking whether to switch.
 */
package com.campus.agent;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.agent.ISelectUnitEvent.SelectControl;
import com.campus.conmon.SchoolData;
import com.mx.garrano.R;
import com.mx.garrano.utils.NoDoubleClickUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SearchUnitAdapter extends BaseAdapter {

	/**
	 * Replaced by reference in setData, not copied.
	 */
	private ArrayList<SchoolData> data = new ArrayList<SchoolData>();
	private Context context;

	public SearchUnitAdapter(Context context) {
		this.context = context;
	}

	public class Holder {
		TextView tvName;
		TextView tvBelong;
		ImageView ivSelect;
		Button btnSelect;
		TextView tvDivider;
	}

	public ArrayList<SchoolData> getData() {
		return data;
	}

	public void setData(ArrayList<SchoolData> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public SchoolData getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Row views are inflated once per recycled view and cached in a Holder through setTag;
		// later binds reuse them.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.exam_search_school_lv_items, null);
			holder = new Holder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvBelong = (TextView) convertView
					.findViewById(R.id.tv_belong);
			holder.ivSelect = (ImageView) convertView
					.findViewById(R.id.iv_select);
			holder.btnSelect = (Button) convertView
					.findViewById(R.id.btn_select);
			holder.tvDivider = (TextView) convertView
					.findViewById(R.id.tv_divider);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final SchoolData school = data.get(position);
		holder.tvName.setText(school.getName());
		holder.tvBelong.setText(school.getmAreaName());
		// Visibility is set on every bind because a recycled row keeps what the previous item
		// left.
		if (TextUtils.isEmpty(school.getmAreaName())) {
			holder.tvBelong.setVisibility(View.GONE);
		} else {
			holder.tvBelong.setVisibility(View.VISIBLE);
		}
		holder.tvDivider.setVisibility(View.VISIBLE);

		holder.ivSelect.setVisibility(View.GONE);
		holder.btnSelect.setVisibility(View.VISIBLE);
		// A new listener is attached on each bind so it captures this row's school, not the one
		// the recycled view showed before.
		holder.btnSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Repeated taps are filtered by NoDoubleClickUtil using the button's view id
				// before the event is posted.
				if (!NoDoubleClickUtil.isFastDoubleClick(v.getId())) {
					EventBus.getDefault().post(
							new ISelectUnitEvent(school,
									SelectControl.changeUnit,
									1));
				}
			}
		});
		return convertView;
	}
}
