/*
 * Binds each app group to a row showing its name and a grid of its items, giving each row a new
 * MenuPowerAdapter over that group's childBusiList with the current mode.
 */
package com.mx.garrano.menupower;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mx.garrano.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc  应用授权
 */
public class PowerAdapter extends BaseAdapter {
	private Context context;
	private List<BusinessType> types = new ArrayList<BusinessType>();
	private int type = 0;
	
	public PowerAdapter(Context context, List<BusinessType> types) {
		this.context = context;
		this.types = types;
	}

	@Override
	public int getCount() {
		return this.types.size();
	}

	@Override
	public BusinessType getItem(int paramInt) {
		return this.types.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder;
		if( convertView == null ){
			holder = new ViewHolder2();
			convertView = View.inflate(context, R.layout.menupower_list_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_typename);
			holder.gridView = (DragGridView) convertView.findViewById(R.id.dgv_business);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder2) convertView.getTag();
		}

		BusinessType item = getItem(position);
		holder.nameView.setText(item.typeName);

		// A new child adapter is built on every bind, so a mode change reaches the rows only when
		// they are bound again; it is not marked as the user's own grid, so in edit mode its tips
		// show the add or check mark.
		MenuPowerAdapter adapter = new MenuPowerAdapter(context, item.childBusiList);
		adapter.setType(type);
		holder.gridView.setAdapter(adapter);
		return convertView;
	}

	public void setList(List<BusinessType> types) {
		this.types = types;
		notifyDataSetChanged();
	}

	/**
	 * Takes effect when rows are next bound, so callers call notifyDataSetChanged afterwards.
	 */
	public void setType(int type) {
		this.type = type;
	}

	class ViewHolder2 {
		TextView nameView;
		DragGridView gridView;
	}

}
