/*
 * Binds a list of names to rows that each carry a radio button, and tracks which rows are ticked
 * in one of two modes fixed at construction. In mode 0 each click toggles its row in
 * checkedPositions, and the ticked names, joined by commas in click order, go to the callback's
 * setName. In any other mode only one row stays ticked; it is held in checkedPosition and reported
 * through setPosition, or as -1 when cleared. getView restores the ticks from this state, so the
 * state must stay in step with clicks.
 */
package com.campus.patrol;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mx.garrano.R;

import java.util.ArrayList;

public class TypeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> names = new ArrayList<String>();
	private int lastPosition = -1;
	private SetTypeName callback;
	private String selectedNames = "";
	private int selectionMode = 0;
	private int checkedPosition = -1;
	private ArrayList<Integer> checkedPositions = new ArrayList<Integer>();

	public TypeAdapter(Context context, int selectionMode,
			ArrayList<String> names, SetTypeName callback) {
		super();
		this.context = context;
		this.selectionMode = selectionMode;
		this.names = names;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.abnormal_type_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.type_name);
			holder.radioView = (RadioButton) convertView.findViewById(R.id.type_radio_sel);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// The radio state comes from checkedPositions in multi-select mode and from
		// checkedPosition otherwise, so ticks are restored when a row view is reused.
		if (selectionMode == 0 ? checkedPositions.contains(position) : checkedPosition == position) {
			holder.radioView.setChecked(true);
		} else {
			holder.radioView.setChecked(false);
		}

		try {
			String name = names.get(position);
			holder.nameView.setText(name);
			
			// A new listener is attached on every bind, so a recycled row view reports the
			// position it now shows rather than the one it was inflated for.
			convertView.setOnClickListener(new OnClickEvent(position, holder));
		} catch (Exception e) {
		}
		return convertView;
	}

	public class Holder {
		TextView nameView;
		RadioButton radioView;
	}

	public class OnClickEvent implements View.OnClickListener {
		private int position;
		private Holder holder;

		public OnClickEvent(int position, Holder holder) {
			super();
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			try {
				if (selectionMode == 0) {
					if (holder.radioView.isChecked()) {
						holder.radioView.setChecked(false);
						// Removing by Integer value drops the entry equal to position; remove(int)
						// would treat the position as an index instead.
						checkedPositions.remove(Integer.valueOf(position));
					} else {
						lastPosition = position;
						holder.radioView.setChecked(true);
						checkedPositions.add(position);
					}
					
					// The string is rebuilt from scratch on every click: ticking rows 2 then 0 of
					// names A, B, C gives "C,A", and unticking every row gives "".
					selectedNames = "";
					for (int i = 0; i < checkedPositions.size(); i++) {
						if (i == 0) {
							selectedNames = names.get(checkedPositions.get(i));
						} else if (i <= checkedPositions.size() - 1) {
							selectedNames += "," + names.get(checkedPositions.get(i));
						}
					}
					
					callback.setName(selectedNames);
				} else {
					if (holder.radioView.isChecked()) {
						holder.radioView.setChecked(false);
						callback.setPosition(-1);
						checkedPosition = -1;
					} else {
						holder.radioView.setChecked(true);
						callback.setPosition(position);
						checkedPosition = position;
						// Only ticking needs a refresh, because the previously ticked row must be
						// redrawn unticked; unticking leaves no other row ticked.
						notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public interface SetTypeName {
		public void setName(String names);
		
		public void setPosition(int positon);
	}
}
