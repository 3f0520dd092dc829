/*
 * Binds SafeTrainTaskStruct records to rows with a title, an optional description, a status label
 * and a status icon. A tap on any of the three clickable parts forwards the row position to the
 * OnClickImageBtn callback given to the constructor. Two flags set from outside shape the display:
 * compact picks the layout and plain status labels, and viewType 1 hides the icon. Flag values "1"
 * to "6" each map to a status string and text color, and in the full layout to a bracketed label
 * and an icon. The layout is chosen only when a row is first inflated, so rows created before
 * setBoolean keep their earlier layout.
 */
package com.campus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.activity.DateUtil;
import com.campus.conmon.SafeTrainTaskStruct;
import com.mx.garrano.R;

import java.util.ArrayList;

import org.jivesoftware.smack.util.StringUtils;

public class SafeTaskListDataAdapter extends BaseAdapter {
	Context context;
	private ArrayList<SafeTrainTaskStruct> taskList;
	/**
	 * May be null; clicks are then ignored.
	 */
	private OnClickImageBtn clickListener;
	/**
	 * 1 hides the status icon on every bind; any other value shows it.
	 */
	private int viewType = 0;
	public interface OnClickImageBtn{
		void onClickMe(int position);
	}

	public class OnClickEvent implements View.OnClickListener {
		private int position;

		public OnClickEvent(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
					case R.id.apply_btn:
					// The icon, the status text and the control area all lead to the same callback
					// with the same position.
					case R.id.safe_task_status:
					case R.id.safe_train_task_control:
						if(clickListener != null){
							clickListener.onClickMe(position);
						}
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public SafeTaskListDataAdapter(Context context, ArrayList<SafeTrainTaskStruct> list, OnClickImageBtn _listener) {
		this.context = context;
		this.taskList = list;
		this.clickListener = _listener;
	}

	@Override
	public int getCount() {
		return this.taskList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.taskList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		View v = convertView;

		if (v == null) {
			// Which layout a row uses is decided only here, on first inflation; recycled rows keep
			// it.
			if (compact){
				v = View.inflate(this.context, R.layout.campus_safe_train_list_item, null);
			} else{
				v = View.inflate(this.context, R.layout.campus_train_list_item, null);
			}
			holder.titleView = (TextView) v.findViewById(R.id.dir_item_txt);
			holder.descView = (TextView) v.findViewById(R.id.dir_item_time_txt);
			holder.statusView = (TextView) v.findViewById(R.id.safe_task_status);
			holder.statusIcon = (ImageView) v.findViewById(R.id.apply_btn);
			holder.controlLayout = (LinearLayout) v.findViewById(R.id.safe_train_task_control);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		SafeTrainTaskStruct item = taskList.get(position);
		holder.titleView.setText(item.getYagcTitle());
		// Uses Smack's StringUtils to hide the description when it is null or empty, so rows
		// without one collapse.
		if (!StringUtils.isNullOrEmpty(item.getYagcDesc())){
			holder.descView.setText(item.getYagcDesc());
			holder.descView.setVisibility(View.VISIBLE);
		} else{
			holder.descView.setVisibility(View.GONE);
		}
		if(viewType == 1){
			holder.statusIcon.setVisibility(View.GONE);
		}else {
			holder.statusIcon.setVisibility(View.VISIBLE);
		}

		// Flag "1" (not started): the full layout shows the label in brackets with the start icon;
		// the compact layout shows the bare text; both use grey 0xFF666666.
		if ("1".equals(item.getYagcFlag())){
			if (!compact){
				holder.statusView.setText("【"+ DateUtil.getString(context, R.string.no_start)+"】");
				holder.statusIcon.setImageResource(R.drawable.campus_train_start);
			} else {
				holder.statusView.setText(DateUtil.getString(context, R.string.no_start));
			}

			holder.statusView.setTextColor(0xFF666666);
		}
		// Flag "2" is the only state that uses the stop icon, shown in green 0xFF008B0D.
		if ("2".equals(item.getYagcFlag())){
			if (!compact){
				holder.statusView.setText("【"+ DateUtil.getString(context, R.string.started)+"】");
				holder.statusIcon.setImageResource(R.drawable.campus_train_stop);
			} else {
				holder.statusView.setText(DateUtil.getString(context, R.string.started));
			}

			holder.statusView.setTextColor(0xFF008B0D);
		}
		// Flags "3", "5" and "6" use red 0xFFFF0000 and "4" uses grey; every state except "2" uses
		// the start icon. A flag outside "1" to "6" leaves the text, color and icon from the row's
		// previous bind.
		if ("3".equals(item.getYagcFlag())){
			if (!compact){
				holder.statusView.setText("【"+ DateUtil.getString(context, R.string.pause_now)+"】");
				holder.statusIcon.setImageResource(R.drawable.campus_train_start);
			} else {
				holder.statusView.setText(DateUtil.getString(context, R.string.pause_now));
			}

			holder.statusView.setTextColor(0xFFFF0000);
		}
		if ("4".equals(item.getYagcFlag())){
			if (!compact){
				holder.statusView.setText("【" + DateUtil.getString(context, R.string.end) + "】");
				holder.statusIcon.setImageResource(R.drawable.campus_train_start);
			} else {
				holder.statusView.setText(DateUtil.getString(context, R.string.end));
			}

			holder.statusView.setTextColor(0xFF666666);
		}
		if ("5".equals(item.getYagcFlag())){
			if (!compact){
				holder.statusView.setText("【"+ DateUtil.getString(context, R.string.error_start)+"】");
				holder.statusIcon.setImageResource(R.drawable.campus_train_start);
			} else {
				holder.statusView.setText(DateUtil.getString(context, R.string.error_start));
			}

			holder.statusView.setTextColor(0xFFFF0000);
		}
		if ("6".equals(item.getYagcFlag())){
			if (!compact){
				holder.statusView.setText("【"+ DateUtil.getString(context, R.string.get_help)+"】");
				holder.statusIcon.setImageResource(R.drawable.campus_train_start);
			} else {
				holder.statusView.setText(DateUtil.getString(context, R.string.get_help));
			}

			holder.statusView.setTextColor(0xFFFF0000);
		}
		// New listeners are set on each bind so a recycled row reports its current position.
		holder.statusIcon.setOnClickListener(new OnClickEvent(position));
		holder.statusView.setOnClickListener(new OnClickEvent(position));
		holder.controlLayout.setOnClickListener(new OnClickEvent(position));

		return v;
	}

	public class Holder {
		TextView titleView;
		TextView descView;
		TextView statusView;
		ImageView statusIcon;
		LinearLayout controlLayout;
	}

	/**
	 * Changes only rows inflated after the call; the list must be refreshed for existing text and
	 * icons to change.
	 */
	public void setBoolean(boolean compact){
		this.compact = compact;
	}
	/**
	 * Takes effect on the next bind; only the value 1 is acted on.
	 */
	public void setType(int type){
		this.viewType = type;
	}

	/**
	 * false by default, which selects the full layout with bracketed labels and icons.
	 */
	private boolean compact = false; //标志位添加
}
