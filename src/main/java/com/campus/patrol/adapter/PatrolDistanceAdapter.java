/*
 * Binds a list of PatrolPoint objects to rows of a list view, showing each point's checker (name,
 * or code when the name is empty), creation time and full place name. Row 0 is drawn differently
 * from every other row: its time is hidden and it gets a red marker, while the others show the
 * time and a green marker. One row at a time shows a selection icon; setSelectPosition chooses
 * which row. Row views are recycled, and a ViewHolder2 stored in each view's tag keeps its child
 * views.
 */
package com.campus.patrol.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.patrol.model.PatrolPoint;
import com.mx.garrano.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 巡检 距离排列适配器
 *
 */
public class PatrolDistanceAdapter extends BaseAdapter {
	
	/**
	 * Caches a row's child views so that a recycled row can be rebound without calling
	 * findViewById again.
	 */
	class ViewHolder2 {
		TextView usernameView;
		TextView timeView;
		TextView placeView;
		ImageView selectView;
		ImageView signView;
	}
	/**
	 * The constructor replaces this empty list with the caller's list reference, so later changes
	 * the caller makes to that list are what getCount and getView read.
	 */
	private ArrayList<PatrolPoint> points = new ArrayList<PatrolPoint>();
	private Context context;
	/**
	 * Starts at 0, so the first row shows the selection icon until setSelectPosition is called.
	 */
	private int selectPosition = 0;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public PatrolDistanceAdapter(Context context, ArrayList<PatrolPoint> points) {
		this.context = context;
		this.points = points;
	}
	
	@Override
	public int getCount() {
		return points.size();
	}

	@Override
	public Object getItem(int position) {
		return points.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id stops matching the same point once the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 viewHolder2;
		// Inflates and builds the holder only when no recycled view is offered; otherwise it
		// reuses the holder saved with setTag.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.list_patrol_locationunnormal_item, null);
			viewHolder2 = new ViewHolder2();
			viewHolder2.usernameView = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder2.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder2.placeView = (TextView) convertView.findViewById(R.id.tv_place);
			viewHolder2.selectView = (ImageView) convertView.findViewById(R.id.iv_select);
			viewHolder2.signView = (ImageView) convertView.findViewById(R.id.iv_sign);
			convertView.setTag(viewHolder2);
		}else{
			viewHolder2 = (ViewHolder2) convertView.getTag();
		}
		
		// Both branches set visibility and marker explicitly because a recycled view still carries
		// the state of the row it last showed.
		if(position == 0) {
			viewHolder2.timeView.setVisibility(View.GONE);
			viewHolder2.signView.setImageResource(R.drawable.mark_b_red);
		} else {
			viewHolder2.timeView.setVisibility(View.VISIBLE);
			viewHolder2.signView.setImageResource(R.drawable.mark_green);
		}
		if(selectPosition == position) {
			viewHolder2.selectView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so unselected rows keep the same
			// layout as the selected one.
			viewHolder2.selectView.setVisibility(View.INVISIBLE);
		}
		PatrolPoint point = points.get(position);
		// An empty checker name falls back to the checker code, so a point with only a code still
		// shows who checked it.
		if(point.getCheckusername().length() > 0) {
			viewHolder2.usernameView.setText(point.getCheckusername());
		} else {
			viewHolder2.usernameView.setText(point.getCheckusercode());
		}
		// createtime is taken as epoch milliseconds; a point left at the default 0 shows the epoch
		// instant in the device time zone.
		viewHolder2.timeView.setText(dateFormat.format(new Date(point.getCreatetime())));
		viewHolder2.placeView.setText(point.getFullname());
		return convertView;
	}

	/**
	 * Only stores the index; the list does not redraw until the adapter is told that its data
	 * changed.
	 */
	public void setSelectPosition(int position) {
		selectPosition = position;
	}

}
