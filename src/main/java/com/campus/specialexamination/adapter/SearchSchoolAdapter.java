/*
 * A generic adapter for search results that holds either StudyRouster or SchoolData items. Each
 * row shows a name, a second line and a check icon. Selection is not stored here. A row shows as
 * checked when an item with the same key is in the list given to setSelectedList, matched by jid
 * for members and by schoolid for schools. Clicking the check icon only passes the position to the
 * registered OnClickItemListener. The icon changes only after the selected list is updated and the
 * adapter is notified.
 */
package com.campus.specialexamination.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.conmon.SchoolData;
import com.mx.garrano.R;
import com.mx.garrano.model.StudyRouster;

import java.util.ArrayList;

public class SearchSchoolAdapter<T> extends BaseAdapter {
	private ArrayList<T> data = new ArrayList<T>();
	private Context context;
	private ArrayList<T> selectedList = new ArrayList<T>();
	private OnClickItemListener listener;

	public SearchSchoolAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Scans the selection in order and returns true at the first key match, or false for an empty
	 * selection. The type is checked on the selected element and t is cast to that type, so the
	 * results and the selection must hold the same kind of item.
	 */
	private boolean isSelected(T t) {
		boolean isSelected = false;
		for (int i = 0; i < selectedList.size(); i++) {
			if (selectedList.get(i) instanceof StudyRouster) {
				if (((StudyRouster) t).getJid().equals(
						((StudyRouster) selectedList.get(i)).getJid())) {
					return true;
				}
			} else {
				if (((SchoolData) t).getSchoolid().equals(
						((SchoolData) selectedList.get(i)).getSchoolid())) {
					return true;
				}
			}

		}

		return isSelected;
	}

	/**
	 * Counts result items that appear in the selection. This can be fewer than selectedList.size()
	 * when some chosen items are not in the current results. The cost is results times selection.
	 */
	public int getSelectNum() {
		int count = 0;
		for (int i = 0; i < data.size(); i++) {
			boolean issel = isSelected(data.get(i));
			if (issel) {
				count++;
			}
		}
		return count;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the live list, so changes made through it affect the rows after a notify.
	 */
	public ArrayList<T> getData() {
		return data;
	}

	public void setData(ArrayList<T> data) {
		this.data = data;
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.exam_search_school_lv_items,
							null);
			holder = new Holder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.selectIcon = (ImageView) convertView
					.findViewById(R.id.iv_select);
			holder.belongView = (TextView) convertView
					.findViewById(R.id.tv_belong);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		T t = data.get(position);
		
		// The type is decided per item. Members show "locality organisation" and schools show
		// their area name.
		if (data.get(position) instanceof StudyRouster) {
			StudyRouster item = (StudyRouster) t;
			holder.nameView.setText(item.getNickName());
			holder.belongView.setText(item.getLOCALITY() + " "
					+ item.getORGNAME());
		} else {
			SchoolData item = (SchoolData) t;
			holder.nameView.setText(item.getName());
			holder.belongView.setText(item.getmAreaName());
		}
		// The listener is set again on every bind so that a reused icon reports the position it
		// now shows.
		holder.selectIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				listener.onClickItem(position);
			}
		});
		boolean isSelected = isSelected(t);

		if (isSelected) {
			holder.selectIcon.setImageResource(R.drawable.ic_checked);
		} else {
			holder.selectIcon.setImageResource(R.drawable.ic_unchecked);
		}

		return convertView;
	}

	public void setOnItemClickListener(OnClickItemListener l) {
		listener = l;
	}

	public interface OnClickItemListener {
		public void onClickItem(int position);
	}

	public class Holder {
		TextView nameView;
		ImageView selectIcon;
		TextView belongView;
	}

	/**
	 * Kept by reference. Each bind and each getSelectNum call reads the current contents.
	 */
	public void setSelectedList(ArrayList<T> selectedList) {
		this.selectedList = selectedList;
	}
}
