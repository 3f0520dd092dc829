/*
 * Binds a list of filter arguments to rows that each show a name and a radio button, and reuses
 * inflated rows through a holder kept as the view tag. The selected index is not stored on its
 * own: getView records the position of any row whose argument reports itself selected, so
 * getCurrSelectedId returns the last such row drawn unless setCurrSelectedId is called after it.
 */
package com.mx.garrano.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.model.EarlyWarnArgModel;

import java.util.List;

/**
 * 预警配置过滤，adapter
 */
public class EarlyWarnFilterAdapter extends BaseAdapter {

	private Context context;
	private List<EarlyWarnArgModel.FilterArgument> filterList;
	/**
	 * Stays 0, the first row, until a selected row is drawn or a caller sets it.
	 */
	private int currSelectedId = 0;

	public EarlyWarnFilterAdapter(Context context,
			List<EarlyWarnArgModel.FilterArgument> filterList) {
		super();
		this.context = context;
		// The caller's list is kept as is, so its later changes appear after notifyDataSetChanged.
		this.filterList = filterList;
	}

	public int getCurrSelectedId() {
		return currSelectedId;
	}

	public void setCurrSelectedId(int currSelectedId) {
		this.currSelectedId = currSelectedId;
	}

	@Override
	public int getCount() {
		return filterList.size();
	}

	@Override
	public Object getItem(int position) {
		return filterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.homework_type_item,
					null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.type_name);
			holder.radioButton = (RadioButton) convertView
					.findViewById(R.id.type_radio_sel);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		EarlyWarnArgModel.FilterArgument arg = filterList.get(position);
		holder.nameView.setText(arg.getmName());
		// Both branches set the check state because a recycled row may still carry the previous
		// row's state.
		if (arg.getSelected()) {
			holder.radioButton.setChecked(true);
			// The tracked selection changes only when a selected row is drawn, so rows that were
			// never drawn do not affect it.
			currSelectedId = position;
		} else {
			holder.radioButton.setChecked(false);
		}
		return convertView;
	}

	public class Holder {
		TextView nameView;
		RadioButton radioButton;
	}
}
