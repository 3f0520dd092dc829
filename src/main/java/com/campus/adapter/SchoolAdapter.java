/*
 * Shows SchoolData entries as rows with a logo, a name and a group header. Type "3" entries get
 * the management-body header and logo, and all other types get the directly-affiliated-school
 * header. A header shows only on the first row and where an entry's type differs from the one
 * before it, so same-type entries need to be adjacent in the list to form one group.
 */
package com.campus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.conmon.SchoolData;
import com.mx.garrano.R;

import java.util.ArrayList;

public class SchoolAdapter extends BaseAdapter{
	Context context;
	private ArrayList<SchoolData> schools;
	public SchoolAdapter(Context context,
			ArrayList<SchoolData> schools) {
		super();
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=new Holder();
		View v = convertView;
		
		if(v==null){
			v=View.inflate(context, R.layout.campus_camera_item, null);
			holder.logoView=(ImageView)v.findViewById(R.id.task_img);
			holder.nameView=(TextView)v.findViewById(R.id.task_name);
			// The black name color is set once, at inflation, and recycled rows keep it.
			holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
			holder.groupView = (TextView) v.findViewById(R.id.tv_group_name);
			v.setTag(holder);
		}else{
			holder=(Holder)v.getTag();
		}
		try{
			SchoolData school = schools.get(position);
			// Header text and logo are reset on every bind, so recycled rows never keep the other
			// group's values.
			if ("3".equals(school.getmType())) {
				holder.groupView.setText("管理机构");
				holder.logoView.setImageResource(R.drawable.campus_jiaoyuju_new);
			} else {
				holder.groupView.setText("直属学校");
				holder.logoView.setImageResource(R.drawable.campus_school_new);
			}
			if (position == 0) {
				holder.groupView.setVisibility(View.VISIBLE);
			} else {
				SchoolData lastItem = schools.get(position - 1);
				// Example: types "3","3","1" show headers on rows 0 and 2 only; a null type always
				// shows its header.
				if (school.getmType() != null && school.getmType().equals(lastItem.getmType())) {
					holder.groupView.setVisibility(View.GONE);
				} else {
					holder.groupView.setVisibility(View.VISIBLE);
				}
			}
			holder.nameView.setText(school.getName());
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return v;
	}
	public class Holder{
		ImageView logoView;
		TextView nameView;
        TextView groupView; //组名
	}
}
