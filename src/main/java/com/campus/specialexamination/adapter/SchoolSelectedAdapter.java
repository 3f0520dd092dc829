/*
 * Lists chosen schools by name and area. A delete icon can be shown that confirms through an
 * AlertDialog and then removes the school from the list shared with the caller. The type field
 * switches between read-only and deletable rows. It is read on every bind, so after setType the
 * caller must notify the adapter before visible rows change.
 */
package com.campus.specialexamination.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.conmon.SchoolData;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;

import java.util.ArrayList;

public class SchoolSelectedAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SchoolData> schools = new ArrayList<SchoolData>();
	private int type = 0; // type = 0 : 不显示delete按钮,反之,显示

	public SchoolSelectedAdapter(Context context, ArrayList<SchoolData> schools) {
		super();
		this.context = context;
		// The list is kept by reference, so deletions here also change the caller's list.
		this.schools = schools;
	}

	@Override
	public int getCount() {
		return schools.size();
	}

	@Override
	public Object getItem(int position) {
		return schools.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SchoolViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.eaxm_school_selected_lv_item, null);
			holder = new SchoolViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.belongView = (TextView) convertView
					.findViewById(R.id.tv_belong);
			holder.deleteIcon = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			convertView.setTag(holder);
		} else {
			holder = (SchoolViewHolder) convertView.getTag();
		}

		final SchoolData school = schools.get(position);
		holder.nameView.setText(school.getName());
		holder.belongView.setText(school.getmAreaName()); // 空隐藏

		// The area line is hidden when the area name is null or empty, so the name stands alone.
		if (TextUtils.isEmpty(school.getmAreaName())) {
			holder.belongView.setVisibility(View.GONE);
		} else {
			holder.belongView.setVisibility(View.VISIBLE);
		}

		// INVISIBLE keeps the icon's space so rows line up in both modes. The listener is cleared
		// because a reused view may still carry one from a deletable row.
		if (type == 0) {
			holder.deleteIcon.setVisibility(View.INVISIBLE);
			holder.deleteIcon.setOnClickListener(null);
		} else {
			holder.deleteIcon.setVisibility(View.VISIBLE);
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog(context)
							.builder()
							.setTitle("提示")
							.setMsg("确认删除" + school.getName() + "？")
							.setNegativeButton("取消", null)
							.setPositiveButton("确定", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Removes the school at the index captured when this row was
									// bound, then redraws the list.
									schools.remove(position);
									notifyDataSetChanged();
								}
							}).setCancelable(true).show();
				}
			});
		}
		return convertView;
	}

	public void setType(int type) {
		this.type = type;
	}

	class SchoolViewHolder {
		TextView nameView;
		TextView belongView;
		ImageView deleteIcon;

	}
}
