/*
 * Adapts a list of BaseData to rows inflated from campus_dir_item, one row per entry, with item
 * ids equal to positions. getView inflates a row only when no recycled view is passed in, and it
 * sets no content from the data, so every row shows the layout as inflated.
 */
package com.campus.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.campus.conmon.BaseData;
import com.mx.garrano.R;

import java.util.ArrayList;

public class CameraAdapter extends BaseAdapter {
	Context context;
	private ArrayList<BaseData> dataList;

	public CameraAdapter(Context context,
                         ArrayList<BaseData> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();

	}

	@Override
	public Object getItem(int arg0) {
		return dataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder holder = new Holder();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.campus_dir_item,
					null);
			// The empty holder is stored as the tag of each new row so that recycled rows can read
			// it back.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		return convertView;
	}

	public class Holder {

	}

	public class OnClickEvent implements OnClickListener {
		private int position;

		public OnClickEvent(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
		}
	}
}
